/*
 * Bundles a transition, the view it animates and the callback told of its ends, plus a mutable
 * slot for the running animation. Callers set animation before starting it on the view. The
 * listener tests expect the slot to read null by the time the callback fires.
 */
package app.transition;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ties a transition to the view it animates and the callback that hears of its ends.
 */
public final class ViewTransitionHolder {

    public final ViewTransition transition;
    public final View view;
    public final TransitionCallback callback;

    /**
     * The running animation, null when none runs.
     */
    public Animation animation;

    public ViewTransitionHolder(
            ViewTransition transition,
            View view,
            TransitionCallback callback) {

        this.transition = transition;
        this.view = view;
        this.callback = callback;
    }

    /**
     * Sets the view's bounds directly through View.layout without asking the parent, so a later
     * layout pass of the parent can put them back.
     */
    public void layout(int left, int top, int right, int bottom) {

        this.view.layout(left, top, right, bottom);
    }
}
