package kr.co.branetor.tvut;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import kr.co.branetor.tvut.fragment.SearchFragment;
import kr.co.branetor.tvut.util.Log;

/**
 * Voice search screen, which hosts SearchFragment in the shared fragment frame.
 */
public class SearchActivity extends BasicHomeActivity
{
    private static final String TAG = "SearchActivity";

    /**
     * 생성자.
     */
    public SearchActivity()
    {
        // titleResource를 지정해 줌으로서 header에 타이틀이 나타나도록 한다.
        super(R.string.app_name);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 소프트 키보드가 올라올 때 화면을 밀어 올린다.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 선택된 Top 메뉴 버튼 이미지 지정.
        setSelectedTopBtnImg(R.id.top_btn_search);

        // Fragment container에 Search (음성 검색) 화면을 올린다.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_fragment_frame, SearchFragment.newInstance())
                .commit();
    }

    /* (non-Javadoc)
     * @see kr.co.branetor.tvut.BasicHomeActivity#clickBackBtn()
     */
    @Override
    protected void clickBackBtn()
    {
        super.clickBackBtn();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // A repeated launch delivered here restarts speech recognition on the fragment that
        // already exists, without building a new one.
        super.onNewIntent(intent);
        
        startSTT();
    }

    @Override
    protected void clickSearchBtn()
    {
        // 이미 검색 화면으로 들어와 있는 상태..
        startSTT();
    }

    /**
     * 음성 인식 처리 요청.
     */
    private void startSTT()
    {
        try
        {
            // If the frame holds some other fragment, the cast throws. That error, and any error
            // from the fragment, is only logged. A null result means nothing is in the frame yet,
            // and nothing happens.
            SearchFragment fragment =  (SearchFragment)getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
            
            if( fragment != null )
                fragment.startSTT();
        }
        catch(Exception e)
        {
            if (e.getMessage() != null)
                Log.e(TAG, "[startSTT] error: " + e.getMessage());
            else
                Log.e(TAG, "[startSTT] error: Unknown exception.");
        }
    }
}
