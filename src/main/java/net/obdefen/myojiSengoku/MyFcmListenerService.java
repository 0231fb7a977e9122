/*
 * Handles Firebase Cloud Messaging events for this app. When a new token arrives, it is sent to
 * the server together with the app name, then stored in the preferences as "oldregId" and the
 * "unRegCheck" flag is cleared. An incoming data message that has a "message" entry becomes a
 * system notification; tapping it opens SplashActivity.
 */
package net.obdefen.myojiSengoku;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;

public class MyFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MyFcmListenerService";
	String appName = "myojiSengoku";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each new token is reported at once, so the server is updated every time Firebase rotates
        // the token.
        sendRegistrationToServer(token);
    }

    /**
     * Called when message is received.
     *
     * @param message is a RemoteMessage class.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map data = message.getData();

        Log.d(TAG, "from:" + from);
        Log.d(TAG, "data:" + data.toString());
        // Expects a "message" key in the data payload; a message without it is skipped.
        Object body = data.get("message");
        if (body == null) {
            return;
        }
        sendNotification(body.toString());
    }


    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP: if SplashActivity is already in the task, the activities above it are closed
        // rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String title = getResources().getString(R.string.app_name);
        // FLAG_IMMUTABLE is required when targeting Android 12 and later; request code 0 with the
        // same intent means every notification shares one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Android 8.0 and later a notification appears only if a channel with the id
        // "channelId" exists.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channelId")
                .setContentTitle(title)
                .setSmallIcon(R.drawable.notification_transparent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))//アイコンを設定
                .setContentText(messageBody)
                .setTicker(title+":"+messageBody)//ステータスバーに表示されるテキストを設定
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }


    private void sendRegistrationToServer(String regId) {

		// The scheme prefix comes from the R.string.https resource, and the registration
		// parameters are appended after the "?".
		String geturl = getText(R.string.https).toString() + "www2.surname-site.example/mapp/userPushRegist.htm?";

        try
        {
			List<NameValuePair> params = new ArrayList<>();
        	params.add(new BasicNameValuePair("regId", regId));
        	params.add(new BasicNameValuePair("appName", appName));
			Log.v("regId", "regId POST!");

			//ネットワーク通信用クラスの宣言
			NetworkUtil networkUtil = new NetworkUtil();
            networkUtil.doGetHttp(geturl, params);

            SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
            SharedPreferences.Editor editor = prefs.edit();

            // プリファレンスに登録済みのデバイストークンを保存
            editor.putString("oldregId", regId);

            // 再登録フラグをクリアする
            editor.putString("unRegCheck", "");

            // commit writes synchronously and returns only when the preferences are saved.
            editor.commit();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
