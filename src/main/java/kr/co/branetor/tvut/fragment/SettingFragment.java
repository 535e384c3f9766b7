/*
 * Runs the settings screen: two image views act as on/off switches for cellular data use and push
 * messages, three rows lead to other screens, and a text view shows the app version with its
 * release date. onAttach keeps the host activity as an OnSettingListener, onActivityCreated finds
 * the views, wires the listeners and creates the database manager, and onResume redraws both
 * switches from the stored values. Each switch reads its stored value and then saves the opposite.
 * Turning push off waits for a confirm dialog, while turning cellular data off only shows a
 * notice. The two text rows pass a SettingTxtFragment mode to the host activity, and the guide row
 * starts GuideActivity itself.
 */
package kr.co.branetor.tvut.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kr.co.branetor.tvut.GuideActivity;
import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;
import kr.co.branetor.tvut.util.TVUTState;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SettingFragment.OnSettingListener} interface
 * to handle interaction events.
 */
public class SettingFragment extends Fragment {
    private final static String TAG = "SettingFragment";

    /**
     * Used as a switch: its image is btn_on or btn_off to match the stored cellular setting, and
     * it is redrawn in onResume and on each toggle.
     */
    private ImageView checkBoxUseData = null;
    /**
     * Push switch, drawn the same way from dbManager.canPush().
     */
    private ImageView checkBoxUsePush = null;
    private LinearLayout llAccessterm = null;
    private LinearLayout llUserData = null;
    private LinearLayout llGuide = null;
    private TextView tvAppVer = null;

    /**
     * Holds the stored settings that both switches read and write; it is created in
     * onActivityCreated, so onResume and every listener depend on that having run first.
     */
    private TVUTDatabaseManager dbManager;

    /**
     * The host activity, cast in onAttach; clickListener forwards the two text-page modes through
     * it.
     */
    OnSettingListener mCallback;

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnSettingListener {
        /**
         * Receives SettingTxtFragment.MODE_ACCESSTERM or MODE_USER_DATA_USE when the matching row
         * is tapped.
         */
        public void onSettingListener(int mode);
    }

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails here at attach time, with a
            // ClassCastException naming the context, rather than later on the first row tap.
            mCallback = (OnSettingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSettingListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity, which works only once the fragment's layout is
        // in the activity's view hierarchy, as it is by the time onActivityCreated runs.
        FragmentActivity activity = (FragmentActivity) getActivity();

        checkBoxUseData = (ImageView)activity.findViewById(R.id.setting_use_cellular);
        checkBoxUseData.setOnClickListener(useCellularListener); // onclick for lower api
        //drag listener for upper api
        if (Build.VERSION.SDK_INT> Build.VERSION_CODES.HONEYCOMB)
            checkBoxUseData.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent dragEvent) {
                    // dbManager is read when an event arrives, not at registration, so creating it
                    // further down in this method is early enough.
                    boolean canUse = dbManager.canUseCellularData();

                    // Flips the setting just as a tap does; useCellularNetwork always returns
                    // false, and that value becomes this listener's result.
                    return useCellularNetwork(canUse);
                }
            });

        checkBoxUsePush = (ImageView)activity.findViewById(R.id.setting_use_push);
        checkBoxUsePush.setOnClickListener(usePushListener);
        //drag listener for upper api
        if (Build.VERSION.SDK_INT> Build.VERSION_CODES.HONEYCOMB)
            checkBoxUsePush.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent dragEvent) {
                    // Same toggle as a tap on the push switch; this listener always returns false.
                    boolean canPush = dbManager.canPush();
                    usePush(canPush);

                    return false;
                }
            });


        llAccessterm = (LinearLayout)activity.findViewById(R.id.setting_accessterm);
        llUserData = (LinearLayout)activity.findViewById(R.id.setting_user_data);
        llGuide = (LinearLayout)activity.findViewById(R.id.setting_guide);

        // All three rows share clickListener, which tells them apart by view id.
        llAccessterm.setOnClickListener(clickListener);
        llUserData.setOnClickListener(clickListener);
        llGuide.setOnClickListener(clickListener);

        tvAppVer = (TextView)activity.findViewById(R.id.setting_txt_app_version);

        // Shown as "Ver. ", the version, " - " and the release date, with both values taken from
        // TVUTState for this activity.
        tvAppVer.setText("Ver. " + TVUTState.getApplicationVersion(activity) + " - " + TVUTState.getAppReleaseDate(activity));

        // Created after the listeners are registered; this works only because none of them reads
        // dbManager before a later user event.
        dbManager = new TVUTDatabaseManager(activity);

        // Kept for checkCellular and checkWIFI, which read network info through it.
        connectManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onResume() {
        // Redraws both switches from the stored values each time the fragment resumes.
        if (dbManager.canUseCellularData())
            checkBoxUseData.setImageResource(R.drawable.btn_on);
        else
            checkBoxUseData.setImageResource(R.drawable.btn_off);

        if (dbManager.canPush())
            checkBoxUsePush.setImageResource(R.drawable.btn_on);
        else
            checkBoxUsePush.setImageResource(R.drawable.btn_off);

        super.onResume();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ids other than the three rows fall through with no action.
            switch (view.getId()) {
                case R.id.setting_accessterm :
                    // The host activity decides how to show the text page for this mode.
                    mCallback.onSettingListener(SettingTxtFragment.MODE_ACCESSTERM);
                    break;
                case R.id.setting_user_data :
                    mCallback.onSettingListener(SettingTxtFragment.MODE_USER_DATA_USE);
                    break;
                case R.id.setting_guide :
                    Intent intent = new Intent(getActivity(), GuideActivity.class);
                    intent.putExtra("notFirst", true);
                    startActivity(intent);
                    break;
            }
        }
    };

    private View.OnClickListener useCellularListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes the value as it is stored now; useCellularNetwork stores the opposite.
            boolean canUse = dbManager.canUseCellularData();
            useCellularNetwork(canUse);
        }
    };

    // 모바일 데이터 사용 설정
    private boolean useCellularNetwork(boolean canUse) {
        // 기존 사용여부 값과 반대로 설정함
        if (canUse) {
            // 데이터 사용 관련 문구
            AlertDialogManager.getAlertWifiStatusDialog(getActivity()).show();
            // Example: a stored true means cellular data is being turned off, so the notice dialog
            // is shown, the image becomes btn_off and false is saved below.
            checkBoxUseData.setImageResource(R.drawable.btn_off);
        } else {
            checkBoxUseData.setImageResource(R.drawable.btn_on);
        }

        // Both TVUTState and the database get the new value; onResume redraws from the database
        // only.
        TVUTState.setUseCellularData(!canUse);
        dbManager.setUseCellular(!canUse);

        return false;
    }

    private ConnectivityManager connectManager;

    // 휴대폰 네트워크 (3G, LTE 등)
    private boolean checkCellular() {
        // Mobile info is checked first, and WiMAX only when there is no mobile entry; with neither
        // entry it returns false.
        NetworkInfo mobileObj = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wimaxObj = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        if (mobileObj != null) {
            if (mobileObj.isAvailable()) {
                return true;
            } else {
                return true;
            }
        } else if (wimaxObj != null) {
            return wimaxObj.isAvailable();
        } else {
            return false;
        }
    }

    // WIFI 상태
    private boolean checkWIFI() {
        // Reports whether the Wi-Fi network is available, and false when the device has no Wi-Fi
        // entry.
        NetworkInfo wifiObj = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiObj != null) {
            return wifiObj.isAvailable();
        } else {
            return false;
        }
    }

    private View.OnClickListener usePushListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final boolean used = dbManager.canPush();

            // As with the cellular switch, the current value goes in and usePush saves its
            // opposite.
            usePush(used);
        }
    };

    /**
     * Takes the current push setting. Turning push off (used true) asks for confirmation first,
     * and nothing changes unless the confirm button is pressed. Turning it on (used false) saves
     * true and shows btn_on at once. used is final because the dialog listener captures it.
     */
    private void usePush(final boolean used) {
        if (used) {
            AlertDialogManager.makeDialog(getActivity(),
                                            R.string.setting_push_dialog_title,
                                            R.string.setting_push_dialog_message,
                                            getString(R.string.btn_confirm),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();

                                                    // !used is false here, because this branch runs only
                                                    // when push is on.
                                                    dbManager.setUsePush(!used);
                                                    checkBoxUsePush.setImageResource(R.drawable.btn_off);
                                                }
                                            },
                                            getString(R.string.btn_cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Cancel only closes the dialog; the stored value
                                                    // and the image stay on.
                                                    dialogInterface.dismiss();
                                                }
                                            },
                                            true)
                .show();
        } else {
            // Here !used is true: push is turned on without a dialog.
            dbManager.setUsePush(!used);
            checkBoxUsePush.setImageResource(R.drawable.btn_on);
        }
    }
}
