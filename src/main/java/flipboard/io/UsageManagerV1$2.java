/*
 * On any notification, closes the current usage file out into a pending file, then asks the
 * uploader for a non-forced upload.
 */
package flipboard.io;

import flipboard.util.Observer;

public class UsageManagerV1$2 implements Observer {
    final UsageManagerV1 manager;

    public UsageManagerV1$2(UsageManagerV1 usageManagerV1) {
        manager = usageManagerV1;
    }

    @Override
    public void notify(Object source, Object message, Object argument) {
        manager.uploader.flushCurrentFile();
        manager.uploader.requestUpload(false);
    }
}
