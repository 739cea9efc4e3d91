/*
 * Shows three tabbed lists, owned devices, device groups and shared devices, with deviceTab
 * picking one (0, 1, anything else meaning shared). Loads and deletes go through a static
 * DeviceFragmentPresenter, and its results come back through the DeviceFragmentView callbacks
 * here, which refill the backing lists in place and notify the three adapters. Deletes trim the
 * visible list first and keep an Old snapshot, so the error and failure callbacks can restore it.
 * onResume reloads the current tab and recreates the socket and the connectivity receiver, and
 * onPause tears both down. Many isClicked flags ignore repeat taps until a callback or Cancel
 * releases them.
 */
package com.torvidor.dooralarm.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvidor.dooralarm.Adapter.DeviceOwnerAdapter;
import com.torvidor.dooralarm.Adapter.DeviceShareAdapter;
import com.torvidor.dooralarm.Adapter.GroupDeviceCustomAdapter;
import com.torvidor.dooralarm.AddDevice.ChooseConnectionActivity;
import com.torvidor.dooralarm.BroadcastReceiver.MyBroadcastSocketDeviceFragment;
import com.torvidor.dooralarm.Bus.BusUtils;
import com.torvidor.dooralarm.HomeTab.Device.DeviceDetail.DeviceDetailActivity;
import com.torvidor.dooralarm.HomeTab.Device.DeviceFragmentPresenter;
import com.torvidor.dooralarm.HomeTab.Device.DeviceFragmentPresenterImpl;
import com.torvidor.dooralarm.HomeTab.Device.DeviceFragmentView;
import com.torvidor.dooralarm.HomeTab.Device.MultiDeviceToDeviceGroupDeviceActivity;
import com.torvidor.dooralarm.HomeTab.DeviceGroup.NewDeviceGroupActivity;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.GroupDeviceModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Socket.SockIOView;
import com.torvidor.dooralarm.Socket.SocketIO;
import com.torvidor.dooralarm.Utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DeviceFragmentView, whose callbacks the presenter and the three adapters use (each
 * adapter gets this fragment as its third constructor argument), and SockIOView, whose DataChange
 * methods push fresh lists into the owned and shared tabs.
 */
public class DeviceFragment extends Fragment implements DeviceFragmentView, SockIOView {
    private String TAG = "FragmentDevice";
    private Bundle bundle;
    /**
     * Mirrors whether this fragment is registered on the BusUtils bus, so setUserVisibleHint
     * registers once when shown and unregisters once when hidden, never twice in a row.
     */
    private boolean isRegistered = false;
    private LinearLayout lnIntro;
    private View viewDevice, viewDeviceShare;
    private RecyclerView recycleDevice, recycleGroupDevice, recycleDeviceShare;
    private DeviceFragmentView deviceFragmentView;
    /**
     * Static, so every instance shares the one presenter; each onCreateView replaces it with a new
     * DeviceFragmentPresenterImpl, and every call below goes to whichever instance was created
     * last.
     */
    private static DeviceFragmentPresenter deviceFragmentPresenter;
    private DeviceOwnerAdapter deviceOwnerAdapter;
    private DeviceShareAdapter deviceShareAdapter;
    private RelativeLayout rlSelectDevice, rlSelectGroup, rlTitleSelectDevice;
    private ImageView imgCloseDevice, imgCloseGroup;
    private Button btnSelectDevice, btnDeleteDevice, btnSelectGroup, btnDeleteGroup;
    Button btnMoveDevice;
    private Button btnChooseDevice,btnBuyAutoCall;
    private Toolbar toolbar;
    private String userToken = "";
    /**
     * True while every row of the tab is selected; the Select button reads it to decide whether a
     * tap selects all rows or clears them, and the select and remove callbacks keep it in step
     * with the count.
     */
    private boolean allCheckDevice = false, allCheckGroup = false;
    /**
     * Ids of the selected owned devices, sent to the move activity and the bulk delete request; it
     * is cleared when selection mode ends, after a delete is sent, and on a return from the move
     * screen.
     */
    private ArrayList<String> idDevice = new ArrayList<>();
    private ArrayList<String> idGroup = new ArrayList<>();
    Button btnAdd;
    private LinearLayout lnHomeNull;
    /**
     * Backing list for the owned-device adapter; the code only changes it in place (clear, addAll,
     * remove) and then notifies the adapter built with it, so it is never reassigned.
     */
    private List<DeviceModel> deviceModelArrayList = new ArrayList<>();
    private List<GroupDeviceModel> groupDeviceModelList = new ArrayList<>();
    /**
     * Chooses the tab: 0 is owned devices, 1 is groups, and any other value (set as 2) is shared
     * devices; initData, onResume and the tab clicks all branch on it.
     */
    private int deviceTab = 0;
    /**
     * Counts onCreate plus onCreateView calls, so it reaches 2 once the views exist;
     * setUserVisibleHint calls onResume only after that, since onResume touches views such as
     * btnChooseDevice.
     */
    private int initView = 0;
    boolean isChecked = false, isCheckedAddDevice = false;
    /**
     * Each flag is set when its button starts an action and ignores more taps until Cancel, a
     * presenter callback or onResume clears it.
     */
    private boolean isClickedDeleteD = false, isClickedDeleteG = false, isClickedMove = false;
    /**
     * Copy of the owned list as the server last confirmed it; the delete error and failure
     * callbacks copy it back over deviceModelArrayList to undo a local removal.
     */
    private List<DeviceModel> deviceModelArrayListOld = new ArrayList<>();
    private List<DeviceModel> deviceShareModelArrayList = new ArrayList<>();
    private List<GroupDeviceModel> groupDeviceModelArrayListOld = new ArrayList<>();
    private int posDevice = 0, posDeviceShare = 0, posGroup = 0;
    /**
     * Set in onCreateView; the first onResume for a tab sees true, loads that tab at once and
     * clears it, while later resumes go through the delayed or selection-aware paths.
     */
    private boolean initApp = false, initGroup = false, initDeviceShare = false;
    private PopupWindow mDropdown = null;
    /**
     * Block a second accept, ignore or verify dialog until Cancel or the matching presenter
     * callback clears the flag.
     */
    private boolean isClickedAccept = false, isClickedIgnore = false, isClickedVerify = false;
    /**
     * Static and true between onCreateView or onResume and onPause; onFailureCheckItemDevice shows
     * its dialog only while it is true.
     */
    static boolean active = false;
    /**
     * Static and public, so a socket made by one instance is the one a later onResume disconnects
     * and replaces.
     */
    public static SocketIO socketIO;
    /**
     * Shared by every dialog in this fragment, so Cancel and OK taps in any dialog use the same
     * pair of flags.
     */
    boolean isClickedCANCEL = false, isClickedOK = false;

    /**
     * The connectivity receiver registered by broadcastIntent; onPause unregisters it and sets it
     * to null so it is not unregistered a second time.
     */
    private BroadcastReceiver myBroadcastReceiver = null;
    /**
     * Set when the move screen is launched; the next onResume sees it, leaves device selection
     * mode and clears the selection once.
     */
    private boolean isMoveDeviceToDeviceGroup = false;
    /**
     * Set by a tab click; the matching success callback then re-attaches the adapter to its
     * RecyclerView once and clears the flag.
     */
    private boolean isLoadDataDeviceOwner = false;
    private boolean isLoadDataDeviceShare = false;
    private boolean isLoadDataGroupDevice = false;
    /**
     * Ids captured when OK is pressed in the ignore or accept dialog; the success callbacks look
     * the row up by these ids instead of by position.
     */
    private String ignoreDeviceId = null;
    private String acceptDeviceId = null;

    private  GroupDeviceCustomAdapter groupDeviceCustomAdapter   ;
    /**
     * Checked state keyed by adapter position, handed to each adapter with setCheckedItems; the id
     * lists above hold the matching device or group ids.
     */
    private SparseBooleanArray checkedDeviceItems = new SparseBooleanArray();
    private SparseBooleanArray  checkedGroupItems = new SparseBooleanArray();

    /**
     * Counts towards initView, so setUserVisibleHint can tell creation alone (1) from created
     * views (2).
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView++;
    }

    LayoutInflater mInflater;
    TextView txDevice, txDeviceShare, txDeviceGroup, txtTitle, txtNumDevice, txtNumGroup;
    /**
     * COMPLEX_UNIT_PX leaves the number unchanged, so these hold 19 and 17, and setTextSize(float)
     * then applies them in sp: the selected tab reads 19sp and the others 17sp.
     */
    private float textSelect, textNonSelected;
    /**
     * Builds the views, adapters and listeners and styles the tabs through initData; no data is
     * requested here, since the first onResume loads the chosen tab because the init flags are set
     * to true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        active = true;
        initView++;
        initApp = true;
        initGroup = true;
        initDeviceShare = true;
        // Only the value "2" picks the shared tab here; any other or missing value keeps the
        // current deviceTab, 0 for a new fragment.
        bundle = getArguments();
        if (bundle != null) {
            String device_tab = bundle.getString(ResourceUtils.KEY_DEVICE_TAB);
            if (device_tab != null) {
                if (device_tab.equals("2")) {
                    deviceTab = 2;
                }

            }

        }
        // The layout root must be a ConstraintLayout, or this cast throws.
        View rootView = (ConstraintLayout) inflater.inflate(R.layout.fragment_device, container, false);
        recycleDeviceShare = rootView.findViewById(R.id.recycleDeviceShare);
        btnAdd = rootView.findViewById(R.id.btnAdd);
        lnIntro = rootView.findViewById(R.id.lnIntroVisible);
        //Select parent
        rlSelectDevice = rootView.findViewById(R.id.rlSelectDevice);
        rlSelectGroup = rootView.findViewById(R.id.rlSelectGroup);
        //Select device
        imgCloseDevice = rootView.findViewById(R.id.imgCloseDevice);
        btnSelectDevice = rootView.findViewById(R.id.btnSelectDevice);
        btnDeleteDevice = rootView.findViewById(R.id.btnDeleteDevice);
        btnMoveDevice = rootView.findViewById(R.id.btnMoveDevice);
        txtNumDevice = rootView.findViewById(R.id.txtNumDevice);
        //Select Group
        imgCloseGroup = rootView.findViewById(R.id.imgCloseGroup);
        btnSelectGroup = rootView.findViewById(R.id.btnSelectGroup);
        btnDeleteGroup = rootView.findViewById(R.id.btnDeleteGroup);
        txtNumGroup = rootView.findViewById(R.id.txtNumGroup);
        //txt
        txtTitle = rootView.findViewById(R.id.txtTitle);
        lnHomeNull = rootView.findViewById(R.id.lnHomeNull);
        rlTitleSelectDevice = rootView.findViewById(R.id.rlTitleSelectDevice);
        btnChooseDevice = rootView.findViewById(R.id.btnChooseDevice);
        btnBuyAutoCall = rootView.findViewById(R.id.btnBuyAutoCall);
        // Needs the host activity, so onCreateView must run while the fragment is attached.
        textSelect = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 19, getActivity().getResources().getDisplayMetrics());
        textNonSelected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 17, getActivity().getResources().getDisplayMetrics());
        txDevice = rootView.findViewById(R.id.tabDevice);
        txDeviceGroup = rootView.findViewById(R.id.tabDeviceGroup);
        txDeviceShare = rootView.findViewById(R.id.tabDeviceShared);
        recycleDevice = rootView.findViewById(R.id.recycleDevice);
        recycleGroupDevice = rootView.findViewById(R.id.recycleGroupDevice);
        deviceFragmentView = this;
        // Replaces the shared static presenter; every later presenter call, including those from
        // other instances, goes to this one.
        deviceFragmentPresenter = new DeviceFragmentPresenterImpl();
        // Each adapter gets the very list object that the callbacks below clear and refill, so a
        // notify is enough to show new rows.
        deviceOwnerAdapter = new DeviceOwnerAdapter(getActivity(), deviceModelArrayList, DeviceFragment.this);
        recycleDevice.setAdapter(deviceOwnerAdapter);
        recycleDevice.setLayoutManager(new LinearLayoutManager(getActivity()));
        deviceShareAdapter = new DeviceShareAdapter(getActivity(), deviceShareModelArrayList,DeviceFragment.this);
        recycleDeviceShare.setAdapter(deviceShareAdapter);
        recycleDeviceShare.setLayoutManager(new LinearLayoutManager(getActivity()));
        groupDeviceCustomAdapter = new GroupDeviceCustomAdapter(getActivity(), groupDeviceModelList,DeviceFragment.this);
        recycleGroupDevice.setAdapter(groupDeviceCustomAdapter);
        recycleGroupDevice.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Opens the move screen with the selected ids under the key "Ids"; isClickedMove stays
        // true until onResume runs on return, so a second tap cannot open it twice.
        btnMoveDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedMove) {
                    isClickedMove = true;
                    // With no selection a toast appears and the flag is released at once, so the
                    // button can be tapped again.
                    if (idDevice != null && idDevice.size() != 0) {
                        isMoveDeviceToDeviceGroup = true;
                        Intent intent = new Intent(getContext(), MultiDeviceToDeviceGroupDeviceActivity.class);
                        intent.putStringArrayListExtra("Ids", idDevice);
                        startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.null_item), Toast.LENGTH_SHORT).show();
                        isClickedMove = false;
                    }
                }

            }
        });

        // Opens the add-device flow.
        btnChooseDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot open a second screen; onResume enables it again.
                btnChooseDevice.setEnabled(false);
                Intent intent = new Intent(getContext(), ChooseConnectionActivity.class);
                startActivity(intent);

                ((Activity) getContext()).overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
       // Toggles select-all for owned devices. Example: with 3 devices and allCheckDevice false, a
       // tap fills idDevice with their 3 ids, marks positions 0, 1 and 2 and sets the flag; the
       // next tap empties both and clears it.
       btnSelectDevice.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Log.e("allCheckDevice:","--"+allCheckDevice);
               // Both branches keep the adapter in selection mode; only the close icon and a
               // finished action leave it.
               if (allCheckDevice == true) {
                   allCheckDevice = false;
                   idDevice.clear();
                   checkedDeviceItems.clear();
                   deviceOwnerAdapter.setCheckedItems(checkedDeviceItems);
                   deviceOwnerAdapter.setInitFrameSelectDevice(true);
                   deviceOwnerAdapter.notifyDataSetChanged();

               } else {
                   allCheckDevice = true;
                   idDevice.clear();
                   checkedDeviceItems.clear();
                   for (int i = 0; i < deviceModelArrayList.size(); i++) {
                           idDevice.add(deviceModelArrayList.get(i).getId());
                           checkedDeviceItems.put(i, true);

                   }
                   deviceOwnerAdapter.setCheckedItems(checkedDeviceItems);
                   deviceOwnerAdapter.setInitFrameSelectDevice(true);
                   deviceOwnerAdapter.notifyDataSetChanged();

               }
           }
       });
        // Same select-all toggle for groups, filling idGroup and checkedGroupItems from
        // groupDeviceModelList.
        btnSelectGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allCheckGroup == true) {
                    allCheckGroup = false;
                    idGroup.clear();
                    checkedGroupItems.clear();
                    groupDeviceCustomAdapter.setCheckedItems(checkedGroupItems);
                    groupDeviceCustomAdapter.setInitFrameSelectDeviceGroup(true);
                    groupDeviceCustomAdapter.notifyDataSetChanged();


                } else {
                    allCheckGroup = true;
                    idGroup.clear();
                    checkedGroupItems.clear();
                    for (int i = 0; i < groupDeviceModelList.size(); i++) {
                        idGroup.add(groupDeviceModelList.get(i).getId());
                        checkedGroupItems.put(i, true);
                    }
                    groupDeviceCustomAdapter.setCheckedItems(checkedGroupItems);
                    groupDeviceCustomAdapter.setInitFrameSelectDeviceGroup(true);
                    groupDeviceCustomAdapter.notifyDataSetChanged();

                }
            }
        });
        // Leaves device selection mode: clears ids and checks, hides both selection bars and shows
        // the intro and the three tab labels again.
        imgCloseDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idDevice.clear();
                checkedDeviceItems.clear();
                rlSelectDevice.setVisibility(View.GONE);
                rlSelectGroup.setVisibility(View.GONE);
                lnIntro.setVisibility(View.VISIBLE);
                txDevice.setVisibility(View.VISIBLE);
                txDeviceGroup.setVisibility(View.VISIBLE);
                txDeviceShare.setVisibility(View.VISIBLE);
                deviceOwnerAdapter.setInitFrameSelectDevice(false);
                deviceOwnerAdapter.setCheckedItems(checkedDeviceItems);
                deviceOwnerAdapter.notifyDataSetChanged();
                idDevice.clear();

            }
        });
        // Same exit from selection mode for groups.
        imgCloseGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idGroup.clear();
                checkedGroupItems.clear();
                rlSelectDevice.setVisibility(View.GONE);
                rlSelectGroup.setVisibility(View.GONE);
                txDevice.setVisibility(View.VISIBLE);
                txDeviceGroup.setVisibility(View.VISIBLE);
                txDeviceShare.setVisibility(View.VISIBLE);
                lnIntro.setVisibility(View.VISIBLE);
                groupDeviceCustomAdapter.setInitFrameSelectDeviceGroup(false);
                groupDeviceCustomAdapter.setCheckedItems(checkedGroupItems);
                groupDeviceCustomAdapter.notifyDataSetChanged();
                idGroup.clear();
            }
        });
        // Asks for confirmation before a bulk delete; with nothing selected it shows a toast and
        // releases the flag at once.
        btnDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedDeleteD) {
                    isClickedDeleteD = true;
                    if (idDevice != null && idDevice.size() != 0) {
                        ActionClickDeleteDevice();
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.null_item), Toast.LENGTH_SHORT).show();
                        isClickedDeleteD = false;
                    }

                }
            }
        });
        // Same guard and confirmation for deleting the selected groups.
        btnDeleteGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedDeleteG) {
                    isClickedDeleteG = true;
                    if (idGroup != null && idGroup.size() != 0) {
                        ActionClickDeleteGroup();
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.null_item_group), Toast.LENGTH_SHORT).show();
                        isClickedDeleteG = false;
                    }

                }
            }
        });

        // Opens the small menu with the add-device and add-group choices under the add button.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopupWindow();
            }
        });
        // Switches to owned devices, shows only that list and requests fresh data;
        // isLoadDataDeviceOwner makes the success callback re-attach the adapter.
        txDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleGroupDevice.setVisibility(View.GONE);
                isClickedDeleteD = false;
                recycleDevice.setVisibility(View.VISIBLE);
                recycleDeviceShare.setVisibility(View.GONE);
                deviceTab = 0;
                isLoadDataDeviceOwner = true;
                initDataDevice(userToken);
                txDevice.setTextColor(getResources().getColor(R.color.colorTextDeviceSelect, null));
                txDevice.setTextSize(textSelect);
                txDeviceGroup.setTextSize(textNonSelected);
                txDeviceShare.setTextSize(textNonSelected);
                txDevice.setTypeface(null, Typeface.BOLD);

                txDeviceShare.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                txDeviceShare.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
                txDeviceShare.setTypeface(null, 0);

                txDeviceGroup.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                txDeviceGroup.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
                txDeviceGroup.setTypeface(null, 0);
            }
        });
        // Switches to groups; deviceTab 1 sends later resumes through the group branch of
        // onResume.
        txDeviceGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceTab = 1;
                isClickedDeleteG = false;
                recycleDevice.setVisibility(View.GONE);
                recycleGroupDevice.setVisibility(View.VISIBLE);
                recycleDeviceShare.setVisibility(View.GONE);
                isLoadDataGroupDevice = true;
                initDataGroup(userToken);
                txDeviceGroup.setTextColor(getResources().getColor(R.color.colorTextDeviceSelect, null));
                txDeviceGroup.setTextSize(textSelect);

                txDevice.setTextSize(textNonSelected);
                txDeviceShare.setTextSize(textNonSelected);
                txDeviceGroup.setTypeface(null, Typeface.BOLD);

                txDeviceShare.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                txDeviceShare.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
                txDeviceShare.setTypeface(null, 0);

                txDevice.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                txDevice.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
                txDevice.setTypeface(null, 0);

            }
        });
        // Switches to shared devices and requests them; this tab has no selection mode, so no
        // delete flag is reset here.
        txDeviceShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceTab = 2;
                recycleDevice.setVisibility(View.GONE);
                recycleGroupDevice.setVisibility(View.GONE);
                recycleDeviceShare.setVisibility(View.VISIBLE);
                isLoadDataDeviceShare = true;
                initDataDeviceShare(userToken);
                txDeviceShare.setTextColor(getResources().getColor(R.color.colorTextDeviceSelect));
                txDeviceShare.setTextSize(textSelect);
                txDeviceGroup.setTextSize(textNonSelected);
                txDevice.setTextSize(textNonSelected);
                txDeviceShare.setTypeface(null, Typeface.BOLD);

                txDeviceGroup.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                txDeviceGroup.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
                txDeviceGroup.setTypeface(null, 0);

                txDevice.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                txDevice.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
                txDevice.setTypeface(null, 0);
            }
        });
        // Assumes the host activity is MainViewPager; any other host makes this cast throw.
        btnBuyAutoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainViewPager) getActivity()).onSelectTabBuyAutoCall();
            }
        });

        // Hides the empty state first; the load callbacks decide whether it appears again.
        HideHomeNull();
        initData();
        return rootView;
    }

    /**
     * Shows the empty state in place of the owned list; the group and shared lists are left as
     * they are.
     */
    private void ShowHomeNull() {
        recycleDevice.setVisibility(View.GONE);
        lnHomeNull.setVisibility(View.VISIBLE);
    }

    private void HideHomeNull() {
        lnHomeNull.setVisibility(View.GONE);
    }

    /**
     * Hides the selection title, all three lists and the empty state at once.
     */
    private void ShowViewInit() {
        rlTitleSelectDevice.setVisibility(View.GONE);
        recycleDevice.setVisibility(View.GONE);
        recycleDeviceShare.setVisibility(View.GONE);
        recycleGroupDevice.setVisibility(View.GONE);
        lnHomeNull.setVisibility(View.GONE);

    }


    /**
     * Inflates the add menu and shows it under btnAdd; any exception is printed and the method
     * returns mDropdown, which is null before the first menu or the older window if this one
     * failed.
     */
    private PopupWindow initiatePopupWindow() {
        try {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the custom layout/view
            View customView = mInflater.inflate(R.layout.dialog_filter_add_device, null);


            final TextView itemDevice = customView.findViewById(R.id.add_device);
            final TextView itemgroup = customView.findViewById(R.id.add_group);

            // Then call the new instance with those layouts
            customView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The last argument makes the window focusable, so it takes input while shown.
            mDropdown = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mDropdown.setBackgroundDrawable(null);
            mDropdown.showAsDropDown(btnAdd, 0, 0);
            itemDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing its own listener first means a second tap before dismiss starts no
                    // second activity.
                    itemDevice.setOnClickListener(null);
                    Intent intent = new Intent(getContext(), ChooseConnectionActivity.class);
                    startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    mDropdown.dismiss();
                }
            });
                itemgroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemgroup.setOnClickListener(null);
                        Intent intent = new Intent(getContext(), NewDeviceGroupActivity.class);
                        // Request code 0 is what onActivityResult checks to switch to the group
                        // tab after a group is made.
                        startActivityForResult(intent, 0);
                        ((Activity) getContext()).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        mDropdown.dismiss();
                    }
                });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDropdown;

    }

    /**
     * Called as the pager shows or hides this page; visibility drives the bus registration, and
     * showing the page again refreshes it through onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Registration and unregistration only happen when isRegistered disagrees with the new
            // visibility, so repeated hints with the same value do nothing.
            if (isRegistered == false) {

                BusUtils.getmBus().register(this);

                isRegistered = !isRegistered;
            }
        } else {
            if (isRegistered == true) {

                BusUtils.getmBus().unregister(this);

                isRegistered = !isRegistered;
            }

        }

        // initView is above 1 only once onCreateView has run, so onResume here never meets null
        // views.
        if (initView > 1 && isVisibleToUser) {
            onResume();
        }
    }

    /**
     * True only when an active network exists and reports itself connected; a null active network
     * gives false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Confirms and then deletes the selected groups: the rows leave the list at once, and the
     * request follows with idGroup.
     */
    private void ActionClickDeleteGroup() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notification_action, null);
        alertDialog.setView(alertLayout);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the dialog closes only through Cancel or OK, each of which also
        // releases isClickedDeleteG.
        alert.setCancelable(false);
        alert.show();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The dialog is 75% of the screen width; on a 1080-pixel-wide screen that is 810 pixels.
        int width = (int) (displayMetrics.widthPixels * 0.75);
        alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
        final TextView txtCancel = alertLayout.findViewById(R.id.txtCancel);
        final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
        txtMessage.setText(R.string.dialog_delete_group);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedCANCEL) {
                    isClickedCANCEL = true;
                    isClickedDeleteG = false;
                    alert.dismiss();
                    isClickedCANCEL = false;
                }
            }
        });
        // Keeps every group whose id is not in idGroup. Example: groups A, B, C with idGroup
        // holding B leaves A and C; groupDeviceModelArrayListOld keeps all three until the server
        // confirms.
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedOK) {
                    isClickedOK = true;
                    alert.dismiss();
                    List<GroupDeviceModel> mListResult = new ArrayList<>();

                    // Each group is checked against every selected id, so cost grows with list
                    // size times selection size.
                    for (int i = 0; i < groupDeviceModelList.size(); i++) {
                        boolean checked = false;
                        for (int j = 0; j < idGroup.size(); j++) {
                            if (groupDeviceModelList.get(i).getId().equals(idGroup.get(j))) {
                                checked = true;
                                break;
                            }
                        }
                        if (checked == false) {
                            mListResult.add(groupDeviceModelList.get(i));
                        }
                    }
                    if (mListResult.size() >= 0) {
                        groupDeviceModelList.clear();
                        groupDeviceModelList.addAll(mListResult);
                    }
                    isClickedDeleteG = false;
                    // Selection state is reset before the request, so the list returns to normal
                    // mode whatever the server answers.
                    allCheckGroup = false;
                    groupDeviceCustomAdapter.setInitFrameSelectDeviceGroup(false);
                    checkedGroupItems.clear();

                    if (groupDeviceModelList != null && groupDeviceModelList.size() == 0) {

                        groupDeviceCustomAdapter.notifyDataSetChanged();

                    } else {
                        groupDeviceCustomAdapter.notifyDataSetChanged();
                    }
                    rlSelectDevice.setVisibility(View.GONE);
                    rlSelectGroup.setVisibility(View.GONE);
                    lnIntro.setVisibility(View.VISIBLE);
                    txDevice.setVisibility(View.VISIBLE);
                    txDeviceGroup.setVisibility(View.VISIBLE);
                    txDeviceShare.setVisibility(View.VISIBLE);

                    // idGroup is cleared only after this call, so the request is built with the
                    // full selection.
                    deviceFragmentPresenter.onDeleteMulitiDeviceGroup(ResourceUtils.GetUserToken(DeviceFragment.this.getContext()), idGroup, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceFragment.this.getContext())), deviceFragmentView);
                    idGroup.clear();
                    isClickedOK = false;
                }

            }
        });

    }

    /**
     * Sets the title and tab labels and styles the tab in deviceTab; unless either adapter is in
     * selection mode, it also leaves selection mode and clears every selection list and flag.
     */
    private void initData() {
        txtTitle.setText(getResources().getString(R.string.device_title));

        // For tab 0 all three lists start hidden; the owned list is shown by onResume or by
        // onSuccessDataDeviceOwner once data arrives.
        if (deviceTab == 0) {
            recycleDevice.setVisibility(View.GONE);
            recycleGroupDevice.setVisibility(View.GONE);
            recycleDeviceShare.setVisibility(View.GONE);
            txDevice.setTextColor(getResources().getColor(R.color.colorTextDeviceSelect, null));
            txDevice.setTextSize(textSelect);
            txDeviceGroup.setTextSize(textNonSelected);
            txDeviceShare.setTextSize(textNonSelected);
            txDevice.setTypeface(null, Typeface.BOLD);

            txDeviceGroup.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            txDeviceGroup.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
            txDeviceGroup.setTypeface(null, 0);

            txDeviceShare.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            txDeviceShare.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
            txDeviceShare.setTypeface(null, 0);

        } else if (deviceTab == 1) {

            recycleDevice.setVisibility(View.GONE);
            recycleGroupDevice.setVisibility(View.VISIBLE);
            recycleDeviceShare.setVisibility(View.GONE);
            txDeviceGroup.setTextColor(getResources().getColor(R.color.colorTextDeviceSelect, null));
            txDeviceGroup.setTextSize(textSelect);
            txDevice.setTextSize(textNonSelected);
            txDeviceShare.setTextSize(textNonSelected);
            txDeviceGroup.setTypeface(null, Typeface.BOLD);

            txDeviceShare.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            txDeviceShare.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
            txDeviceShare.setTypeface(null, 0);

            txDevice.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            txDevice.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
            txDevice.setTypeface(null, 0);
        } else {
            recycleDevice.setVisibility(View.GONE);
            recycleGroupDevice.setVisibility(View.GONE);
            recycleDeviceShare.setVisibility(View.VISIBLE);
            txDeviceShare.setTextColor(getResources().getColor(R.color.colorTextDeviceSelect, null));
            txDeviceShare.setTextSize(textSelect);
            txDeviceGroup.setTextSize(textNonSelected);
            txDevice.setTextSize(textNonSelected);
            txDeviceShare.setTypeface(null, Typeface.BOLD);

            txDeviceGroup.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            txDeviceGroup.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
            txDeviceGroup.setTypeface(null, 0);

            txDevice.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            txDevice.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
            txDevice.setTypeface(null, 0);
        }
        txDevice.setText(getResources().getString(R.string.device_device));
        txDeviceShare.setText(getResources().getString(R.string.shared_device));
        txDeviceGroup.setText(getResources().getString(R.string.device_group));
        // The reset runs only when neither adapter reports selection mode, so resuming
        // mid-selection keeps the checked rows and the selection bar.
        if (deviceOwnerAdapter == null || !deviceOwnerAdapter.isInitFrameSelectDevice()) {
            if (groupDeviceCustomAdapter != null && groupDeviceCustomAdapter.isInitFrameSelectDeviceGroup()) {

            } else {
                rlSelectDevice.setVisibility(View.GONE);
                rlSelectGroup.setVisibility(View.GONE);
                lnIntro.setVisibility(View.VISIBLE);
                txDevice.setVisibility(View.VISIBLE);
                txDeviceGroup.setVisibility(View.VISIBLE);
                txDeviceShare.setVisibility(View.VISIBLE);
                if (deviceOwnerAdapter != null) {
                    deviceOwnerAdapter.setInitFrameSelectDevice(false);
                }
                if (groupDeviceCustomAdapter != null) {
                    groupDeviceCustomAdapter.setInitFrameSelectDeviceGroup(false);
                }
                checkedGroupItems.clear();
                checkedDeviceItems.clear();
                idDevice.clear();
                idGroup.clear();
                allCheckDevice = false;
                allCheckGroup = false;
            }
        }
    }

    /**
     * Device version of the bulk delete; it differs from the group one by showing the empty state
     * when no device is left.
     */
    public void ActionClickDeleteDevice() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notification_action, null);
        alertDialog.setView(alertLayout);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        alert.show();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * 0.75);
        alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
        final TextView txtCancel = alertLayout.findViewById(R.id.txtCancel);
        final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
        txtMessage.setText(R.string.dialog_delete_device);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedCANCEL) {
                    isClickedCANCEL = true;
                    isClickedDeleteD = false;
                    alert.dismiss();
                    isClickedCANCEL = false;
                }
            }
        });
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedOK) {
                    isClickedOK = true;
                    alert.dismiss();
                    List<DeviceModel> mListResult = new ArrayList<>();

                    // Same id filter as for groups. Example: devices 1, 2, 3 with idDevice holding
                    // 1 and 3 leaves only 2.
                    for (int i = 0; i < deviceModelArrayList.size(); i++) {
                        boolean checked = false;
                        for (int j = 0; j < idDevice.size(); j++) {
                            if (deviceModelArrayList.get(i).getId().equals(idDevice.get(j))) {
                                checked = true;
                                break;
                            }
                        }
                        if (checked == false) {
                            mListResult.add(deviceModelArrayList.get(i));
                        }
                    }
                    if (mListResult.size() >= 0) {
                        deviceModelArrayList.clear();
                        deviceModelArrayList.addAll(mListResult);
                    }
                    isClickedDeleteD = false;
                    deviceOwnerAdapter.setInitFrameSelectDevice(false);
                    checkedDeviceItems.clear();
                    // Both branches notify; an empty result also swaps the list for the empty
                    // state.
                    if (deviceModelArrayList != null && deviceModelArrayList.size() == 0) {

                        deviceOwnerAdapter.notifyDataSetChanged();
                        ShowHomeNull();
                    } else {
                        deviceOwnerAdapter.notifyDataSetChanged();
                    }
                    allCheckDevice = false;
                    rlSelectDevice.setVisibility(View.GONE);
                    rlSelectGroup.setVisibility(View.GONE);
                    lnIntro.setVisibility(View.VISIBLE);
                    txDevice.setVisibility(View.VISIBLE);
                    txDeviceGroup.setVisibility(View.VISIBLE);
                    txDeviceShare.setVisibility(View.VISIBLE);

                    // Sent after the local removal; the success callback takes the trimmed list as
                    // the new snapshot, while error and failure restore the old one.
                    deviceFragmentPresenter.onDeleteMulitiDevice(ResourceUtils.GetUserToken(DeviceFragment.this.getContext()), idDevice, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceFragment.this.getContext())), deviceFragmentView);
                    idDevice.clear();
                    isClickedOK = false;
                }
            }
        });

    }

    /**
     * Releases the tap guards, applies any tab request from the intent or arguments, reloads the
     * current tab, then recreates the socket and the connectivity receiver; setUserVisibleHint
     * also calls it directly when the page is shown.
     */
    @Override
    public void onResume() {
        // Every guard flag is released, so a button left blocked by a screen opened earlier works
        // again after returning.
        isCheckedAddDevice = false;
        active = true;
        btnChooseDevice.setEnabled(true);
        isClickedDeleteD = false;
        isClickedMove = false;
        isClickedDeleteG = false;
        isChecked = false;
        // Coming back from the move screen ends device selection once; the flag is then cleared so
        // later resumes keep any new selection.
        if (isMoveDeviceToDeviceGroup) {
            idDevice.clear();
            rlSelectDevice.setVisibility(View.GONE);
            rlSelectGroup.setVisibility(View.GONE);
            lnIntro.setVisibility(View.VISIBLE);
            deviceOwnerAdapter.setInitFrameSelectDevice(false);
            checkedDeviceItems.clear();
            deviceOwnerAdapter.notifyDataSetChanged();
            idDevice.clear();
            isMoveDeviceToDeviceGroup = false;
        }
        HideHomeNull();
        // The result picks whether btnBuyAutoCall is shown (error) or hidden (success).
        deviceFragmentPresenter.onCheckBuyCall(deviceFragmentView);
        Log.e(TAG, "OnResumeFragmentDeviceOnInitSocketIO");
        // An activity intent extra of "2" forces the shared tab; any other value is ignored and
        // left on the intent.
        if (getActivity().getIntent().getStringExtra(ResourceUtils.KEY_DEVICE_TAB) != null) {
            if (getActivity().getIntent().getStringExtra(ResourceUtils.KEY_DEVICE_TAB).equals("2")) {
                deviceTab = 2;
                recycleDevice.setVisibility(View.GONE);
                recycleGroupDevice.setVisibility(View.GONE);
                recycleDeviceShare.setVisibility(View.VISIBLE);
                txDeviceShare.setTextColor(getResources().getColor(R.color.colorTextDeviceSelect, null));
                txDeviceShare.setTextSize(textSelect);
                txDeviceGroup.setTextSize(textNonSelected);
                txDevice.setTextSize(textNonSelected);
                txDeviceShare.setTypeface(null, Typeface.BOLD);

                txDeviceGroup.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                txDeviceGroup.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
                txDeviceGroup.setTypeface(null, 0);

                txDevice.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                txDevice.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
                txDevice.setTypeface(null, 0);
                // Removing the extra makes the switch happen only on this resume, not on every
                // later one.
                getActivity().getIntent().removeExtra(ResourceUtils.KEY_DEVICE_TAB);
            }
        }

        // Arguments may also select a tab: "2" gives shared, "0" gives owned, and other values
        // change nothing.
        bundle = getArguments();
        if (bundle != null) {
            String device_tab = bundle.getString(ResourceUtils.KEY_DEVICE_TAB);
            if (device_tab != null) {
                if (device_tab.equals("2")) {
                    deviceTab = 2;
                } else if (device_tab.equals("0")) {
                    deviceTab = 0;
                }
            }
            // Cleared so the argument applies once; a later resume keeps whatever tab the user
            // picked.
            bundle.clear();
        }
        // initData runs after deviceTab is settled, so the styling matches the tab about to load.
        initData();
        // Each tab branch loads only with a non-empty stored token, and any exception is printed
        // and skipped.
        if (deviceTab == 0) {
            try {
                userToken = ResourceUtils.GetUserToken(getActivity());
                if (userToken != null && !userToken.isEmpty()) {
                    // Not the first resume: if the pager flag is set and no selection is open, the
                    // load waits 1000 ms; with a selection open, the selection bar is restored and
                    // nothing reloads.
                    if (initApp == false) {
                        if (MainViewPager.isTabDevice) {

                            recycleDevice.setVisibility(View.VISIBLE);
                            // In selection mode the selection bar replaces the intro and tab
                            // labels, and group ids are dropped so only the device selection
                            // stays.
                            if(deviceOwnerAdapter  != null &&  deviceOwnerAdapter.isInitFrameSelectDevice()) {
                                rlSelectDevice.setVisibility(View.VISIBLE);
                                rlSelectGroup.setVisibility(View.GONE);
                                lnIntro.setVisibility(View.GONE);
                                txDevice.setVisibility(View.GONE);
                                txDeviceGroup.setVisibility(View.GONE);
                                txDeviceShare.setVisibility(View.GONE);
                                idGroup.clear();
                            }else{
                                // new Handler() uses the looper of the thread running onResume,
                                // the main thread, so the delayed task runs there and
                                // runOnUiThread then runs its body at once.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skips the load if the fragment was detached during the
                                        // one-second wait.
                                        if (getActivity() != null) {

                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    initDataDevice(userToken);
                                                }
                                            });
                                        }
                                    }
                                }, 1000);
                            }
                        } else {
                            // isTabDevice is false after a detail screen was opened, so the load
                            // happens at once unless a selection is open.
                            recycleDevice.setVisibility(View.VISIBLE);
                            if(deviceOwnerAdapter  != null &&  deviceOwnerAdapter.isInitFrameSelectDevice()) {

                                recycleDevice.setVisibility(View.VISIBLE);
                                rlSelectDevice.setVisibility(View.VISIBLE);
                                rlSelectGroup.setVisibility(View.GONE);
                                lnIntro.setVisibility(View.GONE);
                                txDevice.setVisibility(View.GONE);
                                txDeviceGroup.setVisibility(View.GONE);
                                txDeviceShare.setVisibility(View.GONE);
                                idGroup.clear();
                            }else {
                                initDataDevice(userToken);
                            }
                        }

                    } else {
                        // The first resume after onCreateView always loads at once and clears the
                        // flag, whatever the pager state.
                        initApp = false;
                        initDataDevice(userToken);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (deviceTab == 1) {
            // Group tab: the same pattern, with the group selection bar and idDevice cleared when
            // group selection is open.
            try {
                userToken = ResourceUtils.GetUserToken(getActivity());
                if (userToken != null && !userToken.isEmpty()) {
                    if (initGroup == false) {

                        if (MainViewPager.isTabDevice) {
                            recycleGroupDevice.setVisibility(View.VISIBLE);
                            if(groupDeviceCustomAdapter  != null &&  groupDeviceCustomAdapter.isInitFrameSelectDeviceGroup()) {

                                rlSelectDevice.setVisibility(View.GONE);
                                rlSelectGroup.setVisibility(View.VISIBLE);
                                lnIntro.setVisibility(View.GONE);
                                txDevice.setVisibility(View.GONE);
                                txDeviceGroup.setVisibility(View.GONE);
                                txDeviceShare.setVisibility(View.GONE);
                                idDevice.clear();
                            }else{
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {

                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    initDataGroup(userToken);
                                                }
                                            });
                                        }
                                    }
                                }, 1000);
                            }
                        } else {
                            if(groupDeviceCustomAdapter  != null &&  groupDeviceCustomAdapter.isInitFrameSelectDeviceGroup()) {

                                rlSelectDevice.setVisibility(View.GONE);
                                rlSelectGroup.setVisibility(View.VISIBLE);
                                lnIntro.setVisibility(View.GONE);
                                txDevice.setVisibility(View.GONE);
                                txDeviceGroup.setVisibility(View.GONE);
                                txDeviceShare.setVisibility(View.GONE);
                                idDevice.clear();
                            }else{
                                initDataGroup(userToken);
                            }
                        }

                    } else {
                        initGroup = false;
                        initDataGroup(userToken);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                userToken = ResourceUtils.GetUserToken(getActivity());
                if (userToken != null && !userToken.isEmpty()) {
                    // Shared tab: it has no selection mode, so it only chooses between a
                    // one-second delayed load and an immediate one.
                    if (initDeviceShare == false) {
                        if (MainViewPager.isTabDevice) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                initDataDeviceShare(userToken);
                                            }
                                        });
                                    }
                                }
                            }, 1000);
                        } else {
                            initDataDeviceShare(userToken);
                        }
                    } else {
                        initDeviceShare = false;
                        initDataDeviceShare(userToken);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both branches end in a new socket; an existing one is disconnected first so two are
        // never left connected side by side.
        if (socketIO != null) {
            socketIO.disconnectSocket();
            Log.e(TAG, "ReConnectSocketOnResume");
            initSocket(userToken);
        } else {
            Log.e(TAG, "initSocketOnResume");
            initSocket(userToken);
        }
        // Re-registers the connectivity receiver that onPause removed.
        broadcastIntent();
        super.onResume();
    }

    /**
     * Undoes what onResume set up: marks the fragment inactive, disconnects the socket and
     * unregisters the connectivity receiver.
     */
    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        active = false;
        if (socketIO != null) {
            socketIO.disconnectSocket();
        }
        try {

            // The null check and reset keep a second pause, or a later broadcastIntent, from
            // unregistering the same receiver twice; exceptions are printed.
            if (myBroadcastReceiver != null && getActivity() != null) {
                getActivity().unregisterReceiver(myBroadcastReceiver);
                myBroadcastReceiver = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Replaces the static socket with a new one built from the token and this fragment as its
     * view.
     */
    private void initSocket(String token) {

        socketIO = new SocketIO(token, this);

    }

    /**
     * Drops any receiver still registered (errors printed) and registers a new one for
     * ConnectivityManager.CONNECTIVITY_ACTION on the host activity.
     */
    public void broadcastIntent() {
        if (myBroadcastReceiver != null) {
            try {
                getActivity().unregisterReceiver(myBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        myBroadcastReceiver = new MyBroadcastSocketDeviceFragment();
        getActivity().registerReceiver(myBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Confirms and then accepts a shared device; a null id does nothing, and isClickedAccept stays
     * set until Cancel or an accept callback releases it.
     */
    @Override
    public void ActionAcceptItemDevice(final String id, final int pos) {
        posDeviceShare = pos;
        if (id == null)
            return;
        if (!isClickedAccept) {
            isClickedAccept = true;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notification_action, null);
            alertDialog.setView(alertLayout);
            final AlertDialog alert = alertDialog.create();
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.setCancelable(false);
            alert.show();

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = (int) (displayMetrics.widthPixels * 0.75);
            alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
            final TextView txtCancel = alertLayout.findViewById(R.id.txtCancel);
            final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
            txtMessage.setText(R.string.accept_device);
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedCANCEL) {
                        isClickedCANCEL = true;
                        isClickedAccept = false;
                        alert.dismiss();
                        isClickedCANCEL = false;
                    }
                }
            });
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedOK) {
                        isClickedOK = true;
                        alert.dismiss();
                        // The id is stored before the request so onSuccessAcceptDeviceShare can
                        // find the row even if the list was refreshed meanwhile.
                        acceptDeviceId = id;
                        deviceFragmentPresenter.onAcceptDeviceShare(userToken, id, pos, false, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceFragment.this.getContext())), deviceFragmentView);
                        isClickedOK = false;
                    }
                }
            });
        }
    }

    /**
     * Confirms and then ignores a shared device; isClickedIgnore stays set until Cancel or an
     * ignore callback releases it.
     */
    @Override
    public void ActionIgnoreItemDevice(final String id, final int pos) {
        if (id == null)
            return;

        if (!isClickedIgnore) {
            isClickedIgnore = true;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notification_action, null);
            alertDialog.setView(alertLayout);
            final AlertDialog alert = alertDialog.create();
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.setCancelable(false);
            alert.show();

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = (int) (displayMetrics.widthPixels * 0.75);
            alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
            final TextView txtCancel = alertLayout.findViewById(R.id.txtCancel);
            final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
            txtMessage.setText(R.string.ignore_device);
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedCANCEL) {
                        isClickedCANCEL = true;
                        isClickedIgnore = false;
                        alert.dismiss();
                        isClickedCANCEL = false;
                    }
                }
            });
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedOK) {
                        isClickedOK = true;
                        alert.dismiss();
                        posDeviceShare = pos - 1;
                        // Stored for onSuccessIgnoreDeviceShare, which removes the row by this id.
                        ignoreDeviceId = id;
                        deviceFragmentPresenter.onIgnoreDeviceShare(userToken, id, pos, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceFragment.this.getContext())), deviceFragmentView);
                        isClickedOK = false;
                    }
                }
            });
        }

    }

    /**
     * Same dialog and message as accept but sends isAction true, which makes the success callback
     * open the device detail screen.
     */
    @Override
    public void ActionVerifyItemDevice(final String id, final int pos) {
        if (id == null)
            return;
        Log.e(TAG, "Clicked");
        if (!isClickedVerify) {
            isClickedVerify = true;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notification_action, null);
            alertDialog.setView(alertLayout);
            final AlertDialog alert = alertDialog.create();
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.setCancelable(false);
            alert.show();

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = (int) (displayMetrics.widthPixels * 0.75);
            alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
            final TextView txtCancel = alertLayout.findViewById(R.id.txtCancel);
            final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
            txtMessage.setText(R.string.accept_device);
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedCANCEL) {
                        isClickedCANCEL = true;
                        isClickedVerify = false;
                        alert.dismiss();
                        isClickedCANCEL = false;
                    }
                }
            });
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedOK) {
                        isClickedOK = true;
                        alert.dismiss();
                        acceptDeviceId = id;
                        // The fourth argument true is what the success callback receives as
                        // isAction.
                        deviceFragmentPresenter.onAcceptDeviceShare(userToken, id, pos, true, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(DeviceFragment.this.getContext())), deviceFragmentView);
                        isClickedOK = false;
                    }
                }
            });
        }
    }

    /**
     * A single delete first asks the presenter to check the device; the check callbacks or
     * DeleteDevice release isChecked.
     */
    @Override
    public void ActionDeleteDevice(final String id) {
        if (id == null)
            return;
        if (!isChecked) {
            isChecked = true;
            deviceFragmentPresenter.onCheckItemDeviceAvailable(userToken, id, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(getContext())), deviceFragmentView);
        }

    }

    @Override
    public void OnCheckedDevice(int pos) {
    }

    @Override
    public void OnCheckedGroup(int pos) {
    }

    /**
     * Replaces the owned list and its snapshot with the server list, shows only the owned
     * RecyclerView, and re-attaches the adapter once after a tab click.
     */
    @Override
    public void onSuccessDataDeviceOwner(String token, List<DeviceModel> modelList) {
        HideHomeNull();

        recycleDevice.setVisibility(View.VISIBLE);
        recycleDeviceShare.setVisibility(View.GONE);
        recycleGroupDevice.setVisibility(View.GONE);
        if (deviceModelArrayList != null && deviceModelArrayList.size() > 0) {
            deviceModelArrayList.clear();
        }
        if (deviceModelArrayListOld != null && deviceModelArrayListOld.size() > 0) {
            deviceModelArrayListOld.clear();
        }

        deviceModelArrayList.addAll(modelList);
        deviceModelArrayListOld.addAll(deviceModelArrayList);
        // Setting the adapter again makes the RecyclerView rebuild its rows from scratch after a
        // tab switch.
        if(isLoadDataDeviceOwner==true){
            recycleDevice.setAdapter(deviceOwnerAdapter);
            isLoadDataDeviceOwner = false;
        }
        deviceOwnerAdapter.notifyDataSetChanged();
    }

    /**
     * A load error leaves both owned lists empty and shows the empty state.
     */
    @Override
    public void onErrorDataDeviceOwner(String message) {
        ShowHomeNull();

        if (deviceModelArrayList != null && deviceModelArrayList.size() > 0) {
            deviceModelArrayList.clear();
        }
        if (deviceModelArrayListOld != null && deviceModelArrayListOld.size() > 0) {
            deviceModelArrayListOld.clear();
        }

        deviceModelArrayList.addAll(new ArrayList<DeviceModel>());
        deviceModelArrayListOld.addAll(new ArrayList<DeviceModel>());
        deviceOwnerAdapter.notifyDataSetChanged();
    }

    /**
     * Shared devices keep no snapshot, since nothing deletes from this list locally and then needs
     * undoing.
     */
    @Override
    public void onSuccessDataDeviceShare(String token, List<DeviceModel> modelList) {
        HideHomeNull();
        if (deviceShareModelArrayList != null && deviceShareModelArrayList.size() > 0) {
            deviceShareModelArrayList.clear();
        }
        recycleDeviceShare.setVisibility(View.VISIBLE);
        recycleDevice.setVisibility(View.GONE);
        recycleGroupDevice.setVisibility(View.GONE);
        deviceShareModelArrayList.addAll(modelList);
        if(isLoadDataDeviceShare==true){

            recycleDeviceShare.setAdapter(deviceShareAdapter);
            isLoadDataDeviceShare = false;
        }
        deviceShareAdapter.notifyDataSetChanged();
    }

    @Override
    public void Connected(List<DeviceModel> deviceModelList) {
    }

    /**
     * Empties the shared list; no empty state is shown for this tab.
     */
    @Override
    public void onErrorDataDeviceShare(String message) {

        if (deviceShareModelArrayList != null && deviceShareModelArrayList.size() > 0) {
            deviceShareModelArrayList.clear();
        }
        deviceShareModelArrayList.addAll(new ArrayList<DeviceModel>());

        deviceShareAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the detail screen for an owned device with tab "0", passing the model itself as an
     * extra.
     */
    @Override
    public void onOpenDeviceDetailFromDeviceOwner(String id, DeviceModel deviceModel, String tab) {
        // Cleared so the next onResume on this tab reloads at once instead of after the one-second
        // delay.
        MainViewPager.isTabDevice = false;
        Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
        intent.putExtra(ResourceUtils.KEY_ID_DEVICE, id);
        intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, deviceModel);
        intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, "0");
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    /**
     * The parameter has the same name as the field, so this. marks the backing list that the
     * adapter uses.
     */
    @Override
    public void onSuccessDataGroupDevice(String token, List<GroupDeviceModel> groupDeviceModelList) {
        HideHomeNull();
        if (this.groupDeviceModelList != null && this.groupDeviceModelList.size() > 0) {
            this.groupDeviceModelList.clear();
        }
        if (groupDeviceModelArrayListOld != null && groupDeviceModelArrayListOld.size() > 0) {
            groupDeviceModelArrayListOld.clear();
        }
        recycleGroupDevice.setVisibility(View.VISIBLE);
        recycleDevice.setVisibility(View.GONE);
        recycleDeviceShare.setVisibility(View.GONE);

        this.groupDeviceModelList.addAll(groupDeviceModelList);
        groupDeviceModelArrayListOld.addAll(this.groupDeviceModelList);
        if(isLoadDataGroupDevice ==true){

            recycleGroupDevice.setAdapter(groupDeviceCustomAdapter);
            isLoadDataGroupDevice = false;
        }
        groupDeviceCustomAdapter.notifyDataSetChanged();
        // Cache size follows the group count; with 12 groups up to 12 row views stay cached off
        // screen.
        recycleGroupDevice.setItemViewCacheSize(this.groupDeviceModelList.size());
    }

    /**
     * Unlike the owned-list error path, no empty state is shown for groups.
     */
    @Override
    public void onErrorDataGroupDevice(String message) {

        if (groupDeviceModelList != null && groupDeviceModelList.size() > 0) {
            groupDeviceModelList.clear();
        }
        if (groupDeviceModelArrayListOld != null && groupDeviceModelArrayListOld.size() > 0) {
            groupDeviceModelArrayListOld.clear();
        }
        // On a group load error both group lists end up empty, and the adapter is told.
        groupDeviceModelList.addAll(new ArrayList<GroupDeviceModel>());
        groupDeviceModelArrayListOld.addAll(new ArrayList<GroupDeviceModel>());
        groupDeviceCustomAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a device to the selection (a repeat id is added once) and updates the count label.
     */
    @Override
    public void ActionSelectItemDevice(String id, int position, DeviceModel deviceModel) {
        rlSelectDevice.setVisibility(View.VISIBLE);
        rlSelectGroup.setVisibility(View.GONE);
        lnIntro.setVisibility(View.GONE);
        if (!idDevice.contains(id)) {
            idDevice.add(id);
        }
        // Example: with 5 devices, 2 selected shows the count and the plural string, 1 the
        // singular string, and 5 shows the all string and sets allCheckDevice.
        if (deviceModelArrayList != null && idDevice != null && deviceModelArrayList.size() == idDevice.size()) {
            allCheckDevice = true;
            txtNumDevice.setText(getContext().getResources().getString(R.string.all));

        } else {
            allCheckDevice = false;
            if(idDevice != null && idDevice.size() >1) {
                txtNumDevice.setText(idDevice.size()+" "+ getContext().getResources().getString(R.string.devices));
            }else{                txtNumDevice.setText(idDevice.size()+" "+ getContext().getResources().getString(R.string.device));
            }
        }
    }

    /**
     * Drops a device from the selection; allCheckDevice is always cleared, and a count of 0 or 1
     * uses the singular string.
     */
    @Override
    public void ActionRemoveItemDevice(String id, int position, DeviceModel deviceModel) {
        if (idDevice.contains(id)) {
            idDevice.remove(id);
        }
        allCheckDevice = false;
        if(idDevice != null && idDevice.size() >1) {
            txtNumDevice.setText(idDevice.size() + " " + getContext().getResources().getString(R.string.devices));
        }else{
            txtNumDevice.setText(idDevice.size()+" "+ getContext().getResources().getString(R.string.device));
        }
    }

    /**
     * Group version of the select count: the all-groups string appears when every group is
     * selected.
     */
    @Override
    public void ActionSelectItemGroup(String id, int position) {
        rlSelectDevice.setVisibility(View.GONE);
        rlSelectGroup.setVisibility(View.VISIBLE);
        lnIntro.setVisibility(View.GONE);
        if (!idGroup.contains(id)) {
            idGroup.add(id);
        }
        if (groupDeviceModelList != null && this.idGroup != null && groupDeviceModelList.size() == idGroup.size()) {
            allCheckGroup = true;
            txtNumGroup.setText(getContext().getResources().getString(R.string.all_group));

        } else {
            allCheckGroup = false;
            if(idGroup != null && idGroup.size() >1) {
                txtNumGroup.setText(idGroup.size()+" "+ getContext().getResources().getString(R.string.groups));
            }else {
                txtNumGroup.setText(idGroup.size() + " " + getContext().getResources().getString(R.string.group));
            }
        }
    }

    /**
     * Group version of removing one selection; 0 or 1 uses the singular group string.
     */
    @Override
    public void ActionRemoveItemGroup(String id, int position) {
        Log.e("position:",position+"remove");
        if (idGroup.contains(id)) {
            idGroup.remove(id);
        }
        allCheckGroup = false;
        if(idGroup != null && idGroup.size() >1) {
            txtNumGroup.setText(idGroup.size() + " " + getContext().getResources().getString(R.string.groups));
        }else {
            txtNumGroup.setText(idGroup.size() + " " + getContext().getResources().getString(R.string.group));
        }
    }

    /**
     * Long press enters device selection: every earlier selection in both tabs is dropped and only
     * the pressed position is marked; idDevice is left empty here.
     */
    @Override
    public void onInitLongClickSelectDevice(int position) {
        rlSelectDevice.setVisibility(View.VISIBLE);
        rlSelectGroup.setVisibility(View.GONE);
        lnIntro.setVisibility(View.GONE);
        idDevice.clear();
        idGroup.clear();
        checkedDeviceItems.clear();
        checkedGroupItems.clear();
        checkedDeviceItems.put(position, true);
        deviceOwnerAdapter.notifyDataSetChanged();
    }

    /**
     * Long press enters group selection; unlike the device version, it switches the adapter into
     * selection mode itself.
     */
    @Override
    public void onInitLongClickSelectGroupDevice(int position) {
        rlSelectDevice.setVisibility(View.GONE);
        rlSelectGroup.setVisibility(View.VISIBLE);
        lnIntro.setVisibility(View.GONE);
        idGroup.clear();
        idDevice.clear();
        checkedGroupItems.clear();
        checkedDeviceItems.clear();
        groupDeviceCustomAdapter.setInitFrameSelectDeviceGroup(true);
        checkedGroupItems.put(position, true);
        groupDeviceCustomAdapter.notifyDataSetChanged();
    }

    /**
     * The trimmed group list becomes the new snapshot, so a later failed delete restores to this
     * state.
     */
    @Override
    public void onSuccessDeleteMultiGroupDevice(String message) {
        if (groupDeviceModelArrayListOld != null && groupDeviceModelArrayListOld.size() > 0) {
            groupDeviceModelArrayListOld.clear();
        }
        groupDeviceModelArrayListOld.addAll(groupDeviceModelList);
    }

    /**
     * Shows the server message and puts back the groups removed locally, then releases the delete
     * guard.
     */
    @Override
    public void onErrorDeleteMultiGroupDevice(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        alertDialog.setView(alertLayout);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        alert.show();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * 0.75);
        alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
        final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedOK) {
                    isClickedOK = true;
                    alert.dismiss();
                    isClickedOK = false;
                }
            }
        });
        // Restored from the snapshot taken before the local removal.
        if (groupDeviceModelList != null && groupDeviceModelList.size() > 0) {
            groupDeviceModelList.clear();
        }
        groupDeviceModelList.addAll(groupDeviceModelArrayListOld);
        isClickedDeleteG = false;
        if (groupDeviceModelList != null && groupDeviceModelList.size() == 0) {

            groupDeviceCustomAdapter.notifyDataSetChanged();
        } else {
            HideHomeNull();
            groupDeviceCustomAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Same restore as the error path but without a dialog.
     */
    @Override
    public void onFailureDeleteMultiGroupDevice(String message) {
        if (groupDeviceModelList.size() > 0) {
            groupDeviceModelList.clear();
        }
        groupDeviceModelList.addAll(groupDeviceModelArrayListOld);
        isClickedDeleteG = false;
        if (groupDeviceModelList.size() == 0) {

            groupDeviceCustomAdapter.notifyDataSetChanged();
        } else {
            HideHomeNull();
            groupDeviceCustomAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The server accepted the bulk delete, so the trimmed list becomes the snapshot.
     */
    @Override
    public void onSuccessDeleteMultiDevice(String message) {
        if (deviceModelArrayListOld != null && deviceModelArrayListOld.size() > 0) {
            deviceModelArrayListOld.clear();
        }
        deviceModelArrayListOld.addAll(deviceModelArrayList);
        isClickedDeleteD = false;
    }

    /**
     * Shows the server message and restores the owned list; an empty restored list shows the empty
     * state.
     */
    @Override
    public void onErrorDeleteMultiDevice(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        alertDialog.setView(alertLayout);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        alert.show();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * 0.75);
        alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
        final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedOK) {
                    isClickedOK = true;
                    alert.dismiss();
                    isClickedOK = false;
                }
            }
        });
        isClickedDeleteD = false;
        if (deviceModelArrayList != null && deviceModelArrayList.size() > 0) {
            deviceModelArrayList.clear();
        }
        deviceModelArrayList.addAll(deviceModelArrayListOld);
        isClickedDeleteD = false;
        if (deviceModelArrayList != null && deviceModelArrayList.size() == 0) {

            deviceOwnerAdapter.notifyDataSetChanged();
            ShowHomeNull();
        } else {
            HideHomeNull();
            deviceOwnerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Restores the owned list without a dialog.
     */
    @Override
    public void onFailureDeleteMultiDevice(String message) {
        isClickedDeleteD = false;
        if (deviceModelArrayList != null && deviceModelArrayList.size() > 0) {
            deviceModelArrayList.clear();
        }
        deviceModelArrayList.addAll(deviceModelArrayListOld);
        isClickedDeleteD = false;
        if (deviceModelArrayList != null && deviceModelArrayList.size() == 0) {

            deviceOwnerAdapter.notifyDataSetChanged();
            ShowHomeNull();
        } else {
            HideHomeNull();
            deviceOwnerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Marks a shared device as accepted; with isAction true it also opens its detail screen.
     */
    @Override
    public void onSuccessAcceptDeviceShare(String message, int position, boolean isAction) {
        // The row is found by the id captured when OK was pressed, since the list may have been
        // refreshed in between; if it no longer holds that id, nothing is marked.
        int index = indexOfSharedDevice(acceptDeviceId);
        if (index < 0) {
            isClickedAccept = false;
            isClickedVerify = false;
            return;
        }
        // Plain accept: the row's confirm value becomes "1" in place and the adapter redraws it.
        if (!isAction) {
            deviceShareModelArrayList.get(index).setIs_confirm("1");
            deviceShareAdapter.notifyDataSetChanged();
            isClickedAccept = false;
        } else {
            deviceShareModelArrayList.get(index).setIs_confirm("1");
            Intent intent = new Intent(getContext(), DeviceDetailActivity.class);
            intent.putExtra(ResourceUtils.KEY_ID_DEVICE, deviceShareModelArrayList.get(index).getId() );
            intent.putExtra(ResourceUtils.KEY_DOOR_OBJECT, deviceShareModelArrayList.get(index));
            intent.putExtra(ResourceUtils.KEY_DEVICE_TAB, "2");
            // Needed because the detail screen is started from a callback; tab "2" tells it the
            // device is a shared one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            isClickedVerify = false;
        }
    }

    /**
     * Shows the server message and releases both the accept and verify guards.
     */
    @Override
    public void onErrorAcceptDeviceShare(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        alertDialog.setView(alertLayout);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        alert.show();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * 0.75);
        alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
        final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedOK) {
                    isClickedOK = true;
                    alert.dismiss();
                    isClickedOK = false;
                }
            }
        });
        isClickedAccept = false;
        isClickedVerify = false;
    }

    /**
     * Releases both guards without a dialog, so the user can retry.
     */
    @Override
    public void onFailureAcceptDeviceShare(String message) {
        isClickedAccept = false;
        isClickedVerify = false;
    }

    /** Position of the shared device with this id in the list, or -1 when it holds none. */
    private int indexOfSharedDevice(String id) {
        // A null id matches nothing, so the search returns -1.
        for (int i = 0; i < deviceShareModelArrayList.size(); i++) {
            if (id != null && id.equals(deviceShareModelArrayList.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes an ignored shared device from the list.
     */
    @Override
    public void onSuccessIgnoreDeviceShare(String message, int position) {
        // The row is removed by the id captured when OK was pressed; if the list was refreshed in
        // between and no longer holds that id, nothing is removed.
        int index = indexOfSharedDevice(ignoreDeviceId);
        if (index > -1) {
            deviceShareModelArrayList.remove(index);
        }
        // Either way the adapter is notified and the ignore guard released.
        if (deviceShareModelArrayList != null && deviceShareModelArrayList.size() > 0) {
            deviceShareAdapter.notifyDataSetChanged();
            isClickedIgnore = false;
        } else {
            deviceShareAdapter.notifyDataSetChanged();
            isClickedIgnore = false;
        }
    }

    /**
     * Shows the server message and releases the ignore guard; the list is untouched since nothing
     * was removed before the request.
     */
    @Override
    public void onErrorIgnoreDeviceShare(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        alertDialog.setView(alertLayout);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        alert.show();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * 0.75);
        alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
        final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedOK) {
                    isClickedOK = true;
                    alert.dismiss();
                    isClickedOK = false;
                }
            }
        });
        isClickedIgnore = false;
    }

    /**
     * Releases the ignore guard without a dialog.
     */
    @Override
    public void onFailureIgnoreDeviceShare(String message) {
        isClickedIgnore = false;
    }

    /**
     * A confirmed single delete makes the current owned list the new snapshot.
     */
    @Override
    public void onSuccessDeleteItemDevice(String message) {
        if (deviceModelArrayListOld != null && deviceModelArrayListOld.size() > 0) {
            deviceModelArrayListOld.clear();
        }
        deviceModelArrayListOld.addAll(deviceModelArrayList);
        isClickedDeleteD = false;
    }

    /**
     * Shows the server message and restores the device that DeleteDevice removed locally.
     */
    @Override
    public void onErrorDeleteItemDevice(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        alertDialog.setView(alertLayout);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        alert.show();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * 0.75);
        alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
        final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
        txtMessage.setText(message);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedOK) {
                    isClickedOK = true;
                    alert.dismiss();
                    isClickedOK = false;
                }
            }
        });
        isClickedDeleteD = false;
        if (deviceModelArrayList != null && deviceModelArrayList.size() > 0) {
            deviceModelArrayList.clear();
        }
        deviceModelArrayList.addAll(deviceModelArrayListOld);
        isClickedDeleteD = false;
        if (deviceModelArrayList != null && deviceModelArrayList.size() == 0) {

            deviceOwnerAdapter.notifyDataSetChanged();
            ShowHomeNull();
        } else {
            HideHomeNull();
            deviceOwnerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Restores the owned list from the snapshot without a dialog.
     */
    @Override
    public void onFailureDeleteItemDevice(String message) {
        isClickedDeleteD = false;
        if (deviceModelArrayList != null && deviceModelArrayList.size() > 0) {
            deviceModelArrayList.clear();
        }
        deviceModelArrayList.addAll(deviceModelArrayListOld);
        isClickedDeleteD = false;
        if (deviceModelArrayList != null && deviceModelArrayList.size() == 0) {

            deviceOwnerAdapter.notifyDataSetChanged();
            ShowHomeNull();
        } else {
            HideHomeNull();
            deviceOwnerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The check passed, so a second confirmation follows; OK deletes through DeleteDevice and
     * Cancel releases isChecked.
     */
    @Override
    public void onSuccessCheckItemDevice(String message, final String id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notification_action, null);
        alertDialog.setView(alertLayout);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        alert.show();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * 0.75);
        alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
        final TextView txtCancel = alertLayout.findViewById(R.id.txtCancel);
        final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
        txtMessage.setText(R.string.delete_device_contains);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedCANCEL) {
                    isClickedCANCEL = true;
                    isChecked = false;
                    alert.dismiss();
                    isClickedCANCEL = false;
                }
            }
        });
        // DeleteDevice uses the current userToken, not a token from the check result.
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedOK) {
                    isClickedOK = true;
                    alert.dismiss();
                    DeleteDevice(userToken, id);
                    isClickedOK = false;
                }
            }
        });

    }

    /**
     * Releases isChecked and shows a fixed message; OK reloads the owned list with the token
     * passed back by the presenter.
     */
    @Override
    public void onErrorCheckItemDevice(String message, final String token) {
        isChecked = false;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
        alertDialog.setView(alertLayout);
        final AlertDialog alert = alertDialog.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        alert.show();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = (int) (displayMetrics.widthPixels * 0.75);
        alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
        final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
        txtMessage.setText(R.string.delete_another);
        // Reloading shows the server's current list after the rejected check.
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickedOK) {
                    isClickedOK = true;
                    alert.dismiss();
                    initDataDevice(token);
                    isClickedOK = false;
                }
            }
        });
    }

    /**
     * Same dialog as the error path, shown only while the fragment is active.
     */
    @Override
    public void onFailureCheckItemDevice(String message, final String token) {
        isChecked = false;
        if (active) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_notificaton, null);
            alertDialog.setView(alertLayout);
            final AlertDialog alert = alertDialog.create();
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.setCancelable(false);
            alert.show();

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = (int) (displayMetrics.widthPixels * 0.75);
            alert.getWindow().setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            TextView txtMessage = alertLayout.findViewById(R.id.txtMessage);
            final TextView txtOk = alertLayout.findViewById(R.id.txtOk);
            txtMessage.setText(R.string.delete_another);
            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickedOK) {
                        isClickedOK = true;
                        alert.dismiss();
                        initDataDevice(token);
                        isClickedOK = false;
                    }
                }
            });

        }
    }

    /**
     * Success hides the buy button and error shows it; onResume triggers this check each time.
     */
    @Override
    public void onSuccessCheckBuyCall(String message) {
        btnBuyAutoCall.setVisibility(View.GONE);
    }

    @Override
    public void onErrorCheckBuyCall(String message) {
        btnBuyAutoCall.setVisibility(View.VISIBLE);
    }

    @Override
    public void EmitDataComplete() {
    }

    /**
     * Replaces the owned list and its snapshot with a pushed list; if the fragment is detached the
     * update is dropped.
     */
    @Override
    public void DataChangeDeviceOwner(final List<DeviceModel> deviceModelList) {
        if (getActivity() != null) {
            // Posted to the UI thread because adapters must be notified there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deviceModelArrayList != null && deviceModelArrayList.size() > 0) {
                        deviceModelArrayList.clear();
                    }
                    if (deviceModelArrayListOld != null && deviceModelArrayListOld.size() > 0) {
                        deviceModelArrayListOld.clear();
                    }
                    deviceModelArrayList.addAll(deviceModelList);
                    deviceModelArrayListOld.addAll(deviceModelArrayList);
                    deviceOwnerAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Replaces the shared list with a pushed one on the UI thread; there is no snapshot to update.
     */
    @Override
    public void DataChangeDeviceShare(final List<DeviceModel> inputList) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (deviceShareModelArrayList != null && deviceShareModelArrayList.size() > 0) {
                        deviceShareModelArrayList.clear();
                    }

                    deviceShareModelArrayList.addAll(inputList);
                    deviceShareAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public void DataChangeDeviceAll(List<DeviceModel> deviceModelList) {
    }

    /**
     * Removes the device from the list at once, shows the empty state if none remain, then sends
     * the delete; the request is sent even when the id is not found locally.
     */
    public void DeleteDevice(String token, String id) {

        isChecked = false;
        int index = -1;
        // Finds the first row with a matching id; -1 means the local list is left unchanged.
        for (int i = 0; i < deviceModelArrayList.size(); i++) {
            if (deviceModelArrayList.get(i).getId().equals(id)) {
                index = i;
                break;
            }

        }
        if (index > -1) {
            deviceModelArrayList.remove(index);
            if (deviceModelArrayList != null && deviceModelArrayList.size() == 0) {

                deviceOwnerAdapter.notifyDataSetChanged();
                ShowHomeNull();
            } else {
                deviceOwnerAdapter.notifyDataSetChanged();
            }
        }
        Log.e(TAG, "door_alarm_id" + id);
        String language = ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(getContext()));
        // Results arrive in the DeleteItemDevice callbacks, which either keep the removal or
        // restore the snapshot.
        deviceFragmentPresenter.onDelteItemDeivce(token, id, language, deviceFragmentView);
    }

    /**
     * Requests owned devices with the user's language code; results come back through
     * onSuccessDataDeviceOwner or onErrorDataDeviceOwner.
     */
    public void initDataDevice(String token) {
        deviceFragmentPresenter.getDataDeviceOwner(token, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(getActivity())), this);
    }

    /**
     * Hides the empty state before requesting shared devices.
     */
    public void initDataDeviceShare(String token) {
        HideHomeNull();
        deviceFragmentPresenter.getDataDeviceShare(token, ResourceUtils.GetUserLanguageCode(ResourceUtils.GetUserLanguage(getActivity())), this);
    }

    /**
     * Requests groups; unlike the other loads it sends no language code.
     */
    public void initDataGroup(String token) {
        HideHomeNull();
        deviceFragmentPresenter.getDataGroupDevice(token, this);
    }

    /**
     * Handles the new-group screen started with request code 0; any exception is caught silently.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A RESULT_OK return switches to the group tab and reloads it so the new group
            // appears.
            if (requestCode == 0) {
                if (resultCode == Activity.RESULT_OK) {
                    deviceTab = 1;
                    recycleDevice.setVisibility(View.GONE);
                    recycleGroupDevice.setVisibility(View.VISIBLE);
                    recycleDeviceShare.setVisibility(View.GONE);
                    initDataGroup(userToken);
                    txDeviceGroup.setTextColor(getResources().getColor(R.color.colorTextDeviceSelect, null));
                    txDeviceGroup.setTypeface(null, Typeface.BOLD);

                    txDeviceShare.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    txDeviceShare.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
                    txDeviceShare.setTypeface(null, 0);

                    txDevice.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    txDevice.setTextColor(getResources().getColor(R.color.colorTextDeviceNonSelect, null));
                    txDevice.setTypeface(null, 0);
                }
            }
        } catch (Exception e) {

        }
    }

}
