/*
 * Finishes a show or hide animation on the holder. The holder's stored animation is cleared, a
 * hide leaves the view invisible, and the matching finished event is reported with the
 * transition's name and the message.
 */
package app.transition;

import android.view.View;
import android.view.animation.Animation;

public final class VisibilityAnimationListener implements Animation.AnimationListener {

    public final ViewTransitionHolder owner;
    public final boolean show;
    public final String message;

    public VisibilityAnimationListener(
            ViewTransitionHolder owner,
            boolean show,
            String message) {

        this.owner = owner;
        this.show = show;
        this.message = message;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // Cleared first in both branches, so the callback below runs with no animation stored on
        // the holder.
        this.owner.animation = null;

        if (this.show) {

            this.owner.callback.onEvent(
                    this.owner.transition.getName(),
                    TransitionEvent.ShowTransitionFinished,
                    this.message
            );
        }
        else {

            // Set only after the hide animation completes, so the view stays drawn for the whole
            // animation; INVISIBLE keeps the view's layout space, unlike GONE.
            this.owner.view.setVisibility(View.INVISIBLE);

            this.owner.callback.onEvent(
                    this.owner.transition.getName(),
                    TransitionEvent.HideTransitionFinished,
                    this.message
            );
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
