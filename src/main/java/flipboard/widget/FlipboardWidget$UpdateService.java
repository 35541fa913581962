/*
 * Service that runs widget renders off the main thread. Each start command increments pendingCount
 * and executes an UpdateService$1 job for the widget class named in the intent, created by
 * reflection. A null intent and a failed instantiation both call postDone directly, and each job
 * calls postDone when it finishes. The posted task decrements the count and stops the service at
 * zero.
 */
package flipboard.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

public class FlipboardWidget$UpdateService extends Service {
    /**
     * Starts not yet completed. It is only changed while holding this service's monitor.
     */
    int pendingCount;

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (this) {
            this.pendingCount++;
        }

        if (intent == null) {
            postDone();
        } else {
            final int id = intent.getIntExtra("id", -1);
            final String className = intent.getStringExtra("widget");
            final boolean refresh = intent.getBooleanExtra("refresh", false);
            final boolean keepCurrentItem = intent.getBooleanExtra("keepCurrentItem", false);
            try {
                // The widget extra holds a FlipboardWidget subclass name set by onUpdate or
                // onAppWidgetOptionsChanged; newInstance needs its no-arg constructor.
                Class<?> widgetClass = Class.forName(className);
                final FlipboardWidget widget = (FlipboardWidget) widgetClass.newInstance();

                FlipboardManager.instance.execute("FlipboardWidget:UpdateService:onStartCommand", new FlipboardWidget$UpdateService$1(this, widget, id, refresh, keepCurrentItem));

            } catch (Throwable t) {
                Log.main.error(t);
                postDone();
            }
        }

        // START_STICKY lets the system restart the service with a null intent, which the branch
        // above handles.
        return START_STICKY;
    }

    final void postDone() {
        FlipboardManager.instance.execute("FlipboardWidget:UpdateService:done", new FlipboardWidget$UpdateService$2(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
    }
}
