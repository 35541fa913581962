/*
 * Audio observer registered by handleUrl. It turns audio player state changes into calls to the
 * page's FLAudio script functions and shows an error toast when playback fails. It then calls
 * updateSnapshot for every message it receives.
 */
package flipboard.gui.item;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.io.NetworkManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.service.audio.FLMediaPlayer$PlayerState;
import flipboard.util.Format;
import flipboard.util.Observer;

import org.json.JSONObject;

class FlipmagDetailViewTablet$FlipmagWebViewClient$1 implements Observer {
    final FlipmagDetailViewTablet$FlipmagWebViewClient client;
    /**
     * Fixed at construction. handleUrl creates this observer only while audioObserver is null, so
     * the URL is the one from the first audio request.
     */
    final String audioUrl;

    FlipmagDetailViewTablet$FlipmagWebViewClient$1(FlipmagDetailViewTablet$FlipmagWebViewClient client, String audioUrl) {
        this.client = client;
        this.audioUrl = audioUrl;
    }

    @Override
    public void notify(Object src, Object message, Object arg) {
        FLAudioManager$AudioMessage msgType = (FLAudioManager$AudioMessage) message;
        switch (msgType) {
            case PLAYERSTATE_CHANGED: {
                FLMediaPlayer$PlayerState playerState = (FLMediaPlayer$PlayerState) arg;
                switch (playerState) {
                    case STARTED:
                        // JSONObject.quote turns the URL into a quoted, escaped string literal, so
                        // the script function receives it as a single argument.
                        this.client.tablet.webView.loadUrl(Format.format("javascript:FLAudioPlaybackDidStart(%s);", JSONObject.quote(this.audioUrl)));
                        break;
                    case PAUSED:
                        this.client.tablet.webView.loadUrl(Format.format("javascript:FLAudioPlaybackDidPause(%s);", JSONObject.quote(this.audioUrl)));
                        break;
                    case STOPPED:
                        this.client.tablet.webView.loadUrl(Format.format("javascript:FLAudioPlaybackDidFinish(%s);", JSONObject.quote(this.audioUrl)));
                        break;
                    case PREPARED:
                        this.client.tablet.webView.loadUrl(Format.format("javascript:FLAudioBufferingDidStart(%s);", JSONObject.quote(this.audioUrl)));
                        break;
                    // Other player states send nothing to the page.
                    default:
                        break;
                }
                break;
            }
            case PLAYER_ERROR:
                // A toast needs a FlipboardActivity context, and it is shown only while that
                // activity is resumed.
                if (this.client.tablet.getContext() instanceof FlipboardActivity) {
                    FlipboardActivity activity = (FlipboardActivity) this.client.tablet.getContext();
                    if (activity.resumed) {
                        // With no usable network, the no-network message is shown and the switch
                        // is left early; otherwise the general playback error is shown.
                        if (!NetworkManager.instance.isUsable()) {
                            FLToast.showError(activity, this.client.tablet.getContext().getString(R.string.audio_error_no_network));
                            break;
                        }
                        FLToast.showError(activity, this.client.tablet.getContext().getString(R.string.audio_error_playback));
                    }
                }
                break;
            default:
                break;
        }
        // Runs after every message, including messages that matched no case.
        FlipmagDetailViewTablet.updateSnapshot();
    }
}
