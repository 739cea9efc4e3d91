/*
 * Keeps a Socket.IO connection that is authenticated by a token query parameter, and turns the
 * server's device-group payload into lists for a SockIOView. The constructor builds the socket,
 * registers every listener and connects. After that, reconnectSocket and disconnectSocket act on
 * that one socket. Most listeners only log, while dataConnectedGroup parses the payload and calls
 * the view's owner, share and combined callbacks in that order. After disconnectSocket the socket
 * reference is null, so a new instance is needed to connect again.
 */
package com.torvidor.dooralarm.Socket;

import android.util.Log;

import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.DeviceWithGroupResult;
import com.torvidor.dooralarm.Models.UltisModel;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SocketIO {

    private Socket sock = null;
    private String TAG = "SocketIO";
    /**
     * The server address comes from the server.url system property, with a built-in default when
     * that property is unset.
     */
    private String URL_SOCKET = System.getProperty("server.url", "http://203.0.113.10:3000");
    private IO.Options mOptions = new IO.Options();

    private boolean isEmit = false;

    private SockIOView socketInterface;
    public SocketIO(String mToken, SockIOView mSocketInterface) {
        try {
            this.socketInterface = mSocketInterface;
            // The token is sent as a query string on the connection request. forceNew gives this
            // instance its own connection instead of reusing a shared manager.
            mOptions.query = "token=" + mToken;
            mOptions.forceNew = true;
            sock = IO.socket(URL_SOCKET, mOptions);
            // Listeners are registered before connect() so that no event arriving right after the
            // handshake is missed.
            sock.on(Socket.EVENT_CONNECT, eventConnect); // kết nối tới server
            sock.on("dataConnectedGroup", dataConnectedGroup);// result devicgroup
            sock.on("dataConnected",dataConnected);//connected
            // Both event names go to the same listener, which only logs the payload.
            sock.on("connection",dataConnected);//connected
            sock.on("changeData",changeData);
            sock.connect();
        } catch (URISyntaxException e) {
            Log.e(TAG, e.getMessage());
        }
    }
    public void reconnectSocket() {
        Log.e("SocketIO","--> reconnectSocket");
        if (sock != null) {
            sock.connect();
        }
    }
    public void disconnectSocket() {
        // Closes the socket and drops the reference, so later reconnectSocket calls are no-ops.
        if (sock != null) {
            sock.disconnect();
            sock.close();
            sock = null;
        }
    }
    private Emitter.Listener changeData = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject mJsonObject = (JSONObject) args[0];
            Log.e(TAG, "--> changeData:" + mJsonObject.toString());
        }
    };
    private Emitter.Listener dataConnectedGroup = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                // args[0] là data
                Log.e(TAG,"dataConnectedGroup");
                JSONObject mJsonObject = (JSONObject) args[0];
                Gson mGson = new Gson();
                Log.e(TAG,mJsonObject.toString());
                // The same JSON text is parsed three times: once for the status code, once for the
                // grouped devices and once for the shared devices.
                UltisModel mUltisModel = UltisModel.fromJson(mJsonObject.toString());
                List<DeviceWithGroupResult> mDeviceGroupModel = DeviceWithGroupResult.GetDataFromJson(mJsonObject.toString());
                List<DeviceModel> mDeviceShareModel =DeviceWithGroupResult.GetDataDeviceShareFromJson(mJsonObject.toString());
                List<DeviceModel> mListDeviceDetailModel = new ArrayList<>();
                List<DeviceModel> mListDeviceDetailModel1 = new ArrayList<>();

                // Nothing is reported unless the status code matches STATUS_CODE_OK and at least
                // one list parsed to non-null. With OK status and both lists empty,
                // DataChangeDeviceAll still fires with an empty list.
                if (mUltisModel.getStatusCode().equals(ResourceUtils.STATUS_CODE_OK) && (mDeviceGroupModel != null
                        || mDeviceShareModel != null)) {
                    if (mDeviceGroupModel != null && mDeviceGroupModel.size() > 0) {
                        // Copies every group's devices into both the owner list and the combined
                        // list. Example: groups holding 2 and 1 devices give an owner list of 3.
                        for (int i = 0; i < mDeviceGroupModel.size(); i++) {
                            for (int j = 0; j < mDeviceGroupModel.get(i).getObjectDevice().size(); j++) {
                                mListDeviceDetailModel.add((DeviceModel) mDeviceGroupModel.get(i).getObjectDevice().get(j));
                                mListDeviceDetailModel1.add((DeviceModel) mDeviceGroupModel.get(i).getObjectDevice().get(j));
                            }
                        }
                        socketInterface.DataChangeDeviceOwner(mListDeviceDetailModel1);
                    }
                    // Shared devices are appended after the owner devices. With 3 shared devices,
                    // the combined list from the example holds 6, owner devices first.
                    if (mDeviceShareModel != null && mDeviceShareModel.size() > 0) {
                        for (int i = 0; i < mDeviceShareModel.size(); i++) {
                            mListDeviceDetailModel.add(mDeviceShareModel.get(i));
                        }
                        socketInterface.DataChangeDeviceShare(mDeviceShareModel);
                    }
                    socketInterface.DataChangeDeviceAll(mListDeviceDetailModel);
                }
            } catch (Exception e) {
                Log.e(TAG, "dataConnectedGroup parse error", e);
            }
        }
    };

    private Emitter.Listener eventConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "eventConnect");
        }
    };
    private Emitter.Listener dataConnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject mJsonObject = (JSONObject) args[0];
                Log.e(TAG, "--> SK Connected"+mJsonObject);
            }
            catch(Exception e){}
        }
    };

}
