package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvidor.dooralarm.Models.PhoneSharedModel;
import com.torvidor.dooralarm.R;

import java.util.List;

/**
 * ListView adapter that shows each shared-device phone number, using the same row layout as the
 * auto-call list.
 */
public class PhoneSharedDevicesAdapter extends BaseAdapter {
    Context context;
    List<PhoneSharedModel> mArrayList;

    public PhoneSharedDevicesAdapter(Context context, List<PhoneSharedModel> mArrayList){
        this.context = context;
        this.mArrayList = mArrayList;
    }

    /**
     * All rows share a single view type, matched by getViewTypeCount; getView sets the text for
     * every row it binds.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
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
    public PhoneSharedModel getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated only when no view is reused; the phone text is set on every bind.
        if (convertView == null) {
            LayoutInflater inflaterlist = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflaterlist.inflate(R.layout.item_phone_profile, null);
        }
        TextView txtPhone = convertView.findViewById(R.id.txtPhone);
        txtPhone.setText(mArrayList.get(position).getPhone());
        return convertView;
    }
}
