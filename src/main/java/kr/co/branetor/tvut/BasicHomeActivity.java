/*
 * Base screen with a shared top bar (back, title logo or text, menu) and a row of navigation
 * buttons (home, recognition, search, my comments), all routed through one click listener to
 * protected click methods that subclasses can override. It also runs the profile image flow: a
 * dialog offers camera or gallery, the chosen image goes to a cropper, and the cropped file is
 * handed to the HomeFragment in the content frame for upload. The camera output URI is kept across
 * recreation through the saved instance state.
 */
package kr.co.branetor.tvut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talsara.view.image.util.ProfileImageEditor;

import java.io.File;

import kr.co.branetor.tvut.dialog.ProfileCustomDialog;
import kr.co.branetor.tvut.dialog.ProfileCustomDialogListener;
import kr.co.branetor.tvut.fragment.HomeFragment;
import kr.co.branetor.tvut.util.SupportUtil;

/**
 * 정보보기 상단 버튼 클래스
 * 
 *
 */
public class BasicHomeActivity extends BasicActivity implements HomeFragment.OnCallJavaScriptListener{

	protected LinearLayout topBar;

	protected ImageButton popupBtn;
	private Button menuBtn;

	private ImageButton backBtn;
	private ImageView titleIv;
	private TextView titleTv;
	
	private ImageButton homeBtn;
	private ImageButton recogBtn;
	private ImageButton searchBtn;
	private ImageButton myCommentBtn;
	
	private Context context;
	private Uri mCameraFileUri;
	private Uri mTempPhotoUri;
	private File mTempPhotoFile;
	
	public BasicHomeActivity(int titleRes) {
		super(titleRes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_basic);

		topBar = (LinearLayout) findViewById(R.id.main_top_bar);

		// top의 메뉴 관련 버튼
		menuBtn = (Button) findViewById(R.id.top_btn_menu);
		popupBtn = (ImageButton) findViewById(R.id.popup_btn_menu);
		// The comparison is strictly greater, so HONEYCOMB itself does not get the hardware layer.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			popupBtn.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		// top의 타이틀 관련 뷰
		backBtn = (ImageButton) findViewById(R.id.top_btn_back);
		titleIv = (ImageView) findViewById(R.id.top_iv_title_logo);
		titleTv = (TextView) findViewById(R.id.top_tv_title);

		// bottom의 메뉴 관련 버튼
		homeBtn = (ImageButton) findViewById(R.id.top_btn_home);
		recogBtn = (ImageButton) findViewById(R.id.top_btn_recog);
		searchBtn = (ImageButton) findViewById(R.id.top_btn_search);
		myCommentBtn = (ImageButton) findViewById(R.id.top_btn_my_comment);

		// top listener
		backBtn.setOnClickListener(buttonClickListener);
		titleIv.setOnClickListener(buttonClickListener);
		titleTv.setOnClickListener(buttonClickListener);
		menuBtn.setOnClickListener(buttonClickListener);
		popupBtn.setOnClickListener(buttonClickListener);

		// bottom listener
		homeBtn.setOnClickListener(buttonClickListener);
		recogBtn.setOnClickListener(buttonClickListener);
		searchBtn.setOnClickListener(buttonClickListener);
		myCommentBtn.setOnClickListener(buttonClickListener);

		context = this;
		// The crop target file and its URI are created once per onCreate and reused for every crop
		// in this activity instance.
		mTempPhotoFile = ProfileImageEditor.generateTempPhotoFile(this);
		mTempPhotoUri = Uri.fromFile(mTempPhotoFile);
		// Restores the camera output URI so that a result arriving after the activity was
		// recreated can still find the photo.
		if (savedInstanceState != null) {
			mCameraFileUri = savedInstanceState.getParcelable("cameraFileUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraFileUri", mCameraFileUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results, including a canceled crop, end here without touching the
		// temp file or the fragment.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// 1: 카메라 촬영, 2: 갤러리 선택, 4: 이미지 자르기 완료
		switch (requestCode){
			case 1:
				// The photo is read from mCameraFileUri, set in startCamera, rather than from
				// data.
				ProfileImageEditor.getCropImage(this, mCameraFileUri, mTempPhotoUri);
				break;
			case 2:
				// A gallery pick supplies the chosen image URI in data; both sources crop into
				// mTempPhotoUri.
				ProfileImageEditor.getCropImage(this, data.getData(), mTempPhotoUri);
				break;
			case ProfileImageEditor.REQUEST_CROP_IMAGE:
				// The fragment in the frame is assumed to be a HomeFragment; it receives the
				// cropped file path for upload.
				Fragment frag = getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
				if(frag != null){
					((HomeFragment) frag).uploadImage(mTempPhotoFile.toString());
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	protected void switchContent(Fragment frag) {
		// Adding to the back stack lets back undo the swap and return to the previous fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_fragment_frame, frag).addToBackStack(null).commit();
	}

	public void startCamera(){
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The URI is stored before launching so that onActivityResult and onSaveInstanceState can
		// use it.
		mCameraFileUri = ProfileImageEditor.getOutputMediaFileUri(ProfileImageEditor.MEDIA_TYPE_IMAGE);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraFileUri);
		startActivityForResult(captureIntent, 1);
	}

	public void startGallery(){
		// Request code 2 sends the picked image to the gallery branch of onActivityResult.
		startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
	}

	@Override
	public void onCallImageUpload() {
		ProfileCustomDialog dlg = new ProfileCustomDialog(context, R.layout.dialog_profile_image_get);
		dlg.setOnClickCustomListener(new ProfileCustomDialogListener() {
			public void onClick(View v) {
				// Camera and gallery each start their matching request; any other id in the dialog
				// does nothing here.
				switch (v.getId()) {
					case R.id.buttonCamera:
						startCamera();
						break;
					case R.id.buttonGallery:
						startGallery();
						break;
				}
			}
		});
		dlg.show();
	}

	// 메뉴, 홈, 인식, 검색, 내 댓글 버튼 Click Handler
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				// The back button, the logo and the title text all run clickBackBtn, which by
				// default finishes this activity.
				case R.id.top_btn_back:
				case R.id.top_iv_title_logo:
				case R.id.top_tv_title:
					clickBackBtn();
					break;
				case R.id.popup_btn_menu:
					clickPopupMenuBtn();
					break;
				case R.id.top_btn_menu:
					clickMenuBtn();
					break;
				case R.id.top_btn_home:
					clickHomeBtn();
					break;
				case R.id.top_btn_recog:
					clickRecogBtn();
					break;
				case R.id.top_btn_search:
					clickSearchBtn();
					break;
				case R.id.top_btn_my_comment:
					clickMyCommentBtn();
					break;
			}
		}
	};
	
	protected void clickBackBtn(){
		finish();
	}
	protected void clickMenuBtn(){
		toggle();
	}
	/**
	 * Does nothing here; being protected, it can be overridden by a subclass.
	 */
	protected void clickPopupMenuBtn(){

	}
	protected void clickHomeBtn() {
		Intent intent = new Intent(context, HomeActivity.class);
		// CLEAR_TOP with SINGLE_TOP returns to an existing HomeActivity and drops the screens
		// above it; this activity then finishes as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		finish();
	}
	protected void clickRecogBtn(){
		Intent intent = new Intent(context, RecogActivity.class);
		// NO_HISTORY keeps RecogActivity out of the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}
	
	protected void clickSearchBtn(){
		Intent intent = new Intent(context, SearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	protected void clickMyCommentBtn(){
		Intent intent = new Intent(context, CommonWebViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Korean locales load the plain my-comment page; any other locale adds userType=for.
		if(SupportUtil.getLocaleCode(context).equals("ko")){
			intent.putExtra("url", "https://app.example/ws/interactive/myComment.do");
		}
		else{
			intent.putExtra("url", "https://app.example/ws/interactive/myComment.do?userType=for");
		}
		intent.putExtra("type", CommonWebViewActivity.Type.MYCOMMENT);
		startActivity(intent);
	}
	
	/**
	 * Only the four navigation buttons are affected; back, menu and title keep their state.
	 */
	protected void callTopBtnEnable(boolean isEnabled) {
		homeBtn.setClickable(isEnabled);
		recogBtn.setClickable(isEnabled);
		searchBtn.setClickable(isEnabled);
		myCommentBtn.setClickable(isEnabled);
	}
	
	protected void setTitleLogo(int resId) {
		titleIv.setImageResource(resId);
	}
	
	protected void setTitleText(int resId) {
		// Unlike the String overload, this one also shows the back button.
		backBtn.setVisibility(View.VISIBLE);
		titleIv.setVisibility(View.GONE);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(resId);
	}
	
	protected void setTitleText(String title) {
		titleIv.setVisibility(View.GONE);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(title);
	}

	protected void showBackBtn(boolean isShow){

		// The null checks let this run before onCreate has found the views; the logo is clickable
		// only while the back button is shown.
		if(titleIv != null){
			titleIv.setClickable(isShow);
			titleIv.setEnabled(isShow);
		}

		if(backBtn != null) {
			if (isShow) {
				backBtn.setVisibility(View.VISIBLE);
			} else {
				backBtn.setVisibility(View.GONE);
			}
		}
	}

	protected void setSelectedTopBtnImg(int selBtnId) {
		// A matching id switches only that button to its selected image and leaves the others as
		// they are; any other id restores all four selector drawables, so passing 0, for example,
		// clears an earlier selection.
		switch (selBtnId) {
			case R.id.top_btn_home:
				homeBtn.setImageResource(R.drawable.gnb_icon_01_sel);
				break;
			case R.id.top_btn_my_comment:
				myCommentBtn.setImageResource(R.drawable.gnb_icon_04_sel);
				break;
			case R.id.top_btn_recog:
				recogBtn.setImageResource(R.drawable.gnb_icon_02_sel);
				break;
			case R.id.top_btn_search:
				searchBtn.setImageResource(R.drawable.gnb_icon_03_sel);
				break;
			default:
				homeBtn.setImageResource(R.drawable.selector_gnb_btn_home);
				recogBtn.setImageResource(R.drawable.selector_gnb_btn_recog);
				searchBtn.setImageResource(R.drawable.selector_gnb_btn_search);
				myCommentBtn.setImageResource(R.drawable.selector_gnb_btn_my_comment);
				break;
		}
	}

	@Override
	public void onCallJavaScriptListener(String answer, String trueAnswer, String eventId, String requestUrl) {

	}
}
