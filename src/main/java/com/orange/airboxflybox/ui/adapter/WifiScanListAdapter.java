/*
 * Shows Wi-Fi scan results, each an Extender, as rows with the SSID and a signal icon. The signal
 * strength is mapped in two steps: RSSI to a quality from 0 to 100, then quality to one of four
 * icons. setScanResultList and clearScanResultList replace the backing list and trigger a rebind.
 */
package com.orange.airboxflybox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.model.Extender;

import java.util.ArrayList;
import java.util.List;

public class WifiScanListAdapter extends BaseAdapter {


    private LayoutInflater mInflater;
    private List<Extender> mScanResultList;

    public WifiScanListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mScanResultList = new ArrayList<>();
    }

    static private class ViewHolder {
        public TextView tvSSID;
        public ImageView ivQuality;
    }

    /*
        * Calculate the level of the signal.
        *
        * @param rssi The power of the signal measured in RSSI.
        * @return A relative strength of the signal, between 0 and 100
        * inclusive.
        *
        * If rssi >= -50dBm return 100;
        * If rssi <= -100dBm, return 0;
        * For rssi between -50 to -100 return a linear value between 0 and 100;
    */
    private static int convertSignalToQuality(int rssi) {
        int quality;
        if (rssi <= -100) {
            quality = 0;
        } else if (rssi >= -50) {
            quality = 100;
        } else {
            // Between -100 and -50 dBm, each dBm adds 2 points: -70 gives (-70 + 100) * 2 = 60.
            quality = ((rssi + 100) * 2);
        }
        return quality;
    }

    private static int convertWifiQualityToRessource(int quality) {
        // Bands of 25 choose the icon: 60 falls in 50 to 74 and gives ic_wifi_2, 100 gives
        // ic_wifi_3 and 0 gives ic_wifi_0.
        if (quality >= 75) {
            return R.drawable.ic_wifi_3;
        } else if (quality >= 50) {
            return R.drawable.ic_wifi_2;
        } else if (quality >= 25) {
            return R.drawable.ic_wifi_1;
        } else {
            return R.drawable.ic_wifi_0;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_wifi_scan_list_row, parent, false);

            holder.tvSSID = (TextView) convertView.findViewById(R.id.wifi_scan_ssid);
            holder.ivQuality = (ImageView) convertView.findViewById(R.id.wifi_scan_quality);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Extender scanResult = getItem(position);

        holder.tvSSID.setText(scanResult.getSsid());

        // getSignalStrength is passed on as the RSSI in dBm that convertSignalToQuality works on.
        int quality = convertSignalToQuality(scanResult.getSignalStrength());

        holder.ivQuality.setImageResource(convertWifiQualityToRessource(quality));

        return convertView;
    }

    @Override
    public int getCount() {
        return mScanResultList.size();
    }

    @Override
    public Extender getItem(int position) {
        return mScanResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setScanResultList(List<Extender> scanResultList) {
        // The caller's list is kept as is, not copied, so later changes to it are seen by getCount
        // and getView.
        mScanResultList = scanResultList;
        notifyDataSetChanged();
    }

    public void clearScanResultList() {
        // A new empty list is assigned instead of clearing the old one, so a list handed in by
        // setScanResultList is left untouched.
        mScanResultList = new ArrayList<>();
        notifyDataSetChanged();
    }
}
