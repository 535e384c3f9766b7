/*
 * Shows a side menu of text entries and turns each tap into navigation. onAttach requires the host
 * activity to implement OnMenuSelectedListener. onActivityCreated wires one shared click listener
 * to every entry. For each entry except the title, the listener first reports a position to the
 * host and then starts the matching activity. The history, location and bookmark entries all open
 * HistoryActivity and differ only in that position and in the tag they store in TVUTState. Tapping
 * the title finishes the host activity instead of starting anything.
 */
package kr.co.branetor.tvut.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.co.branetor.tvut.CommonWebViewActivity;
import kr.co.branetor.tvut.HistoryActivity;
import kr.co.branetor.tvut.LoginInfoActivity;
import kr.co.branetor.tvut.MyPageActivity;
import kr.co.branetor.tvut.NoticeActivity;
import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.SettingActivity;
import kr.co.branetor.tvut.util.SupportUtil;
import kr.co.branetor.tvut.util.TVUTState;

/**
 * Must be attached to an activity implementing OnMenuSelectedListener, otherwise onAttach throws.
 */
public class MenuFragment extends Fragment {

	private final static String TAG = "MenuFragment";
	
	/**
	 * 메뉴버튼이 눌러졌을때 호출되는 인터페이스
	 */
	OnMenuSelectedListener mCallback;
	/**
	 * Holds the host activity, set in onActivityCreated and used as the Intent context for the
	 * studio and settings entries.
	 */
	protected Context context = null;
	protected View rootView = null;

    /**
     * Positions sent by this fragment are 0 for history, 1 for location, 2 for notice and -1 for
     * every other entry except the title, which sends nothing.
     */
    public interface OnMenuSelectedListener {
        public void onMenuListSelected(int position);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
        	// The cast throws when the host does not implement the listener; the catch rethrows
        	// with the host's toString in the message so the failing activity is named.
        	mCallback = (OnMenuSelectedListener) activity;
        } catch (ClassCastException e) {
        	throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }

    }

    @Override
	public void onResume() {
    	super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment		
		return inflater.inflate(R.layout.menu_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		// Both are read here rather than in onCreateView because getView only returns the inflated
		// layout once onCreateView has finished.
		context = getActivity();
		rootView = getView();
		
		TextView title = rootView.findViewById(R.id.menu_title);
		TextView loginInfo = rootView.findViewById(R.id.menu_list_item_login_info);
		TextView mypage = rootView.findViewById(R.id.menu_list_item_mypage);
		TextView history = rootView.findViewById(R.id.menu_list_item_history);
		TextView lbsHistory = rootView.findViewById(R.id.menu_list_item_location);
		TextView bookmark = rootView.findViewById(R.id.menu_list_item_bookmark);
		TextView notice = rootView.findViewById(R.id.menu_list_item_notice);
		TextView makingStudio = rootView.findViewById(R.id.menu_list_item_studio);
		TextView setting = rootView.findViewById(R.id.menu_list_item_setting);
		
		
		// The title shares the listener, so tapping it closes the menu's activity rather than
		// navigating.
		title.setOnClickListener(listListener);
		loginInfo.setOnClickListener(listListener);
		mypage.setOnClickListener(listListener);
		history.setOnClickListener(listListener);
		lbsHistory.setOnClickListener(listListener);
		bookmark.setOnClickListener(listListener);
		notice.setOnClickListener(listListener);
		makingStudio.setOnClickListener(listListener);
		setting.setOnClickListener(listListener);
	}
	
	
	/**
	 * 왼쪽 메뉴에 대한 클릭이벤트 핸들러
	 * NOTE: 이중첩가 방지를 위해서 FLAG_ACTIVITY_CLEAR_TOP을 넣어준다.
	 */
	private View.OnClickListener listListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = null;
			// Every branch that navigates assigns intent; branches that don't, and any id not
			// listed, leave it null.
			switch( v.getId() ) {
			case R.id.menu_title: {		// toggle menu 
				// No intent is built, so the final startActivity is skipped.
				getActivity().finish();
				break;
			}
			case R.id.menu_list_item_history: {	// 알림 보기
				mCallback.onMenuListSelected( 0 );
				// The tag is stored before the launch, so it is already set when HistoryActivity
				// is started.
				TVUTState.setFragmentHistoryTAG( "fragmentHistory" );
				intent = new Intent( getActivity(), HistoryActivity.class );
				// CLEAR_TOP with SINGLE_TOP makes Android reuse an existing HistoryActivity,
				// clearing any activities above it and delivering this intent to it, instead of
				// stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			}
			case R.id.menu_list_item_location: {	// LBS 알림보기
				mCallback.onMenuListSelected( 1 );
				TVUTState.setFragmentHistoryTAG( "fragmentHistoryLBS" );
				intent = new Intent( getActivity(), HistoryActivity.class );
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			}
			case R.id.menu_list_item_bookmark: {	// 북마크 보기
				mCallback.onMenuListSelected( -1 );
				TVUTState.setFragmentHistoryTAG( "fragmentBookmark" );
				intent = new Intent( getActivity(), HistoryActivity.class );
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			}
			case R.id.menu_list_item_studio: {			// 스튜디오 웹뷰
				mCallback.onMenuListSelected( -1 );
				intent = new Intent( context, CommonWebViewActivity.class );
				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				
				
				// Only the locale code "ko" gets the first URL; every other locale gets the URL
				// carrying the userType parameter.
				if(SupportUtil.getLocaleCode(MenuFragment.this.getContext()).equals("ko")) {		// korea
					intent.putExtra("url", "https://studio.example/ws/interactive/studio.do");
				}
				else {		// english
					intent.putExtra("url", "https://studio.example/ws/interactive/studio.do?userType=for");
				}

				// The type extra tells CommonWebViewActivity that this page is the studio.
				intent.putExtra("type", CommonWebViewActivity.Type.STUDIO);
				break;
				
			}
			case R.id.menu_list_item_notice: {		// 공지사항
				mCallback.onMenuListSelected( 2 );
				intent = new Intent( getActivity(), NoticeActivity.class );
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			}
			case R.id.menu_list_item_mypage: {
				mCallback.onMenuListSelected( -1 );
				intent = new Intent( getActivity(), MyPageActivity.class );
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			}
			case R.id.menu_list_item_login_info: {
				mCallback.onMenuListSelected( -1 );
				intent = new Intent( getActivity(), LoginInfoActivity.class );
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				break;
			}
			case R.id.menu_list_item_setting: {		// 알림 설정
				mCallback.onMenuListSelected( -1 );
				intent = new Intent( context, SettingActivity.class );
				// NO_HISTORY keeps SettingActivity out of the back stack once the user leaves it,
				// and unlike the other entries it is not combined with CLEAR_TOP.
				intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
				break;
			}
			}
			// A null intent means the title branch ran or the id matched no case.
			if( intent !=  null ) startActivity( intent );
		}
	};

}
