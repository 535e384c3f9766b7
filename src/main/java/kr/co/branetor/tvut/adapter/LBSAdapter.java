/*
 * Builds the rows of a location list in which section headers and place entries are mixed, each
 * place row showing its name, description, preview image and a share panel for three messaging
 * services. getView inflates a new row on every call and keeps item rows in viewList, so the click
 * handlers can find a row by its button and collapse every other open share panel. Opening a panel
 * starts a CloseSNSBtnThread that collapses it again after about three seconds. Choosing a service
 * either starts the compose screen through writeSNS or shows a login or install dialog.
 */
package kr.co.branetor.tvut.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.talsara.sns.WritePopupActivity;

import java.util.ArrayList;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.item.Item;
import kr.co.branetor.tvut.item.LBSItem;
import kr.co.branetor.tvut.item.SectionItem;
import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTApplicationUtil;
import kr.co.branetor.tvut.util.TVUTState;
import kr.co.branetor.tvut.view.TvutNetworkImageView;

public class LBSAdapter extends ArrayAdapter<Item> {
	private Context context;
	private RequestQueue mRequestQueue;
	private ImageLoader imageLoader;
	/**
	 * Only the most recent auto-close task is kept here, and each share click stops the previous
	 * one before starting its own.
	 */
	private CloseSNSBtnThread autoBtnClose = null;
	
	private LayoutInflater vi;
	private ArrayList<Item> items;
	/**
	 * Holds the place rows currently on screen; share handlers scan it to match a clicked button
	 * to its row and item.
	 */
	private ArrayList<View> viewList;

	public LBSAdapter(Context context, ArrayList<Item> objects) {
		super(context, 0, objects);

		this.context = context;
		this.items = objects;
		this.vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each adapter gets its own Volley queue but shares the bitmap cache singleton from
		// HistoryAdapter.
		this.mRequestQueue = Volley.newRequestQueue(this.context);
        this.imageLoader = new ImageLoader(this.mRequestQueue, HistoryAdapter.BitmapLruCache.getInstance());
        this.viewList = new ArrayList<View>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; a fresh row is inflated below, so v is always replaced when
		// the item is non-null.
		View v = convertView;
		viewList.remove(convertView);	// a recycled row is shown no more
		Item i = items.get(position);

		if (i != null) {
			if(i.isSection()) {
				SectionItem si = (SectionItem)i;

				v = vi.inflate(R.layout.lbs_list_header, null);
				// Header rows are not interactive, so click and long-click handling is switched
				// off.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);
				
				ViewHolder holder = new ViewHolder();
				v.setTag(holder);
				holder.position = position;
				// A null item in the holder marks the row as a section header.
				holder.item = null;

				final TextView headerTxt = (TextView)v.findViewById(R.id.lbs_list_header_textview);
				if(headerTxt != null) {
					headerTxt.setText(si.getTitle());
					holder.headerTxt = headerTxt;
				}else {
					if(holder.headerTxt != null)
						holder.headerTxt.setText(si.getTitle());
				}
			}else{
				final LBSItem lbsItem = (LBSItem)i;
				v = vi.inflate(R.layout.lbs_list_item_layout, null);
				
				ViewHolder holder = new ViewHolder();
				v.setTag(holder);
				// Only place rows enter viewList, so the share handlers never touch header rows.
				viewList.add(v);
				holder.position = position;
				holder.item = lbsItem;
				TvutNetworkImageView preiamgeImageView = (TvutNetworkImageView)v.findViewById(R.id.lbs_preview_imageview);

				TextView title = (TextView)v.findViewById(R.id.lbs_list_textview_title);
				TextView info = (TextView)v.findViewById(R.id.lbs_list_textview_info);
				Log.e("LBSAdapter", "locationName=["+lbsItem.getTvutItem().locationName+"], date=["+lbsItem.getDate()+"], info=["+lbsItem.getTvutItem().info+"]");
				// A missing location name clears the title, so no stale text is shown.
				if(title != null  && lbsItem.getTvutItem().locationName != null)
					title.setText(lbsItem.getTvutItem().locationName);
				else
					title.setText("");
				
				if(info != null && lbsItem.getTvutItem().info != null) {
					String str = lbsItem.getTvutItem().info;
					StringBuffer sb = new StringBuffer(str);
					int index = 0;
					// turn escaped "\r\n" text sequences into real line breaks
					for(int idx=0; idx < sb.length(); ++idx) {
						// Example: stored text a\r\nb with literal backslashes has index 1, the
						// next three characters are r, \ and n, and those four characters become a
						// real CR LF.
						index = sb.indexOf("\\", idx);
						// A backslash in the last three characters cannot start a full
						// four-character sequence, so scanning stops there.
						if(index < 0 || index + 4 > sb.length())
							break;
						
						if(sb.substring(index+1, index+2).equals("r")!=true)
							continue;
						if(sb.substring(index+2, index+3).equals("\\")!=true)
							continue;
						if(sb.substring(index+3, index+4).equals("n")!=true)
							continue;
						
						// The text gets two characters shorter; the scan resumes one place further
						// on and reaches any later sequence through indexOf.
						sb.replace(index, index+4, "\r\n");
					}
					info.setText(sb.toString());
				}
				String preview_path = "https://media.example/upload/lbs/";
				// The preview URL is the fixed upload prefix followed by the item's image path,
				// and it is loaded only when that path exists.
				if(preiamgeImageView != null && lbsItem.getTvutItem().imageUrl != null)
				{
					preiamgeImageView.setImageUrl(preview_path + lbsItem.getTvutItem().imageUrl, imageLoader);
				}
				
				final ImageButton btnShare = (ImageButton)v.findViewById(R.id.lbs_btn_share);
				// Every row starts collapsed, with the share button visible and the service panel
				// hidden.
				if(btnShare != null)
					btnShare.setVisibility(View.VISIBLE);
				holder.shareBtn = btnShare;

				final LinearLayout layoutShare = (LinearLayout)v.findViewById(R.id.lbs_layout_share);
				if(layoutShare != null)
					layoutShare.setVisibility(View.GONE);
				
				if(btnShare != null && layoutShare != null) {
					btnShare.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Collapses every other row's panel, so only one share panel is open
							// at a time.
							for(int i=0; i<viewList.size(); ++i) {
								View lv = viewList.get(i);
								
								if(v == lv.findViewById(R.id.lbs_btn_share))
									continue;
								
								lv.findViewById(R.id.lbs_btn_share).setVisibility(View.VISIBLE);
								lv.findViewById(R.id.lbs_layout_share).setVisibility(View.GONE);
							}
							
							btnShare.setVisibility(View.INVISIBLE);
							layoutShare.setVisibility(View.VISIBLE);
							
							// Stopping the old task ends its wait loop early; its onPostExecute
							// still collapses the row it was watching.
							if( autoBtnClose != null )
								autoBtnClose.stopExcute();
							autoBtnClose = new CloseSNSBtnThread(btnShare, layoutShare);
							// The argument is not read by doInBackground.
							autoBtnClose.execute(0);
						}
					});
				}

				final ImageButton twitterButton = (ImageButton)v.findViewById(R.id.lbs_btn_share_twitter);
				if(twitterButton != null)
					twitterButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							LBSItem item = null;
							View lv = null;
							// Looks for the row that owns the tapped button, so the share uses
							// that row's item.
							for(int i=0; i<viewList.size(); ++i) {
								lv = viewList.get(i);
								
								if(v != lv.findViewById(R.id.lbs_btn_share_twitter))
									continue;
								
								ViewHolder holder = (ViewHolder)lv.getTag();
								item = holder.item;
								break;
							}

							// The panel is collapsed before the compose screen or dialog appears.
							lv.findViewById(R.id.lbs_btn_share).setVisibility(View.VISIBLE);
							lv.findViewById(R.id.lbs_layout_share).setVisibility(View.GONE);
							
							if( autoBtnClose != null && autoBtnClose.isRun())
								autoBtnClose.stopExcute();
							
							// Twitter sharing needs an active login; otherwise a login-status
							// dialog is shown.
							if(TVUTState.isActiveTwitter()) {
								writeSNS(context, TVUTState.SNS_TWITTER, item);
							}else {
								AlertDialogManager.getAlartLoginStatusDialog(context, TVUTState.SNS_TWITTER).show();
							}
						}
					});

				final ImageButton facebookButton = (ImageButton)v.findViewById(R.id.lbs_btn_share_facebook);
				if(facebookButton != null)
					facebookButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LBSItem item = null;
							View lv = null;
							for(int i=0; i<viewList.size(); ++i) {
								lv = viewList.get(i);
								
								if(v != lv.findViewById(R.id.lbs_btn_share_facebook))
									continue;
								
								ViewHolder holder = (ViewHolder)lv.getTag();
								item = holder.item;
								break;
							}

							lv.findViewById(R.id.lbs_btn_share).setVisibility(View.VISIBLE);
							lv.findViewById(R.id.lbs_layout_share).setVisibility(View.GONE);
							
							if( autoBtnClose != null && autoBtnClose.isRun())
								autoBtnClose.stopExcute();
							if(TVUTState.isActiveFacebook()) {
								writeSNS(context, TVUTState.SNS_FACEBOOK, item);
							}else {
								AlertDialogManager.getAlartLoginStatusDialog(context, TVUTState.SNS_FACEBOOK).show();
							}
						}
					});
				
				final ImageButton kakaoButton = (ImageButton)v.findViewById(R.id.lbs_btn_share_kakaotalk);
				if(kakaoButton != null)
					kakaoButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LBSItem item = null;
							View lv = null;
							for(int i=0; i<viewList.size(); ++i) {
								lv = viewList.get(i);
								
								if(v != lv.findViewById(R.id.lbs_btn_share_kakaotalk))
									continue;
								
								ViewHolder holder = (ViewHolder)lv.getTag();
								item = holder.item;
								break;
							}
							
							lv.findViewById(R.id.lbs_btn_share).setVisibility(View.VISIBLE);
							lv.findViewById(R.id.lbs_layout_share).setVisibility(View.GONE);
							
							if( autoBtnClose != null && autoBtnClose.isRun())
								autoBtnClose.stopExcute();
							
							// KakaoTalk sharing needs the app to be installed; otherwise a dialog
							// is shown.
							if(checkKakaoInstall()) {
								writeSNS(context, TVUTState.SNS_KAKAOTALK, item);
							}else {
								AlertDialogManager.kakaotalkDialog(context).show();
							}
						}
					});
			}
		}

		return v;
	}
	
	/**
	 * Starts the compose activity with the service type and the place's name, address, phone and
	 * coordinates as extras; item must be non-null because its fields are read directly.
	 */
	public void writeSNS(Context context, int sns_type, LBSItem item) {
		Intent intent = new Intent(context, WritePopupActivity.class);
		intent.putExtra("snsType", sns_type);
		intent.putExtra("addInfoType", TVUTData.TYPE_LBS);
		intent.putExtra("lbsItemName", item.getTvutItem().locationName);
		intent.putExtra("lbsAdress", item.getTvutItem().address);
		intent.putExtra("lbsPhonNum", item.getTvutItem().telephonNum);
		intent.putExtra("latitude", item.getTvutItem().latitude);
		intent.putExtra("longitude", item.getTvutItem().longitude);
		context.startActivity(intent);
	}
	
	private boolean checkKakaoInstall() {
		// Checks for the KakaoTalk package by its fixed package name.
		return TVUTApplicationUtil.isAppInstalled(context, "com.kakao.talk");
	}
	
	/**
	 * Attached as the row's tag; position and item let the share handlers recover the row's data.
	 */
	class ViewHolder {
		public TextView headerTxt = null;
		public ImageButton shareBtn = null;
		public LBSItem item = null;
		public int position = 0;
	}
	
	// Hides the share buttons again once waitTime has passed without a stop request
    public class CloseSNSBtnThread extends AsyncTask<Integer, Integer, Integer>
    {
    	/**
    	 * Milliseconds the panel stays open; with checks every 500 ms it closes between 3000 and
    	 * about 3500 ms after opening.
    	 */
    	private static final long waitTime=3000;
    	private ImageButton btnShare = null;
		private LinearLayout layoutShare = null;
		/**
		 * Written by both the worker thread and the UI thread; clearing it ends the wait loop at
		 * its next check.
		 */
		private boolean isRun = false;
		private boolean flagRestart = false;
		
    	public CloseSNSBtnThread(ImageButton btnShare, LinearLayout layoutShare) {
    		super();
    		this.btnShare = btnShare;
    		this.layoutShare = layoutShare;
		}
    	
    	/**
    	 * Makes the next loop check reset the start time, so the three-second wait begins again.
    	 */
    	public void reStart() {
    		this.flagRestart = true;
    	}
    	
		@Override
		protected Integer doInBackground(Integer... arg0) {
			isRun = true;
			long startTimer = System.currentTimeMillis();
			while(isRun && waitTime > System.currentTimeMillis() - startTimer)
			{
				if(this.flagRestart) {
					startTimer = System.currentTimeMillis();
					this.flagRestart = false;
				}
				try {
					// Half-second sleeps set how fast a stop or restart takes effect; an interrupt
					// ends the wait at once.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			isRun = false;
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread whether the wait timed out or was stopped, and restores the
			// row to its collapsed state.
			if(this.btnShare != null && this.layoutShare != null) {
				this.btnShare.setVisibility(View.VISIBLE);
				this.layoutShare.setVisibility(View.GONE);
			}

			super.onPostExecute(result);
		}
		
		public boolean isRun() {
			return this.isRun;
		}
		
		/**
		 * Only ends the wait; the task then finishes normally and its onPostExecute still runs.
		 */
		public void stopExcute() {
			this.isRun = false;
		}
    }
}
