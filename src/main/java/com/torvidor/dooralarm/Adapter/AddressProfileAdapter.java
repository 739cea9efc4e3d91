/*
 * Shows each AddressModel as one text line that joins the ward, district and province names with
 * commas, for example "A, B, C". As in the detail adapter, each position is its own view type, and
 * a row's text is set only when its view is first inflated.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidor.dooralarm.Models.AddressModel;
import com.torvidor.dooralarm.R;

import java.util.List;

public class AddressProfileAdapter extends BaseAdapter {

    //region VARIABLE
    private Context context;
    private List<AddressModel> addressModelList;
    private String userToken;
    //endregion

    public AddressProfileAdapter(Context context, List<AddressModel> addressModelList, String userToken) {
        this.context = context;
        this.addressModelList = addressModelList;
        this.userToken = userToken;
    }

    @Override
    public int getViewTypeCount() {
        // Kept at 1 or more, because an empty list would otherwise report zero view types; with 4
        // addresses it reports 4.
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return addressModelList.size();
    }

    @Override
    public AddressModel getItem(int i) {
        return addressModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_address_profile, null);
            LinearLayout layoutHeaderList = view.findViewById(R.id.layoutHeaderList);
            TextView txtAddress = view.findViewById(R.id.txtAddress);

            // Built with string concatenation, so a null name appears as the word null in the
            // text.
            txtAddress.setText(addressModelList.get(position).getWard_name() + ", "
                    + addressModelList.get(position).getDistrict_name() + ", "
                    + addressModelList.get(position).getProvince_name());
        }else{
            view = convertView;
        }

        return view;
    }
}
