/*
 * The three kinds of transition end, each delivered through TransitionCallback.onEvent.
 */
package app.transition;

/**
 * The ends of a transition that are reported to the game.
 */
public enum TransitionEvent {
    AnimateToFinished,
    ShowTransitionFinished,
    HideTransitionFinished
}
