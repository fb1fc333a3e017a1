/*
 * Started service that keeps its last start intent. When the user removes the app's task, it sets
 * the static taskRemoved flag, clears all notifications and deletes the file named by that
 * intent's "out" extra.
 */
package zalledex.djnamemixer.joiner;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.FileUtils;
import unnamed.NotificationHelper;

public class MyService extends Service {
    public Intent lastIntent;
    public static boolean taskRemoved;
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int i, int i2) {
        lastIntent = intent;
        // The service is not restarted after the system kills it.
        return START_NOT_STICKY;
    }

    /**
     * Returning null makes it start-only; nothing can bind to it.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        taskRemoved = true;
        // A helper is created here if none exists yet.
        if (NotificationHelper.instance == null) {
            NotificationHelper.instance = new NotificationHelper(this);
        }
        if (NotificationHelper.instance.notificationManager != null) {
            NotificationHelper.instance.notificationManager.cancelAll();
        }
        if (lastIntent != null) {
            FileUtils.delete(this.lastIntent.getStringExtra("out"));
        }
    }
}
