package unnamed;

import java.util.ArrayList;

/**
 * Base class that keeps a set of listeners and can be copied together with them.
 */
public abstract class Transition implements Cloneable {

    // The set of listeners to be sent events.
    ArrayList<TransitionListener> listeners = null;

    /**
     * Delegates to copy(), so a subclass overriding copy also changes clone.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public boolean isRunning() { return isActive(); }

    /**
     * Adds a listener to the set of listeners.
     *
     * @param listener the listener to be added to the current set of listeners.
     */
    public void addListener(TransitionListener listener) {
        // Null stands for no listeners; the list is created on the first add.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Removes a listener from the set of listeners.
     *
     * @param listener the listener to be removed from the current set of listeners.
     */
    public void removeListener(TransitionListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
        // Removing the last listener sets the list back to null, so getListeners returns null
        // rather than an empty list.
        if (listeners.size() == 0) {
            listeners = null;
        }
    }

    /**
     * Gets the set of {@link TransitionListener} objects that are currently registered.
     *
     * @return The set of listeners, or null if there are none.
     */
    public ArrayList<TransitionListener> getListeners() {
        // Returns the live list; changes made by the caller affect this object.
        return listeners;
    }

    /**
     * Called by clone(); copies this object with its own copy of the listener list.
     *
     * @return A copy of this object
     */
    public Transition copy() {
        try {
            // super.clone shares the list, so a new one is built. Adding or removing on the copy
            // leaves the original alone, though the listener objects are shared.
            Transition anim = (Transition) super.clone();
            if (listeners != null) {
                ArrayList<TransitionListener> oldListeners = listeners;
                anim.listeners = new ArrayList<TransitionListener>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; i++) {
                    anim.listeners.add(oldListeners.get(i));
                }
            }
            return anim;
        } catch (CloneNotSupportedException e) {
            // Cannot occur, since this class implements Cloneable.
            throw new AssertionError();
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onReset() {
    }

    public abstract boolean isActive();

    public interface TransitionListener {

        void onStart(Transition transition);

        void onEnd(Transition transition);

        void onCancel(Transition transition);

        void onRepeat(Transition transition);
    }

}
