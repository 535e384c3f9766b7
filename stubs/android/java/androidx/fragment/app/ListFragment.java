// Stand-in for androidx.fragment (not served): only named as a field type (BasicActivity.bookmarkFrag).
package androidx.fragment.app;

public class ListFragment extends Fragment {
}
