/*
 * Collects notification settings, then build turns them into a platform Notification. The icon,
 * the auto-cancel flag and the sound are kept on the scratch notification field; the title, text
 * and intent sit in their own fields.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public class NotificationBuilder {
    /**
     * 5 * 1024 = 5120 characters.
     */
    public static final int MAX_LENGTH = 5 * 1024;
    public Context context;
    public Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public String channelId;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void setAutoCancel(boolean autoCancel) {
        if (autoCancel) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            // Clears only the auto-cancel bit and leaves any other flags set.
            notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
        }
    }

    public void setSound(Uri sound) {
        notification.sound = sound;
    }

    public static CharSequence limitLength(CharSequence text) {
        // Text longer than 5120 characters is cut to its first 5120; null and shorter text pass
        // through unchanged.
        return text != null && text.length() > MAX_LENGTH ? text.subSequence(0, MAX_LENGTH) : text;
    }

    public Notification build() {
        // The channel id is used only from Android O on; older versions use the constructor
        // without a channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        // Copies the scratch notification's icon, auto-cancel bit and sound onto the platform
        // builder; the icon stays 0 unless it is set directly on notification.
        return builder.setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setSound(notification.sound)
                .build();
    }
}
