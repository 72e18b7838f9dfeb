/*
 * Keeps one lazily created, shared list of fragments in the order they were added. count is
 * recomputed from the list size after each successful add or removal.
 */
package app.event;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Record of the fragments a host activity has shown, in order; count is their number.
 */
public class EventBus {

    public static EventBus instance;

    public ArrayList<Fragment> fragments = new ArrayList<>();
    public int count;

    /**
     * The method is synchronized, so two threads making the first call at the same time still
     * create only one instance.
     */
    public static synchronized EventBus getInstance() {
        if (null == instance) {
            instance = new EventBus();
        }
        return instance;
    }

    public void addFragment(Fragment fragment) {
        // The list is a public field; if it has been set to null, a new one is made before adding.
        if (null == fragments) {
            fragments = new ArrayList<>();
        }
        fragments.add(fragment);
        // Duplicates are allowed: adding the same fragment twice stores it twice, and each
        // unregister removes one occurrence.
        count = fragments.size();
    }

    public void unregister(Fragment fragment) {
        if (null != fragments && fragments.remove(fragment)) {
            count = fragments.size();
        }
    }
}
