// Stand-in for androidx.fragment (not served): the app's fragments run as platform android.app.Fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
