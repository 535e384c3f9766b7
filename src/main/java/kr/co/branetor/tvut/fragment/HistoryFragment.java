/*
 * Shows a scrollable history of recognized TV programs, built from a list of TVUTData handed in
 * through newInstance, with six genre buttons that filter it. Each genre click clears the shared
 * tvutItems list and refills it through updateHistoryList, which expands each qualifying program
 * into one row per URL entry and one row per SNS entry, and then notifies the adapter. A tap
 * forwards the row to the host activity through OnHistoryListSelectedListener. A long press copies
 * the row into a TVUTInfoItem and opens BookmarkPopupActivity. While the network is down no
 * adapter is attached and a network status dialog is shown instead, and that dialog is dismissed
 * when the view is destroyed.
 */
package kr.co.branetor.tvut.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kr.co.branetor.tvut.BookmarkPopupActivity;
import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.adapter.HistoryAdapter;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.item.HistoryItem;
import kr.co.branetor.tvut.item.Item;
import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.item.TVUTInfoItem;
import kr.co.branetor.tvut.util.TVUTState;

public class HistoryFragment extends Fragment{
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_DATE = "date";
	public static final String ITEM_INDEX = "index";
	public static final String ITEM_CAPTION = "caption";
	/**
	 * Created only while the network is up, so it stays null when the fragment starts offline
	 * until a later genre click finds the network back.
	 */
	private HistoryAdapter adapter;
	private Button btnAll, btnDrama, btnSisa, btnEnter, btnRadio, btnEtc;
	/**
	 * Rows currently shown, in the order updateHistoryList added them; list click positions index
	 * straight into this list, so it is cleared and refilled in place and the adapter notified
	 * afterwards.
	 */
	private ArrayList<Item> tvutItems;
	/**
	 * Program records read from the fragment arguments; every filter pass starts again from this
	 * full list.
	 */
	private ArrayList<TVUTData> arrayDataList;
	private ListView listView;
	/**
	 * A single reused dialog, so repeated network checks never open a second one over one that is
	 * already visible.
	 */
	private AlertDialog dialog;
	
	// Container Activity must implement this interface
    public interface OnHistoryListSelectedListener{
    	public void onHistoryListSelectedListener(int position, HistoryItem data);
    }

	/**
	 * Stores the list in the arguments bundle under the same key onActivityCreated reads back. A
	 * fragment created any other way has null arguments, and onActivityCreated then fails on
	 * getArguments().
	 */
	public static final HistoryFragment newInstance(ArrayList<TVUTData> arrayDataList) {
		HistoryFragment fragment = new HistoryFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("arrayDataList", arrayDataList);
		fragment.setArguments(bundle);

		return fragment;
	}
	
	// Use this instance of the interfce to deliver action events
	OnHistoryListSelectedListener mCallback;
	
	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		
		// This makes sure that the container activity has implemented the callback interface.
		// If not, it throws an exception 
		try{
			mCallback = (OnHistoryListSelectedListener) context;
		}catch(ClassCastException e){
			throw new ClassCastException(context.toString() + " must implement OnHistoryListSelectedListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so root layout parameters that need a parent are not applied;
		// child views are looked up afterwards in onActivityCreated.
		return inflater.inflate(R.layout.fragment_history, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		arrayDataList = getArguments().getParcelableArrayList("arrayDataList");
		
		// Views are looked up through the activity, so these ids must resolve in the activity's
		// view hierarchy once this fragment's layout is attached.
		listView = (ListView)getActivity().findViewById(R.id.fragment_history_listview);
		
		btnAll = (Button)getActivity().findViewById(R.id.history_btn_genre_all);
		btnDrama = (Button)getActivity().findViewById(R.id.history_btn_genre_dram);
		btnSisa = (Button)getActivity().findViewById(R.id.history_btn_genre_docu);
		btnEnter = (Button)getActivity().findViewById(R.id.history_btn_genre_ente);
		btnRadio = (Button)getActivity().findViewById(R.id.history_btn_genre_radi);
		btnEtc = (Button)getActivity().findViewById(R.id.history_btn_genre_etc);

		btnAll.setOnClickListener(genreClickListener);
		btnDrama.setOnClickListener(genreClickListener);
		btnSisa.setOnClickListener(genreClickListener);
		btnEnter.setOnClickListener(genreClickListener);
		btnRadio.setOnClickListener(genreClickListener);
		btnEtc.setOnClickListener(genreClickListener);

		// All starts highlighted to match the unfiltered list that updateHistoryList(null) builds
		// below.
		btnSelect(btnAll.getId());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View footer = inflater.inflate(R.layout.invisible_footer, null, false);
		footer.setVisibility(View.VISIBLE);

		// The footer is added as non-selectable before any adapter is set, and it sits after the
		// rows, so click positions still line up with tvutItems.
		listView.addFooterView(footer, null, false);
		listView.setFooterDividersEnabled(false);

		tvutItems = new ArrayList<Item>();

		// Rows are built even when offline, so they are ready if a later genre click creates the
		// adapter.
		updateHistoryList(null);
		
		//Network Status
		if(TVUTState.getNetworkState(getActivity())){
			adapter = new HistoryAdapter(getActivity(), tvutItems);
			listView.setAdapter(adapter);
		}else{
			if(dialog == null || !dialog.isShowing()){
				dialog = AlertDialogManager.getAlartNetworkStatusDialog(getActivity());
				dialog.show();
			}
		}
		
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onDestroyView() {
		if(dialog != null && dialog.isShowing()) 
			dialog.dismiss();
		super.onDestroyView();
	}
	
	/**
	 * Clears and refills tvutItems for the tapped genre and moves the highlight to that button. It
	 * then attaches a new adapter if none exists and the network is up, notifies the existing
	 * adapter, or shows the network dialog when offline.
	 */
	private OnClickListener genreClickListener = new OnClickListener() {		
		@Override
		public void onClick(View view) {
			// tvutItems is null until onActivityCreated runs, and a click before then is ignored.
			if(tvutItems != null){
				tvutItems.clear();
				btnSelect(view.getId());
				switch (view.getId()) {
				case R.id.history_btn_genre_all:
					updateHistoryList(null);
					break;
				case R.id.history_btn_genre_dram:
					updateHistoryList("drama");
					break;
				case R.id.history_btn_genre_docu:
					updateHistoryList("sisa");
					break;
				case R.id.history_btn_genre_ente:
					updateHistoryList("ent");
					break;
				case R.id.history_btn_genre_radi:
					updateHistoryList("radio");
					break;
				case R.id.history_btn_genre_etc:
					updateHistoryList("other");
					break;
				}

				// Covers a fragment that started offline: the first click made after the network
				// returns creates and attaches the adapter.
				if(adapter == null && TVUTState.getNetworkState(getActivity())){
					adapter = new HistoryAdapter(getActivity(), tvutItems);
					listView.setAdapter(adapter);
				}
				if(adapter != null){
					if(TVUTState.getNetworkState(getActivity())){
						adapter.notifyDataSetChanged();
					}else{
						if(dialog == null || !dialog.isShowing()) {
							dialog = AlertDialogManager.getAlartNetworkStatusDialog(getActivity());
							dialog.show();
						}
					}
				}
			}
		}
	};
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
			// The cast holds because updateHistoryList only ever adds HistoryItem rows, and the
			// non-selectable footer yields no position past the last row.
			mCallback.onHistoryListSelectedListener(position, (HistoryItem)tvutItems.get(position));
		}
	};
	
	// 길게 누르면 그 항목을 북마크로 저장한다 (BookmarkPopupActivity)
	private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parentAdapter, View view, int position, long id) {
			// The row is copied into a TVUTInfoItem, which is passed to BookmarkPopupActivity as
			// the "infoItem" extra.
			HistoryItem item = (HistoryItem)tvutItems.get(position);
			TVUTInfoItem infoItem = new TVUTInfoItem();
			infoItem.programTitle = item.getProgramTitle();
			infoItem.programHashTag = item.getHashTag();
			infoItem.programRecogDate = item.getProgramRecogDate();
			infoItem.popupJsonString = item.getPopupJsonString();
			// Type 1 rows were built from snsArray and carry a TVUTSNS; any other type takes the
			// URL branch. For example, a row built with setType(0) copies its url, name, key, id
			// and popup flag from its TVUTUrl.
			if(item.getType() == 1) {
				infoItem.infoType = "sns";
				infoItem.infoImgUrl = item.getTvutSNS().imageName;
				infoItem.infoName = item.getTvutSNS().popupname;
				infoItem.historyKey = item.getTvutSNS().historyKey;
				infoItem.infoId = item.getTvutSNS().id;
				infoItem.isPopup = item.getTvutSNS().isPOPUP;
			} else {
				infoItem.infoType = "url";
				infoItem.infoUrl = item.getTvutUrl().url;
				infoItem.infoName = item.getTvutUrl().popupname;
				infoItem.historyKey = item.getTvutUrl().historyKey;
				infoItem.infoId = item.getTvutUrl().id;
				infoItem.isPopup = item.getTvutUrl().isPOPUP;
			}
			// The genre is looked up by historyKey across every record. The loop does not stop at
			// a match, so the last matching record wins, and with no match programGenre is left
			// unset.
			for(int i = 0; i < arrayDataList.size(); i++){
				if(arrayDataList.get(i).historyKey == infoItem.historyKey){
					infoItem.programGenre = arrayDataList.get(i).programGenre;
				}
			}
			Intent intent = new Intent(getActivity(), BookmarkPopupActivity.class);
			intent.putExtra("infoItem", infoItem);
			startActivity(intent);
			// Returning true consumes the long press, so no regular click follows it.
			return true;
		}
	};
	
	/**
	 * Appends rows to tvutItems without clearing it, so callers must clear the list first; a null
	 * genre means no filter. A program adds rows only when its popup list size is above zero and
	 * its channel is neither null nor "0". For example, a qualifying program with 2 urlArray
	 * entries and 3 snsArray entries adds 5 rows: the two type 0 URL rows first, then the three
	 * type 1 SNS rows. All five share the program's title, hash tag, date and popup JSON.
	 */
	private void updateHistoryList(String genre){
		if(arrayDataList != null && genre == null){
			for(int i = 0; i < arrayDataList.size(); i++){
				if(arrayDataList.get(i).getTVUTPopupListSize() > 0){

					if(arrayDataList.get(i).programChannel != null && !arrayDataList.get(i).programChannel.equals("0")) {
						if(arrayDataList.get(i).urlArray != null){
							for(int j = 0; j < arrayDataList.get(i).urlArray.size(); j++){
								HistoryItem item = new HistoryItem();
								item.setType(0);
								item.setProgramTitle(arrayDataList.get(i).programTitle);
								item.setTvutUrl(arrayDataList.get(i).urlArray.get(j));
								item.setHashTag(arrayDataList.get(i).programHashTag);
								// A URL row links to its own entry's url and uses the program
								// image, while an SNS row links to the program home page.
								item.setUrl(arrayDataList.get(i).urlArray.get(j).url);
								item.setImageUrl(arrayDataList.get(i).programMainImage);
								item.setProgramRecogDate(arrayDataList.get(i).programRecogDate);
								item.setPopupJsonString(arrayDataList.get(i).popupJsonString);
								tvutItems.add(item);
							}
						}

						if(arrayDataList.get(i).snsArray != null){
							for(int j = 0; j < arrayDataList.get(i).snsArray.size(); j++){
								HistoryItem item = new HistoryItem();
								item.setType(1);
								item.setProgramTitle(arrayDataList.get(i).programTitle);
								item.setTvutSNS(arrayDataList.get(i).snsArray.get(j));
								item.setHashTag(arrayDataList.get(i).programHashTag);
								item.setUrl(arrayDataList.get(i).programHomePage);
								// An SNS row prefers the entry's own image and falls back to the
								// program image when that is null.
								if(arrayDataList.get(i).snsArray.get(j).imageName != null) {
									item.setImageUrl(arrayDataList.get(i).snsArray.get(j).imageName);
								}else{
									item.setImageUrl(arrayDataList.get(i).programMainImage);
								}
								item.setProgramRecogDate(arrayDataList.get(i).programRecogDate);
								item.setPopupJsonString(arrayDataList.get(i).popupJsonString);
								tvutItems.add(item);
							}
						}
					}
				}
			}
		}else if(arrayDataList != null){
			for(int i = 0; i < arrayDataList.size(); i++){
				// Genre matching is an exact, case-sensitive equals. A program with a null genre
				// never appears under any filter, only under All.
				if(arrayDataList.get(i).programGenre != null && arrayDataList.get(i).programGenre.equals(genre) && arrayDataList.get(i).getTVUTPopupListSize() > 0){
					if(arrayDataList.get(i).programChannel != null && !arrayDataList.get(i).programChannel.equals("0")) {
						if(arrayDataList.get(i).urlArray != null){
							for(int j = 0; j < arrayDataList.get(i).urlArray.size(); j++){
								HistoryItem item = new HistoryItem();
								item.setType(0);
								item.setProgramTitle(arrayDataList.get(i).programTitle);
								item.setTvutUrl(arrayDataList.get(i).urlArray.get(j));
								item.setHashTag(arrayDataList.get(i).programHashTag);
								item.setUrl(arrayDataList.get(i).urlArray.get(j).url);
								item.setImageUrl(arrayDataList.get(i).programMainImage);
								item.setProgramRecogDate(arrayDataList.get(i).programRecogDate);
								item.setPopupJsonString(arrayDataList.get(i).popupJsonString);
								tvutItems.add(item);
							}
						}
						if(arrayDataList.get(i).snsArray != null){
							for(int j = 0; j < arrayDataList.get(i).snsArray.size(); j++){
								HistoryItem item = new HistoryItem();
								item.setType(1);
								item.setProgramTitle(arrayDataList.get(i).programTitle);
								item.setTvutSNS(arrayDataList.get(i).snsArray.get(j));
								item.setHashTag(arrayDataList.get(i).programHashTag);
								item.setUrl(arrayDataList.get(i).programHomePage);
								if(arrayDataList.get(i).snsArray.get(j).imageName != null) {
									item.setImageUrl(arrayDataList.get(i).snsArray.get(j).imageName);
								}else{
									item.setImageUrl(arrayDataList.get(i).programMainImage);
								}
								item.setProgramRecogDate(arrayDataList.get(i).programRecogDate);
								item.setPopupJsonString(arrayDataList.get(i).popupJsonString);
								tvutItems.add(item);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Resets all six buttons to the normal background and dark text, then gives only the button
	 * matching id the pressed background and white text. An id that matches no button leaves every
	 * button unselected.
	 */
	private void btnSelect(int id){
		btnAll.setBackgroundResource(R.drawable.btn_history_nor);
		btnDrama.setBackgroundResource(R.drawable.btn_history_nor);
		btnEnter.setBackgroundResource(R.drawable.btn_history_nor);
		btnEtc.setBackgroundResource(R.drawable.btn_history_nor);
		btnRadio.setBackgroundResource(R.drawable.btn_history_nor);
		btnSisa.setBackgroundResource(R.drawable.btn_history_nor);
		btnAll.setTextColor(0xff333333);
		btnDrama.setTextColor(0xff333333);
		btnEnter.setTextColor(0xff333333);
		btnEtc.setTextColor(0xff333333);
		btnRadio.setTextColor(0xff333333);
		btnSisa.setTextColor(0xff333333);
		
		switch(id){
		case R.id.history_btn_genre_all:
			btnAll.setBackgroundResource(R.drawable.btn_history_pre);
			btnAll.setTextColor(Color.WHITE);
			break;
		case R.id.history_btn_genre_dram:
			btnDrama.setBackgroundResource(R.drawable.btn_history_pre);
			btnDrama.setTextColor(Color.WHITE);
			break;
		case R.id.history_btn_genre_docu:
			btnSisa.setBackgroundResource(R.drawable.btn_history_pre);
			btnSisa.setTextColor(Color.WHITE);
			break;
		case R.id.history_btn_genre_ente:
			btnEnter.setBackgroundResource(R.drawable.btn_history_pre);
			btnEnter.setTextColor(Color.WHITE);
			break;
		case R.id.history_btn_genre_radi:
			btnRadio.setBackgroundResource(R.drawable.btn_history_pre);
			btnRadio.setTextColor(Color.WHITE);
			break;
		case R.id.history_btn_genre_etc:
			btnEtc.setBackgroundResource(R.drawable.btn_history_pre);
			btnEtc.setTextColor(Color.WHITE);
			break;
		}
	}
}
