/*
 * Holds a model's latest commentary result and its expiry, and tells registered observers of each
 * change. Updates go through applyActivity or applyCommentary, which set the fields and then call
 * notifyCommentaryChanged; the public setters only add a null check. The observer list is guarded
 * by the object's lock, while the two data fields are written without it.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A model that carries social activity (comment, like and share counts). Observers are told
 * when it changes. activityExpires is the time (ms) after which the activity should be fetched
 * again.
 */
public abstract class HasCommentaryItem extends JsonSerializable {
    public CommentaryResult$Item commentary;
    public long activityExpires;
    /**
     * Created on the first addObserver, so items that are never observed hold no list.
     */
    private transient List<HasCommentaryItem.CommentaryChangedObserver> commentaryObservers;

    public interface CommentaryChangedObserver {
        void onCommentaryChanged(HasCommentaryItem data);
    }

    public void setActivity(CommentaryResult$Item item, long expires) {
        // A null result is ignored, leaving the old commentary and expiry in place.
        if (item != null) {
            applyActivity(item, expires);
        }
    }

    public void setCommentary(CommentaryResult$Item item) {
        if (item != null) {
            applyCommentary(item);
        }
    }

    final void applyActivity(CommentaryResult$Item item, long expires) {
        this.commentary = item;
        this.activityExpires = expires;
        notifyCommentaryChanged();
    }

    /**
     * Leaves activityExpires as it was.
     */
    final void applyCommentary(CommentaryResult$Item item) {
        this.commentary = item;
        notifyCommentaryChanged();
    }

    public synchronized void addObserver(HasCommentaryItem.CommentaryChangedObserver observer) {
        if (commentaryObservers == null) {
            commentaryObservers = new ArrayList<>(2);
        }
        // Duplicates (by equals) are ignored, so one observer is told once per change.
        if (!commentaryObservers.contains(observer)) {
            commentaryObservers.add(observer);
        }
    }

    public synchronized void removeObserver(HasCommentaryItem.CommentaryChangedObserver observer) {
        if (commentaryObservers != null) {
            commentaryObservers.remove(observer);
        }
    }

    protected void notifyCommentaryChanged() {
        List<HasCommentaryItem.CommentaryChangedObserver> observers;
        synchronized (this) {
            if (commentaryObservers == null || commentaryObservers.isEmpty()) {
                return;
            }
            // Observers are called on a copy, outside the lock. A callback may add or remove
            // observers without a ConcurrentModificationException, and a slow callback does not
            // block addObserver.
            observers = new ArrayList<>(commentaryObservers);
        }
        for (HasCommentaryItem.CommentaryChangedObserver observer : observers) {
            observer.onCommentaryChanged(this);
        }
    }
}
