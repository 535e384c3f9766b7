/*
 * Shows the my-page web page in a HomeFragment under the my-page title. It picks the Korean page
 * url when the locale code is exactly "ko", and the English one for any other code.
 */
package kr.co.branetor.tvut;

import android.os.Bundle;

import kr.co.branetor.tvut.fragment.HomeFragment;
import kr.co.branetor.tvut.util.SupportUtil;
import kr.co.branetor.tvut.util.TVUTState;

/**
 * 마이페이지 (웹페이지) Activity.
 */
public class MyPageActivity extends BasicHomeActivity
{
    public MyPageActivity()
    {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.menu_list_item_mypage);

        String url = SupportUtil.getLocaleCode(this).equals("ko") ? TVUTState.getMyPage() : TVUTState.getMyPageEng();
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_fragment_frame, HomeFragment.newInstance(url, null)).commit();
    }
}
