/*
 * Shows one of two local HTML documents in a WebView under a matching title, chosen by the mode
 * stored in the fragment's arguments. newInstance writes the mode, and onActivityCreated reads it
 * and picks a Korean or English asset from the device locale code.
 */
package kr.co.branetor.tvut.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.util.SupportUtil;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingTxtFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SettingTxtFragment extends Fragment {
    /**
     * Mode values read by onActivityCreated; SettingFragment passes them to its host activity.
     */
    public final static int MODE_ACCESSTERM         = 0;
    public final static int MODE_USER_DATA_USE      = 1;

    private WebView wvContents;
    private TextView tvTitle;

    private int mode;

    public SettingTxtFragment() {
        // Required empty public constructor
    }

    /**
     * Create the fragment here, not with the bare constructor: onActivityCreated reads
     * getArguments(), which is null when no arguments were set. Arguments also survive the system
     * recreating the fragment.
     */
    public static final SettingTxtFragment newInstance(int mode) {
        SettingTxtFragment fragment = new SettingTxtFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_text, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = (FragmentActivity) getActivity();

        mode = getArguments().getInt("mode");

        tvTitle = (TextView)activity.findViewById(R.id.setting_txt_title);
        wvContents = (WebView)activity.findViewById(R.id.setting_txt_contents);

        String baseUrl = null;

        // Only the code "ko" selects the Korean files; every other locale gets the _en versions.
        String lang = SupportUtil.getLocaleCode(getActivity().getApplicationContext());

        // The title and page are set only for the two MODE constants.
        if (mode == MODE_ACCESSTERM) {
            tvTitle.setText(R.string.setting_accessterm_txt);

            baseUrl = lang.equals("ko") ? "file:///android_asset/Terms_of_Use.html" : "file:///android_asset/Terms_of_Use_en.html";
        } else if (mode == MODE_USER_DATA_USE) {
            tvTitle.setText(R.string.setting_user_data_txt);

            baseUrl = lang.equals("ko") ? "file:///android_asset/Privacy_Policy.html" : "file:///android_asset/Privacy_Policy_en.html";
        }

        wvContents.loadUrl(baseUrl);
    }
}
