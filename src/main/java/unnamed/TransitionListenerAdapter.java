/*
 * Gives empty bodies for all four TransitionListener callbacks, so a subclass overrides only the
 * events it needs; being abstract, it is used only through a subclass.
 */
package unnamed;

/**
 * Empty implementation of {@link Transition.TransitionListener}.
 */
public abstract class TransitionListenerAdapter implements Transition.TransitionListener {
    @Override
    public void onStart(Transition transition) {

    }
    @Override
    public void onEnd(Transition transition) {

    }
    @Override
    public void onCancel(Transition transition) {

    }

    @Override
    public void onRepeat(Transition transition) {

    }
}
