/*
 * Shows tweets found for the program's hashtag in a list that has a tappable header and a footer
 * holding next-page and write buttons. onActivityCreated wires the views and, when the network is
 * up, starts a CrawlingTask. The header reloads from scratch, while the next-search button fetches
 * the following page. The task searches through TwitterManager on a background thread and turns
 * each status into an SNSItem; on the UI thread it then either replaces or extends listItems and
 * refreshes the adapter. finishFlag, set by the teardown callbacks, cuts the conversion short and
 * makes the UI step skip its update once the fragment is going away.
 */
package kr.co.branetor.tvut.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.talsara.sns.WritePopupActivity;
import com.talsara.sns.twitter.SNSPopupActivity;
import com.talsara.sns.twitter.TwitterManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.adapter.SNSAdapter;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.item.TVUTInfoItem;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTState;

import twitter4j.TwitterException;

public class SNSFragment extends Fragment {
	private static final String TAG = "SNSFragment";
	private Context ctx;
	private ProgressDialog progressDialog;
	private TVUTInfoItem infoItem;	// 전달받은 정보 아이템
	private ListView listView;

	/**
	 * Set true by onDestroyView, onDestroy and onDetach and reset in onActivityCreated;
	 * CrawlingTask reads it on both its background and UI threads to stop work after teardown.
	 */
	private boolean finishFlag = false;

	/**
	 * Passes the item through the arguments Bundle under the key infoItem, which onActivityCreated
	 * reads back, so the key must match in both places.
	 */
	public static final SNSFragment newInstance  (TVUTInfoItem infoItem){
		SNSFragment f = new SNSFragment();
		Bundle bd = new Bundle();
		bd.putParcelable("infoItem", infoItem);
		f.setArguments(bd);
		return f;
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_sns, container, false);
	}    

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
		ctx = getActivity();
		// Reset here because a fragment that builds its view again after onDestroyView would
		// otherwise keep the flag true and drop every result.
		finishFlag = false;
    	
    	Log.d(TAG, "[onActivityCreated] start");
    	
    	infoItem = getArguments().getParcelable("infoItem");
		
    	// The list is looked up through the activity, so this works only once the inflated
    	// fragment_sns view is attached to it.
    	listView = (ListView)getActivity().findViewById(R.id.fragment_sns_listview);
		
		View listHeader = getActivity().getLayoutInflater().inflate(R.layout.sns_list_header, null, false);
		View listFooter = getActivity().getLayoutInflater().inflate(R.layout.sns_list_footer, null, false);
		
		
		// A header click runs listCommendListener without turning on paging, so it triggers a
		// fresh hashtag search.
		listHeader.setOnClickListener(listCommendListener);
		
		Button btnNextSearch = (Button)listFooter.findViewById(R.id.fragment_sns_btn_next_search_twitter);
		Button btnWrite = (Button)listFooter.findViewById(R.id.fragment_sns_btn_write_twitter);
		
		btnNextSearch.setOnClickListener(listCommendListener);
		btnWrite.setOnClickListener(writeListener);
		
		// The header is added first so it takes position 0, which listItemClickListener relies on
		// when mapping positions to tweets.
		listView.addHeaderView(listHeader);
		listView.addFooterView(listFooter);
		listView.setOnItemClickListener(listItemClickListener);
		
		twitterManager = new TwitterManager(getActivity(), TwitterManager.TWITTER_CALLBACK_URL);
		// When offline, only the network dialog is shown and no task starts; the list stays empty
		// until the header or the next-search button is tapped.
		if (!TVUTState.getNetworkState(ctx)) {	
			AlertDialogManager.getAlartNetworkStatusDialog(ctx).show();
		} else {
			crawlingTask = new CrawlingTask();
			// Makes the first load a fresh search rather than a next page.
			nextSearch = false;
			crawlingTask.execute();
		}
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	finishFlag = true;
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		finishFlag = true;
	}
    
    @Override
	public void onDetach() {
		super.onDetach();
		finishFlag = true;
	}
    
	private SNSAdapter adapter;
	private CrawlingTask crawlingTask;
	
	/**
	 * Created on the first non-null result and afterwards cleared or extended, so it is null until
	 * some search succeeds.
	 */
	private ArrayList<SNSItem> listItems;

	/**
	 * True only between a next-search click and the end of the task it starts; onPostExecute reads
	 * it to choose append over replace and then resets it.
	 */
	private boolean nextSearch = false;
	private TwitterManager twitterManager;

	private View.OnClickListener listCommendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the next-search button turns paging on; the header shares this listener but
			// leaves nextSearch unchanged.
			if (v.getId() == R.id.fragment_sns_btn_next_search_twitter) {
				nextSearch = true;
			}
			if (TVUTState.getNetworkState(ctx)) {
				crawlingTask = new CrawlingTask();
				crawlingTask.execute();
			} else {
				AlertDialogManager.getAlartNetworkStatusDialog(ctx).show();
			}
		}
	};

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(), SNSPopupActivity.class);
			// 헤더 뷰가 있으므로 position에서 1을 뺌 (헤더와 푸터는 트윗이 아님)
			if (position < 1 || position > listItems.size()) return;
			// With three tweets, positions 1 to 3 map to indices 0 to 2, while position 0 (the
			// header) and position 4 (the footer) were rejected above.
			intent.putExtra("content", listItems.get(position - 1).text);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener writeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), WritePopupActivity.class);
			intent.putExtra("snsType", TVUTState.SNS_TWITTER);
			intent.putExtra("addInfoType"
					, 1);
			intent.putExtra("imageUrl", infoItem.infoImgUrl);
			// The popup title joins hashtag and name with a space when both exist, so hashtag #abc
			// and name Show give "#abc Show"; if both are null, no popupName extra is sent.
			if (infoItem.programHashTag != null && infoItem.infoName != null) {
				intent.putExtra("popupName", infoItem.programHashTag + " " + infoItem.infoName);
			} else if (infoItem.programHashTag != null) {
				intent.putExtra("popupName", infoItem.programHashTag);
			} else if (infoItem.infoName != null) {
				intent.putExtra("popupName", infoItem.infoName);
			}
			startActivity(intent);
		}
	};

	
	/**
	 * Each load makes a new instance because an AsyncTask can be executed only once.
	 */
	private class CrawlingTask extends AsyncTask<String, String, ArrayList<SNSItem>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog	= ProgressDialog.show(getActivity(), null, "Loading...");
				progressDialog.show();
			
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected ArrayList<SNSItem> doInBackground(String... params) {
			List<twitter4j.Status> statusList = null;
			ArrayList<SNSItem> rows = null;	// 목록에는 UI 스레드에서 넣는다
			try {
				// A next search asks for the following page of the previous query; otherwise the
				// query is the program hashtag.
				if(nextSearch) {
					statusList = twitterManager.searchNext();
				} else {
					Log.w(TAG,"CrawlingTask HashTag=[" + infoItem.programHashTag + "]");
					statusList = twitterManager.search(infoItem.programHashTag);
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			if(statusList!=null) {
				// Dates are written as year, month and day joined by dots, with a four-digit year
				// and two-digit month and day.
				final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy.MM.dd");
				rows = new ArrayList<SNSItem>();
				loop : for(int i=0; i<statusList.size(); i++) {
					// Checked for each status so that conversion stops after teardown; the rows
					// built so far are still returned, but onPostExecute discards them.
					if (finishFlag) break loop;
					SNSItem item = new SNSItem();
					item.setUrl(statusList.get(i).getUser().getURL());
					item.setUserID(statusList.get(i).getUser().getScreenName());
					item.setUserName(statusList.get(i).getUser().getName());
					item.setDate(sdfDate.format(statusList.get(i).getCreatedAt()));
					item.setText(statusList.get(i).getText());	// 멘션
					item.setImageUrl(statusList.get(i).getUser().getProfileImageURL());
					rows.add(item);
				}
			}
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList<SNSItem> rows) {
			super.onPostExecute(rows);
			// The dialog is dismissed before the finishFlag check so it closes even when the
			// result is dropped; the scroll offset is saved before the rows change so a next-page
			// load can restore it.
			progressDialog.dismiss();
			int scrollY = listView.getScrollY();
			if (finishFlag) return;
			if(rows!=null) {
				// A fresh search clears the old rows and a next-page search appends to them.
				if(listItems==null) {
					listItems = new ArrayList<SNSItem>();
				} else {
					if(!nextSearch) listItems.clear();
				}
				listItems.addAll(rows);
			}
			// The adapter is built only once, over listItems, and reused by later loads.
			if (adapter==null&&listItems!=null) {
				adapter = new SNSAdapter(getActivity(), R.layout.sns_list_item_layout, listItems);
			}
			
			// nextSearch is copied and then reset so a later header reload is not mistaken for
			// paging.
			boolean wasNextSearch = nextSearch;
			nextSearch = false;
			
			Log.e(TAG,"call crawlingHandler");
			if(listView!=null&&adapter!=null) {
				// Paging keeps the current adapter and restores the saved scroll offset, while a
				// fresh search sets the adapter on the list again.
				if (wasNextSearch) {
					adapter.notifyDataSetChanged();
					listView.scrollTo(listView.getScrollX(), scrollY);
				} else {
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	
	/**
	 * Holds one tweet row and is filled field by field in doInBackground.
	 */
	public class SNSItem {
		
		private String date;	// 시간
		private String text;	// 트윗 내용
		private String imageUrl;	// 이미지 url
		private String userID;
		private String userName;
		private String url;
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getUserID() {
			return userID;
		}
		public void setUserID(String userID) {
			this.userID = userID;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getImageUrl() {
			return imageUrl;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		
		
		
	}
	
	
	
	/**
	 * Each row pairs a prefix that a mention must start with and the text marker after which
	 * parseTwitterImg takes the image address.
	 */
	String[][] imageService = {
			{"http://yfrog.com","<meta property=\"og:image\" content=\""},
			{"http://twitpic.com","<img class=\"photo\" id=\"photo-display\" src=\""},
			{"http://img.ly","<img alt=\"\" id=\"the-image\" src=\""},
			{"http://lockerz.com/","<img id=\"photo\" src=\""}, 
			{"http://instagr.am/","<meta property=\"og:image\" content=\""}
	};
	
	/**
	 * Returns null when the mention starts with none of the table's prefixes; on the first
	 * matching row it splits on that row's marker and returns the text up to the next double
	 * quote.
	 */
	String parseTwitterImg(String mention) {
		for (int i = 0 ; i < imageService.length ; i++) {
			if (mention.startsWith(imageService[i][0])) {
				char[] bytes = mention.toCharArray();
				String print = "";
				for (int ii = 0 ; ii < bytes.length ; ii++) {
					String s = bytes[ii] + "\n";
			        print+=s;
				}
				String[] arr = print.split(imageService[i][1]);
				return arr[1].split("\"")[0];
			}
		}
		return null;
	}
}
