/*
 * Posts notifications through the system NotificationManager, either directly or through a
 * main-thread Handler that is fed NotifyTask messages. sideChannelManager is a static slot shared
 * by all instances, with its own lock object beside it.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

public class NotificationDispatcher {
    public static final Object sideChannelLock = new Object();
    public static SideChannelManager sideChannelManager;
    public Context context;
    public NotificationManager manager;

    public NotificationDispatcher(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * One notification to post; the handler uses only tag, id and notification.
     */
    public static class NotifyTask {
        public String packageName;
        public int id;
        public String tag;
        public Notification notification;

        public NotifyTask(String packageName, int id, String tag, Notification notification) {
            this.packageName = packageName;
            this.id = id;
            this.tag = tag;
            this.notification = notification;
        }
    }

    /** Posts each NotifyTask sent to its handler as message 0, on the main thread. */
    public static class SideChannelManager {
        public Handler handler;

        public SideChannelManager(Context context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            handler = new Handler(context.getMainLooper(), msg -> {
                if (msg.what != 0) {
                    // Returning false lets the Handler's own handleMessage deal with other message
                    // codes.
                    return false;
                }
                NotifyTask task = (NotifyTask) msg.obj;
                // The same tag and id replace an earlier notification instead of adding a new one.
                manager.notify(task.tag, task.id, task.notification);
                return true;
            });
        }
    }
}
