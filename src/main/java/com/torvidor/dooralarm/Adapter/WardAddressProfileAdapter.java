/*
 * Single-choice list of wards. Each row shows a ward name and a check mark; pos holds the index of
 * the checked row, or -1 when none is checked. The first row built whose id equals idCheckedWard
 * is checked and reported to RefreshCheckItemAddressAdapter, provided nothing is checked yet.
 * Tapping a row hides the check mark in every row currently attached to the list, shows its own,
 * reports its id and name through GetDataAddress and then OnChecked, and stores its index in pos.
 */
package com.torvidor.dooralarm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidor.dooralarm.HomeTab.Device.RefreshCheckItemAddressAdapter;
import com.torvidor.dooralarm.Models.WardModel;
import com.torvidor.dooralarm.R;

import java.util.List;

/**
 * The {@link BaseAdapter} list profile for fragment khai báo thông tin cho tab profile ( xã )
 */

public class WardAddressProfileAdapter extends BaseAdapter {
    private List<WardModel> mArrayList;
    private Context context;
    private String TAG = "WardAddressCustomerAdapter";
    /**
     * -1 means no row is checked. Otherwise it is the index of the checked row, used to restore
     * the mark when that row is built again.
     */
    private int pos = -1;
    /**
     * Must be non-null, since equals is called on it. An empty string means nothing is
     * preselected.
     */
    private String idCheckedWard;
    private RefreshCheckItemAddressAdapter mInterface;

    public WardAddressProfileAdapter(Context context, List<WardModel> mArrayList, RefreshCheckItemAddressAdapter mInterface, String idCheckedWard) {
        this.context = context;
        this.mArrayList = mArrayList;
        this.mInterface = mInterface;
        this.idCheckedWard = idCheckedWard;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public WardModel getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE keeps rows out of ListView's recycling, so getView always receives
        // a null convertView and builds a fresh row.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        View convertViewLayout = convertView;
        if (convertViewLayout == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertViewLayout = mInflater.inflate(R.layout.item_address_detail_profile, null);
            LinearLayout layoutHeaderList = convertViewLayout.findViewById(R.id.layoutHeaderList);
            final TextView txtName = convertViewLayout.findViewById(R.id.txtName);
            final ImageView imgCheck = convertViewLayout.findViewById(R.id.imgCheck);
            txtName.setText(mArrayList.get(position).getName());
            // A preselected ward is reported to the interface while its row is being built, as
            // long as no row has been checked yet.
            if (pos == -1 && !idCheckedWard.equals("") && mArrayList.get(position).getId().equals(idCheckedWard)) {
                imgCheck.setVisibility(View.VISIBLE);
                mInterface.GetDataAddress(mArrayList.get(position).getId(), mArrayList.get(position).getName());
                mInterface.OnChecked();
                pos = position;
            } else if (position == pos) {
                imgCheck.setVisibility(View.VISIBLE);
            }

            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only children currently attached to the list are reset. Each must contain an
                    // imgCheck view.
                    if (pos > -1) {
                        for (int i = 0; i < viewGroup.getChildCount(); i++) {
                            ImageView tempCheckBox = viewGroup.getChildAt(i).findViewById(R.id.imgCheck);
                            tempCheckBox.setVisibility(View.INVISIBLE);
                        }
                        Log.e(TAG, "" + viewGroup.getChildCount());
                    }
                    imgCheck.setVisibility(View.VISIBLE);
                    mInterface.GetDataAddress(mArrayList.get(position).getId(), mArrayList.get(position).getName());
                    mInterface.OnChecked();
                    Log.e(TAG, "" + position);
                    // Recorded after the callbacks, so the next tap and rebuilt rows see the new
                    // choice.
                    pos = position;
                }


            });
        }
        return convertViewLayout;
    }

}
