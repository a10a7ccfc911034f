/*
 * Mutable record of one session's start time and traffic counters, split into national and
 * international download and upload. The two totals are computed on each call rather than stored.
 */
package com.orange.airboxflybox.model;

import java.util.Date;

public class DataTraffic {
    /**
     * Null until `setSessionStart` is called. The getter returns this same `Date` object, so
     * changes made through it alter this record.
     */
    private Date sessionStart;
    /**
     * Set on its own and never derived from the four directional counters below.
     */
    private long sessionTraffic;
    private long nationalDownload;
    private long nationalUpload;
    private long internationalDownload;
    private long internationalUpload;

    public Date getSessionStart() {
        return sessionStart;
    }

    public void setSessionStart(Date sessionStart) {
        this.sessionStart = sessionStart;
    }

    public long getSessionTraffic() {
        return sessionTraffic;
    }

    public void setSessionTraffic(long sessionTraffic) {
        this.sessionTraffic = sessionTraffic;
    }

    public long getNationalDownload() {
        return nationalDownload;
    }

    public long getInternationalDownload() {
        return internationalDownload;
    }

    public void setInternationalDownload(long internationalDownload) {
        this.internationalDownload = internationalDownload;
    }

    public long getNationalUpload() {
        return nationalUpload;
    }

    public void setNationalUpload(long nationalUpload) {
        this.nationalUpload = nationalUpload;
    }

    public void setNationalDownload(long nationalDownload) {
        this.nationalDownload = nationalDownload;
    }

    public long getInternationalUpload() {
        return internationalUpload;
    }

    public void setInternationalUpload(long internationalUpload) {
        this.internationalUpload = internationalUpload;
    }

    /**
     * Sums the two stored counters at call time; for example, 300 down and 100 up give 400. Long
     * addition wraps silently if the sum exceeds `Long.MAX_VALUE`.
     */
    public long getNationalTotal() {
        return nationalDownload + nationalUpload;
    }

    /**
     * Same sum for the international counters, independent of the national ones and of
     * `sessionTraffic`.
     */
    public long getInternationalTotal() {
        return internationalDownload + internationalUpload;
    }
}
