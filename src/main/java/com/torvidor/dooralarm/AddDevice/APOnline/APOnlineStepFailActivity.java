package com.torvidor.dooralarm.AddDevice.APOnline;

import com.torvidor.dooralarm.AddDevice.SmartLink.SmartLinkStepFailActivity;
import com.torvidor.dooralarm.R;

/**
 * Shown when the device refused the home Wi-Fi, could not be reached on its hotspot or was not seen
 * by the server. Try again restarts the AP steps; close and back return to the main screen.
 */
public class APOnlineStepFailActivity extends SmartLinkStepFailActivity {
    public APOnlineStepFailActivity() {
        layout = R.layout.activity_aponline_step_fail;
        retry = APOnlineStep1Activity.class;
    }
}
