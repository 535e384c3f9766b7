/*
 * Shows a popup that prefills a post from intent extras and sends it to the SNS chosen by snsType.
 * onCreate reads snsType and optional coordinates, sets the title, loads an optional preview image
 * and builds the editable text with makeContent. On send, snsType 0 posts the edited text as a
 * tweet through TweetTask on a background thread and closes only on success. Types 1 and 2 hand
 * the text to the Facebook or KakaoTalk app with an ACTION_SEND intent and close at once.
 */
package com.talsara.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.talsara.sns.twitter.TwitterManager;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.adapter.HistoryAdapter;
import kr.co.branetor.tvut.util.Log;

import twitter4j.GeoLocation;
import twitter4j.TwitterException;

/**
 * SNS 글쓰기/공유 팝업
 * snsType 0: 트위터 글쓰기 (TwitterManager), 1: 페이스북 공유, 2: 카카오톡 공유 (각 앱으로 보내기)
 * addInfoType 0: url, 1: sns, 2: lbs
 */
public class WritePopupActivity extends Activity {
	private static final String TAG = "WritePopupActivity";

	/**
	 * Indexed by snsType; slot 0 is null because the Twitter path never builds a share intent.
	 * snsType must be 0, 1 or 2, or these lookups run past the array.
	 */
	private static final String[] SHARE_PACKAGE = {null, "com.facebook.katana", "com.kakao.talk"};
	private static final int[] TITLE = {R.string.write_popup_title_twitter, R.string.write_popup_title_facebook,
			R.string.write_popup_title_kakao};

	private int snsType;
	private GeoLocation location = null;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_write_popup);

		Intent intent = getIntent();
		snsType = intent.getIntExtra("snsType", 0);
		// 360 is the default for an absent extra because it lies outside any valid coordinate;
		// with no latitude extra, for example, location stays null and the tweet carries no
		// position.
		float latitude = intent.getFloatExtra("latitude", 360);
		float longitude = intent.getFloatExtra("longitude", 360);
		if (latitude != 360 && longitude != 360) {
			location = new GeoLocation(latitude, longitude);
		}

		((TextView) findViewById(R.id.write_popup_txt_title)).setText(TITLE[snsType]);

		NetworkImageView preview = (NetworkImageView) findViewById(R.id.write_popup_img_preview);
		String imageUrl = intent.getStringExtra("imageUrl");
		if (imageUrl != null) {
			// Uses Volley with HistoryAdapter's shared LRU bitmap cache; a new request queue is
			// created each time the popup is created.
			preview.setImageUrl(imageUrl, new ImageLoader(Volley.newRequestQueue(this), HistoryAdapter.BitmapLruCache.getInstance()));
		} else {
			preview.setVisibility(View.GONE);
		}

		contentEdit = (EditText) findViewById(R.id.write_popup_edit_content);
		contentEdit.setText(makeContent(intent));

		((Button) findViewById(R.id.write_popup_btn_send)).setOnClickListener(sendListener);
		((Button) findViewById(R.id.write_popup_btn_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 전달받은 정보로 보낼 글을 만든다. */
	private String makeContent(Intent intent) {
		StringBuilder sb = new StringBuilder();
		// Heading priority is the LBS item name with its address and phone lines (only when
		// addInfoType is 2), then popupName, then programTitle; the url line follows whichever one
		// was used.
		if (intent.getIntExtra("addInfoType", 0) == 2 && intent.getStringExtra("lbsItemName") != null) {
			sb.append(intent.getStringExtra("lbsItemName"));
			appendLine(sb, intent.getStringExtra("lbsAdress"));
			appendLine(sb, intent.getStringExtra("lbsPhonNum"));
		} else if (intent.getStringExtra("popupName") != null) {
			sb.append(intent.getStringExtra("popupName"));
		} else if (intent.getStringExtra("programTitle") != null) {
			sb.append(intent.getStringExtra("programTitle"));
		}
		appendLine(sb, intent.getStringExtra("url"));

		String hashTag = intent.getStringExtra("hashTag");
		// The hashtag is skipped if it already appears anywhere in the text: title "News" with
		// hashTag "#News" gives "News\n#News", but a title "#News live" gets no extra line.
		if (hashTag != null && sb.indexOf(hashTag) < 0) {
			appendLine(sb, hashTag);
		}
		return sb.toString();
	}

	private static void appendLine(StringBuilder sb, String line) {
		if (line == null || line.length() == 0) return;
		// Newlines go only between entries, so the text never starts with one, and null or empty
		// lines leave no blank line.
		if (sb.length() > 0) sb.append('\n');
		sb.append(line);
	}

	private View.OnClickListener sendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends the text as the user edited it, not the prefilled version.
			String content = contentEdit.getText().toString();
			if (snsType == 0) {
				new TweetTask().execute(content);
				return;
			}
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, content);
			send.setPackage(SHARE_PACKAGE[snsType]);
			try {
				startActivity(send);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(WritePopupActivity.this, R.string.write_popup_fail, Toast.LENGTH_SHORT).show();
			}
			// The popup closes whether or not the target app was found.
			finish();
		}
	};

	/** 트위터에 글을 올린다. */
	private class TweetTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Built on the UI thread when the task is created, so any stored access token is restored
		 * before doInBackground runs.
		 */
		private final TwitterManager twitterManager = new TwitterManager(WritePopupActivity.this, TwitterManager.TWITTER_CALLBACK_URL);

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				twitterManager.updateStatus(params[0], location);
				return true;
			} catch (TwitterException e) {
				Log.e(TAG, "[TweetTask] " + e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Toast.makeText(WritePopupActivity.this, result ? R.string.write_popup_success : R.string.write_popup_fail,
					Toast.LENGTH_SHORT).show();
			// On failure the popup stays open with its text so the user can send again.
			if (result) finish();
		}
	}
}
