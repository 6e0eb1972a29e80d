/*
 * Holds a transition's name, which is fixed at construction, unchecked for null, and reported with
 * each of its events.
 */
package app.transition;

/**
 * A named transition; the name is reported with each of its events.
 */
public final class ViewTransition {

    private final String name;

    public ViewTransition(String name) {

        this.name = name;
    }

    public String getName() {

        return this.name;
    }
}
