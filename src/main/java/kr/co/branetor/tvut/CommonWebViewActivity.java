/*
 * Shows a web page, taken from the url extra, in a HomeFragment inside the shared fragment frame.
 * This happens when the activity is created and again for each new intent. The type extra chooses
 * the highlighted top button and, for STUDIO, the title.
 */
package kr.co.branetor.tvut;

import android.content.Intent;
import android.os.Bundle;

import kr.co.branetor.tvut.fragment.HomeFragment;

/**
 * 내 댓글, 제작 스튜디오 웹페이지 Activity.
 * extra "url": 보여줄 페이지, extra "type": Type
 */
public class CommonWebViewActivity extends BasicHomeActivity
{
    public enum Type { MYCOMMENT, STUDIO }

    public CommonWebViewActivity()
    {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        show(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return this intent rather than the one that created
        // the activity.
        setIntent(intent);

        show(intent);
    }

    private void show(Intent intent)
    {
        // A missing type extra gives null, which matches neither value: no top button is
        // highlighted (0) and the title is left unchanged.
        Type type = (Type) intent.getSerializableExtra("type");

        setSelectedTopBtnImg(type == Type.MYCOMMENT ? R.id.top_btn_my_comment : 0);
        if (type == Type.STUDIO)
            setTitleText(R.string.menu_list_item_studio);

        // The fragment is replaced on every call, so the page from a new intent takes the place of
        // the old one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_fragment_frame, HomeFragment.newInstance(intent.getStringExtra("url"), null))
                .commit();
    }
}
