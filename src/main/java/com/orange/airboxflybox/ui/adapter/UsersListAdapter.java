/*
 * Shows a list of Client entries, where entries of type 1 or 2 are ordinary rows and every other
 * type is a section header. Headers of type -1 and -2 show a plural title built from the counts
 * given to setQuantity. Rows show a name or MAC address with an icon and, when known, how long the
 * client has been associated. Only rows are enabled, so headers cannot be selected.
 */
package com.orange.airboxflybox.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.model.Client;
import com.orange.airboxflybox.tools.DateTools;

import java.util.List;

public class UsersListAdapter extends ArrayAdapter<Client> {

    /**
     * View type values must lie in 0 to getViewTypeCount()-1, so header and row use 1 and 0.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ROW = 0;
    private LayoutInflater mInflater;
    private int mNbUsers;
    private int mNbBlocked;

    public UsersListAdapter(Context context, List<Client> users) {
        super(context, R.layout.client_row, users);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View v = convertView;
        // Only new views are inflated by type; the ListView recycles a convertView only within the
        // same view type, so a header never receives a row layout.
        if (v == null) {
            switch (type) {
                case TYPE_ROW:
                    v = mInflater.inflate(R.layout.client_row, parent, false);
                    break;
                case TYPE_HEADER:
                    v = mInflater.inflate(R.layout.client_row_header, parent, false);
                    break;
            }
        }

        if (v != null) {
            Client client = getItem(position);
            if (getItemViewType(position) == TYPE_HEADER) {
                TextView clientHeaderName = (TextView) v.findViewById(R.id.client_row_header_name);
                // Header types: -1 for connected users, -2 for blocked users
                switch (client.getType()) {
                    case -1:
                        // getQuantityString picks the plural form from the count; in English, an
                        // mNbUsers of 1 gives the singular header and 3 gives the plural.
                        clientHeaderName.setText(getContext().getResources().getQuantityString(R.plurals.users_connected_header, mNbUsers));
                        break;
                    case -2:
                        clientHeaderName.setText(getContext().getResources().getQuantityString(R.plurals.users_blocked_header, mNbBlocked));
                        break;
                }
            } else {
                TextView clientName = (TextView) v.findViewById(R.id.client_row_name);
                ImageView clientIcon = (ImageView) v.findViewById(R.id.client_row_icon);
                TextView clientSince = (TextView) v.findViewById(R.id.client_row_since);
                switch (client.getType()) {
                    case 1:
                        clientName.setText(client.getName());
                        clientIcon.setImageResource(R.drawable.ic_user);
                        break;
                    case 2:
                        clientName.setText(client.getMacAddress());
                        clientIcon.setImageResource(R.drawable.ic_no_sim_grey);
                        break;
                }
                // A time of 0 or less is treated as unknown and hides the since text.
                if (client.getAssociatedTime() > 0) {
                    clientSince.setVisibility(View.VISIBLE);
                    clientSince.setText(getContext().getString(R.string.since) + " " + DateTools.formatDateSince(getContext(), client.getAssociatedTime()));
                } else {
                    clientSince.setVisibility(View.GONE);
                    clientName.setGravity(Gravity.CENTER_VERTICAL);
                }
            }
        }

        return v;
    }

    /**
     * Header rows are disabled, which keeps them from being clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ROW;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Client client = getItem(position);
        // Client types 1 and 2 are rows, any other type is a header
        return client.getType() == 1 || client.getType() == 2
                ? TYPE_ROW : TYPE_HEADER;
    }

    /**
     * The counts are read only when a header is bound; nothing is notified here, so new counts
     * appear on the next bind of the headers.
     */
    public void setQuantity(int nbUsers, int nbBlocked) {
        mNbUsers = nbUsers;
        mNbBlocked = nbBlocked;
    }
}
