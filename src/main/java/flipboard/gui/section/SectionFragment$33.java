/*
 * Turns audio manager messages into a single display state and pushes it, with the current song,
 * to the page inside each flippable view. The state starts as NOT_PLAYING, and the message changes
 * it. Player-state changes map PREPARED to BUFFERING and STARTED to PLAYING. A song change means
 * BUFFERING. An error or an unreachable service means NOT_PLAYING. Becoming active or inactive
 * also switches the stream the volume keys control and posts a scrubber refresh.
 */
package flipboard.gui.section;

import android.content.Context;
import android.media.AudioManager;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.io.NetworkManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.service.audio.FLAudioManager$AudioState;
import flipboard.service.audio.FLMediaPlayer$PlayerState;
import flipboard.util.Observer;

public class SectionFragment$33 implements Observer {
    public SectionFragment$33(SectionFragment fragment) {
        this.fragment = fragment;
    }

    final SectionFragment fragment;

    public void notify(Object sender, Object message, Object arg) {
        FLAudioManager$AudioMessage audioMessage = (FLAudioManager$AudioMessage)message;
        Context context = fragment.getActivity();
        FLAudioManager$AudioState defaultState = FLAudioManager$AudioState.NOT_PLAYING;
        FLAudioManager$AudioState state;
        switch(audioMessage) {
        default:
            state = defaultState;
            break;
        case PLAYERSTATE_CHANGED:
            switch((FLMediaPlayer$PlayerState)arg) {
                case PREPARED:
                    state = FLAudioManager$AudioState.BUFFERING;
                    break;
                case STARTED:
                    state = FLAudioManager$AudioState.PLAYING;
                    break;
                default:
                    state = FLAudioManager$AudioState.NOT_PLAYING;
                    break;
            }
            break;
        case SONG_CHANGED:
            state = FLAudioManager$AudioState.BUFFERING;
            break;
        case PLAYER_ERROR:
            state = FLAudioManager$AudioState.NOT_PLAYING;
            // The error toast appears only on a running activity. It reports no network when the
            // network manager says the network is unusable, and a playback error otherwise.
            if((context instanceof FlipboardActivity) && ((FlipboardActivity)context).isRunning)
                if(!NetworkManager.instance.isUsable())
                    FLToast.showError((FlipboardActivity)context, context.getString(R.string.audio_error_no_network));
                else
                    FLToast.showError((FlipboardActivity)context, context.getString(R.string.audio_error_playback));
            break;
        case MEDIAPLAYERSERVICE_UNREACHABLE:
            state = FLAudioManager$AudioState.NOT_PLAYING;
            break;
        // The volume keys control the music stream. The state is buffering only if
        // the player is connected and playing.
        case AUDIO_BECAME_ACTIVE:
            ((FlipboardActivity)context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // For example, a connected service with nothing playing leaves the state at
            // NOT_PLAYING.
            if(fragment.audioManager.isServiceConnected() && fragment.audioManager.isPlaying()) {
                defaultState = FLAudioManager$AudioState.BUFFERING;
            }
            state = defaultState;
            fragment.flipboardManager.post(new SectionFragment$33$1(this));
            break;
        // The volume keys go back to their default stream.
        case AUDIO_BECAME_INACTIVE:
            // defaultState is still NOT_PLAYING here, since only the active branch changes it.
            state = defaultState;
            ((FlipboardActivity)context).setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            fragment.flipboardManager.post(new SectionFragment$33$2(this));
            break;
        }
        // Every message, including unlisted ones, reaches this update, and pages are updated only
        // when flip views exist.
        if(fragment.flipViews != null) {
            for(FlippingContainer container: fragment.flipViews.getFlippableViews()) {
                ((SectionPage) container.getChild()).setAudioState(state, fragment.audioManager.getCurrentSong());
            }
        }
    }
}
