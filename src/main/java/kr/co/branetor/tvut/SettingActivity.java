package kr.co.branetor.tvut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import kr.co.branetor.tvut.fragment.SettingFragment;
import kr.co.branetor.tvut.fragment.SettingTxtFragment;
import kr.co.branetor.tvut.util.TVUTState;

/**
 * 환경 설정 Activity.
 */
public class SettingActivity extends BasicHomeActivity implements SettingFragment.OnSettingListener
{
    public static final String TAG = "TVUTSetting";

    private Context ctx = null;

    // 현재 컨테이너에 올라가 있는 fragment.
    private static Fragment containFragment = null;

    /**
     * 생성자.
     */
    public SettingActivity() 
    {
        // titleResource를 지정해 줌으로서 header에 타이틀이 나타나도록 한다.
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        ctx = this;

        // 소프트 키보드가 올라올 때 화면을 밀어 올린다.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Setting 메인화면 생성.
        containFragment = new SettingFragment();

        setTitleText(R.string.menu_list_item_setting);

        // 실제 설정 관련 fragment container에 넣기.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_fragment_frame, containFragment).commit();
    }

    @Override
    protected void clickBackBtn()
    {
        // Sub-screens added by switchContent are popped first. The main SettingFragment from
        // onCreate is not on the back stack, so back from there finishes.
        if( getSupportFragmentManager().getBackStackEntryCount() > 0 )
        {
            // 뒤로 갈 화면이 있을 경우.
            getSupportFragmentManager().popBackStack();
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void clickHomeBtn()
    {
        // Home 화면 하나만 띄어 놓기.
        TVUTState.setFragmentTAG("fragmentHome");
        Intent intent = new Intent(ctx, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and removes the activities
        // above it. The fragment tag is set before that start.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }

    @Override
    protected void clickRecogBtn()
    {
        Intent intent = new Intent(ctx, RecogActivity.class);
        // NO_HISTORY keeps RecogActivity off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }

    @Override
    public void switchContent(Fragment fragment)
    {
        // containFragment is static, so this value is shared by every instance of this activity.
        containFragment = fragment;

        // Fragment container에 추가.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_fragment_frame, fragment)
                .addToBackStack(null).commit();
    }

    /* (non-Javadoc)
     * @see kr.co.branetor.tvut.fragment.SettingFragment.OnSettingListener#onSettingListener(int)
     */
    @Override
    public void onSettingListener(int mode)
    {
        // 선택된 설정 항목에 맞는 화면을 Fragment container에 추가.
        switchContent(SettingTxtFragment.newInstance(mode));
    }
}
