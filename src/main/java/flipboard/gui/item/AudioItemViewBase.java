/*
 * Shared body of the audio item views. The subclass sets imageView and calls addControls once
 * after inflation, then calls bind for each item. audioState is this view's record of the player.
 * bind and setAudioState take it from the audio manager and the current song. A tap changes it at
 * once while it asks the manager to play or pause. The button icon comes only from audioState, in
 * updatePlayButton.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioState;
import flipboard.service.audio.Song;

/**
 * An audio item: its artwork, title and a play button, above the attribution. The button plays
 * or pauses the item and follows the player's state. Subclasses place the artwork.
 */
public abstract class AudioItemViewBase extends LinearLayout implements ItemView, View.OnClickListener {
    public FLImageView imageView;
    public AttributionServiceInfo statusView;
    TextView titleView;
    ImageButton playButton;
    private FeedItem item;
    private Section section;
    /**
     * Starts as NOT_PLAYING, so the first icon is the play icon.
     */
    private FLAudioManager$AudioState audioState = FLAudioManager$AudioState.NOT_PLAYING;

    public AudioItemViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Adds the title, the play button and the attribution below the artwork.
     */
    protected final void addControls() {
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        playButton = new ImageButton(getContext());
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setOnClickListener(this);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        statusView = (AttributionServiceInfo) View.inflate(getContext(), R.layout.item_attribution, null);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Sets the first icon. Calls made earlier did nothing, because playButton was null.
        updatePlayButton();
    }

    /**
     * Shows the item, its title in up to titleMaxLines lines, and the player's state.
     */
    protected final void bind(Section section, FeedItem item, int titleMaxLines) {
        this.item = item;
        this.section = section;
        // imageView must be set by the subclass before bind runs.
        imageView.setImage(item.getImage());
        String title = ItemDisplayUtil.getDisplayTitle(item);
        titleView.setText(title);
        titleView.setMaxLines(titleMaxLines);
        statusView.bind(section, item);
        // A missing audio manager counts as not playing.
        FLAudioManager audioManager = FlipboardManager.instance.getAudioManager();
        Song song = audioManager != null ? audioManager.getCurrentSong() : null;
        // The manager's playing flag counts only if the current song is this item; setAudioState
        // decides that.
        setAudioState(audioManager != null && audioManager.isPlaying() ? FLAudioManager$AudioState.PLAYING
                : FLAudioManager$AudioState.NOT_PLAYING, song);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    /**
     * Shows the player's state on the button when the song playing is this item's.
     */
    public void setAudioState(FLAudioManager$AudioState state, Song song) {
        // Matches by object first, then by audio URL, so a song started from another copy of the
        // item still counts. A null song or item never matches.
        boolean isThisItem = song != null && item != null
                && (song.item == item || (song.url != null && song.url.equals(item.audioURL)));
        // For any other song, this item shows as not playing whatever state is passed in.
        audioState = isThisItem ? state : FLAudioManager$AudioState.NOT_PLAYING;
        updatePlayButton();
    }

    private void updatePlayButton() {
        // playButton is null until addControls has run.
        if (playButton != null) {
            playButton.setImageResource(audioState == FLAudioManager$AudioState.NOT_PLAYING
                    ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
        }
    }

    @Override
    public void onClick(View view) {
        FLAudioManager audioManager = FlipboardManager.instance.getAudioManager();
        // Taps are ignored when there is no manager, or before bind.
        if (audioManager == null || item == null) {
            return;
        }
        // Any state other than NOT_PLAYING, including BUFFERING, means the tap pauses.
        if (audioState == FLAudioManager$AudioState.NOT_PLAYING) {
            audioManager.playItem(item, section, "playFromLayout");
            // The pause icon shows at once and stays until setAudioState is next called.
            audioState = FLAudioManager$AudioState.BUFFERING;
        } else {
            audioManager.pause("pauseFromLayout");
            audioState = FLAudioManager$AudioState.NOT_PLAYING;
        }
        updatePlayButton();
    }
}
