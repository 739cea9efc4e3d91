package com.torvidor.dooralarm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvidor.dooralarm.Models.PhoneModel;
import com.torvidor.dooralarm.R;

import java.util.List;

/**
 * ListView adapter that shows each auto-call phone number as one row.
 */
public class PhoneAutoCallAdapter extends BaseAdapter {
    Context context;
    List<PhoneModel> mArrayList;

    public PhoneAutoCallAdapter(Context context, List<PhoneModel> mArrayList){
        this.context = context;
        this.mArrayList = mArrayList;
    }

    /**
     * With one view type per position, getViewTypeCount must equal getCount (and be at least one)
     * so every returned type stays within range.
     */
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
    public PhoneModel getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Text is set on every call so a reused view always shows the current data for its row.
        if (convertView == null) {
            LayoutInflater inflaterlist = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflaterlist.inflate(R.layout.item_phone_profile, null);
        }
        TextView txtPhone = convertView.findViewById(R.id.txtPhone);
        txtPhone.setText(mArrayList.get(position).getPhone());
        return convertView;
    }
}
