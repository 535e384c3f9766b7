/*
 * Shows the notice list by placing a new NoticeFragment in the shared fragment frame under the
 * notice title, once each time the activity is created.
 */
package kr.co.branetor.tvut;

import android.os.Bundle;

import kr.co.branetor.tvut.fragment.NoticeFragment;

/**
 * 공지사항 Activity.
 */
public class NoticeActivity extends BasicHomeActivity
{
    public NoticeActivity()
    {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.menu_list_item_notice);

        getSupportFragmentManager().beginTransaction().replace(R.id.activity_fragment_frame, new NoticeFragment()).commit();
    }
}
