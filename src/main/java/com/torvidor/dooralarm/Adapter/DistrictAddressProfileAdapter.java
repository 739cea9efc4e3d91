/*
 * Shows a ListView of districts with a single check mark and reports the chosen district's id and
 * name through RefreshCheckItemAddressAdapter. pos holds the checked row's index. It is set either
 * when the row whose id equals idCheckedDistrict is first inflated, or when a row is tapped. Each
 * getView call then shows the check only on that index. Every row has its own view type, so the
 * content and click listener bound at inflation stay with that position.
 */
package com.torvidor.dooralarm.Adapter;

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
import com.torvidor.dooralarm.Models.DistrictsModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class DistrictAddressProfileAdapter extends BaseAdapter {
    private String TAG = "DistrictAddressCustomerAdapter";
    private Context context;
    private List<DistrictsModel> mArrayList;
    private RefreshCheckItemAddressAdapter mInterface;
    /**
     * Index of the checked row; -1 means no row is checked yet.
     */
    private int pos = -1;
    /**
     * Id to preselect; an empty string preselects nothing, and it must not be null because equals
     * is called on it.
     */
    private String idCheckedDistrict;

    public DistrictAddressProfileAdapter(Context context, List<DistrictsModel> mArrayList, RefreshCheckItemAddressAdapter mInterface, String idCheckedDistrict) {
        this.context = context;
        this.mArrayList = mArrayList;
        this.mInterface = mInterface;
        this.idCheckedDistrict = idCheckedDistrict;
    }

    @Override
    public int getViewTypeCount() {
        // One type per row, since getItemViewType returns the position; an empty list still
        // reports 1 because ListView needs at least one type.
        return Math.max(1, getCount());
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public DistrictsModel getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        View view = convertView;
        // A view is handed back only for its own position's type, so the binding inside this
        // branch happens once per row.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_address_detail_profile, null);

            LinearLayout layoutHeaderList = view.findViewById(R.id.layoutHeaderList);
            TextView tvName         = view.findViewById(R.id.txtName);
            final ImageView imgCheck        = view.findViewById(R.id.imgCheck);

            tvName.setText(mArrayList.get(position).getName());

            // Example: with row ids "5" and "7" and idCheckedDistrict "7", inflating row 1 shows
            // its check, reports "7" with its name, fires OnChecked and sets pos to 1, but only
            // once that row is first shown.
            if(!idCheckedDistrict.equals("") && mArrayList.get(position).getId().equals(idCheckedDistrict)){
                imgCheck.setVisibility(View.VISIBLE);
                mInterface.GetDataAddress(mArrayList.get(position).getId(), mArrayList.get(position).getName());
                mInterface.OnChecked();
                pos = position;
            }

            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the check only scans the views currently attached to the parent, so
                    // rows that are off screen take their check state from pos when shown again.
                    if(pos >-1){
                        for (int i=0; i<viewGroup.getChildCount(); i++){
                            viewGroup.getChildAt(i).findViewById(R.id.imgCheck).setVisibility(View.INVISIBLE);
                        }
                        Log.e(TAG, viewGroup.getChildCount()+"" );
                    }
                    // The tapped row is checked and reported after the others are cleared, and pos
                    // is set last so later getView calls keep the check on it.
                    imgCheck.setVisibility(View.VISIBLE);
                    mInterface.GetDataAddress(mArrayList.get(position).getId(), mArrayList.get(position).getName());
                    mInterface.OnChecked();
                    Log.e(TAG, position+"" );
                    pos = position;
                }
            });
        }
        // Runs for new and reused views alike, keeping the check in step with pos.
        view.findViewById(R.id.imgCheck).setVisibility(pos == position ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
