/*
 * Robolectric tests of the two animation listeners. Each test plays an animation on a plain view
 * inside Unity's activity, idles the main looper so that the end event arrives, and compares the
 * one string the callback recorded. That string joins the name, event, message, holder.animation
 * and the view's left, top, right, bottom and visibility. So one assertion checks both the report
 * and the state the listener left before reporting.
 */
package app.transition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransitionListenersTest {

    /**
     * JUnit builds a new instance for each test, so the activity, view, event list and holder are
     * fresh every time.
     */
    private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final View view = new View(activity);
    private final List<String> events = new ArrayList<>();
    /** Each event, with the holder's animation and the view's bounds and visibility as the callback sees them. */
    private final ViewTransitionHolder holder = new ViewTransitionHolder(new ViewTransition("panel"), view,
            (name, event, message) -> events.add(name + " " + event + " " + message + " " + this.holder.animation
                    + " " + List.of(view.getLeft(), view.getTop(), view.getRight(), view.getBottom(), view.getVisibility())));

    private List<String> play(Animation animation, Animation.AnimationListener end) {
        // The 100 by 100 layout params give the bounds [0, 0, 100, 100] that the show and hide
        // expectations rely on.
        activity.setContentView(view, new FrameLayout.LayoutParams(100, 100));
        animation.setDuration(100);
        animation.setAnimationListener(end);
        holder.animation = animation;
        view.startAnimation(animation);
        // The assertions rely on this idle having delivered onAnimationEnd; without it, events
        // would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void animateToEndLaysOutTheViewThenReports() {
        // The view keeps its 100 by 100 size while its left and top move to 20 and 30. Visibility
        // 0 (VISIBLE) is unchanged, and the animation slot was already null when the callback ran.
        assertEquals(List.of("panel AnimateToFinished moved null [20, 30, 120, 130, 0]"),
                play(new TranslateAnimation(0, 20, 0, 30), new AnimateToEndListener(holder, 20, 30, 120, 130, "moved")));
    }

    @Test
    public void showEndReportsAndLeavesVisibility() {
        // The view starts INVISIBLE (4), and the expected 4 shows that the show listener leaves
        // visibility to its caller.
        view.setVisibility(View.INVISIBLE);

        assertEquals(List.of("panel ShowTransitionFinished shown null [0, 0, 100, 100, 4]"),
                play(new AlphaAnimation(0, 1), new VisibilityAnimationListener(holder, true, "shown")));
    }

    @Test
    public void hideEndMakesTheViewInvisibleBeforeReporting() {
        // The view starts VISIBLE (0), so the expected 4 proves the hide listener set INVISIBLE
        // before calling back.
        assertEquals(List.of("panel HideTransitionFinished hidden null [0, 0, 100, 100, 4]"),
                play(new AlphaAnimation(1, 0), new VisibilityAnimationListener(holder, false, "hidden")));
    }
}
