// Stand-in for androidx.fragment (not served): an Activity whose support fragment manager is the platform one.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /**
     * This returns a new wrapper on every call, unlike androidx, which returns one manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
