package flipboard.service;

import flipboard.util.Log;

/**
 * Home of the content drawer's log.
 */
public class ContentDrawerHandler {
    public static final Log log = Log.getLog("content drawer");
}
