/*
 * An IOException with a fixed message, so it travels through the normal I/O failure paths.
 */
package flipboard.service;

import java.io.IOException;

/**
 * The server answered 418: Flipboard is down for maintenance.
 */
public class Flap$ServiceDownForMaintenanceException extends IOException {
    public Flap$ServiceDownForMaintenanceException() {
        super("service down for maintenance");
    }
}
