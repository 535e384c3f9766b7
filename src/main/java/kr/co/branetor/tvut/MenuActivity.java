package kr.co.branetor.tvut;

import android.os.Bundle;

import kr.co.branetor.tvut.fragment.MenuFragment;

/**
 * 오른쪽에서 밀려 들어오는 메뉴 Activity (BasicActivity.toggle()).
 */
public class MenuActivity extends BasicActivity
{
    public MenuActivity()
    {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 메뉴 목록 (menu_list)을 화면 전체에 올린다.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MenuFragment()).commit();
    }

    /**
     * Any selection closes this menu, and the position is not used here.
     */
    @Override
    public void onMenuListSelected(int position)
    {
        // 메뉴가 선택되면 메뉴를 닫는다. (BasicActivity는 toggle()로 메뉴를 다시 띄운다.)
        finish();
    }
}
