/*
 * Runs the screen shown after a KakaoTalk or Twitter sign-in: it shows the signed-in account, then
 * logs the user into the app server and moves on to the home or registration screen. onCreate
 * reads the platform type and any Twitter verifier from the launching Intent, and the first
 * onResume fills the view. For Twitter the fill is done by TwitterTask, which also starts
 * DownloadFileFromUrl to save the profile image. Tapping the enter button sends an app-login
 * request; a returned session ID is stored and followed by a user-existence check that picks the
 * next Activity. The progressDialog, userID and userName fields are shared by the UI thread, the
 * listeners and the background tasks.
 */
package kr.co.branetor.tvut;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsara.sns.LoginDBManager;
import com.talsara.sns.twitter.TwitterManager;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.fcm.FcmRegister;
import kr.co.branetor.tvut.item.LogInResult;
import kr.co.branetor.tvut.network.NetworkManager;
import kr.co.branetor.tvut.network.helper.AppLoginHelper;
import kr.co.branetor.tvut.network.helper.UserInfoCheckHelper;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTState;

import twitter4j.TwitterException;
import twitter4j.User;

/**
 * 카카오, 트위터 간편로그인 호출 Activity
 * @file
 *
 */
public class LoginResultActivity extends Activity {
/////////////////////////////////////////////////////////////////////////////////////////////////
	// Constants
	private static final String TAG = "TVUTLoginResult";

	/**
	 * Read from the "snsType" extra and compared against the LoginDBManager DEF_SNS_* constants;
	 * it stays 0 when the extra is absent.
	 */
	private int snsType = 0; /// 플랫폼 타입 (KakaoTalk / Twitter)
	private String oauthVerifier = null; /// 트위터 인증 Verifier
	private Context ctx = null; /// Activity Context
	private ImageView snsIconView = null; /// 플랫폼 아이콘 뷰
	private TextView userNameView = null; /// 사용자 닉네임 표시 뷰
	private TextView snsNameView = null; /// 플랫폼 정보 표시 뷰
	private Button btnEnter = null; /// 서비스 사용 버튼
	
	/**
	 * For Kakao this is read from the stored main user; for Twitter it is filled in on the
	 * TwitterTask background thread. It stays null until then, and the login paths treat null or
	 * blank as a failed sign-in.
	 */
	private String userID = null; /// 사용자 ID
	private String userName = null; /// 사용자 닉네임
	private FcmRegister fcmRegister;
	/**
	 * Shared by every step that shows a loading dialog; each new show replaces the reference, so a
	 * later dismiss only closes the most recent dialog.
	 */
	private ProgressDialog progressDialog;
	private TwitterManager twitterManager = null; /// 트위터 Manager
	private LoginDBManager loginDBManager = null; /// 로그인 정보 저장 Manager
	
	/**
	 * Set after the first onResume so that updateUser, and with it any TwitterTask, runs only once
	 * per Activity instance, not on every return to the foreground.
	 */
	private boolean logined = false;
	/**
	 * Set by onBackPressed; the login callbacks check it right after enterUser so that a server
	 * reply arriving after the user left opens no dialog or new screen.
	 */
	private boolean stopFlag = false;
/////////////////////////////////////////////////////////////////////////////////////////////////
	// Initialize
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 플랫폼 타입 설정
		this.snsType = getIntent().getIntExtra("snsType", 0);
		// Twitter Verifier 설정 (인증성공한 경우 피드백)
		this.oauthVerifier = getIntent().getStringExtra("oauth_verifier");
			
		setContentView(R.layout.activity_login_result);
		
		// Activity Context 참조 저장
		this.ctx = this;
		
		/// 아이콘 View
		this.snsIconView = (ImageView) findViewById(R.id.loginResult_imgView_snsIcon);
		/// 닉네임 표시 View
		this.userNameView = (TextView) findViewById(R.id.loginResult_txt_UserName);
		/// 플랫폼 타입 정보 View
		this.snsNameView = (TextView) findViewById(R.id.loginResult_txt_snsName);
		
		/// 서비스 사용 Button
		this.btnEnter = (Button) findViewById(R.id.loginResult_btn_enter);
		this.btnEnter.setOnClickListener(btnEnterListener);
		
		this.twitterManager = new TwitterManager(this.ctx, TwitterManager.TWITTER_CALLBACK_URL);
		this.loginDBManager = new LoginDBManager(this.ctx);

		this.fcmRegister = new FcmRegister(LoginResultActivity.this, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(this.logined == false){
			// 사용자 Update
			updateUser();
			this.logined = true;
		}
	}
/////////////////////////////////////////////////////////////////////////////////////////////////
	///Activity Life Cycle Event Override
	/**
	 * BackKey Event 재정의 (IntroActivity 이동)
	 */
	@Override
	public void onBackPressed() {
		this.stopFlag = true;
		// Cancels the pending app-login or user-check requests before leaving, so their listeners
		// are not meant to fire on a finished Activity.
		NetworkManager.getInstance(this.ctx).cancelRequestAll();
		
		if(this.progressDialog != null && this.progressDialog.isShowing()){
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		
		Intent intent = new Intent(this, IntroActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an IntroActivity already in the task and clears the
		// screens above it. The "FinishSelf" extra is passed for IntroActivity to read.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("FinishSelf", true);
		startActivity(intent);
		
		finish();
	}
	
/////////////////////////////////////////////////////////////////////////////////////////////////
	/// 사용자 정보 UpdateView
	/** 
	 * SNS 플랫폼별로 사용자 정보를 화면에 업데이트한다.
	 */
	private void updateUser()
	{
		// Cases are matched on snsType. Twitter fills the name asynchronously through TwitterTask,
		// while Kakao reads the stored main user at once.
		switch (this.snsType) {
		case LoginDBManager.DEF_SNS_TWITTER:
			// 트위터 아이콘 설정
			this.snsIconView.setImageResource(R.drawable.ic_twitter);
			// 트위터 타입 설정
			this.snsNameView.setText("Twitter 계정으로 로그인하셨습니다.");
			// Marks Twitter as active in the shared app state before the task fetches the user.
			TVUTState.setActivateTwitter(true);
			TwitterTask task = new TwitterTask();
			task.execute();
			break;
		case LoginDBManager.DEF_SNS_KAKAO:
			// 카카오 사용자 정보 조회
			LoginDBManager.SNSUser pUser = this.loginDBManager.getMainUserData();
			this.userName = pUser.getUserName();
			this.userID = pUser.getUserID();
			
			// An empty Kakao ID means no usable stored account. The error dialog's button runs
			// finishDialogClickListener, which returns to IntroActivity, and the name and icon are
			// never set.
			if(this.userID == null || this.userID.trim().equals(""))
			{
				// Closes a Kakao error dialog already on screen so that a second copy is not
				// stacked over it.
				if(this.kakaoDialog != null && this.kakaoDialog.isShowing()){
					this.kakaoDialog.dismiss();
				}
				this.kakaoDialog = AlertDialogManager.kakaoErrorDialog(this.ctx, this.finishDialogClickListener);
				kakaoDialog.show();
				return;
			}
			// 사용자 닉네임 표시
			if(this.userName != null)
				this.userNameView.setText(this.userName);
			else
				this.userNameView.setText("");
			
			// 카카오 타입 설정
			this.snsNameView.setText("카카오 계정으로 로그인하셨습니다.");

			// 카카오 아이콘 설정
			this.snsIconView.setImageResource(R.drawable.ic_kakao);
			break;
		// KBS only sets the label text. Execution then continues into default, which does nothing.
		case LoginDBManager.DEF_SNS_KBS:
			this.snsNameView.setText("KBS 계정으로 로그인하셨습니다.");
		default:
			break;
		}
	}
	
	/// 사용자를 '내 계정주'로 등록한다.
	/**
	 * 각 플랫폼에서 제공하는 사용자 정보를 내정보로 등록한다.
	 */
	private void enterUser()
	{
		// Only Twitter writes a login record here, pointing at loginImg.png in the app's files
		// directory. That path is the one DownloadFileFromUrl writes to, because openFileOutput
		// stores files under getFilesDir().
		switch (snsType) {
		case LoginDBManager.DEF_SNS_KBS:
			break;
		case LoginDBManager.DEF_SNS_TWITTER:
			// If the Twitter user has not been fetched yet, a toast is shown and the method
			// returns before auto-login is turned on.
			if(this.userID == null){
				Toast.makeText(this.ctx, "유저 정보를 얻어오는 중입니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			//DB에 사용자 정보를 입력한다.
			this.loginDBManager.login(this.snsType, this.userID, this.userName,
					this.ctx.getFilesDir().getAbsolutePath()+"/loginImg.png", 1);
			
			break;
		case LoginDBManager.DEF_SNS_KAKAO:
			break;
		default:
			break;
		}
					
		// Turned on for every platform that gets past the switch, including Kakao and KBS, which
		// store nothing here.
		LoginDBManager.setAutoLogin(ctx, true);
	}
	
/////////////////////////////////////////////////////////////////////////////////////////////////	
	/// '서비스 사용' Button Event Listener
	/** '서비스 사용' 버튼 클릭 리스너 (앱 로그인 요청) */
	private View.OnClickListener btnEnterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The loading dialog is not cancelable; only appLoginListener dismisses it, through
			// either onResult or onError.
			progressDialog = ProgressDialog.show(ctx, null, getString(R.string.common_dialog_loding));
			progressDialog.setCancelable(false);
			progressDialog.show();

			String sns = null;
			// Only Kakao and Twitter map to a platform name; any other type, KBS included, sends a
			// null platform.
			switch(snsType)
			{
				case LoginDBManager.DEF_SNS_KAKAO: sns = "kakao"; break;
				case LoginDBManager.DEF_SNS_TWITTER: sns = "twitter"; break;
			}
			// The request carries the platform name, the user ID and the FCM registration ID, and
			// its result arrives through appLoginListener.
			NetworkManager.getInstance(ctx).requestAppLogin(sns, userID, fcmRegister.getRegistrationId(ctx), appLoginListener);
		}
	};

	/**
	 * Receives the app-login reply. On success it stores the user through enterUser, keeps the
	 * session ID and then chains the user check through userInfoListener. Any failure shows the
	 * server-connection dialog, whose button leaves for IntroActivity.
	 */
	private AppLoginHelper.AppLoginRequestListener appLoginListener = new AppLoginHelper.AppLoginRequestListener() {
		@Override
		public void onResult(LogInResult logInResult) {
			progressDialog.dismiss();

			// This is checked again at reply time because, for Twitter, the ID may not have
			// arrived from TwitterTask yet, or may have failed to arrive.
			if(userID == null || userID.trim().equals("")){
				if(kakaoDialog != null && kakaoDialog.isShowing()){
					kakaoDialog.dismiss();
				}
				kakaoDialog = AlertDialogManager.kakaoErrorDialog(ctx, finishDialogClickListener);
				kakaoDialog.show();
				return;
			}

			// DB에 사용자 정보를 입력한다.
			LoginResultActivity.this.enterUser();
			if(stopFlag == true)
				return;
			
			// Server 로그인 결과 처리
			String statusCode, message, tvutSessionId;
			statusCode = logInResult.getStatus();
			message = logInResult.getMessage();
			tvutSessionId = logInResult.getTvutSessionId();
			
			Log.e(TAG, "statusCode=["+statusCode+"], message=["+message+"]");

			// Only a non-null session ID counts as success. The status and message are only logged
			// and play no part in this decision.
			if(tvutSessionId != null)
			{
				// TVUTState에 SessionID를 저장한다.
				TVUTState.setSessionId(ctx, tvutSessionId);
				
				// 사용자 상태 조회
				progressDialog = ProgressDialog.show(LoginResultActivity.this.ctx, null, getString(R.string.common_dialog_loding));
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				NetworkManager.getInstance(ctx).requestUserInfoCheck(userInfoListener);
			}
			else
			{
				serverDialog = AlertDialogManager.serverConnectDialog(ctx, finishDialogClickListener);
				serverDialog.show();
			}
		}

		@Override
		public void onError(Exception exception) {
			progressDialog.dismiss();
			serverDialog = AlertDialogManager.serverConnectDialog(ctx, finishDialogClickListener);
			serverDialog.show();
		}
	};
	
	/**
	 * Server 요청 결과 처리 핸들러
	 */
	private Handler loginResultHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
			progressDialog.dismiss();

			if(userID == null || userID.trim().equals("")){
				if(kakaoDialog != null && kakaoDialog.isShowing()){
					kakaoDialog.dismiss();
				}
				kakaoDialog = AlertDialogManager.kakaoErrorDialog(ctx, finishDialogClickListener);
				kakaoDialog.show();
				return;
			}

    		// DB에 사용자 정보를 입력한다.
    		LoginResultActivity.this.enterUser();
    		if(stopFlag == true)
    			return;
    		
    		// Server 로그인 결과 처리
    		String statusCode, message, tvutSessionId;
    		String exception;
    		statusCode = msg.getData().getString("statusCode");
    		message = msg.getData().getString("message");
    		tvutSessionId = msg.getData().getString("tvutSessionId");
    		exception = msg.getData().getString("exception");
    		
    		Log.e(TAG, "statusCode=["+statusCode+"], message=["+message+"]");
    		Log.e(TAG, "tvutSessionId=["+tvutSessionId+"], exception=["+exception+"]");
    		
    		if(exception == null)
    		{
    			if(tvutSessionId == null)
    			{
    				serverDialog = AlertDialogManager.serverConnectDialog(ctx, finishDialogClickListener);
					serverDialog.show();

    			}
    			else
    			{
    				// TVUTState에 SessionID를 저장한다.
    				TVUTState.setSessionId(ctx, tvutSessionId);
    				
    				// 사용자 상태 조회
    				progressDialog = ProgressDialog.show(LoginResultActivity.this.ctx, null, getString(R.string.common_dialog_loding));
    				progressDialog.setCancelable(false);
    				progressDialog.show();
    				
					NetworkManager.getInstance(ctx).requestUserInfoCheck(userInfoListener);
    			}
    		}
    		else
    		{
	    		serverDialog = AlertDialogManager.serverConnectDialog(ctx, finishDialogClickListener);
    			serverDialog.show();
    		}
    		
    		// Reached only when no early return was taken above.
    		super.handleMessage(msg);
    	}
    };
	
	/**
	 * The final step of the login chain. An existing user goes to HomeActivity and an unknown one
	 * goes to AmRegistActivity. This Activity is not finished in either case.
	 */
	private UserInfoCheckHelper.UserInfoCheckRequestListener userInfoListener = new UserInfoCheckHelper.UserInfoCheckRequestListener() {
	    @Override
	    public void onResponse(boolean isExist) {
	        progressDialog.dismiss();

	        if(isExist) {
	            Intent intent = new Intent(ctx, HomeActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(intent);
	        } else {
	            Intent intent = new Intent(ctx, AmRegistActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(intent);
	        }
	    }

	    @Override
	    public void onError(Exception exception) {
	        progressDialog.dismiss();
	        serverDialog = AlertDialogManager.serverConnectDialog(ctx, finishDialogClickListener);
	        serverDialog.show();
	    }
	};

	private AlertDialog serverDialog = null;
	private AlertDialog kakaoDialog = null;
	/**
	 * Used as the button handler by every error dialog here. It closes the dialog, returns to
	 * IntroActivity with the same flags and "FinishSelf" extra as the back key, and finishes this
	 * screen.
	 */
	private DialogInterface.OnClickListener finishDialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent intent = new Intent(ctx, IntroActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("FinishSelf", true);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Copies the file at fileUrl into the app-private file loginImg.png, replacing any earlier
	 * copy. setDownloadUrl must be called before execute, or building the URL from null fails.
	 */
	class DownloadFileFromUrl extends AsyncTask<String, String, String> {
		private String fileUrl = null;
	    /**
	     * Downloading file in background thread
	     * */
	    @Override
	    protected String doInBackground(String... params) {
	        int count;
	        try {

	            // A MalformedURLException is an IOException, so a bad or null URL ends up in the
	            // same catch as a read failure.
	            URL url = new URL(this.fileUrl);
	            URLConnection conection = url.openConnection();
	            conection.connect();
	            
	            // input stream to read file - with 8k buffer
	            InputStream input = new BufferedInputStream(url.openStream(), 8192);

	            // Output stream to write file
	            FileOutputStream fos = openFileOutput("loginImg.png", Context.MODE_PRIVATE);

	            byte data[] = new byte[1024];

	            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only
	            // the count actually read each time.
	            while ((count = input.read(data)) != -1) {
	                // writing data to file
	                fos.write(data, 0, count);

	            }

	            // flushing output
	            fos.flush();

	            // closing streams
	            fos.close();
	            input.close();

	        } catch (IOException e) {
	           
	        }

	        // The task returns null in every case, so onPostExecute cannot tell a finished
	        // download from one stopped by an IOException.
	        return null;
	    }
	    
	    public void setDownloadUrl(String url) {
			this.fileUrl = url;
		}
	    
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	// The progress dialog here is shown and dismissed only for the Facebook type. A
	    	// Twitter download shows no dialog of its own.
	    	if(snsType == LoginDBManager.DEF_SNS_FACEBOOK) {
				progressDialog = ProgressDialog.show(LoginResultActivity.this.ctx, null, getString(R.string.common_dialog_loding));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
	    }
	    
	    /**
	     * After completing background task Dismiss the progress dialog
	     * **/
	    @Override
	    protected void onPostExecute(String file_url) {
	    	super.onPostExecute(file_url);
	        // dismiss the dialog after the file was downloaded
	    	if(snsType == LoginDBManager.DEF_SNS_FACEBOOK) {
	    		progressDialog.dismiss();
	    	}
	    }
	    
	}
	
	/**
	 * Fetches the Twitter user off the UI thread, applies the OAuth verifier first when one came
	 * with the Intent, and then starts the profile-image download. Its onPreExecute and
	 * onPostExecute show and close the loading dialog on the UI thread.
	 */
	class TwitterTask extends AsyncTask<String, String, String> {
		private DownloadFileFromUrl downloadImage = null;
        
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(LoginResultActivity.this.ctx, null, getString(R.string.common_dialog_loding));
            progressDialog.setCancelable(false);
            progressDialog.show();
			snsIconView.setImageResource(R.drawable.ic_twitter);
        }

        protected String doInBackground(String... args) {
			try {
				// The verifier is present only when the Intent carried "oauth_verifier"; without
				// it, getUserData relies on whatever state twitterManager already holds.
				if(oauthVerifier != null){
					twitterManager.setOAuthVerifier(oauthVerifier);
				}
				User user = twitterManager.getUserData();
				// The screen name becomes the user ID only if no ID is set yet, so an existing
				// value is kept.
				if(userID == null){
					userID = user.getScreenName();
				}
				if(userName == null){
					userName = user.getName();
				}
				// Replaces any name set just above with the manager's own value, so the shown and
				// stored name is always the one from getUserName.
				userName = twitterManager.getUserName();
				
				//ProfileImage download
				downloadImage = new DownloadFileFromUrl();
				downloadImage.setDownloadUrl(twitterManager.getUserProFileImageURL());
				downloadImage.execute();
			} catch (TwitterException e) {
				// A TwitterException leaves userID and userName as they were and skips the image
				// download. The enter flow then sees a null ID as a failed sign-in.
				if(e.getMessage() != null)
					Log.e(TAG, "[TwitterTask] exception=["+e.getMessage()+"]");
				else
					e.printStackTrace();
			}
			return null;
        }

        protected void onPostExecute(String file) {
        	super.onPostExecute(file);
        	// Runs on the UI thread after doInBackground finishes, so it shows whatever name the
        	// background step managed to set, which may be null.
        	userNameView.setText(userName);
            progressDialog.dismiss();
        }
	}
}
