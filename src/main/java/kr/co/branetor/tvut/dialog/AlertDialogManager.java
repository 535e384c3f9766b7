/*
 * Builds, but never shows, AlertDialog instances: public factories pick string resources, button
 * labels and listeners and pass them to one of three builder helpers (resource-id titled,
 * untitled, or string-based), while a second group inflates custom layouts, clears their
 * background through AlertDialogUtil and wires the layout's yes/no buttons directly. Every factory
 * that uses a builder passes false for cancelable, so the back key and outside touches do not
 * close those dialogs. Callers receive the created dialog and must call show themselves; no state
 * is kept between calls.
 */
package kr.co.branetor.tvut.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kr.co.branetor.tvut.LoginInfoActivity;
import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.util.TVUTApplicationUtil;

public class AlertDialogManager {
	
	/**
	 * Single confirm button whose only action is to close the dialog.
	 */
	public static AlertDialog dismissDialog(final Context context
			, final int titleId, final int contentId){
		
		return confirmDialog(context, titleId, contentId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public static AlertDialog dismissDialog(final Context context
			, final String title, final String message){
		
		return confirmDialog(context, title, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	
	public static AlertDialog confirmDialog(final Context context
			, final String title, final String message
			, DialogInterface.OnClickListener listener){
		
		// The confirm label comes from R.string.btn_confirm; the null negative label means no
		// second button is added.
		String ok = context.getResources().getString(R.string.btn_confirm);
		
		return makeDialog(context, title, message
				, ok, listener, null, null, false);
	}
	
	/**
	 * Routes through the five-argument resource-id makeDialog, which fixes cancelable to false.
	 */
	public static AlertDialog confirmDialog(final Context context
			, final int title, final int message
			, DialogInterface.OnClickListener listener){
		
		String ok = context.getResources().getString(R.string.btn_confirm);
		
		return makeDialog(context, title, message
				, ok, listener);
	}
	
	/**
	 * Server dialog whose OK button only dismisses it.
	 */
	public static AlertDialog serverConnectDismissDialog(Context context) {
		return serverConnectDialog(context, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Shares the title and OK label with netConnctDialog; only the content resource differs.
	 */
	public static AlertDialog serverConnectDialog(Context context, DialogInterface.OnClickListener listener) {
		return makeDialog(context
				, R.string.intro_networkalerttitle
				, R.string.intro_serveralertcontent
				, context.getResources().getString(R.string.intro_networkalertok)
				, listener
		);
	}
	
	public static AlertDialog netConnctDialog(Context context, DialogInterface.OnClickListener listener) {
		return makeDialog(context
				, R.string.intro_networkalerttitle
				, R.string.intro_networkalertcontent
				, context.getResources().getString(R.string.intro_networkalertok)
				, listener
		);
	}
	
	public static AlertDialog gcmConnectDialog(Context context, DialogInterface.OnClickListener listener) {
		return makeDialog(context
				, R.string.intro_gcmalerttitle
				, R.string.intro_gcmalertcontent
				, context.getResources().getString(R.string.intro_networkalertok)
				, listener
		);
	}

	/**
	 * version update dialog
	 */
	public static AlertDialog versionUpdateDialog(Context context, DialogInterface.OnClickListener listener) {
		// Uses the generic confirm label instead of the network OK label that the other intro
		// dialogs use.
		return makeDialog(context
				, R.string.intro_versioncheck_updatet_title
				, R.string.intro_versioncheck_update
				, context.getResources().getString(R.string.btn_confirm)
				, listener
		);
	}
	

	/**
	 * kakao login error dialog
	 */
	public static AlertDialog kakaoErrorDialog(Context context, DialogInterface.OnClickListener listener) {
		return makeDialog(context
				, R.string.loginresult_dialog_kakao_error_title
				, R.string.loginresult_dialog_kakao_error_content
				, context.getResources().getString(R.string.intro_networkalertok)
				, listener
		);
	}
	
	
	/**
	 * The title is set to an empty string rather than skipped, while the null message skips
	 * setMessage, so this method supplies only a platform OK button.
	 */
	public static AlertDialog jsAlertDialog(Context context, DialogInterface.OnClickListener listener) {
		return makeDialog(context
				, ""
				, null
				, context.getResources().getString(android.R.string.ok)
				, listener
				, null
				, null
				, false
		);
	}
	
	public static AlertDialog jsConfirmDialog(Context context
			, DialogInterface.OnClickListener okListener
			, DialogInterface.OnClickListener cancleListener) {
		
		// Same shape as jsAlertDialog but adds a platform Cancel button with its own listener.
		return makeDialog(context
				, ""
				, null
				, context.getResources().getString(android.R.string.ok)
				, okListener
				, context.getResources().getString(android.R.string.cancel)
				, cancleListener
				, false
		);
	}

		

	/**
	 * version status : warning dialog
	 */
	public static AlertDialog versionWarningDialog(Context context
			, DialogInterface.OnClickListener yesListener
			, DialogInterface.OnClickListener noListener) {
		
		// Two buttons, yes and no, each with its own listener; neither listener is wrapped, so
		// closing depends on the builder's default button behaviour.
		return makeDialog(context
				, R.string.intro_versioncheck_warning_title
				, R.string.intro_versioncheck_warning
				, context.getResources().getString(R.string.btn_yes)
				, yesListener
				, context.getResources().getString(R.string.btn_no)
				, noListener
				, false
		);
	}
		
	/**
	 * application exit confirm dialog
	 */
	public static AlertDialog applicationFinishDialog(Context context
			, DialogInterface.OnClickListener yesListener
			, DialogInterface.OnClickListener noListener) {
		
		// Untitled variant with the fixed common_exit message; the yes/no listeners decide what
		// follows.
		return makeDialogNoTitle(context
				, R.string.common_exit
				, context.getResources().getString(R.string.btn_yes)
				, yesListener
				, context.getResources().getString(R.string.btn_no)
				, noListener
				, false
		);
	}
	
	/**
	 * application exit dialog with a single button
	 */
	public static AlertDialog applicationFinishDialog(Context context
			, int message
			, DialogInterface.OnClickListener yesListener) {
		
		// Caller-chosen message with a single yes button, since the null negative label suppresses
		// the second button.
		return makeDialogNoTitle(context
				, message
				, context.getResources().getString(R.string.btn_yes)
				, yesListener
				, null
				, null
				, false
		);
	}
	
	/**
	 * permission information popup 
	 */
	public static AlertDialog permissionDissmisDialog(Context context
			, int message
			, DialogInterface.OnClickListener yesListener) {
		
		// Builds exactly the same dialog as the single-button applicationFinishDialog.
		return makeDialogNoTitle(context
				, message
				, context.getResources().getString(R.string.btn_yes)
				, yesListener
				, null
				, null
				, false
		);
	}
	
	public static AlertDialog getAlertCustomContentDialog(Context context, String content) {
		// No listener is passed, so the layout's no button falls back to dismissing the dialog.
		return makeNetworkDialog(context, content, null);
	}
	
	public static AlertDialog getAlartEventDialog(Context context, String content, View.OnClickListener listener) {
		// The given listener replaces the default dismissal, so it must close the dialog itself if
		// that is wanted.
		return makeNetworkDialog(context, content, listener);
	}
	
	
	public static AlertDialog getAlartLoginStatusDialog(final Context ctx, final int tabIndex) {

		// 유도멘트 다이얼로그
		View dialogView = View.inflate(ctx, R.layout.dialog_sns_popup, null);
		// Clears the root view's background to transparent via the SDK-dependent helper.
		AlertDialogUtil.setBackgroundDrawable(dialogView, ctx, android.R.color.transparent);

		// 유저에게 보여지는 팝업( 다이얼로그 )
		final AlertDialog ad = new AlertDialog.Builder(ctx).setView(dialogView).create();

		final TextView titleView = (TextView) dialogView.findViewById(R.id.share_dialog_title_txt_1);
		final TextView contentView = (TextView) dialogView.findViewById(R.id.share_dialog_title_txt_2);

		// sns 종류에 따른 문구 처리
		if (tabIndex == 0) {
			titleView.setText(ctx.getResources().getString(R.string.share_dialog_txt_twitter));
		} else {
			titleView.setText(ctx.getResources().getString(R.string.share_dialog_txt_facebook));
		}

		// The guide string is parsed as HTML so markup in the resource renders as styled text.
		contentView.setText(Html.fromHtml(ctx.getString(R.string.common_alert_dialog_login_guide)));

		Button ok = (Button) dialogView.findViewById(R.id.menu_dialog_btn_yes);
		Button cancel = (Button) dialogView.findViewById(R.id.menu_dialog_btn_no);			

		ok.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ctx, LoginInfoActivity.class);
				// setFlags replaces any existing flags; FLAG_ACTIVITY_NO_HISTORY keeps
				// LoginInfoActivity out of the back stack once the user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				ctx.startActivity(intent);
				// Dismissed after starting the activity, using the dialog reference captured as
				// final for this inner class.
				ad.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				ad.dismiss();
			}
		});
		return ad;
	}
	
	/**
	 * Same layout and texts as the other overload, but both buttons run caller listeners and
	 * nothing here dismisses the dialog, so those listeners must do it.
	 */
	public static AlertDialog getAlartLoginStatusDialog(final Context ctx, int tabIndex
			, View.OnClickListener onClickOk
			, View.OnClickListener onClickCancel) {

		// 유도멘트 다이얼로그
		View dialogView = View.inflate(ctx, R.layout.dialog_sns_popup, null);
		AlertDialogUtil.setBackgroundDrawable(dialogView, ctx, android.R.color.transparent);

		// 유저에게 보여지는 팝업( 다이얼로그 )
		final AlertDialog ad = new AlertDialog.Builder(ctx).setView(dialogView).create();

		final TextView titleView = (TextView) dialogView.findViewById(R.id.share_dialog_title_txt_1);
		final TextView contentView = (TextView) dialogView.findViewById(R.id.share_dialog_title_txt_2);

		// sns 종류에 따른 문구 처리
		if (tabIndex == 0) {
			titleView.setText(ctx.getResources().getString(R.string.share_dialog_txt_twitter));
		} else {
			titleView.setText(ctx.getResources().getString(R.string.share_dialog_txt_facebook));
		}

		contentView.setText(Html.fromHtml(ctx.getString(R.string.common_alert_dialog_login_guide)));

		Button ok = (Button) dialogView.findViewById(R.id.menu_dialog_btn_yes);
		Button cancel = (Button) dialogView.findViewById(R.id.menu_dialog_btn_no);			

		ok.setOnClickListener(onClickOk);
		cancel.setOnClickListener(onClickCancel);
		
		return ad;
	}	
	public static AlertDialog getAlartNetworkStatusDialog(final Context ctx) {
		return makeNetworkDialog(ctx, ctx.getResources().getString(R.string.network_alert_mobile_text), null);
	}
	
	public static AlertDialog getAlertWifiStatusDialog(final Context ctx ) {
		return makeNetworkDialog(ctx, ctx.getResources().getString(R.string.network_alert_wifi_text), null);
	}


	/**
	 * Shared by the content, event, mobile and wifi factories: shows text as HTML in the second
	 * title view and wires only the no button.
	 */
	private static AlertDialog makeNetworkDialog( final Context ctx, String text, View.OnClickListener listener) {
		
		View customTitle = View.inflate(ctx, R.layout.dialog_network_popup, null);
		
		AlertDialogUtil.setBackgroundDrawable(customTitle, ctx, android.R.color.transparent);
		
		final AlertDialog ad = new AlertDialog.Builder(ctx).setView(customTitle).create();

		TextView text2View = (TextView) customTitle.findViewById(R.id.share_dialog_title_txt_2);
		text2View.setText(Html.fromHtml(text));
			
		Button cancel = (Button) customTitle.findViewById(R.id.menu_dialog_btn_no);			
		
		// A caller listener replaces the default dismissal rather than adding to it.
		if(listener != null) {
			cancel.setOnClickListener(listener);
		}else{
			cancel.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View arg0) {
					ad.dismiss();
				}
			});
		}
	
		return ad;
	}
	
	
	// make Dialog Part
	
	
	public static AlertDialog makeDialog(Context context, int titleId, int contentId
			, String positiveString, DialogInterface.OnClickListener listener) {
		
		return makeDialog(context, titleId, contentId, positiveString, listener, null, null, false);
	}
	
	
	/**
	 * titleId and contentId are resource ids passed straight to the builder; a null label omits
	 * that button, so a non-null positive label with a null negative label gives a one-button
	 * dialog.
	 */
	public static AlertDialog makeDialog(Context context, int titleId, int contentId
			, String positiveString, DialogInterface.OnClickListener positiveListener
			, String negativeString, DialogInterface.OnClickListener negativeListener
			, boolean cancelBtn) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(titleId);
        dialog.setMessage(contentId);
		// With false, the back key cannot cancel the dialog; only buttons or code close it.
		dialog.setCancelable(cancelBtn);
		
		if(positiveString != null) dialog.setPositiveButton(positiveString, positiveListener);
		if(negativeString != null) dialog.setNegativeButton(negativeString, negativeListener);
        
		
		return dialog.create();
	}
	
	/**
	 * Same as the resource-id makeDialog except that setTitle is never called.
	 */
	public static AlertDialog makeDialogNoTitle(Context context
			, int contentId
			, String positiveString, DialogInterface.OnClickListener positiveListener
			, String negativeString, DialogInterface.OnClickListener negativeListener
			, boolean cancelBtn) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(contentId);
		dialog.setCancelable(cancelBtn);
		
		if(positiveString != null) dialog.setPositiveButton(positiveString, positiveListener);
		if(negativeString != null) dialog.setNegativeButton(negativeString, negativeListener);
        
		
		return dialog.create();
	}


	
	/**
	 * String-based builder used by confirmDialog and the js dialogs; a null title or message skips
	 * that setter, unlike the resource-id variants, which always set both.
	 */
	private static AlertDialog makeDialog(Context context, String title, String message
			, String positiveString, DialogInterface.OnClickListener positiveListener
			, String negativeString, DialogInterface.OnClickListener negativeListener
			, boolean cancelBtn) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        
		if(title != null) dialog.setTitle(title);
     
        if(message != null) dialog.setMessage(message);
        
		dialog.setCancelable(cancelBtn);
		
		if(positiveString != null) {
			dialog.setPositiveButton(positiveString, positiveListener);
		}
		if(negativeString != null) {
			dialog.setNegativeButton(negativeString, negativeListener);
		}
     
		return dialog.create();
	}
	
	public static AlertDialog kakaotalkDialog(final Context context) {

		// 유도멘트 다이얼로그
		View dialogView = View.inflate(context, R.layout.dialog_etc_app, null);
		AlertDialogUtil.setBackgroundDrawable(dialogView, context, android.R.color.transparent);

		// 유저에게 보여지는 팝업( 다이얼로그 )
		final AlertDialog ad = new AlertDialog.Builder(context).setView(dialogView).create();

		Button ok = (Button) dialogView.findViewById(R.id.menu_dialog_btn_yes);
		Button cancel = (Button) dialogView.findViewById(R.id.menu_dialog_btn_no);			

		ok.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
			
				// Passes a fixed package name and FLAG_ACTIVITY_NO_ANIMATION to
				// TVUTApplicationUtil.goMarket, then closes the dialog.
				TVUTApplicationUtil.goMarket(context, "com.kakao.talk", Intent.FLAG_ACTIVITY_NO_ANIMATION);
				ad.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				ad.dismiss();
			}
		});
		
		return ad;
	}
	
}
