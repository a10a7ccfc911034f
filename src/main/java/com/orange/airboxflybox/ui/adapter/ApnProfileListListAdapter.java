/*
 * Shows the APN profiles of an ApnInfo as rows with the profile name, its APN name and a radio
 * button checked for the active profile. Until setApnInfo is called, the rows come from an empty
 * ApnInfo made in the constructor. After that, getCount, getItem and isActif all read whichever
 * ApnInfo was set last.
 */
package com.orange.airboxflybox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.model.ApnInfo;
import com.orange.airboxflybox.model.ApnProfile;

public class ApnProfileListListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ApnInfo mApnInfo;

    public ApnProfileListListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mApnInfo = new ApnInfo();
    }

    static private class ViewHolder {
        public TextView tvName;
        public TextView tvApnName;
        public RadioButton rbActif;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a new row is inflated and looked up; a recycled convertView already carries its
        // holder from an earlier bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_apn_profile_row, parent, false);

            holder.tvName = (TextView) convertView.findViewById(R.id.apn_profile_name);
            holder.tvApnName = (TextView) convertView.findViewById(R.id.apn_profile_apn);
            holder.rbActif = (RadioButton) convertView.findViewById(R.id.apn_profile_actif);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ApnProfile apnProfile = getItem(position);

        holder.tvName.setText(apnProfile.getName());
        holder.tvApnName.setText(apnProfile.getApnName());
        // The radio button is set on every bind, including to false, so a recycled row never keeps
        // the check of the profile it showed before.
        boolean actif = isActif(apnProfile);
        holder.rbActif.setChecked(actif);

        return convertView;
    }

    public boolean isActif(ApnProfile apnProfile){
        // haveActiveProfile is checked first, so getActiveProfile is compared with the profile id
        // only when an active profile exists.
        return mApnInfo.haveActiveProfile() && mApnInfo.getActiveProfile().equals(apnProfile.getId());
    }

    @Override
    public int getCount() {
        return mApnInfo.getApnProfileList().size();
    }

    @Override
    public ApnProfile getItem(int position) {
        return mApnInfo.getApnProfileList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The reference is kept as given, not copied; notifyDataSetChanged makes the list call
     * getCount and getView again against it.
     */
    public void setApnInfo(ApnInfo apnInfo) {
        this.mApnInfo = apnInfo;
        notifyDataSetChanged();
    }

}
