/*
 * Hosts the main web page in a HomeFragment and routes the activity's buttons, back key and new
 * intents to that fragment. A url from the search or popup extra opens in place of the main page,
 * both at creation and, for later intents, by loading it into the same fragment. Creation can also
 * open the main popup and starts the page-view manager. Back first asks the fragment to go back a
 * page before it leads to exit through IntroActivity.
 */
package kr.co.branetor.tvut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talsara.util.FinishToast;

import kr.co.branetor.tvut.fragment.HomeFragment;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;
import kr.co.branetor.tvut.util.TVUTPageViewManager;
import kr.co.branetor.tvut.util.TVUTState;

/**
 * 메인 웹 페이지를 보여주는 Home Activity.
 */
public class HomeActivity extends BasicHomeActivity implements HomeFragment.OnCallTopBtnEnableListener {

	public static final String EXTRA_KEY_SEARCH_URL = "searchReceiveUrl";
	public static final String EXTRA_KEY_POPUP_URL = "popupReceiveUrl";

	/**
	 * Static, so the reference is shared by every instance and outlives this activity; each
	 * onCreate overwrites it, and the other handlers act on the fragment made last.
	 */
	private static HomeFragment containFragment = null;
	private Context ctx = null;
	private FinishToast finishToast;

	public HomeActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;
		finishToast = new FinishToast(ctx);
		setSelectedTopBtnImg(R.id.top_btn_home);

		// 검색/팝업에서 넘어온 주소가 있으면 그 페이지를, 없으면 메인 페이지를 연다.
		String url = getReceivedUrl(getIntent());
		// Falls back to the main page only when neither extra carries a url.
		containFragment = HomeFragment.newInstance(url != null ? url : TVUTState.getMainPage(ctx), null);
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_fragment_frame, containFragment).commit();

		// 메인 팝업 (오늘 그만 보기를 하지 않은 경우)
		if (TVUTState.isPopupActive() && !new TVUTDatabaseManager(ctx).isEndOfTodayPopupShow()) {
			// Opened only when the popup is active and it has not been put off for today.
			Intent intent = new Intent(ctx, RecogPopupActivity.class);
			intent.putExtra("url", TVUTState.getMainPopupPage());
			startActivity(intent);
		}

		// 페이지뷰 전송
		TVUTPageViewManager.getSingleInstance(getApplicationContext()).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		String url = getReceivedUrl(intent);
		if (url != null && containFragment != null) {
			// Loads into the existing fragment instead of replacing it; a url that arrives before
			// any fragment exists is dropped.
			containFragment.load(url);
		}
	}

	/**
	 * The search extra wins when both are set; the result is null when neither is present.
	 */
	private String getReceivedUrl(Intent intent) {
		String url = intent.getStringExtra(EXTRA_KEY_SEARCH_URL);
		if (url == null) {
			url = intent.getStringExtra(EXTRA_KEY_POPUP_URL);
		}
		return url;
	}

	@Override
	public void onBackPressed() {
		// When pageBack returns true the press ends here; leaving is considered only otherwise.
		if (containFragment != null && containFragment.pageBack()) {
			return;
		}

		// Exit happens only when checkFinish returns true; then IntroActivity receives the finish
		// extra, as in the guide screen, and this activity ends.
		if (finishToast.checkFinish()) {
			Intent intent = new Intent(ctx, IntroActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(IntroActivity.EXTRA_KEY_FINISH, true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void clickBackBtn() {
		// Ignores pageBack's result, so unlike the back key this button never leads to exit.
		if (containFragment != null) {
			containFragment.pageBack();
		}
	}

	@Override
	protected void clickHomeBtn() {
		if (containFragment != null) {
			containFragment.clearHistory();
		}
	}

	@Override
	public void onCallJavaScriptListener(String answer, String trueAnswer, String eventId, String requestUrl) {
		// 이벤트 퀴즈 값을 가지고 인식 화면으로 간다.
		Intent intent = new Intent(ctx, RecogActivity.class);
		// NO_HISTORY keeps RecogActivity out of the back stack once the user leaves it; the four
		// quiz values travel as string extras.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("answer", answer);
		intent.putExtra("trueAnswer", trueAnswer);
		intent.putExtra("eventId", eventId);
		intent.putExtra("requestUrl", requestUrl);
		startActivity(intent);
	}

	@Override
	public void onCallTopBtnEnableListener(boolean enable) {
		// Forwards the fragment's request to the superclass helper, as the next method does for
		// the back button.
		callTopBtnEnable(enable);
	}

	@Override
	public void onCallTopBackBtnEnableListener(boolean enable) {
		showBackBtn(enable);
	}
}
