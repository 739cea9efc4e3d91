package com.torvidor.dooralarm.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.torvidor.dooralarm.Models.DeviceModel;
import com.torvidor.dooralarm.Models.RegisterModel;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Retrofit.APIService;
import com.torvidor.dooralarm.Retrofit.RetrofitClient;
import com.torvidor.dooralarm.Socket.SockIOView;
import com.torvidor.dooralarm.Socket.SocketIO;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.torvidor.dooralarm.standin.Backend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        backend.start(0);
        System.setProperty("server.url", backend.url());
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        System.clearProperty("server.url");
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loginSavesTokenAndSocketDeliversCustomersDevices() throws Exception {
        String phone = "0912345678";
        APIService api = RetrofitClient.GetClient().create(APIService.class);
        String otpToken = RegisterModel.fromJson(api.GetDataCallRegisterAPI(phone, phone, "en").execute().body().string()).getToken();
        String passToken = RegisterModel.fromJson(api.SubmitOTP(otpToken, backend.lastOtp(phone), "en").execute().body().string()).getToken();
        api.SubmitPassword(passToken, "secret", "en").execute().body().close();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtPhoneNum)).setText(phone);
        ((EditText) activity.findViewById(R.id.edtPass)).setText("secret");
        activity.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> !ResourceUtils.GetUserToken(activity).isEmpty());
        String token = ResourceUtils.GetUserToken(activity);
        assertSame(backend.customerByPhone(phone), backend.customerByToken(token));

        backend.addDevice(backend.customerByPhone(phone), "18FE34A1B2C3");
        List<List<DeviceModel>> received = new CopyOnWriteArrayList<>();
        SocketIO socket = new SocketIO(token, new SockIOView() {
            @Override
            public void Connected(List<DeviceModel> list) {
            }

            @Override
            public void EmitDataComplete() {
            }

            @Override
            public void DataChangeDeviceShare(List<DeviceModel> mDeviceModels) {
            }

            @Override
            public void DataChangeDeviceOwner(List<DeviceModel> mDeviceModels) {
            }

            @Override
            public void DataChangeDeviceAll(List<DeviceModel> mDeviceModels) {
                received.add(mDeviceModels);
            }
        });
        idleUntil(() -> !received.isEmpty());
        assertEquals("18FE34A1B2C3", received.get(0).get(0).getMac_address());
        backend.injectEvent("18FE34A1B2C3", "door_open");
        idleUntil(() -> received.size() > 1);
        socket.disconnectSocket();
        assertEquals("1", received.get(1).get(0).getDoor_status());
    }
}
