/*
 * Searches the service for a program by keyword, either typed or spoken. onActivityCreated wires
 * the retry and search buttons and at once launches the platform speech recognizer. Recognized
 * phrases come back in onActivityResult and are offered in a pick list, and the chosen phrase or
 * typed text goes to requestSearchProgram. The server reply is classified into a SearchResultType,
 * and processResult then either opens HomeActivity with the found link or shows one of the failure
 * panels. canUsingSTT, set by startSTT, decides which failure panel appears.
 */
package kr.co.branetor.tvut.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.branetor.tvut.HomeActivity;
import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.item.SearchResult;
import kr.co.branetor.tvut.network.NetworkManager;
import kr.co.branetor.tvut.network.helper.SearchHelper;

public class SearchFragment extends Fragment {
	private static final String TAG = "SearchFragment";

	private Activity activity;
	private Toast toast;
	/**
	 * processResult shows one failure panel and hides the other two, and a found result shows none
	 * of them.
	 */
	private LinearLayout notSupportSTTContainer;
	private LinearLayout searchFailContainer;
	private LinearLayout searchFailNSSTTContainer;
	private ImageButton retryBtn;
	private EditText searchInput;
	private ImageButton searchBtn;
	/**
	 * True only after the recognizer launched without an exception; it chooses between the two
	 * failure panels.
	 */
	private boolean canUsingSTT;
	private View view;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Keeps the recognized phrases so the dialog's item clicks can map an index back to its text.
	 */
	private ArrayList<String> mResult;
	private String mSelectedString;

	/**
	 * Request codes for startActivityForResult; onActivityResult shows the pick list only for
	 * these two.
	 */
	public final int GOOGLE_STT = 1000;		// 구글 STT
	public final int MY_UI = 1001;			// 직접 만든 popup
	
	public static final SearchFragment newInstance() {
		return new SearchFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		notSupportSTTContainer = (LinearLayout)activity.findViewById(R.id.search_not_support_stt_container);
		searchFailContainer = (LinearLayout)activity.findViewById(R.id.search_fail_container);
		searchFailNSSTTContainer = (LinearLayout)activity.findViewById(R.id.search_fail_not_support_stt_container);
		retryBtn = (ImageButton)activity.findViewById(R.id.search_retry_btn);
		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSTT();
			}
		});
		searchInput = (EditText)activity.findViewById(R.id.search_input);
		searchBtn = (ImageButton)activity.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = searchInput.getText().toString();
				// Empty input sends no request.
				if (keyword != null && !keyword.isEmpty()) {
					requestSearchProgram(keyword);
				}
			}
		});
		
		// Cleared before startSTT so it becomes true only if the recognizer actually launches.
		canUsingSTT = false;

		// Speech input starts as soon as the screen opens, and the retry button repeats it.
		startSTT();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result for either request code goes to the pick list; anything else is
		// treated as a recognizer error code.
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == GOOGLE_STT || requestCode == MY_UI)) {
			showSelectDialog(requestCode, data);
		}
		else {
			String errMessage = null;

			// resultCode is matched against SpeechRecognizer error constants; a cancelled result
			// (RESULT_CANCELED, which is 0) or any other value matches no case, so no toast
			// appears.
			switch (resultCode) {
			case SpeechRecognizer.ERROR_AUDIO:
				errMessage = getString(R.string.search_stt_err_audio); break;
			case SpeechRecognizer.ERROR_CLIENT:
				errMessage = getString(R.string.search_stt_err_client); break;
			case SpeechRecognizer.ERROR_NETWORK:
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
				errMessage = getString(R.string.search_stt_err_network); break;
			case SpeechRecognizer.ERROR_NO_MATCH:
				errMessage = getString(R.string.search_stt_err_no_match); break;
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
				errMessage = getString(R.string.search_stt_err_no_permission); break;
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
				errMessage = getString(R.string.search_stt_err_busy); break;
			case SpeechRecognizer.ERROR_SERVER:
				errMessage = getString(R.string.search_stt_err_server); break;
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
				errMessage = getString(R.string.search_stt_err_timeout); break;
			}

			if (errMessage != null) {
				// The previous toast is cancelled first so messages do not queue up behind each
				// other.
				if (toast != null)
					toast.cancel();
				toast = Toast.makeText(activity, errMessage, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	private void showSelectDialog(int requestCode, Intent data) {
		// MY_UI results are read under a different key from the standard
		// RecognizerIntent.EXTRA_RESULTS used for GOOGLE_STT.
		String extra = (requestCode == MY_UI) ? "" : RecognizerIntent.EXTRA_RESULTS;
		mResult = data.getStringArrayListExtra(extra);
		String[] result = new String[mResult.size()];
		mResult.toArray(result);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
			.setTitle(getString(R.string.search_stt_list_title))
			.setSingleChoiceItems(result, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mSelectedString = mResult.get(which);
				}})
			.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen phrase is put in the input box as well as sent, so the user can
					// see and edit it afterwards.
					searchInput.setText(mSelectedString);
					requestSearchProgram(mSelectedString);
					dialog.dismiss();
				}})
			.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel clears both the input box and the remembered choice.
					searchInput.setText("");
					mSelectedString = null;
					dialog.dismiss();
				}});
		dialog.create().show();
	}

	public void startSTT() {
		/* 맨위 두줄의 코드와 아래쪽의 try/catch문을 이용해 구글 STT가 안되는 단말을 가려냄 */
		List<ResolveInfo> list = getActivity().getPackageManager()
				.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// No activity handles the recognize intent, so the user is warned, speech input is marked
		// unavailable and the failure panel is hidden.
		if (list.size() == 0) {
			if (toast != null) toast.cancel();
			toast = Toast.makeText(activity, getString(R.string.search_not_support_stt_device), Toast.LENGTH_SHORT);
			toast.show();
			canUsingSTT = false;
			searchFailContainer.setVisibility(View.INVISIBLE);
		}
		else {
			try {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra("calling_package", activity.getPackageName());
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.KOREA.getDisplayName());
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search_stt_title));

				// canUsingSTT is set only after startActivityForResult returns, so if the launch
				// throws, the catch leaves it false.
				startActivityForResult(intent, GOOGLE_STT);
				canUsingSTT = true;
			} catch (Exception e) {
				if (toast != null) toast.cancel();
				toast = Toast.makeText(activity, getString(R.string.search_not_support_stt_device), Toast.LENGTH_SHORT);
				toast.show();
				canUsingSTT = false;
				searchFailContainer.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * TVUT 검색 요청
	 */
	private void requestSearchProgram(final String keyword) {
		// Any dialog from an earlier request is closed so only one loading dialog is on screen; it
		// cannot be cancelled, so the user waits for onSuccess or onError.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		progressDialog = ProgressDialog.show(activity, null, getString(R.string.common_dialog_loding));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		NetworkManager.getInstance(activity).requestSearchTag(keyword, new SearchHelper.SearchRequestListener() {
			@Override
			public void onSuccess(SearchResult result) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				Result searchResult = new Result();
				searchResult.result = result;

				// A result counts as found only when it is non-null and isLink() is true;
				// otherwise the failure kind depends on whether speech input launched.
				if (result != null && result.isLink()) {
					// 검색 성공
					searchResult.type = SearchResultType.SUCCESS;
				}
				else {
					if (canUsingSTT) {
						// 검색 실패
						searchResult.type = SearchResultType.FAIL;
					}
					else {
						// 검색 실패 & STT 사용불가
						searchResult.type = SearchResultType.FAIL_NO_STT;
					}
				}

				processResult(searchResult);
			}

			@Override
			public void onError(int errorCode) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Errors show the server dialog and leave the panels as they were.
				AlertDialogManager.serverConnectDismissDialog(activity).show();
			}
		});
	}

	/**
	 * 검색 결과 처리
	 */
	private void processResult(final Result result) {
		switch (result.type) {
		case SUCCESS: {
			Intent intent = new Intent(activity, HomeActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to a HomeActivity already in the task, closing the
			// screens above it and handing it this intent instead of creating a new instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("searchReceiveUrl", result.result.getLink());
			startActivity(intent);
			break;
		}
		case FAIL: {
			// 검색 실패 메시지 표시
			notSupportSTTContainer.setVisibility(View.INVISIBLE);
			searchFailContainer.setVisibility(View.VISIBLE);
			searchFailNSSTTContainer.setVisibility(View.INVISIBLE);
			break;
		}
		case FAIL_NO_STT: {
			// 검색 실패 & STT 사용불가 메시지 표시
			notSupportSTTContainer.setVisibility(View.INVISIBLE);
			searchFailContainer.setVisibility(View.INVISIBLE);
			searchFailNSSTTContainer.setVisibility(View.VISIBLE);
			break;
		}
		}
	}

	/** 검색 결과 타입 */
	private enum SearchResultType {
		/**
		 * SUCCESS requires a link, while FAIL and FAIL_NO_STT differ only in whether speech input
		 * could be launched.
		 */
		SUCCESS, FAIL, FAIL_NO_STT
	}
	
	/**
	 * Pairs the classified type with the raw server result, whose link processResult reads only
	 * for SUCCESS.
	 */
	private class Result {
		SearchResultType type;
		SearchResult result;
	}
}
