/*
 * Builds a white frame holding one list, and asks FlipboardManager for the comments on the
 * magazine id. Those comments are the threads listed. The adapter starts empty with a loading
 * footer. The fetch observer passes the threads, or an empty list on error, to showThreads, which
 * fills the adapter on the UI thread.
 */
package flipboard.gui.section;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.service.Flap$CommentaryObserver;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The conversation threads of a magazine (the comments on its social id "magazine_id"), fetched
 * when the view is made; a tapped thread opens its detail over the list, in the list's container.
 */
public class MagazineConversationThreadsFragment extends FlipboardFragment {
    MagazineConversationThreadsAdapter adapter;

    /**
     * onCreateView reads the "magazine_id" argument, so creating the fragment this way is what
     * supplies it.
     */
    public static MagazineConversationThreadsFragment newInstance(String magazineId) {
        MagazineConversationThreadsFragment fragment = new MagazineConversationThreadsFragment();
        Bundle args = new Bundle();
        args.putString("magazine_id", magazineId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String magazineId = getArguments().getString("magazine_id");
        FrameLayout root = new FrameLayout(getActivity());
        // The frame carries this id, so it can serve as the container that later fragments are
        // placed into by id.
        root.setId(R.id.magazine_conversation_threads_details_container);
        root.setBackgroundColor(Color.WHITE);
        ListView list = new ListView(getActivity());
        adapter = new MagazineConversationThreadsAdapter((GenericFragmentActivity) getActivity(), new ArrayList<Commentary>(), magazineId);
        // The loading row stays until showThreads runs.
        adapter.hasLoadingFooter = true;
        list.setAdapter(adapter);
        root.addView(list);
        // The magazine id is passed as is, even when null, and the adapter must already be set
        // because the reply writes into it.
        FlipboardManager.instance.getComments(FlipboardManager.instance.user, Collections.singletonList(magazineId), null, new Flap$CommentaryObserver() {
            @Override
            public void onCommentary(Object result) {
                showThreads(((CommentaryResult) result).getComments());
            }

            @Override
            public void onError(String errorMessage) {
                // An error leaves the list empty and removes the loading row.
                showThreads(Collections.<Commentary>emptyList());
            }
        });
        return root;
    }

    /**
     * May be called from any thread. The work is posted to the UI thread, and the threads are
     * copied into a new mutable list for the adapter.
     */
    void showThreads(final List<Commentary> threads) {
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.comments = new ArrayList<>(threads);
                adapter.hasLoadingFooter = false;
                adapter.notifyDataSetChanged();
            }
        });
    }
}
