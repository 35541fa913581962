/*
 * FLAudioManager casts the IBinder it receives in onServiceConnected to this type and takes the
 * service from getService.
 */
package flipboard.service.audio;

import android.os.Binder;

/**
 * Hands the service itself to a client bound in the same process.
 */
public class MediaPlayerService$LocalBinder extends Binder {
    final MediaPlayerService service;

    MediaPlayerService$LocalBinder(MediaPlayerService service) {
        this.service = service;
    }

    public MediaPlayerService getService() {
        return service;
    }
}
