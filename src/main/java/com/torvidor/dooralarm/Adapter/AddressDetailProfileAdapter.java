/*
 * Builds a fixed list of address rows, each showing a name and a value from a ProfileSettingModel,
 * and turns taps on the first three rows into callbacks on AddressDetailInterface. Every position
 * gets its own view type, so the list only hands a row back its own earlier view. getView fills a
 * row just once, when it is inflated. A tap on row 1 or row 2 depends on the image value held by
 * the row above it, so those rows can only be picked in order, top to bottom.
 */
package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvidor.dooralarm.Models.ProfileSettingModel;
import com.torvidor.dooralarm.ProfileTab.Address.AddressDetailInterface;
import com.torvidor.dooralarm.R;

import java.util.List;

public class AddressDetailProfileAdapter extends BaseAdapter {
    private Context context;
    private List<ProfileSettingModel> profileSettingModelList;
    private AddressDetailInterface addressDetailInterface;

    public AddressDetailProfileAdapter(Context context, List<ProfileSettingModel> profileSettingModelList, AddressDetailInterface addressDetailInterface) {
        this.context = context;
        this.profileSettingModelList = profileSettingModelList;
        this.addressDetailInterface = addressDetailInterface;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per row pairs with getItemViewType returning the position. A list of 3
        // rows reports 3 types, and a recycled view only comes back to the row that built it.
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return profileSettingModelList.size();
    }

    @Override
    public ProfileSettingModel getItem(int i) {
        return profileSettingModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        // Texts, icon and click handler are set only here. A recycled view is returned untouched,
        // so a later change to a row's name or value does not show in a view that is already
        // built.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_new_address_detail_profile, null);
            ConstraintLayout layoutHeaderList = view.findViewById(R.id.layoutHeaderList);
            TextView txtName = view.findViewById(R.id.txtName);
            TextView txtValue = view.findViewById(R.id.txtValue);
            ImageView imgIntro = view.findViewById(R.id.imgIntro);
            txtName.setText(profileSettingModelList.get(position).getMenuName());
            txtValue.setText(profileSettingModelList.get(position).getMenuValue());

            // imgIntro shows only when the value is exactly the empty string; a null value hides
            // it just as a filled value does.
            if (profileSettingModelList.get(position).getMenuValue() != null && profileSettingModelList.get(position).getMenuValue().equals("")){
                imgIntro.setVisibility(View.VISIBLE);
            }else{
                imgIntro.setVisibility(View.GONE);
            }

            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows past index 2 do nothing on tap.
                    switch (position){
                        case 0:
                            addressDetailInterface.ActionClickProvince("");
                            // Disabling the header after a callback stops further taps on this row
                            // from firing again while it stays disabled.
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 1:
                            // Row 1 passes row 0's image value on, and only when that value is
                            // neither null nor empty. While row 0 is still empty the tap is
                            // ignored and the row stays enabled.
                            if (profileSettingModelList.get(0).getMenuImage() != null && profileSettingModelList.get(0).getMenuImage().equals("")){
                            }else{
                                if (profileSettingModelList.get(0).getMenuImage() == null){
                                }else{
                                    addressDetailInterface.ActionClickDistrict(profileSettingModelList.get(0).getMenuImage());
                                    layoutHeaderList.setEnabled(false);
                                }
                            }
                            break;
                        case 2:
                            // Same rule one level down: row 2 waits for a non-empty image value on
                            // row 1.
                            if (profileSettingModelList.get(1).getMenuImage() != null && profileSettingModelList.get(1).getMenuImage().equals("")){
                            }else{
                                if (profileSettingModelList.get(1).getMenuImage() == null){
                                }else{
                                    addressDetailInterface.ActionClickWard(profileSettingModelList.get(1).getMenuImage());
                                    layoutHeaderList.setEnabled(false);
                                }
                            }
                            break;
                    }
                }

            });

        }else{
            view = convertView;
        }

        return view;
    }
}
