/*
 * Shows a pushed message as a system notification at most once per id, keeping a "push_" mark for
 * each shown id in the private "mainconfig" preferences.
 */
package org.mellevex.Server.MyPush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;

public class PushNotifier {

    // shows a config's push {"id": ..., "title": ..., "text": ...} as a notification, once per id
    public static void check(JSONObject push, Context context, int type) {
        // A null context falls back to the application context, so callers without one still reach
        // the same preferences.
        if (context == null) {
            context = ApplicationLoader.applicationContext;
        }
        String id = push.optString("id");
        SharedPreferences preferences = context.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
        if (preferences.getBoolean("push_" + id, false)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android accepts a channel created again with the same id, so this runs on every call
        // before the notification is built.
        manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, "push")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(push.optString("title"))
                .setContentText(push.optString("text"))
                .setAutoCancel(true)
                .build();
        // The id's hash is the notification id, so two ids with equal hashes would replace each
        // other on screen.
        manager.notify(id.hashCode(), notification);
        // commit writes synchronously, so the mark is stored before the method returns and a
        // repeat call with this id returns early.
        preferences.edit().putBoolean("push_" + id, true).commit();
    }
}
