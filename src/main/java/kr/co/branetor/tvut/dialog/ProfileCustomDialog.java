/*
 * Title-less dialog that shows a chooser layout, dialog_profile_image_get by default, and forwards
 * a click on any wired button to an optional ProfileCustomDialogListener before dismissing itself.
 * The listener may be set at any time before a click, and the view passed to it identifies which
 * button was pressed.
 */
package kr.co.branetor.tvut.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import kr.co.branetor.tvut.R;

public class ProfileCustomDialog extends Dialog implements android.view.View.OnClickListener {
	
	private int resId = R.layout.dialog_profile_image_get;
	private ProfileCustomDialogListener mListener = null;

	public ProfileCustomDialog(Context context) {
		super(context);
	}

	public ProfileCustomDialog(Context context, int resId) {
		super(context);
		this.resId = resId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(resId);

		TextView buttonCamera = (TextView) findViewById(R.id.buttonCamera);
		buttonCamera.setOnClickListener(this);

		TextView buttonGellery = (TextView) findViewById(R.id.buttonGallery);
		buttonGellery.setOnClickListener(this);
		
		// Only the dialog_profile_image_set layout has its delete button wired; with other layouts
		// buttonDelete is never looked up.
		if(resId == R.layout.dialog_profile_image_set) {

			TextView buttonDelete = (TextView) findViewById(R.id.buttonDelete);
			buttonDelete.setOnClickListener(this);
		}

	}

	/**
	 * 클릭 이벤트 핸들러 설정
	 * @param listener
	 */
	public void setOnClickCustomListener(ProfileCustomDialogListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		
		// callback 처리
		if (mListener != null)
			mListener.onClick(v);
		
		// Dismisses even when no listener is set.
		dismiss();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
