/*
 * Shows a list of bookmarks that can be filtered by genre buttons, opens a bookmark through the
 * host activity, and deletes one after a confirmation on long press. The full bookmark list comes
 * in as an argument set by newInstance. onActivityCreated reads it, wires the six genre buttons
 * and fills tvutItems through updateHistoryList, and a HistoryAdapter shows that list. A genre
 * click clears tvutItems and refills it from arrayDataList. A confirmed delete removes the row
 * from the database, reloads arrayDataList from it and drops the row from tvutItems. The adapter
 * is created only when the network check passes, so the list can stay unbound until a later genre
 * click finds a network.
 */
package kr.co.branetor.tvut.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.adapter.HistoryAdapter;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.item.HistoryItem;
import kr.co.branetor.tvut.item.Item;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;
import kr.co.branetor.tvut.util.TVUTState;

/**
 * The host context must implement OnBookmarkListSelectedListener, or onAttach throws.
 */
public class BookmarkFragment extends Fragment {
	
	private static final String TAG = "BookmarkFragment";
	
	public static final String ITEM_DATE = "date";
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";
	public static final String ITEM_INDEX = "index";

	/**
	 * Set in onActivityCreated and later used by the delete dialog to open the database manager.
	 */
	private Context ctx = null;
	private ListView listView = null;		
	private View footer = null;
	/**
	 * The filtered rows being shown. The adapter is given this same list, so it is always changed
	 * in place and followed by notifyDataSetChanged. Assigning a new list would leave the adapter
	 * showing the old one.
	 */
	private ArrayList<Item> tvutItems = null;
	private HistoryAdapter adapter = null;	
	/**
	 * The unfiltered bookmark set that every genre filter reads from. It is replaced with the
	 * database contents after each deletion.
	 */
	private ArrayList<HistoryItem> arrayDataList = null;
	private Button btnAll = null;
	private Button btnDrama = null;
	private Button btnSisa = null;
	private Button btnEnter = null;
	private Button btnRadio = null;	
	private Button btnEtc = null;
	
	/**
	 * The host activity, cast and stored in onAttach. Item clicks are forwarded to it.
	 */
	OnBookmarkListSelectedListener mCallback;
	
	
    /**
     * Stores the list in the arguments under the key "arrayDataList", which onActivityCreated
     * reads back. The fragment must be built here, because otherwise getArguments returns null
     * there.
     */
    public static final BookmarkFragment newInstance(ArrayList<HistoryItem> arrayDataList) {
    	BookmarkFragment f = new BookmarkFragment();

        Bundle bdl = new Bundle();
        bdl.putParcelableArrayList("arrayDataList", arrayDataList);
        f.setArguments(bdl);

        return f;
    }
    
	
	 @Override
	 public void onAttach(Context context) {
	        super.onAttach(context);
	        // The cast fails when the host does not implement the interface. The exception is
	        // thrown again with the host's name in the message.
	        try {
	        	mCallback = (OnBookmarkListSelectedListener) context;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(context.toString() + " must implement OnHistoryListSelectedListener");
        }
	 }
	 
	 
	 @Override
	 public View onCreateView(LayoutInflater inflator, ViewGroup container,
               Bundle savedInstance) {
	     return inflator.inflate(R.layout.fragment_history, null);
	 }
 		 	
	 @Override
	 public void onActivityCreated(Bundle savedInstance) {
	     super.onActivityCreated(savedInstance);
	         
	     ctx = getActivity();
	     arrayDataList = getArguments().getParcelableArrayList("arrayDataList");
	     // The views are looked up through the activity, not the fragment's own view. This works
	     // only because the inflated layout is already attached to the activity by this point.
	     listView = (ListView) getActivity().findViewById(R.id.fragment_history_listview);
	     
	     btnAll = (Button) getActivity().findViewById(R.id.history_btn_genre_all);
		 btnDrama = (Button) getActivity().findViewById(R.id.history_btn_genre_dram);
		 btnSisa = (Button) getActivity().findViewById(R.id.history_btn_genre_docu);
		 btnEnter = (Button) getActivity().findViewById(R.id.history_btn_genre_ente);
		 btnRadio = (Button) getActivity().findViewById(R.id.history_btn_genre_radi);
		 btnEtc = (Button) getActivity().findViewById(R.id.history_btn_genre_etc);	
	            
	     btnAll.setOnClickListener(genreClickListener);
	     btnDrama.setOnClickListener(genreClickListener);
	     btnSisa.setOnClickListener(genreClickListener);
	     btnEnter.setOnClickListener(genreClickListener);
	     btnRadio.setOnClickListener(genreClickListener);
	     btnEtc.setOnClickListener(genreClickListener);
	     // Highlights All to match the unfiltered fill done by updateHistoryList(null) below.
	     btnSelect(btnAll.getId());

	     // The footer is added as not selectable, after all the item rows. List positions 0..n-1
	     // therefore still match the indexes in tvutItems.
	     footer = getActivity().getLayoutInflater().inflate(R.layout.invisible_footer, null, false);
	     footer.setVisibility(View.VISIBLE);
	     listView.addFooterView(footer, null, false);
	     listView.setFooterDividersEnabled(false);
	     
	     tvutItems = new ArrayList<Item>();
	     
	     // Fills tvutItems before any adapter exists, so the adapter starts with the full list.
	     updateHistoryList(null);
	     
	     // When offline, no adapter is set and only the network dialog appears. The rows are
	     // already built and get bound later in genreClickListener.
	     if( TVUTState.getNetworkState(getActivity()) ) {
	    	 adapter = new HistoryAdapter(getActivity(), tvutItems);
	    	 listView.setAdapter(adapter);
	     }	
	     else {
	    	 AlertDialogManager.getAlartNetworkStatusDialog(getActivity()).show();
	     }
	     
	     listView.setOnItemClickListener(itemClickListener);
	     listView.setOnItemLongClickListener(itemLongClickListener);
	     listView.setOnHierarchyChangeListener(hierarchyChangeListener);
	 }
	 
	 
	 // 북마크 목록 업데이트
	 private void updateHistoryList(String genre){
			
			// A null genre means "all". A null arrayDataList adds nothing, so the list stays
			// empty. Types other than 0, 1 and 2 are skipped in both branches.
			if(arrayDataList != null && genre == null){ // 장르 all
				
				for( int i = 0 ; i < arrayDataList.size() ; i++ ) {
				
						// A URL bookmark takes its key from its url object's urlKey. The other
						// fields are copied into a fresh HistoryItem.
						if( arrayDataList.get(i).getType() == 0 ) {
							HistoryItem tempItem = new HistoryItem();
							tempItem.setType( 0 ); // 0 = url
							
							tempItem.setKey( arrayDataList.get(i).getTvutUrl().urlKey );

							
							tempItem.setTvutUrl( arrayDataList.get(i).getTvutUrl() );
							tempItem.setHashTag( arrayDataList.get(i).getHashTag() );
							tempItem.setUrl( arrayDataList.get(i).getUrl() );
							tempItem.setImageUrl( arrayDataList.get(i).getImageUrl() );
							tempItem.setProgramRecogDate( arrayDataList.get(i).getProgramRecogDate() );
							tempItem.setProgramTitle(arrayDataList.get(i).getProgramTitle() );
							tempItem.setPopupJsonString(arrayDataList.get(i).getPopupJsonString() );
							tvutItems.add( tempItem );
						}
						if( arrayDataList.get(i).getType() == 1 ) {
							HistoryItem tempItem = new HistoryItem();
							tempItem.setType( 1 ); // 1 = sns
		
							tempItem.setKey( arrayDataList.get(i).getTvutSNS().snsKey );

							tempItem.setTvutSNS( arrayDataList.get(i).getTvutSNS() );
							tempItem.setHashTag( arrayDataList.get(i).getHashTag() );
							tempItem.setUrl(arrayDataList.get(i).getUrl() );
							// The SNS object's image name, when present, is used in place of the
							// item's own image URL.
							if( arrayDataList.get(i).getTvutSNS().imageName != null )
								tempItem.setImageUrl( arrayDataList.get(i).getTvutSNS().imageName );	// already a full url
							else
								tempItem.setImageUrl(arrayDataList.get(i).getImageUrl() );
							tempItem.setProgramRecogDate(arrayDataList.get(i).getProgramRecogDate() );
							tempItem.setPopupJsonString(arrayDataList.get(i).getPopupJsonString() );
							tvutItems.add( tempItem );	
						}
						if( arrayDataList.get(i).getType() == 2 ) {
							HistoryItem tempItem = new HistoryItem();
							tempItem.setType( 2 ); // 2 = lbs
		
							// A location bookmark uses its locationKey, cast to int, as the key.
							// This is the key passed to deleteBookmark.
							tempItem.setKey( (int) arrayDataList.get(i).getTvutLBS().locationKey );
							tempItem.setTvutLBS( arrayDataList.get(i).getTvutLBS() );
							tempItem.setHashTag(arrayDataList.get(i).getHashTag() );
							tempItem.setUrl(arrayDataList.get(i).getUrl() );
							tempItem.setImageUrl(arrayDataList.get(i).getImageUrl() );
							tempItem.setProgramRecogDate(arrayDataList.get(i).getProgramRecogDate() );
							tempItem.setPopupJsonString(arrayDataList.get(i).getPopupJsonString() );
							tvutItems.add( tempItem );	
						}
				}					
			}	
			else if(arrayDataList != null ){ // 해당 장르
						
				// Each type is matched against the genre of its own object using exact string
				// equality. Entries with a null genre never match. For example, the drama button
				// passes "drama", so a URL bookmark with genre "drama" is kept, while one with
				// "Drama" or null is left out.
				for( int i = 0 ; i < arrayDataList.size() ; i++ ) {
					
					if( arrayDataList.get(i).getType() == 0
					    && arrayDataList.get(i).getTvutUrl().genre != null  
						&& arrayDataList.get(i).getTvutUrl().genre.equals(genre)) {
						HistoryItem tempItem = new HistoryItem();
						tempItem.setType( 0 ); // 0 = url
						
						tempItem.setKey( arrayDataList.get(i).getTvutUrl().urlKey );
						tempItem.setTvutUrl( arrayDataList.get(i).getTvutUrl() );
						tempItem.setHashTag(arrayDataList.get(i).getHashTag() );
						// In this branch the URL is taken from the url object's url field, not
						// from the item's getUrl as in the "all" branch.
						tempItem.setUrl( arrayDataList.get(i).getTvutUrl().url );
						tempItem.setImageUrl( arrayDataList.get(i).getImageUrl() );
						tempItem.setProgramRecogDate(arrayDataList.get(i).getProgramRecogDate() );
						tempItem.setProgramTitle(arrayDataList.get(i).getProgramTitle() );
						tempItem.setPopupJsonString(arrayDataList.get(i).getPopupJsonString() );

						tvutItems.add( tempItem );
					}
					if( arrayDataList.get(i).getType() == 1 
						&& arrayDataList.get(i).getTvutSNS().genre != null
						&& arrayDataList.get(i).getTvutSNS().genre.equals(genre)) {
						HistoryItem tempItem = new HistoryItem();
						tempItem.setType( 1 ); // 1 = sns
						
						tempItem.setKey( arrayDataList.get(i).getTvutSNS().snsKey );
						tempItem.setTvutSNS( arrayDataList.get(i).getTvutSNS() );
						tempItem.setHashTag(arrayDataList.get(i).getHashTag() );
						tempItem.setUrl(arrayDataList.get(i).getUrl() );
						if( arrayDataList.get(i).getTvutSNS().imageName != null )
							tempItem.setImageUrl( arrayDataList.get(i).getTvutSNS().imageName );	// already a full url
						else
							tempItem.setImageUrl(arrayDataList.get(i).getImageUrl() );
						tempItem.setProgramRecogDate(arrayDataList.get(i).getProgramRecogDate() );
						tempItem.setPopupJsonString(arrayDataList.get(i).getPopupJsonString() );
						tvutItems.add( tempItem );
					}
					if( arrayDataList.get(i).getType() == 2 
						&& arrayDataList.get(i).getTvutLBS().genre != null
						&& arrayDataList.get(i).getTvutLBS().genre.equals(genre)) {
						
						HistoryItem tempItem = new HistoryItem();
						tempItem.setType( 2 ); // 2 = lbs
						
						tempItem.setKey( (int) arrayDataList.get(i).getTvutLBS().locationKey );
						tempItem.setTvutLBS(arrayDataList.get(i).getTvutLBS() );
						tempItem.setHashTag( arrayDataList.get(i).getHashTag() );
						tempItem.setUrl( arrayDataList.get(i).getUrl() );
						tempItem.setImageUrl( arrayDataList.get(i).getImageUrl() );
						tempItem.setProgramRecogDate( arrayDataList.get(i).getProgramRecogDate() );
						tempItem.setPopupJsonString( arrayDataList.get(i).getPopupJsonString() );
						tvutItems.add( tempItem );
					}					
					
				}
							
			}
			
		} 
	 
	 /**
	  * Stored in a field so the button handlers can reach the dialog they belong to. It is
	  * replaced on every long press.
	  */
	 private AlertDialog deleteItemDialog = null;
	 
	 /**
	  * position is the row's index in tvutItems at the time of the long press. key is the database
	  * key of that bookmark.
	  */
	 private AlertDialog deleteItemDialog(final int position, final int key ) {	
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setMessage("삭제하시겠습니까?");
			alertDialogBuilder.setCancelable(false);			
			alertDialogBuilder.setPositiveButton("예",
				new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int id) {						
						// Deletes the row by key and then reloads arrayDataList from the database.
						// This way, later genre filters no longer produce the deleted bookmark.
						TVUTDatabaseManager localDBManager = new TVUTDatabaseManager( ctx );
						localDBManager.deleteBookmark(key);
						arrayDataList.clear();
						arrayDataList.addAll( localDBManager.loadBookmarkItems() );
						// Removes by int index, so position must still point at the same row as
						// when the dialog opened.
						tvutItems.remove(position);
						if(adapter!=null)
							adapter.notifyDataSetChanged();
								
						// setDismiss checks isShowing first, so it does nothing if the button
						// click has already closed the dialog.
						setDismiss( deleteItemDialog );
					}
		        });		
			alertDialogBuilder.setNegativeButton("아니오",
				new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog, int id) {
			    		setDismiss( deleteItemDialog );
			     	}
			    });		
			return alertDialogBuilder.create();		
		}
	 
	 private View.OnClickListener genreClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			
			// tvutItems is null until onActivityCreated runs. A click before that is ignored.
			if( tvutItems == null ) return;
			
			// Clearing is required because updateHistoryList only appends. Without it, the rows of
			// each genre would pile up on the previous list.
			tvutItems.clear();
			
			btnSelect( v.getId() );
			
			// Maps each button to the genre string that updateHistoryList compares against. For
			// example, the docu button filters on "sisa" and the etc button on "other".
			switch ( v.getId() )
			{
				case R.id.history_btn_genre_all 	: updateHistoryList( null ); 		break;
				case R.id.history_btn_genre_dram 	: updateHistoryList( "drama" ); 	break;
				case R.id.history_btn_genre_docu 	: updateHistoryList( "sisa" ); 		break;
				case R.id.history_btn_genre_ente 	: updateHistoryList( "ent" ); 		break;
				case R.id.history_btn_genre_radi 	: updateHistoryList( "radio" ); 	break;
				case R.id.history_btn_genre_etc  	: updateHistoryList( "other" ); 	break;
				default : updateHistoryList( null );
			}
			
			// Binds the adapter lazily if the first network check in onActivityCreated failed.
			if( adapter == null && TVUTState.getNetworkState(getActivity()) ) {
				adapter = new HistoryAdapter(getActivity(), tvutItems);
				listView.setAdapter(adapter);
			}
			// When offline, the rows are already refiltered but the list is not redrawn, and the
			// network dialog is shown instead.
			if( adapter != null ) {
				if( TVUTState.getNetworkState(getActivity()) ) {
					adapter.notifyDataSetChanged();
				}	
				else {
					AlertDialogManager.getAlartNetworkStatusDialog(getActivity()).show();
				}		
			}	
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			
			Log.e(TAG, "list item click");
			
			// position is used directly as an index into tvutItems. There is no header, and the
			// footer is not selectable, so it stays in range.
			mCallback.onBookmarkListSelectedListener( position, (HistoryItem) tvutItems.get(position) );
			
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			
			HistoryItem item = (HistoryItem) tvutItems.get(position);			
			deleteItemDialog = deleteItemDialog(position, item.getKey() );
			deleteItemDialog.show();
			
			// Returning true consumes the long press, so the normal item click does not also fire
			// for the same touch.
			return true;
		}
	};
	

	/**
	 * Only logs when list rows are added or removed. It does not change any state.
	 */
	private ViewGroup.OnHierarchyChangeListener hierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
		@Override
		public void onChildViewRemoved(View parent, View child) {
			Log.e(TAG, "onChildViewRemoved");
		}
		@Override
		public void onChildViewAdded(View parent, View child) {
			Log.e(TAG, "onChildViewAdded");
		}
	};	
	
	
	/**
	 * Accepts null and dialogs that are not showing. It dismisses only when the dialog is
	 * currently visible.
	 */
	private void setDismiss( Dialog dialog ) {
		if (dialog != null && dialog.isShowing()) {
	  		dialog.dismiss();
	  	}
	}

	
	/**
	 * Resets all six buttons to the normal style, then highlights the one with the given id. An
	 * unknown id highlights All, which matches the default case in genreClickListener that shows
	 * all bookmarks.
	 */
	private void btnSelect( int id ){		
		btnAll.setBackgroundResource(R.drawable.btn_history_nor);
		btnDrama.setBackgroundResource(R.drawable.btn_history_nor);
		btnEnter.setBackgroundResource(R.drawable.btn_history_nor);
		btnEtc.setBackgroundResource(R.drawable.btn_history_nor);
		btnRadio.setBackgroundResource(R.drawable.btn_history_nor);
		btnSisa.setBackgroundResource(R.drawable.btn_history_nor);
		
		// 0xFF333333 is an opaque dark gray, the text color for buttons that are not selected.
		btnAll.setTextColor(0xFF333333);
		btnDrama.setTextColor(0xFF333333);
		btnEnter.setTextColor(0xFF333333);
		btnEtc.setTextColor(0xFF333333);
		btnRadio.setTextColor(0xFF333333);
		btnSisa.setTextColor(0xFF333333);
		
		switch ( id )
		{
			case R.id.history_btn_genre_all:
			default:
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
	
	
    /**
     * Implemented by the host activity. It receives the clicked row's position in the current
     * filtered list together with that row's item.
     */
    public interface OnBookmarkListSelectedListener {
        public void onBookmarkListSelectedListener( int position, HistoryItem item );
    }
	
	
}
