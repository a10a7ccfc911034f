/*
 * Mutable bag of device identity strings (name, identifiers, phone number, software, firmware and
 * web UI versions, and IPv4, IPv6 and MAC addresses), filled through setters and read back
 * unchanged. Every field starts null and no setter validates or normalises its argument, so
 * readers must handle null for any value not yet set.
 */
package com.orange.airboxflybox.model;

public class GeneralInfo {
    /**
     * All fields are plain strings kept exactly as supplied; the class formats or parses none of
     * them.
     */
    private String name;
    private String imei;
    private String imsi;
    private String phoneNumber;
    private String softwareVersion;
    private String firmwareVersion;
    private String webUiVersion;
    /**
     * The two IP address fields are independent: setting one neither clears nor derives the other.
     */
    private String ipAddress;
    private String ipV6Address;
    private String macAddress;

    public String getName() {
        return name;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getWebUiVersion() {
        return webUiVersion;
    }

    public GeneralInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setWebUiVersion(String webUiVersion) {
        this.webUiVersion = webUiVersion;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpV6Address() {
        return ipV6Address;
    }

    public void setIpV6Address(String ipV6Address) {
        this.ipV6Address = ipV6Address;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
