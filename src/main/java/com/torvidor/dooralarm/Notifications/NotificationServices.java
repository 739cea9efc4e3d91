/*
 * Turns incoming push messages into system notifications and stores refreshed push tokens. For
 * each message the service picks a localized title and makes sure the high-importance channel
 * exists on API 26 and up. It then routes on the data fields "id" and "action": share and
 * over-quote actions open the main pager with extras, other messages with a usable id open the
 * device detail screen, and the rest get a notification that opens nothing. The static
 * MainViewPager.active flag decides whether the pager is started in a new, cleared task or reused
 * as the top instance. Every notification gets a time-derived id, so separate messages normally
 * stack rather than replace one another.
 */
package com.torvidor.dooralarm.Notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.torvidor.dooralarm.HomeTab.Device.DeviceDetail.DeviceDetailActivity;
import com.torvidor.dooralarm.Main.MainViewPager;
import com.torvidor.dooralarm.R;
import com.torvidor.dooralarm.Utils.ResourceUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class NotificationServices extends FirebaseMessagingService {
    private String TAG = "NotificationServices";

    /**
     * Called by the messaging library when it issues a new registration token. A null or empty
     * token is ignored, so nothing is written to storage in that case.
     */
    @Override
    public void onNewToken(String s) {
        // Saving the new token
        Log.e(TAG, "onNewToken");
        if (s != null && s.length() > 0) {
            ResourceUtils.SaveNotiToken(NotificationServices.this, s);
        }
    }

    /**
     * Builds exactly one notification per incoming message. The "id" value first splits the
     * messages into three groups: absent, the literal "false", or any other string. Within the
     * last group, "action" picks the screen to open. Each path ends with a single notify call
     * using notiID.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The body is read from the notification payload when there is one. A data-only message
        // has no notification payload, so its body is null and only the title is shown.
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
        // The body is only logged when present; the notification below is still built and posted
        // with a null body.
        if (body != null) {
            Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification());
        }

        // Vibration timings in milliseconds: start after 0, vibrate 1000, pause 500, vibrate 1000,
        // about 2.5 seconds in total. The pattern is attached only to the channel. The builders
        // instead ask for default sound, vibration and lights, which the channel settings override
        // on API 26 and up.
        long[] pattern = {0, 1000, 500, 1000};
        Map<String, String> data = remoteMessage.getData();
        // Casting the millisecond clock to int keeps only its low 32 bits, so the value wraps and
        // can be negative; for example, 2^32 + 5 ms becomes 5. The same number serves as both
        // notification id and PendingIntent request code. Messages arriving in different
        // milliseconds therefore get separate notifications and separate pending intents.
        int notiID = (int) System.currentTimeMillis();
        // The data map is wrapped in JSON only so that it can be logged on one line; nothing else
        // reads this object.
        JSONObject datas = new JSONObject(data);
        Log.e(TAG, "getData: " + " ---ID: " + notiID + " ---" + datas.toString());

        String title;
        // A stored language value of 1 selects the first title; any other value falls back to the
        // English title.
        if (ResourceUtils.GetUserLanguage(NotificationServices.this) == 1) {
            title = "Hệ thống FPT iHome thông báo:";
        } else {
            title = "FPT iHome system notification:";
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Calling createNotificationChannel again with the same
        // id on later messages does not change an existing channel's importance, lights or
        // vibration. These settings therefore take effect only when the channel is first created.
        if (Build.VERSION.SDK_INT >= 26) {
            // IMPORTANCE_HIGH lets the notification make sound and show as a heads-up banner.
            // Every builder below must pass this same channel id, or on API 26 and up the
            // notification is not shown.
            NotificationChannel channel = new NotificationChannel("Door_Alarm_Channel", "FPT iHome", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Setting notification");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(pattern);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel2 = manager.getNotificationChannel("Door_Alarm_Channel");
            channel2.canBypassDnd();
        }

        // Routing starts from "id". If it is present and not "false", the message leads to a
        // device or a main-pager event. The literal "false" gives a notification that opens
        // nothing. A missing id leaves only the over-quote action routable.
        if (remoteMessage.getData().get("id") != null) {
            if (!remoteMessage.getData().get("id").equals("false")) {
                if (remoteMessage.getData().get("action") != null) {
                    // Share alarm: opens the main pager rather than device detail, selecting tab
                    // "2" and passing the callback event.
                    if (remoteMessage.getData().get("action").equals(ResourceUtils.NOTIFY_SHARE_DOOR_ALARM)) {
                        // The static active flag is read when the message arrives, not when the
                        // notification is tapped. When it is false, the pager is started as a new
                        // task; when it is true, the existing instance is reused.
                        if (!MainViewPager.active) {
                            Log.e(TAG, "NOTIFY_SHARE_DOOR_ALARM---!MainViewPager.active");
                            Intent deviceDetail = new Intent(NotificationServices.this, MainViewPager.class);
                            deviceDetail.putExtra(ResourceUtils.KEY_DEVICE_TAB, "2");
                            deviceDetail.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                            // NEW_TASK is needed because the intent is launched from a service
                            // context that has no task of its own. CLEAR_TOP removes any screens
                            // stacked above an existing pager instance.
                            deviceDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            // FLAG_ONE_SHOT lets the intent fire only once. FLAG_IMMUTABLE keeps
                            // the receiver from altering its extras and supplies the explicit
                            // mutability flag required when targeting API 31 and up. Using notiID
                            // as the request code stops this intent from matching and replacing an
                            // earlier notification's intent.
                            PendingIntent pendingIntent = PendingIntent.getActivity(NotificationServices.this, notiID, deviceDetail, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(NotificationServices.this, "Door_Alarm_Channel");
                            // setAutoCancel dismisses the notification when it is tapped.
                            // PRIORITY_HIGH plays the role of channel importance on versions below
                            // API 26, where channels do not exist. The white color is applied
                            // through setColor; setColorized only tints the whole notification for
                            // the kinds of notification the platform allows.
                            mBuilder.setAutoCancel(true).setContentTitle(title).setContentText(body)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                                    .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.ic_notification)
                                    .setColorized(true).setColor(ContextCompat.getColor(NotificationServices.this, R.color.colorWhite))
                                    .setContentIntent(pendingIntent).setCategory(Notification.CATEGORY_SERVICE)
                                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setAutoCancel(true);
                            // Posting with the time-derived id adds a new entry instead of
                            // updating an earlier one.
                            manager.notify(notiID, mBuilder.build());
                        } else {
                            Log.e(TAG, "NOTIFY_SHARE_DOOR_ALARM---MainViewPager.active");
                            Intent deviceDetail = new Intent(NotificationServices.this, MainViewPager.class);
                            deviceDetail.putExtra(ResourceUtils.KEY_DEVICE_TAB, "2");
                            deviceDetail.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK);
                            // SINGLE_TOP reuses the pager if it is already on top of its task,
                            // delivering the new extras to onNewIntent instead of creating a
                            // second instance.
                            deviceDetail.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // UPDATE_CURRENT replaces the extras of a matching pending intent.
                            // Because the request code differs per message, a fresh intent is
                            // normally created each time.
                            PendingIntent pendingIntent = PendingIntent.getActivity(NotificationServices.this, notiID, deviceDetail, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(NotificationServices.this, "Door_Alarm_Channel");
                            mBuilder.setAutoCancel(true).setContentTitle(title).setContentText(body)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                                    .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.ic_notification)
                                    .setColorized(true).setColor(ContextCompat.getColor(NotificationServices.this, R.color.colorWhite))
                                    .setContentIntent(pendingIntent).setCategory(Notification.CATEGORY_SERVICE)
                                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setAutoCancel(true);
                            manager.notify(notiID, mBuilder.build());
                        }
                    } else if (remoteMessage.getData().get("action").equals(ResourceUtils.NOTIFY_OVER_QUOTE)) {
                        if (!MainViewPager.active) {
                            Intent deviceDetail = new Intent(NotificationServices.this, MainViewPager.class);
                            Log.e(TAG, "NOTIFY_OVER_QUOTE---!MainViewPager.active");
                            deviceDetail.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK_BUYCALL);
                            deviceDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent pendingIntent = PendingIntent.getActivity(NotificationServices.this, notiID, deviceDetail, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(NotificationServices.this, "Door_Alarm_Channel");
                            mBuilder.setAutoCancel(true).setContentTitle(title).setContentText(body)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                                    .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.ic_notification)
                                    .setColorized(true).setColor(ContextCompat.getColor(NotificationServices.this, R.color.colorWhite))
                                    .setContentIntent(pendingIntent).setCategory(Notification.CATEGORY_SERVICE)
                                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setAutoCancel(true);
                            manager.notify(notiID, mBuilder.build());
                        } else {
                            Log.e(TAG, "NOTIFY_OVER_QUOTE---MainViewPager.active");
                            Intent deviceDetail = new Intent(NotificationServices.this, MainViewPager.class);
                            deviceDetail.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK_BUYCALL);
                            deviceDetail.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            PendingIntent pendingIntent = PendingIntent.getActivity(NotificationServices.this, notiID, deviceDetail, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(NotificationServices.this, "Door_Alarm_Channel");
                            mBuilder.setAutoCancel(true).setContentTitle(title).setContentText(body)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                                    .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.ic_notification)
                                    .setColorized(true).setColor(ContextCompat.getColor(NotificationServices.this, R.color.colorWhite))
                                    .setContentIntent(pendingIntent).setCategory(Notification.CATEGORY_SERVICE)
                                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setAutoCancel(true);
                            manager.notify(notiID, mBuilder.build());
                        }
                    } else {
                        Intent deviceDetail = new Intent(NotificationServices.this, DeviceDetailActivity.class);
                        // The raw "id" string is passed through unchanged as the device id; at
                        // this point it is known to be non-null and not "false".
                        deviceDetail.putExtra(ResourceUtils.KEY_ID_DEVICE, remoteMessage.getData().get("id"));
                        deviceDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(NotificationServices.this, notiID, deviceDetail, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(NotificationServices.this, "Door_Alarm_Channel");
                        mBuilder.setAutoCancel(true).setContentTitle(title).setContentText(body)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                                .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.ic_notification)
                                .setColorized(true).setColor(ContextCompat.getColor(NotificationServices.this, R.color.colorWhite))
                                .setContentIntent(pendingIntent).setCategory(Notification.CATEGORY_SERVICE)
                                .setVisibility(Notification.VISIBILITY_PUBLIC)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setAutoCancel(true);
                        manager.notify(notiID, mBuilder.build());
                    }
                } else {
                    Intent deviceDetail = new Intent(NotificationServices.this, DeviceDetailActivity.class);
                    deviceDetail.putExtra(ResourceUtils.KEY_ID_DEVICE, remoteMessage.getData().get("id"));
                    deviceDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(NotificationServices.this, notiID, deviceDetail, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(NotificationServices.this, "Door_Alarm_Channel");
                    mBuilder.setAutoCancel(true).setContentTitle(title).setContentText(body)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                            .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.ic_notification)
                            .setColorized(true).setColor(ContextCompat.getColor(NotificationServices.this, R.color.colorWhite))
                            .setContentIntent(pendingIntent).setCategory(Notification.CATEGORY_SERVICE)
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setAutoCancel(true);
                    manager.notify(notiID, mBuilder.build());
                }
            } else {
                // "id" equal to "false": the builder sets no content intent, so tapping the
                // notification opens no screen.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(NotificationServices.this, "Door_Alarm_Channel");
                mBuilder.setAutoCancel(true).setContentTitle(title).setContentText(body)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.ic_notification)
                        .setColorized(true).setColor(ContextCompat.getColor(NotificationServices.this, R.color.colorWhite))
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);
                manager.notify(notiID, mBuilder.build());
            }
        } else {
            /*goi dien khi qua han muc*/
            if (remoteMessage.getData().get("action") != null) {
                // With no "id", only the over-quote action leads to a screen, because device
                // detail needs an id. The branches below repeat the over-quote handling used when
                // an id is present.
                if (remoteMessage.getData().get("action").equals(ResourceUtils.NOTIFY_OVER_QUOTE)) {
                    if (!MainViewPager.active) {
                        Intent deviceDetail = new Intent(NotificationServices.this, MainViewPager.class);
                        Log.e(TAG, "NOTIFY_OVER_QUOTE---!MainViewPager.active");
                        deviceDetail.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK_BUYCALL);
                        deviceDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(NotificationServices.this, notiID, deviceDetail, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(NotificationServices.this, "Door_Alarm_Channel");
                        mBuilder.setAutoCancel(true).setContentTitle(title).setContentText(body)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                                .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.ic_notification)
                                .setColorized(true).setColor(ContextCompat.getColor(NotificationServices.this, R.color.colorWhite))
                                .setContentIntent(pendingIntent).setCategory(Notification.CATEGORY_SERVICE)
                                .setVisibility(Notification.VISIBILITY_PUBLIC)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setAutoCancel(true);
                        manager.notify(notiID, mBuilder.build());

                    } else {
                        Log.e(TAG, "NOTIFY_OVER_QUOTE---MainViewPager.active");
                        Intent deviceDetail = new Intent(NotificationServices.this, MainViewPager.class);
                        deviceDetail.putExtra(ResourceUtils.KEY_EVENT, ResourceUtils.VALUE_ACION_CALLBACK_BUYCALL);
                        deviceDetail.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent pendingIntent = PendingIntent.getActivity(NotificationServices.this, notiID, deviceDetail, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(NotificationServices.this, "Door_Alarm_Channel");
                        mBuilder.setAutoCancel(true).setContentTitle(title).setContentText(body)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                                .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.ic_notification)
                                .setColorized(true).setColor(ContextCompat.getColor(NotificationServices.this, R.color.colorWhite))
                                .setContentIntent(pendingIntent).setCategory(Notification.CATEGORY_SERVICE)
                                .setVisibility(Notification.VISIBILITY_PUBLIC)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setAutoCancel(true);
                        manager.notify(notiID, mBuilder.build());
                    }
                } else {
                    // Any other action without an id gets a plain notification with no tap target.
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(NotificationServices.this, "Door_Alarm_Channel");
                    mBuilder.setAutoCancel(true).setContentTitle(title).setContentText(body)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                            .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.ic_notification)
                            .setColorized(true).setColor(ContextCompat.getColor(NotificationServices.this, R.color.colorWhite))
                            .setCategory(Notification.CATEGORY_SERVICE)
                            .setVisibility(Notification.VISIBILITY_PUBLIC)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setAutoCancel(true);
                    manager.notify(notiID, mBuilder.build());
                }

            } else {
                // Neither id nor action: a plain notification that opens nothing. The title is
                // always set, so something is shown even when the body is null.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(NotificationServices.this, "Door_Alarm_Channel");
                mBuilder.setAutoCancel(true).setContentTitle(title).setContentText(body)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.ic_notification)
                        .setColorized(true).setColor(ContextCompat.getColor(NotificationServices.this, R.color.colorWhite))
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);
                manager.notify(notiID, mBuilder.build());
            }

        }
    }
}
