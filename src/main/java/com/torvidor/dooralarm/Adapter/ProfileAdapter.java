/*
 * Builds the rows of a settings list, each showing a menu name, a value and an icon looked up by
 * drawable name. A tap on a row calls one action of ProfileInterface, chosen by the row's
 * position. Positions 1 to 11 map, in order, to email, password, address, global timing, global
 * settings, auto-call phones, auto-SMS phones, feedback, user guide, help and about. A tap at
 * position 0 or beyond 11 does nothing, so the list order must follow that mapping. Each row is
 * filled in only once, when it is inflated.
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
import com.torvidor.dooralarm.ProfileTab.ProfileInterface;
import com.torvidor.dooralarm.R;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {
    Context context;
    List<ProfileSettingModel> mArrayList;
    String TAG = "ListMeAdapter";
    ProfileInterface mInterface;

    public ProfileAdapter(Context context, List<ProfileSettingModel> mArrayList, ProfileInterface mInterface){
        this.context = context;
        this.mArrayList = mArrayList;
        this.mInterface = mInterface;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, matched by getViewTypeCount. ListView reuses a
        // view only within its type, so any convertView passed back for a position was built for
        // that same position.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public ProfileSettingModel getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Text, icon and click listener are set only in this branch. A reused view keeps what it
        // was given when it was inflated, which holds because of the per-position view types
        // above.
        if (convertView == null) {
            LayoutInflater inflaterlist = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflaterlist.inflate(R.layout.item_profile_detail, null);

            final ConstraintLayout layoutHeaderList = convertView.findViewById(R.id.layoutHeaderList);
            final TextView txtName = convertView.findViewById(R.id.txtName);
            final TextView txtValue = convertView.findViewById(R.id.txtValue);
            final ImageView imgMe = convertView.findViewById(R.id.imgMe);

            txtName.setText(mArrayList.get(position).getMenuName());
            txtValue.setText(mArrayList.get(position).getMenuValue());
            try{
                String mDrawableName = mArrayList.get(position).getMenuImage();
                // getIdentifier resolves the drawable by name within this app's package and
                // returns 0 when there is no such drawable. Any exception from the lookup or from
                // setting the image is printed, and the row is still returned with its name and
                // value.
                int resID = context.getResources().getIdentifier(mDrawableName , "drawable", context.getPackageName());
                imgMe.setImageResource(resID);
            }catch (Exception e){
                e.printStackTrace();
            }

            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when the row was inflated, and it stays right
                    // because this view never shows another row. Each handled case disables the
                    // row after calling its action, and nothing in this adapter enables it again,
                    // so further taps on that row are ignored.
                    switch (position){
                        case 1:
                            // Only the email action gets data: the value shown in this row.
                            mInterface.ActionClickEmail(mArrayList.get(position).getMenuValue());
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 2:
                            mInterface.ActionClickPass();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 3:
                            mInterface.ActionClickAddress();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 4:
                            mInterface.ActionClickTimmingGlobal();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 5:
                            mInterface.ActionClickSettingGloabl();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 6:
                            mInterface.ActionClickPhoneAutoCall();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 7:
                            mInterface.ActionClickPhoneAutoSms();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 8:
                            mInterface.ActionClickFeedback();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 9:
                            mInterface.ActionClickUserGuide();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 10:
                            mInterface.ActionClickHelpMe();
                            layoutHeaderList.setEnabled(false);
                            break;
                        case 11:
                            mInterface.ActionClickAbout();
                            layoutHeaderList.setEnabled(false);
                            break;
                    }
                }
            });
        }
        return convertView;
    }
}
