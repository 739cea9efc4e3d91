/*
 * Binds a list of door-alarm devices to list rows and sends row actions either to other screens or
 * to a DeviceFragmentView. Each row shows the device name, or its MAC when there is no name, plus
 * an open or closed door text. Its icon, checkbox style and background come from the alarming and
 * offline flags. While init is true the adapter is in normal mode: tapping a row opens the device
 * detail screen, and the rename, share and delete actions are visible. Otherwise, or after a long
 * press, rows are in selection mode, where the checkbox replaces those actions and every check
 * change is reported to the fragment view. The init flag is one field that every row's listeners
 * read, so a long press on one row turns taps on all rows into checkbox toggles.
 */
package com.torvidor.dooralarm.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.HomeTab.Device.DeviceDetail.DeviceDetailActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting.DeviceDetailNameSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetailSetting.DeviceDetailShareSettingActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceFragmentView;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    /**
     * Read by position both when a row is built and later inside its listeners, so a row's
     * position must still be valid in this list when that row is clicked.
     */
    private List<DeviceModel> deviceModelList;
    private ArrayList<String> IdDevice = new ArrayList<>();
    /**
     * Mode flags. When init is true, rows use normal mode. When init is false, rows show the
     * selection layout, pre-checked if selectAll is true. When isInitLongClick is true, every row
     * gets the selection layout and init is cleared.
     */
    private boolean selectAll, init, isInitLongClick;
    private DeviceFragmentView deviceFragmentView;
    /**
     * Row to pre-check when isInitLongClick is true; it is not read otherwise.
     */
    private int pos;
    private Context context;

    public DeviceAdapter(Context context, List<DeviceModel> deviceModelList, DeviceFragmentView deviceFragmentView, boolean selectAll, boolean init, boolean isInitLongClick, int pos) {
        this.context = context;
        this.deviceModelList = deviceModelList;
        this.deviceFragmentView = deviceFragmentView;
        this.selectAll = selectAll;
        this.init = init;
        this.isInitLongClick = isInitLongClick;
        this.pos = pos;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return deviceModelList.size();
    }

    @Override
    public DeviceModel getItem(int position) {
        return deviceModelList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are filled and wired only when inflated here. Rows are kept out of view recycling,
        // so no convertView is passed in and every position gets a freshly inflated row.
        if (convertView == null) {

            // Inflated with no parent, so the layout_ attributes on the root element of the XML
            // are not applied to the row.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_device_owner, null);

            // Lay ra cac control
            final LinearLayout layoutHeaderList = convertView.findViewById(R.id.layoutHeaderList);
            final LinearLayout lnRename = convertView.findViewById(R.id.lnRename);
            final LinearLayout lnShare = convertView.findViewById(R.id.lnShare);
            final LinearLayout layout3 = convertView.findViewById(R.id.lnDelete);
            final TextView txtName = convertView.findViewById(R.id.txtName);
            final TextView txtMac = convertView.findViewById(R.id.txtMac);
            final ImageView imgChar = convertView.findViewById(R.id.imgChar);
            final CheckBox cbDevice = convertView.findViewById(R.id.cbDevice);
            final ImageView imgStatus = convertView.findViewById(R.id.imgStatus);
            final LinearLayout layout4 = convertView.findViewById(R.id.lnContent);

            // Lay do phan giai man hinh
            float scale = context.getResources().getDisplayMetrics().density;
            // Size used for imgChar in selection mode: 50 by 65 dp converted to pixels and
            // truncated. For example, density 1.5 gives 75 by 97 px, since 97.5 is cut down.
            int pixels = (int) (50 * scale);
            int pixel = (int) (scale * 65);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixels, pixel);

            // The name falls back to the MAC when it is null or empty; the selection branches
            // below repeat this and also truncate long names.
            if (deviceModelList.get(position).getName() != null && !deviceModelList.get(position).getName().isEmpty()) {
                String name = deviceModelList.get(position).getName();
                txtName.setText(name);
            } else {
                txtName.setText(deviceModelList.get(position).getMac_address());
            }

            // Only the exact string "0" counts as closed; null or any other value shows the door
            // as open.
            if (deviceModelList.get(position).getDoor_status() != null && deviceModelList.get(position).getDoor_status().equals("0")) {
                txtMac.setText(R.string.door_close);
            } else {
                txtMac.setText(R.string.door_open);
            }

            // Alarming takes precedence for the background: an alarming device gets the alarming
            // background whether or not it is offline, and offline then only picks the off icon
            // and checkbox. An offline device that is not alarming gets the off background. An
            // online device that is not alarming keeps the layout's own background.
            if (deviceModelList.get(position).getIs_alarming() != null && deviceModelList.get(position).getIs_alarming().equals("1")) {
                if (deviceModelList.get(position).getIs_offline() != null && deviceModelList.get(position).getIs_offline().equals("1")) {
                    imgStatus.setImageResource(R.drawable.ic_status_device_off);
                    cbDevice.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.custom_checkbox_off));
                } else {
                    imgStatus.setImageResource(R.drawable.ic_status_device_on);
                    cbDevice.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.custom_checkbox));
                }
                layoutHeaderList.setBackground(ContextCompat.getDrawable(context, R.drawable.background_main_listview_alarming));
            } else if (deviceModelList.get(position).getIs_offline() != null && deviceModelList.get(position).getIs_offline().equals("1")) {
                imgStatus.setImageResource(R.drawable.ic_status_device_off);
                layoutHeaderList.setBackground(ContextCompat.getDrawable(context, R.drawable.background_list_view_off));
                cbDevice.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.custom_checkbox_off));
            } else {
                imgStatus.setImageResource(R.drawable.ic_status_device_on);
                cbDevice.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.custom_checkbox));
            }


            // Selection mode with every row pre-checked. The checkbox listener is attached further
            // down, so these setChecked calls do not notify the fragment view.
            if (init == false && selectAll == true) {
                cbDevice.setChecked(true);
                cbDevice.setVisibility(View.VISIBLE);
                imgStatus.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                lnRename.setVisibility(View.GONE);
                lnShare.setVisibility(View.GONE);
                imgChar.setLayoutParams(layoutParams);
                if (deviceModelList.get(position).getName() != null && !deviceModelList.get(position).getName().isEmpty()) {
                    // Names over 28 characters are cut to their first 27 plus "...". A
                    // 40-character name therefore shows as 30 characters, while a name of exactly
                    // 28 characters is shown whole.
                    if (deviceModelList.get(position).getName().length() > 28) {
                        String shortName = deviceModelList.get(position).getName().substring(0, 27) + "...";
                        txtName.setText(shortName);
                    } else {
                        String name = deviceModelList.get(position).getName();
                        txtName.setText(name);
                    }
                } else {
                    txtName.setText(deviceModelList.get(position).getMac_address());
                }
                // In selection mode the name and door text take the full width of their parent.
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                txtName.setLayoutParams(layoutParam);
                txtMac.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            } else if (init == false && selectAll == false) {
                cbDevice.setChecked(false);
                cbDevice.setVisibility(View.VISIBLE);
                imgStatus.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                lnRename.setVisibility(View.GONE);
                lnShare.setVisibility(View.GONE);
                imgChar.setLayoutParams(layoutParams);
                if (deviceModelList.get(position).getName() != null && !deviceModelList.get(position).getName().isEmpty()) {
                    if (deviceModelList.get(position).getName().length() > 28) {
                        String shortName = deviceModelList.get(position).getName().substring(0, 27) + "...";
                        txtName.setText(shortName);
                    } else {
                        String name = deviceModelList.get(position).getName();
                        txtName.setText(name);
                    }
                } else {
                    txtName.setText(deviceModelList.get(position).getMac_address());
                }
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                txtName.setLayoutParams(layoutParam);
                txtMac.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // This test does not depend on the branches above, so it applies the selection layout
            // whatever init and selectAll were. Only the row at pos is pre-checked, again before
            // the listener exists. init is cleared for the whole adapter here, so rows built
            // afterwards and every click listener act in selection mode.
            if (isInitLongClick == true) {
                if (position == pos) {
                    cbDevice.setChecked(true);
                }
                init = false;
                cbDevice.setVisibility(View.VISIBLE);
                imgStatus.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                lnRename.setVisibility(View.GONE);
                lnShare.setVisibility(View.GONE);
                imgChar.setLayoutParams(layoutParams);
                if (deviceModelList.get(position).getName() != null && !deviceModelList.get(position).getName().isEmpty()) {
                    if (deviceModelList.get(position).getName().length() > 28) {
                        String shortName = deviceModelList.get(position).getName().substring(0, 27) + "...";
                        txtName.setText(shortName);
                    } else {
                        String name = deviceModelList.get(position).getName();
                        txtName.setText(name);
                    }
                } else {
                    txtName.setText(deviceModelList.get(position).getMac_address());
                }
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                txtName.setLayoutParams(layoutParam);
                txtMac.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            lnRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The view is disabled before the screen is launched, and nothing in this
                    // adapter enables it again, so further taps on it do nothing until the row is
                    // built anew.
                    lnRename.setEnabled(false);
                    // Cleared here, and also before the share and detail screens are opened.
                    MainViewPager.isTabDevice = false;

                    Intent intent = new Intent(context, DeviceDetailNameSettingActivity.class);
                    intent.putExtra(ResourceUtils.KEY_ID_DEVICE, deviceModelList.get(position).getId());
                    // A null name is sent as an empty string, so the name extra is always present.
                    String name = deviceModelList.get(position).getName() != null ? deviceModelList.get(position).getName() : "";
                    intent.putExtra(ResourceUtils.KEY_NAME_DEVICE, name);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The context must be an Activity, because the next line casts it to apply the
                    // slide transition.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });

            lnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    lnShare.setEnabled(false);

                    MainViewPager.isTabDevice = false;

                    Intent intent = new Intent(context, DeviceDetailShareSettingActivity.class);
                    // The share screen receives both the device id and its MAC.
                    intent.putExtra(ResourceUtils.KEY_ID_DEVICE, deviceModelList.get(position).getId());
                    intent.putExtra(ResourceUtils.KEY_MAC_DEVICE, deviceModelList.get(position).getMac_address());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });

            layout3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletion is left to the fragment view, which receives only the device id.
                    deviceFragmentView.ActionDeleteDevice(deviceModelList.get(position).getId());

                }
            });

            layoutHeaderList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // init is read when the tap happens, not when the row was built, so a long
                    // press on another row changes what this tap does.
                    if (init == true) {
                        layoutHeaderList.setEnabled(false);
                        MainViewPager.isTabDevice = false;
                        Intent intent = new Intent(context, DeviceDetailActivity.class);
                        Log.e("Mac", deviceModelList.get(position).getMac_address());
                        intent.putExtra(ResourceUtils.KEY_ID_DEVICE, deviceModelList.get(position).getId());
                        // The whole model is passed through a cast to Serializable, so DeviceModel
                        // must implement it or the cast throws ClassCastException. The tab extra
                        // is set to "0".
                        intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, (Serializable) deviceModelList.get(position));
                        intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, "0");
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        // Toggling the box runs the change listener below, which reports the
                        // selection to the fragment view.
                        if (cbDevice.isChecked()) {
                            cbDevice.setChecked(false);
                        } else {
                            cbDevice.setChecked(true);
                        }
                    }
                }
            });

            layoutHeaderList.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    // In normal mode the fragment view first receives the position through
                    // OnCheckedDevice. Checking the box then also fires ActionSelectItemDevice
                    // through the listener below.
                    if (init == true) {
                        deviceFragmentView.OnCheckedDevice(position);
                        cbDevice.setChecked(true);

                    }
                    // Cleared even in selection mode. Returning true consumes the long press, so
                    // no click follows it.
                    init = false;
                    return true;
                }
            });

            cbDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // From this point on, every change reports the id, position and model, whether
                    // the user or code made it. A check goes to ActionSelectItemDevice and an
                    // uncheck goes to ActionRemoveItemDevice.
                    if (isChecked) {
                        deviceFragmentView.ActionSelectItemDevice(deviceModelList.get(position).getId(), position, deviceModelList.get(position));
                    } else {
                        deviceFragmentView.ActionRemoveItemDevice(deviceModelList.get(position).getId(), position, deviceModelList.get(position));
                    }
                }
            });
        }
        return convertView;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Returns the adapter's own list reference rather than a copy.
     */
    public List<DeviceModel> getData() {
        return deviceModelList;
    }

}
