// Stand-in for androidx.fragment (not served): delegates to the platform android.app.FragmentManager.
package androidx.fragment.app;

import android.os.Bundle;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) manager.findFragmentById(id);
    }

    public Fragment getFragment(Bundle bundle, String key) {
        return (Fragment) manager.getFragment(bundle, key);
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    public void popBackStack() {
        manager.popBackStack();
    }

    public void popBackStack(String name, int flags) {
        manager.popBackStack(name, flags);
    }
}
