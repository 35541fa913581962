/*
 * Dispatches messages from library clients by their what code: 1 registers the replyTo messenger
 * with its data bundle, 2 removes both, and 3 asks for items of a category, country and content
 * type. A fetch request forces a reload of the feeds file. Once that file loads, fails or reports
 * maintenance, the request resolves the section id, finds or adds the section, observes it and
 * starts a fetch. A delayed timeout runnable and the section observer share the AtomicBoolean
 * answered, so the timeout replies only if no other reply has set it first.
 */
package flipboard.remoteservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.Section;
import flipboard.service.Section$SectionListener;
import flipboard.util.AppStateHelper;
import flipboard.util.Callback;
import flipboard.util.Log;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles the messages sent by library clients: registration, unregistration and requests to fetch items.
 */

class MessengerService$IncomingHandler extends Handler {

    /**
     * The handler reads and writes this service's clients and clientBundles, and sends every
     * answer through its reply method.
     */
    final MessengerService service;

    MessengerService$IncomingHandler(MessengerService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message incomingMessage) {
        switch (incomingMessage.what) {
            case 1: {
                // Process the registration message
                NetworkManager.instance.refreshNetworkStatus();

                // clients is a list, so registering the same messenger again adds a second entry,
                // while clientBundles keeps only the latest bundle for it.
                service.clients.add(incomingMessage.replyTo);
                //put the client data into the memory cache
                service.clientBundles.put(incomingMessage.replyTo, incomingMessage.getData());
                break;
            }

            case 2: {
                // Process the un-registration message
                service.clients.remove(incomingMessage.replyTo);
                service.clientBundles.remove(incomingMessage.replyTo);
                // The network status is forced only once the last client is gone and the app is
                // not in the foreground.
                if (service.clients.isEmpty() && !AppStateHelper.getInstance().isForeground()) {
                    NetworkManager.instance.forceNetworkStatus();
                }

                break;
            }

            case 3: {

                // i is 0 for a registered client and -1 otherwise, so the body runs once or not at
                // all; a request from an unregistered client gets no reply, and each break leaves
                // that single pass.
                int i = service.clients.contains(incomingMessage.replyTo) ? 0 : -1;

                for (; i >= 0; i--) {
                    Bundle arguments = incomingMessage.getData();
                    final String categoryId = arguments.getString("categoryId");
                    // The key is sent back as responseKey, for example "news_US_TEXT"; it is built
                    // before validation, so even invalid-argument replies carry it, with "null"
                    // for any missing part.
                    final String requestKey = categoryId + "_" + arguments.getString("country") + "_" + arguments.getString("contentType");
                    final Messenger messenger = incomingMessage.replyTo;
                    final FLFeedItemContentProvider.ContentType contentType;
                    final Locale locale;
                    try {
                        // A missing contentType makes valueOf throw NullPointerException and an
                        // unknown name throws IllegalArgumentException; both cases reply
                        // INVALID_ARGUMENTS.
                        contentType = FLFeedItemContentProvider.ContentType.valueOf(arguments.getString("contentType"));
                        locale = new Locale(arguments.getString("language"), arguments.getString("country"));
                    } catch (IllegalArgumentException | NullPointerException e) {
                        service.reply(requestKey, false, messenger, MessengerService.ErrorMessage.INVALID_ARGUMENTS.toString());
                        break;
                    }
                    final int timeoutSeconds = FlipboardManager.instance.getConfig().FeedFetchLibraryTimeoutInterval;
                    final AtomicBoolean answered = new AtomicBoolean();
                    // The configured seconds are turned into milliseconds, for example 30 becomes
                    // 30000; when the delay ends, the runnable replies TIMEOUT only if the client
                    // is still registered and nothing has set answered.
                    FlipboardManager.instance.postDelayed(timeoutSeconds * 1000L, new Runnable() {
                        @Override
                        public void run() {
                            if (service.clients.contains(messenger) && !answered.get()) {
                                MessengerService.log.log("Timeout of %d seconds has occured while fetching items for library, replying error", timeoutSeconds);
                                service.reply(requestKey, false, messenger, MessengerService.ErrorMessage.TIMEOUT.toString());
                            }
                        }
                    });

                    // Every outcome of the feeds file load, whether success, failure or
                    // maintenance, goes on to finishRequest; getSectionId then checks for itself
                    // whether the file is ready.
                    RemoteWatchedFile feedsFile = FlipboardManager.instance.getWatchedFile("externalLibraryFeeds.json", new RemoteWatchedFile.Observer() {
                        @Override
                        public void onFileLoaded(String urlString, byte[] bytes, boolean fromCache) {
                            finishRequest();
                        }

                        @Override
                        public void onFileFailed(String error) {
                            MessengerService.log.log("feeds file failed: %s", error);
                            finishRequest();
                        }

                        @Override
                        public void onFileMaintenance(String reason) {
                            MessengerService.log.log("feeds file maintenance: %s", reason);
                            finishRequest();
                        }

                        private void finishRequest() {
                            Bundle appDetailsBundle = service.clientBundles.get(messenger);
                            // When registration data exists, the app package name, library version
                            // and request token are passed with the fetch as apic, apiv and apit.
                            Bundle extraInfoBundle = new Bundle();
                            if (appDetailsBundle != null) {
                                extraInfoBundle.putString("apic", appDetailsBundle.getString("AppPackageName"));
                                extraInfoBundle.putString("apiv", appDetailsBundle.getString("LibraryVersion"));
                                extraInfoBundle.putString("apit", arguments.getString("token"));
                            }
                            // Without a usable network, the request is answered at once with
                            // NO_NETWORK_CONNECTIVITY.
                            if (NetworkManager.instance.isUsable()) {
                                String sectionId = RemoteServiceUtil.getSectionId(categoryId, locale, contentType);
                                if (sectionId != null) {
                                    final String pageKey = arguments.getString("pageKey");
                                    Section section;
                                    //look up the section for the section id
                                    if (sectionId != null) {
                                        section = RemoteServiceUtil.findSectionByRemoteId(sectionId);
                                        if (section == null) {
                                            //add section if it does not exist
                                            Log.main.log("Adding section to Flipboard: " + requestKey);
                                            // A section missing from both of the user's lists is
                                            // created, marked as a library section, and added to
                                            // the user before it is fetched.
                                            section = new Section(sectionId, null, null, null, false);
                                            section.tocSection.isLibrarySection = true;
                                            FlipboardManager.instance.user.addSectionWithOptions(section, false, true, null);
                                        }
                                    } else {
                                        Log.main.log("Invalid section id for: %s", requestKey);

                                        service.reply(requestKey, false, messenger, MessengerService.ErrorMessage.INVALID_ARGUMENTS.toString());
                                        return;
                                    }
                                    // Replies with success on END_UPDATE and with the message name
                                    // on EXCEPTION or RELOGIN, ignores other messages, and does
                                    // nothing once the client has unregistered.
                                    section.addObserver(new Section$SectionListener() {
                                        @Override
                                        public void onSectionUpdate(Section section, boolean newSection, Section.Message message) {
                                            if (service.clients.contains(messenger)) {
                                                if (message == Section.Message.END_UPDATE) {
                                                    // The section is saved before the success reply is
                                                    // sent.
                                                    section.pickTocItem((Runnable) null);

                                                    section.markDirty(true);
                                                    section.saveChanges();

                                                    answered.set(true);
                                                    service.reply(requestKey, true, messenger, null);
                                                    // answered: later updates of the section belong to other requests
                                                    section.removeObserver(this);
                                                } else if (message == Section.Message.EXCEPTION || message == Section.Message.RELOGIN) {
                                                    answered.set(true);
                                                    service.reply(requestKey, false, messenger, message.toString());
                                                    section.removeObserver(this);
                                                }
                                            }
                                        }
                                    });

                                    // A pageKey from the client continues from that page with
                                    // fetchMore; without one, fetchNew loads the newest items.
                                    if (pageKey != null) {
                                        section.fetchMore(true, pageKey, extraInfoBundle);
                                    } else {
                                        section.fetchNew(true, (flipboard.util.Callback) null, extraInfoBundle);
                                    }
                                } else {
                                    answered.set(true);
                                    service.reply(requestKey, false, messenger, MessengerService.ErrorMessage.INVALID_ARGUMENTS.toString());
                                }
                            } else {
                                answered.set(true);
                                service.reply(requestKey, false, messenger, MessengerService.ErrorMessage.NO_NETWORK_CONNECTIVITY.toString());
                            }
                            // The observer is removed through service.feedsFile, which onBind
                            // sets, so onBind must have run before any request finishes.
                            service.feedsFile.removeObserver(this);
                        }
                    });

                    // Forcing a reload makes every request trigger a fresh load, so this request's
                    // observer always gets a callback.
                    feedsFile.forceReload = true;
                    feedsFile.update(false);

                }
                break;
            }

            default: {
                super.handleMessage(incomingMessage);
            }
        }
    }

}
