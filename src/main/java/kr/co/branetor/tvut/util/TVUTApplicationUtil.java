package kr.co.branetor.tvut.util;

import android.content.Context;
import android.content.Intent;

import com.talsara.util.ApplicationUtil;

/**
 * ApplicationUtil (isAppInstalled, goMarket, checkAppAndGoMarket) 에
 * 다른 앱으로 URL 을 넘기는 기능을 더한다.
 */
public class TVUTApplicationUtil extends ApplicationUtil {

	/**
	 * url 을 처리할 수 있는 다른 앱이 있으면 실행한다.
	 *
	 * @return 실행 여부
	 */
	public static boolean checkOtherApplication(Context c, String url) {
		try {
			// URI_INTENT_SCHEME also parses "intent:" URIs. A malformed URL throws and ends in
			// false.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			// BROWSABLE limits the match to activities that accept links opened from a browser.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing the component and the selector leaves the choice to intent filters, so the
			// URL cannot name an explicit target.
			intent.setComponent(null);
			intent.setSelector(null);
			if (intent.resolveActivity(c.getPackageManager()) != null) {
				c.startActivity(intent);
				return true;
			}
		} catch (Exception e) {
		}
		// This returns false when no activity resolves and when parsing or starting throws.
		return false;
	}
}
