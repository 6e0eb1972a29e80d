/*
 * Interface through which the game hears that a named transition ended, with the event kind and a
 * message.
 */
package app.transition;

/**
 * Hears of each transition's end. The game hands it in.
 */
public interface TransitionCallback {

    void onEvent(String transitionName, TransitionEvent event, String message);
}
