/*
 * Read-only dialog showing the monthly national and international download, upload and total
 * traffic held by a DataTraffic object. show() builds a new MaterialDialog on each call and fills
 * six text views from the model's getters. Every byte count goes through formatValue() for
 * display.
 */
package com.orange.airboxflybox.ui.dialog;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.model.DataTraffic;
import com.orange.airboxflybox.tools.UiTools;

public class DataTrafficMoreDetailsDialog {

    private Context mContext;
    private DataTraffic mDataTraffic;

    /**
     * A class that enables to display more details on data traffic (national and international).
     *
     * @param context
     * @param dataTraffic The DataTraffic entity that holds data traffic values.
     */
    public DataTrafficMoreDetailsDialog(final Context context, final DataTraffic dataTraffic) {
        mContext = context;
        mDataTraffic = dataTraffic;
    }

    /**
     * Show the dialog.
     *
     */
    public void show() {
        final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.month_data_traffic)
                .customView(R.layout.dialog_data_traffic_more_details, true)
                .positiveText(R.string.close)
                .build();
        // The text views are filled only when the custom view exists; without it the dialog is
        // still shown, with nothing filled in.
        View view = dialog.getCustomView();
        if (view != null) {
            TextView nationalDownload = (TextView) view.findViewById(R.id.txt_national_download);
            TextView nationalUpload = (TextView) view.findViewById(R.id.txt_national_upload);
            TextView nationalTotal = (TextView) view.findViewById(R.id.txt_national_total);
            TextView internationalDownload = (TextView) view.findViewById(R.id.txt_international_download);
            TextView internationalUpload = (TextView) view.findViewById(R.id.txt_international_upload);
            TextView internationalTotal = (TextView) view.findViewById(R.id.txt_international_total);
            nationalDownload.setText(formatValue(mDataTraffic.getNationalDownload()));
            nationalUpload.setText(formatValue(mDataTraffic.getNationalUpload()));
            nationalTotal.setText(formatValue(mDataTraffic.getNationalTotal()));
            internationalDownload.setText(formatValue(mDataTraffic.getInternationalDownload()));
            internationalUpload.setText(formatValue(mDataTraffic.getInternationalUpload()));
            internationalTotal.setText(formatValue(mDataTraffic.getInternationalTotal()));
        }
        // Shown only after all values are set, so the dialog opens with its figures already filled
        // in.
        dialog.show();
    }

    /**
     * Joins the number and the unit returned by UiTools.formatDataUnit with one space, so the pair
     * ("1.5", "GB") gives "1.5 GB".
     */
    private String formatValue(long value) {
        Pair<String, String> data = UiTools.formatDataUnit(value);
        return data.first + " " + data.second;
    }

}
