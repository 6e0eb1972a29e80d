/*
 * When a position animation ends, this listener places the holder's view at the target bounds
 * given at construction. It then reports AnimateToFinished through the holder's callback, with the
 * transition's name and the caller's message.
 */
package app.transition;

import android.view.animation.Animation;

public final class AnimateToEndListener implements Animation.AnimationListener {

    public final String message;
    public final ViewTransitionHolder owner;

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public AnimateToEndListener(
            ViewTransitionHolder owner,
            int left,
            int top,
            int right,
            int bottom,
            String message) {

        this.owner = owner;

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        this.message = message;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The animation is cleared before the layout and the callback run, so any code reached
        // from them finds no animation stored on the holder.
        this.owner.animation = null;

        this.owner.layout(this.left, this.top, this.right, this.bottom);

        this.owner.callback.onEvent(
                this.owner.transition.getName(),
                TransitionEvent.AnimateToFinished,
                this.message
        );
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
