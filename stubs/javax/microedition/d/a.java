/*
 * Stand-in for the J2ME layer's reminder (outside code): hb() posts the notification, id 23426,
 * that brings the app's launcher activity back; Start cancels it when it starts.
 */
package javax.microedition.d;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solsatra.android.wrapper.WrapperContextProvider;

public final class a {
    public static void hb() {
        Context context = WrapperContextProvider.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("reminder", "Reminder", NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification notification = new Notification.Builder(context, "reminder")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(label)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        manager.notify(23426, notification);
    }
}
