/*
 * Shows a single-choice list of provinces in a ListView, marks the chosen row with a check image
 * and reports the choice through RefreshCheckItemAddressAdapter. The chosen position is kept in
 * pos, which starts at -1 for no choice. A province whose id equals idCheckedProvince is chosen
 * when its row is first inflated, and a tap chooses the tapped row. Each choice calls
 * GetDataAddress with the province's id and name and then OnChecked. Every getView call redraws
 * the check from pos.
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
import com.torvidor.dooralarm.Models.ProvincesModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class ProvincesAddressProfileAdapter extends BaseAdapter {
    private List<ProvincesModel> mArrayList;
    private Context context;
    private RefreshCheckItemAddressAdapter mInterface;
    private String TAG = "ProvincesAddressCustomerAdapter";
    private String idCheckedProvince;
    /**
     * Index of the checked row, or -1 while no row is checked. Every getView call uses it to show
     * or hide that row's check image.
     */
    private int pos = -1;


    public ProvincesAddressProfileAdapter(Context context, List<ProvincesModel> mArrayList, RefreshCheckItemAddressAdapter mInterface, String idCheckedProvince){
        this.context = context;
        this.mArrayList = mArrayList;
        this.mInterface = mInterface;
        this.idCheckedProvince = idCheckedProvince;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public ProvincesModel getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        if (convertView == null) {
            LayoutInflater inflaterlist = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflaterlist.inflate(R.layout.item_address_detail_profile, null);

            final LinearLayout layout = convertView.findViewById(R.id.layoutHeaderList);
            final TextView txtName = convertView.findViewById(R.id.txtName);
            final ImageView imgCheck = convertView.findViewById(R.id.imgCheck);

            txtName.setText(mArrayList.get(position).getName());

            // idCheckedProvince must be non-null, since equals is called on it. The preselection
            // runs only when the matching row is inflated, so the listener hears of it when that
            // row is first built, not when the adapter is created.
            if(!idCheckedProvince.equals("") && mArrayList.get(position).getId().equals(idCheckedProvince)){
                imgCheck.setVisibility(View.VISIBLE);
                mInterface.GetDataAddress(mArrayList.get(position).getId(), mArrayList.get(position).getName());
                mInterface.OnChecked();
                pos = position;
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the check on the visible children only; rows that are scrolled off
                    // are set again from pos when they are shown.
                    if(pos>-1){
                        for (int i = 0; i < viewGroup.getChildCount(); i++) {
                            viewGroup.getChildAt(i).findViewById(R.id.imgCheck).setVisibility(View.INVISIBLE);
                        }
                        Log.e(TAG, viewGroup.getChildCount()+"");
                    }
                    // Next the tapped row is checked and reported. For example, with pos at 2,
                    // tapping row 5 hides the checks on the visible children, shows row 5's check,
                    // calls GetDataAddress and OnChecked for row 5, and sets pos to 5. If row 2 is
                    // off screen, the pos test at the end of getView draws it unchecked when it
                    // returns.
                    imgCheck.setVisibility(View.VISIBLE);
                    mInterface.GetDataAddress(mArrayList.get(position).getId(), mArrayList.get(position).getName());
                    mInterface.OnChecked();
                    Log.e(TAG, position+"");
                    pos = position;
                }
            });
        }
        // This runs on every call, whether the view is new or reused, so the check always matches
        // pos; for example, a pos of -1 hides the check on every row.
        convertView.findViewById(R.id.imgCheck).setVisibility(pos == position ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
