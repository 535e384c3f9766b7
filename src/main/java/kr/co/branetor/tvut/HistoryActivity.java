/*
 * Shows the history, bookmark or location-history list in one fragment frame and opens a chosen
 * entry as a location, social or web-page fragment. The list shown is picked from the tag held in
 * TVUTState, both at creation and when a new intent arrives, and list data comes from
 * TVUTDatabaseManager. Opening an entry also parses its popup JSON into a fresh TVUTData kept in
 * tvutData, orders those entries into popupMenuList by their "order" value, and shows a popup
 * button whose list jumps to another linked page. resetPopup hides and resets that popup menu, and
 * back handling pops the fragment back stack before finishing the activity.
 */
package kr.co.branetor.tvut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.fragment.BookmarkFragment;
import kr.co.branetor.tvut.fragment.HistoryFragment;
import kr.co.branetor.tvut.fragment.HistoryLBSFragment;
import kr.co.branetor.tvut.fragment.HomeFragment;
import kr.co.branetor.tvut.fragment.LBSFragment;
import kr.co.branetor.tvut.fragment.LBSItemFragment;
import kr.co.branetor.tvut.fragment.MenuFragment;
import kr.co.branetor.tvut.fragment.SNSFragment;
import kr.co.branetor.tvut.item.HistoryItem;
import kr.co.branetor.tvut.item.LBSItem;
import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.item.TVUTInfoItem;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;
import kr.co.branetor.tvut.util.TVUTState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends BasicHomeActivity implements 
				MenuFragment.OnMenuSelectedListener,
				HistoryFragment.OnHistoryListSelectedListener, 
				LBSFragment.OnLBSListSelectedListener, 
				BookmarkFragment.OnBookmarkListSelectedListener,
				HistoryLBSFragment.OnHistoryLBSListSelectedListener,
				LBSFragment.OnLBSListLongClickListener {
	/**
	 * Log tag used for every Log call in this activity.
	 */
	public static final String TAG = "TVUTHistory";

	/**
	 * Set to this activity in onCreate; used as the Context for the database manager, dialogs and
	 * intents.
	 */
	private Context ctx         = null;
	/**
	 * True while the popup list is open; flipped by clickPopupMenuBtn and the popup item listener,
	 * and forced to false by resetPopup.
	 */
	private boolean isMenuOpened = false;
	
	/**
	 * Program data behind the current popup menu; popupShow replaces it, and each PopupMenu index
	 * points into its sns, url or lbs array.
	 */
	private TVUTData tvutData;
    /**
     * Fragment last placed in the content frame, updated by switchContent and
     * clearAndSwitchContent.
     */
    private Fragment containFragment     = null;
	/**
	 * Bookmark rows loaded from the database when the bookmark list is built.
	 */
	private ArrayList<HistoryItem> arrayBookmarkDataList;
	/**
	 * History rows from the database; onHistoryListSelectedListener reads it by list index, so it
	 * must match the list the history fragment shows.
	 */
	private ArrayList<TVUTData> arrayHistoryDataList;
    private FragmentManager fragmentManager;  
    private TVUTDatabaseManager tvutDBManager;
	
	// Begin PopupMenu
	private Button popupAutoCloseBtn;
    private ListView popupListView;
    private PopupAdapter popupAdapter;	
    private ArrayList<PopupMenu> popupMenuList;
    /**
     * Message 0 resets the popup menu. Message 1 shows the popup button again, but only if it is
     * hidden, popupMenuList has entries and the current list is not the location history.
     */
    private Handler popupBtnVisibilityHandler = new Handler () {	// popupBtn Visibility control
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 0:
				resetPopup ();
				break;
			case 1:
				if (popupBtn.getVisibility() == View.INVISIBLE && popupMenuList != null && popupMenuList.size() > 0) {
                    if (TVUTState.getFragmentHistoryTAG() != "fragmentHistoryLBS") {
                        popupBtn.setVisibility(View.VISIBLE);
                    }
				}
				break;			
			}
		}    	
    };    

    /**
     * Passes the app name string resource to the base activity.
     */
    public HistoryActivity () {
    	super(R.string.app_name);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ctx = this;

		// Pan the window instead of resizing it when the soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
		
		// PopupMenu
		popupAutoCloseBtn = (Button) findViewById(R.id.home_btn_popupmenu_autoclose);
		// Both popup views start hidden; the auto-close button hides them again when tapped.
		popupListView     = (ListView) findViewById(R.id.home_list_popupmenu);
		popupAutoCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupAutoCloseBtn.setVisibility(View.INVISIBLE);
				popupListView.setVisibility(View.INVISIBLE);
			}
		});
		popupAutoCloseBtn.setVisibility(View.INVISIBLE);
		popupListView.setVisibility(View.INVISIBLE);
		
        // popupBtn belongs to the base class; it stays hidden until popupShow finds at least one
        // popup entry.
        popupBtn.setVisibility(View.INVISIBLE);
        
        fragmentManager = getSupportFragmentManager(); 
        tvutDBManager = new TVUTDatabaseManager(ctx);
        // Database manager must exist before the list branches below load from it.
        initPopup();
        
        // On recreation, reuse the fragment saved under "mContent" so the list is not rebuilt.
        if(null != savedInstanceState) {
        	containFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        // Picks the list from the saved tag: "fragmentBookmark" loads bookmarks,
        // "fragmentHistoryLBS" shows location history, and any other value loads the program
        // history and sets the tag to "fragmentHistory".
        if(null == containFragment) {      	
            if(TVUTState.getFragmentHistoryTAG().equals("fragmentBookmark"))
            {
            	arrayBookmarkDataList = tvutDBManager.loadBookmarkItems();
        		for(int i=0; i<arrayBookmarkDataList.size(); i++)
        		{
        			Log.d(TAG, "popupJsonString=[" + arrayBookmarkDataList.get(i).getPopupJsonString() + "]");
        			Log.d(TAG, "== type=[" + arrayBookmarkDataList.get(i).getType() + "]");
        		}
            	containFragment  = BookmarkFragment.newInstance(arrayBookmarkDataList);
            }
            else if(TVUTState.getFragmentHistoryTAG().equals("fragmentHistoryLBS")) {
            	containFragment  = new HistoryLBSFragment();
            	setTitleText(R.string.lbs_history_title);
            }
            else {
            	tvutDBManager.loadDatabase();
            	arrayHistoryDataList = tvutDBManager.getTVUTDataList();
            	containFragment  = HistoryFragment.newInstance(arrayHistoryDataList);
            	
            	TVUTState.setFragmentHistoryTAG ("fragmentHistory");
        		setTitleText(R.string.history_title);
            }
       	
        }
        // Either path ends by putting containFragment into the content frame.
        getSupportFragmentManager().beginTransaction()
        			.replace(R.id.activity_fragment_frame, containFragment)
        			.commit();	
	}
    
	/**
	 * A HomeFragment that can go back within its own page consumes the press. Otherwise one
	 * back-stack entry is popped, or the activity finishes when the stack is empty.
	 */
	public void onBackPressed() {
        try{
        	// This cast throws when the frame holds another fragment type; the outer catch then
        	// runs the same back-stack handling without the page-back check.
        	HomeFragment homeFrag = (HomeFragment)getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
        	if(null != homeFrag && homeFrag.pageBack()){
        		// nothing
        	} else {
        		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
           		 	try{
    	       		 	// Succeeds only when an LBSItemFragment is showing; leaving it sends
    	       		 	// message 1 so the popup button can reappear, and a failed cast is
    	       		 	// ignored.
    	       		 	LBSItemFragment itemfrag = (LBSItemFragment)getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
    	       		 	if(null != itemfrag){
    	       		 		popupBtnVisibilityHandler.sendEmptyMessage(1);
    	       		 	}

           		 	}catch(Exception e){
           		 	}

        			// popBackStack only queues the pop, so the count read next still includes the
        			// entry being removed.
        			getSupportFragmentManager().popBackStack();
        			if ( getSupportFragmentManager().getBackStackEntryCount() < 2 ) {
                       	resetPopup ();        
        			}
        		} else {
        			finish();
        		}
        	}
        }catch(Exception nullExc){
    		// Same back-stack handling as the try branch above.
    		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
       		 	try{
	       		 	LBSItemFragment itemfrag = (LBSItemFragment)getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
	       		 	if(null != itemfrag){
	       		 		popupBtnVisibilityHandler.sendEmptyMessage(1);
	       		 	}

       		 	}catch(Exception e){
       		 	}

    			getSupportFragmentManager().popBackStack();
    			if ( getSupportFragmentManager().getBackStackEntryCount() < 2 ) {
                   	resetPopup ();        
    			}
    		} else {
    			finish();
    		}
        }       
	}

	/**
	 * Back button in the title bar; handles the stack in the same way as onBackPressed.
	 */
	protected void clickBackBtn() {

        try{
        	// A failed cast to HomeFragment lands in the catch below, which skips the page-back
        	// check.
        	HomeFragment homeFrag = (HomeFragment)getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
        	if(null != homeFrag && homeFrag.pageBack()){
        		// nothing
        	} else {
        		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
           		 	try{
    	       		 	// When an LBSItemFragment is shown, message 1 is sent so the popup button
    	       		 	// can return after the pop.
    	       		 	LBSItemFragment itemfrag = (LBSItemFragment)getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
    	       		 	if(null != itemfrag){
    	       		 		popupBtnVisibilityHandler.sendEmptyMessage(1);
    	       		 	}

           		 	}catch(Exception e){
           		 	}

        			getSupportFragmentManager().popBackStack();
        			if ( getSupportFragmentManager().getBackStackEntryCount() < 2 ) {
                       	resetPopup ();        
        			}
        		} else {
        			finish();
        		}
        	}
        }catch(Exception nullExc){
    		// Same back-stack handling as the try branch above.
    		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
       		 	try{
	       		 	LBSItemFragment itemfrag = (LBSItemFragment)getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
	       		 	if(null != itemfrag){
	       		 		popupBtnVisibilityHandler.sendEmptyMessage(1);
	       		 	}

       		 	}catch(Exception e){

       		 	}

    			getSupportFragmentManager().popBackStack();
    			if ( getSupportFragmentManager().getBackStackEntryCount() < 2 ) {
                   	resetPopup ();        
    			}
    		} else {
    			finish();
    		}
        }   	
	}
	
	@Override
	protected void onNewIntent (Intent intent) {
		// Clears the popup menu and pops the top back-stack entry before rebuilding the list for
		// the saved tag.
		super.onNewIntent (intent);

		resetPopup (); 
		if(null != getSupportFragmentManager() && getSupportFragmentManager().getBackStackEntryCount() > 0 ){
			// A null name with flags 0 pops only the top entry of the back stack.
			getSupportFragmentManager().popBackStack (null,0);	
		}

		if(TVUTState.getFragmentHistoryTAG().equals("fragmentHistory"))
		{
    		// History is always reloaded from the database so new rows appear.
    		tvutDBManager.loadDatabase();
    		arrayHistoryDataList = tvutDBManager.getTVUTDataList();
    		for (int i = 0; i < arrayHistoryDataList.size(); i++) {
    			Log.w(TAG, "HashTag=[" + arrayHistoryDataList.get(i).programHashTag + "]");
    		}
	 		clearAndSwitchContent(HistoryFragment.newInstance(arrayHistoryDataList));	
		}
		else if(TVUTState.getFragmentHistoryTAG().equals("fragmentBookmark")){
			BookmarkFragment fragment = null;
			try{
		        // If the frame holds some other fragment, the cast throws, the error is logged and
		        // fragment stays null, so the bookmark list is rebuilt.
		        fragment = (BookmarkFragment) getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
			}catch(Exception e){
    			Log.e(TAG, e.getMessage());
			}
	        // An existing BookmarkFragment is kept as it is, without reloading.
	        if(null == fragment){
	        	arrayBookmarkDataList   = tvutDBManager.loadBookmarkItems();
	        	clearAndSwitchContent(BookmarkFragment.newInstance(arrayBookmarkDataList));
	        }
		}
		else if(TVUTState.getFragmentHistoryTAG().equals("fragmentHistoryLBS")){
			clearAndSwitchContent(new HistoryLBSFragment());		
		}
	}
	
	@Override
	public void switchContent(Fragment fragment) {
		// Records the new fragment before the base class shows it, so containFragment follows the
		// screen.
		containFragment = fragment;		
		super.switchContent(fragment);
	}
	
	/**
	 * Sets the title for history and location-history fragments, leaving the title as it is for
	 * any other type, then empties the back stack, hides the popup and shows the given fragment.
	 */
	public void clearAndSwitchContent(Fragment frag) {
		if (frag instanceof HistoryFragment)
		{
			setTitleText(R.string.history_title);	
		}
		else if (frag instanceof HistoryLBSFragment)
		{
			setTitleText(R.string.lbs_history_title);	
		}
		
    	if (getSupportFragmentManager() != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Because popBackStack only queues its work, the count in the loop condition does not
            // drop, so one pop is queued for each entry.
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {    
            	getSupportFragmentManager().popBackStack();
            }
    	}
		resetPopup (); 
  	
		containFragment = frag;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_fragment_frame, containFragment).commit();
	}
	
	@Override
	protected void clickHomeBtn() {
		// Hides the popup, sets the home tag and brings HomeActivity forward; SINGLE_TOP with
		// CLEAR_TOP reuses a running HomeActivity and removes activities above it.
		resetPopup ();
		popupBtn.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(ctx, HomeActivity.class); 
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TVUTState.setFragmentTAG("fragmentHome");
		startActivity(intent);	
		finish();
	}	
	
	@Override
	protected void clickRecogBtn() {
		// Hides the popup menu before the base class handles the button, then closes this
		// activity.
		resetPopup ();
		popupBtn.setVisibility(View.INVISIBLE);

		super.clickRecogBtn();
		finish();
	}
	
    /**
     * Every finish passes through here so the popup menu is hidden first.
     */
    public void finish () {
    	// 현재 select Panel 닫기 & Data Reset!!
    	resetPopup ();
    	
    	super.finish();
    }

	@Override
	public void onMenuListSelected(int position) {
		// Position 0 opens program history, 1 opens location history, and every other value,
		// including 2 and -1, toggles the menu.
		switch(position) {
		case 0:
			TVUTState.setFragmentHistoryTAG ("fragmentHistory");
    		// Reloaded on each selection so the list shows current database rows.
    		tvutDBManager.loadDatabase();
    		arrayHistoryDataList = tvutDBManager.getTVUTDataList();
    		clearAndSwitchContent(HistoryFragment.newInstance(arrayHistoryDataList));
			break;
		case 1:
			TVUTState.setFragmentHistoryTAG ("fragmentHistoryLBS");
			clearAndSwitchContent(new HistoryLBSFragment());
			break;
		case 2:
		case -1:
		default:
			toggle();
			break;
		}
	}

	@Override
	public void onHistoryListSelectedListener(int index, HistoryItem item) {
		HistoryItem data = null;
		
	    if(null != item) {
	    	data = item;
	    } else {
            return;
	    }
	    
	    TVUTInfoItem tvutInfo = new TVUTInfoItem ();
  	    if(data.getType() == 2) {
  	    	//---------------------------------- lbs
   	    	tvutInfo.infoType = "lbs";
   	    	tvutInfo.programGenre = data.getTvutLBS().genre;
   	    	tvutInfo.infoJsonString = data.getTvutLBS().jsonString;
   	    	tvutInfo.infoName = data.getTvutLBS().popupname;
   	    	tvutInfo.historyKey = data.getTvutLBS().historyKey;
   	    	tvutInfo.infoId	= data.getTvutLBS().id;
   	    	tvutInfo.isPopup = data.getTvutLBS().isPOPUP;
   	    	tvutInfo.programTitle = data.getProgramTitle();
   	    	tvutInfo.programRecogDate = data.getProgramRecogDate();
   	    	tvutInfo.popupJsonString = data.getPopupJsonString();

   	    	switchContent(LBSFragment.newInstance(data.getTvutLBS(), tvutInfo));  	    	
   	    	// index must be a valid position in arrayHistoryDataList, so it has to come from the
   	    	// same list.
   	    	tvutData = arrayHistoryDataList.get(index);
   	    	popupShow (data.getHashTag(), data.getPopupJsonString()); 
	    } else if(data.getType() == 1) {
	    	//---------------------------------- sns
	    	if(TVUTState.isActiveTwitter() == false) {
	    		AlertDialogManager.getAlartLoginStatusDialog(ctx, TVUTState.SNS_TWITTER).show();
	    		return;
	    	}
	    	
	   	    tvutInfo.infoType = "sns";
   	    	tvutInfo.programGenre = data.getTvutSNS().genre;
	   	    tvutInfo.infoImgUrl = data.getTvutSNS().imageName;
	   	    tvutInfo.infoName = data.getTvutSNS().popupname;
	    	tvutInfo.historyKey = data.getTvutSNS().historyKey;
   	    	tvutInfo.infoId	= data.getTvutSNS().id;
   	    	tvutInfo.isPopup = data.getTvutSNS().isPOPUP;
	    	tvutInfo.programTitle = data.getProgramTitle();
	    	tvutInfo.programRecogDate = data.getProgramRecogDate();
	    	tvutInfo.programHashTag = data.getHashTag();
	    	tvutInfo.popupJsonString = data.getPopupJsonString();
	    	
	   	    switchContent(SNSFragment.newInstance(tvutInfo));

	   	    popupShow (data.getHashTag(), data.getPopupJsonString());
 	    	// popupShow has just replaced tvutData; this sets the hash tag on that new object.
 	    	tvutData.programHashTag = data.getHashTag();
	    } else if(data.getType() == 0) {
	    	//---------------------------------- url
		    tvutInfo.infoType = "url";
   	    	tvutInfo.programGenre = data.getTvutUrl().genre;
   	    	tvutInfo.infoUrl = data.getTvutUrl().url;   	    	
   	    	tvutInfo.infoName = data.getTvutUrl().popupname;
   	    	tvutInfo.historyKey = data.getTvutUrl().historyKey;
   	    	tvutInfo.infoId	= data.getTvutUrl().id;
   	    	tvutInfo.isPopup = data.getTvutUrl().isPOPUP;
   	    	tvutInfo.programTitle = data.getProgramTitle();
   	    	tvutInfo.programRecogDate = data.getProgramRecogDate();
   	    	tvutInfo.popupJsonString = data.getPopupJsonString();
   	    	
   	    	switchContent(HomeFragment.newInstance(data.getTvutUrl().url, tvutInfo));
   	    	
   	    	popupShow (data.getHashTag(), data.getPopupJsonString());
	    }   
	}
	
	@Override
	public void onLBSListSelectedListener(int index, LBSItem item) {	
		LBSItemFragment fragment = LBSItemFragment.newInstance(
    			item.getPopupName(), item.getTitle(),  item.getDate(), item.getTvutItem(), 
    			item.getAddInfoId());
		popupBtnVisibilityHandler.sendEmptyMessage(0);
		switchContent(fragment);
	}
	
	@Override
	public void onLBSListLongClickListener(int index, LBSItem item) {
	}

	/**
	 * Works like onHistoryListSelectedListener on a bookmark row, except that an unknown type only
	 * resets the popup.
	 */
	public void onBookmarkListSelectedListener(int index, HistoryItem item) {		
		HistoryItem data = null;
		
	    if(null != item) {
	    	data = item;
	    } else {
            return;
	    }
	    
	    TVUTInfoItem tvutInfo = new TVUTInfoItem ();

		Log.d(TAG, "item type=" + item.getType());
	    
	    if(data.getType() == 2) {
  	    	//---------------------------------- lbs
   	    	tvutInfo.infoType = "lbs";
   	    	tvutInfo.programGenre = data.getTvutLBS().genre;
   	    	tvutInfo.infoJsonString = data.getTvutLBS().jsonString;
   	    	tvutInfo.infoName = data.getTvutLBS().popupname;
   	    	tvutInfo.historyKey = data.getTvutLBS().historyKey;
   	    	tvutInfo.infoId	= data.getTvutLBS().id;
   	    	tvutInfo.isPopup = data.getTvutLBS().isPOPUP;
   	    	tvutInfo.programTitle = data.getProgramTitle();
   	    	tvutInfo.programRecogDate = data.getProgramRecogDate();
   	    	tvutInfo.popupJsonString = data.getPopupJsonString();
   	    	
			Log.d(TAG, "=========== Bookmark select item =============");
			Log.d(TAG, "infoJsonString=" + tvutInfo.infoJsonString);
			Log.d(TAG, "infoName=" + tvutInfo.infoName);
			Log.d(TAG, "==============================================");

   	    	switchContent(LBSFragment.newInstance(data.getTvutLBS(), tvutInfo));
   	    	popupShow (data.getHashTag(), data.getPopupJsonString());
	    } else if(data.getType() == 1) {
	    	//---------------------------------- sns
	    	if(TVUTState.isActiveTwitter() == false) {
	    		AlertDialogManager.getAlartLoginStatusDialog(ctx, TVUTState.SNS_TWITTER).show();
	    		return;
	    	}
	    	
	   	    tvutInfo.infoType = "sns";
   	    	tvutInfo.programGenre = data.getTvutSNS().genre;
	   	    tvutInfo.infoImgUrl = data.getTvutSNS().imageName;
	   	    tvutInfo.infoName = data.getTvutSNS().popupname;
	    	tvutInfo.historyKey = data.getTvutSNS().historyKey;
   	    	tvutInfo.infoId	= data.getTvutSNS().id;
   	    	tvutInfo.isPopup = data.getTvutSNS().isPOPUP;
	    	tvutInfo.programTitle = data.getProgramTitle();
	    	tvutInfo.programHashTag = data.getHashTag();
	    	tvutInfo.programRecogDate = data.getProgramRecogDate();
	    	tvutInfo.popupJsonString = data.getPopupJsonString();

	   	    switchContent(SNSFragment.newInstance(tvutInfo));
	   	    popupShow (data.getHashTag(), data.getPopupJsonString());
	    	// Sets the hash tag on the TVUTData that popupShow just created.
	    	tvutData.programHashTag = data.getHashTag();
	    } else if(data.getType() == 0) {
	    	//---------------------------------- url
		    tvutInfo.infoType = "url";
   	    	tvutInfo.programGenre = data.getTvutUrl().genre;
   	    	tvutInfo.infoUrl = data.getTvutUrl().url;
   	    	
   	    	tvutInfo.infoName = data.getTvutUrl().popupname;
   	    	tvutInfo.historyKey = data.getTvutUrl().historyKey;
   	    	tvutInfo.infoId	= data.getTvutUrl().id;
   	    	tvutInfo.isPopup = data.getTvutUrl().isPOPUP;
   	    	tvutInfo.programTitle = data.getProgramTitle();
   	    	tvutInfo.programRecogDate = data.getProgramRecogDate();
   	    	tvutInfo.popupJsonString = data.getPopupJsonString();
   	    	
   	    	switchContent(HomeFragment.newInstance(data.getTvutUrl().url, tvutInfo));
   	    	
   	    	popupShow (data.getHashTag(), data.getPopupJsonString());
	    } else {
	    	resetPopup ();
	    }
	}
	
	@Override
	public void onHistoryLBSListSelectedListener(int index, HistoryItem item) {
  	   	if(null != item && item.getType() == 2) {
  	   		TVUTInfoItem tvutInfo = new TVUTInfoItem ();

  	   		tvutInfo.infoType = "lbs";
   	    	tvutInfo.programGenre = item.getTvutLBS().genre;
   	    	tvutInfo.infoJsonString = item.getTvutLBS().jsonString;
   	    	tvutInfo.infoName = item.getTvutLBS().popupname;   	    	
   	    	tvutInfo.historyKey = item.getTvutLBS().historyKey;
   	    	tvutInfo.infoId	= item.getTvutLBS().id;
   	    	tvutInfo.isPopup = item.getTvutLBS().isPOPUP;
   	    	tvutInfo.programTitle = item.getProgramTitle();
   	    	tvutInfo.programRecogDate = item.getProgramRecogDate();
   	    	tvutInfo.popupJsonString = item.getPopupJsonString();

   	    	switchContent(LBSFragment.newInstance(item.getTvutLBS(), tvutInfo));
   	    	popupShow (item.getHashTag(), item.getPopupJsonString());
  	   	}
	}	

	///////////////////////////////////////////////////////////////////////////////////
	/// PopupMenu Function
	/// 
	// GET POPUPMENU EVENT FUNCTION
	@Override
	protected void clickPopupMenuBtn() {
		// Toggles the popup list; closing also hides the auto-close button, and the button is
		// rotated to match the new state.
		if (isMenuOpened == false) {
			isMenuOpened = true; 
			popupListView.setVisibility(View.VISIBLE);
		} else {
			isMenuOpened = false; 
			popupListView.setVisibility(View.INVISIBLE);
			popupAutoCloseBtn.setVisibility(View.INVISIBLE);
		}
		
		startMenuAnimation (isMenuOpened);
	}

	/**
	 * The popup starts in the same hidden state resetPopup gives.
	 */
	private void initPopup () {
		resetPopup ();
	}
	
	/**
	 * Puts the popup menu in its closed, hidden state. The button's rotation is cancelled first,
	 * because setFillAfter in startMenuAnimation would otherwise keep it turned.
	 */
	public void resetPopup () {
		if (popupBtn.getAnimation() != null) {
			popupBtn.getAnimation().cancel ();
			popupBtn.setAnimation(null);
		}
		
        isMenuOpened = false; 
        popupAutoCloseBtn.setVisibility(View.INVISIBLE);
        popupListView.setVisibility(View.INVISIBLE);
        popupBtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Parses a popup JSON array into a fresh tvutData and rebuilds the popup list from it.
	 * Elements without a non-null "order" are skipped. Each field has its own try, so a missing
	 * field keeps its default and the element is still added. The button shows only when at least
	 * one entry results.
	 */
	private void popupShow (String hashTag, String jsonString) {
		tvutData = new TVUTData ();
		// The hash tag is copied only for the bookmark and history lists; on the location history
		// it stays unset.
		if(TVUTState.getFragmentHistoryTAG().equals("fragmentBookmark"))
		{
			tvutData.programHashTag = hashTag;
		}
		else if(TVUTState.getFragmentHistoryTAG().equals("fragmentHistory"))
		{
			tvutData.programHashTag = hashTag;
		}
		
		try {
			JSONArray jsonArray = new JSONArray (jsonString);
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject object = jsonArray.getJSONObject(i);
				if (object.isNull("order") == false) {
					String type = null;
					// getString throws when "type" is missing, which ends the whole parse in the
					// outer catch and keeps only entries already added.
					type = object.getString("type");
					if(type == null)
						continue;
					
					if (type.equals("url")) {
						TVUTData.TVUTUrl urlData = new TVUTData.TVUTUrl ();
						try {
							urlData.priority = object.getInt("order");
						} catch (JSONException ex) {
							Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
						}
						
						try {
							urlData.popupname = object.getString("name");
						} catch (JSONException ex) {
							Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
						}
						
						try {
							urlData.id = object.getInt("id");
						} catch (JSONException ex) {
							Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
						}
						
						try {
							urlData.url = object.getString("url");
						} catch (JSONException ex) {
							Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
						}
						
						tvutData.addUrlData(urlData);
				 	}
					else if (type.equals("sns")) {
						TVUTData.TVUTSNS snsData = new TVUTData.TVUTSNS ();
						try {
							snsData.priority = object.getInt("order");
						} catch (JSONException ex) {
							Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
						}	
						try {
							snsData.popupname = object.getString("name");
						} catch (JSONException ex) {
							Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
						}	
						try {
							snsData.id = object.getInt("id");
						} catch (JSONException ex) {
							Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
						}
						try {
							String imageName = object.getString("imageName");
							if(null != imageName) {
								// The stored image name is joined to a fixed upload path for
								// social images.
								snsData.imageName = "https://media.example/upload/sns/" + imageName;
							}
						} catch (JSONException ex) {
							Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
						}
						
						tvutData.addSNSData( snsData );
					}
					else if (type.equals("lbs")) {
						TVUTData.TVUTLBS lbsData = new TVUTData.TVUTLBS ();
						try {
							lbsData.priority = object.getInt("order");
						} catch (JSONException ex) {
							Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
						}
						
						try {
							lbsData.popupname = object.getString("name");
						} catch (JSONException ex) {
							Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
						}
						try {
							lbsData.id = object.getInt("id");
						} catch (JSONException ex) {
							Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
						}
						try {
							// A missing "category" throws here, so that location entry is not
							// added at all.
							JSONArray categoryArray = object.getJSONArray("category");
							if(null != categoryArray) {
								lbsData.jsonString = categoryArray.toString();
							}
							
							// Each category builds a fresh sub-list, and lbsItems is replaced by
							// each one, so after the loop it holds the last category parsed.
							for(int k = 0; k < categoryArray.length(); k++) {
								try {
									JSONObject category  = categoryArray.getJSONObject(k);
										
									TVUTData.TVUTLBS.TVUTLBSSub lbsSup = new TVUTData.TVUTLBS.TVUTLBSSub ();
									lbsSup.title = category.getString("name");
									
									JSONArray jArray = category.getJSONArray("locations");
									for(int l=0; l<jArray.length(); ++l){
										try {
											JSONObject jObject = jArray.getJSONObject(l); // JSONObject 추출
											TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem item = new TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem();
											
											try{
												
												item.locationName = jObject.getString("name");								
											}catch (JSONException ex) {
												Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
											}		
											try{										
												item.telephonNum = jObject.getString("phone");

											}catch (JSONException ex) {
												Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
											}

											try{
												item.address = jObject.getString("address");

											}catch (JSONException ex) {
												Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
											}	

											try{
												item.info = jObject.getString("text");

											}catch (JSONException ex) {
												Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
											}

											try{
												String imageName = jObject.getString("image");
												if(null != imageName)
													item.imageUrl = "https://media.example/upload/lbs/" + imageName;

											}catch (JSONException ex) {
												Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
											}																					

											try{
												// A non-numeric coordinate throws
												// NumberFormatException, which only the outer
												// Exception handler catches, ending the whole parse.
												item.longitude = Float.parseFloat(jObject.getString("longitude"));

											}catch (JSONException ex) {
												Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
											}

											try{
												item.latitude = Float.parseFloat(jObject.getString("latitude"));

											}catch (JSONException ex) {
												Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
											}										
											
											lbsSup.itemArray.add(item);
										} catch (JSONException ex) {
											Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
										}
									}	
									// Assigned after all locations of this category have been
									// read.
									lbsData.lbsItems = lbsSup;
								} catch (JSONException ex) {
									Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
								}
							}
							
							tvutData.addLBSData(lbsData);
						} catch (JSONException ex) {
							Log.e(TAG, "JSON Exception =[" + ex.getMessage() + "]");
						}
					}
				}
			}
		} catch (JSONException ex) {
			Log.e(TAG, "JSON parse Error data=[" + ex.getMessage() + "]");
		} catch (Exception ex) {
			Log.w(TAG, "PopupShow jsonString parse Error=[" + ex.getMessage() + "]");
		}
		
		// The entry count comes from TVUTData; zero hides every popup view.
		int nPopupListSize = tvutData.getTVUTPopupListSize();
		Log.e(TAG, "popupListSize=[" + nPopupListSize + "]");

		if (nPopupListSize > 0) {
			popupBtn.setVisibility(View.VISIBLE);
			popupMenuList = sortPopupMenuName (tvutData);
			 
		    if (popupMenuList.size() > 0) {
	            // The adapter and its click listener are created once; later calls clear and
	            // refill it with the new entries.
	            if (popupAdapter == null) {
	                popupAdapter = new PopupAdapter (ctx, R.layout.popup_list_item_layout, popupMenuList);
	                popupListView.setAdapter (popupAdapter);
	                popupListView.setOnItemClickListener (popupListItemListener);
	                popupListView.setDivider(null);
	            } else {
	                // the adapter still holds the previous list, so refill it
	                popupAdapter.clear();
	                popupAdapter.addAll(popupMenuList);
	            }

	            // The list stays closed until the popup button is pressed.
	            popupListView.setVisibility(View.INVISIBLE);
		    } else {
		        popupAutoCloseBtn.setVisibility(View.INVISIBLE);
		        popupListView.setVisibility(View.INVISIBLE);
		        popupBtn.setVisibility(View.INVISIBLE);
		    }
		} else {
			popupAutoCloseBtn.setVisibility(View.INVISIBLE);
	        popupListView.setVisibility(View.INVISIBLE);
	        popupBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Queues one pop fewer than the back-stack count, leaving the bottom entry. Example: count 3
	 * gives i = 1 and 2, so two pops are queued and one entry remains.
	 */
	private void resetFragment () {
        if( null != fragmentManager && fragmentManager.getBackStackEntryCount() > 0 ){
			for (int i = 1; i < fragmentManager.getBackStackEntryCount(); ++i) {   
				fragmentManager.popBackStack();
			}
        }       
	}
	
	/**
	 * Orders entries by their 1-based "order" value, giving a null result when data is null.
	 * Example: sns with order 2 and url with order 1 gives max 2, so n = 0 picks the url and n = 1
	 * the sns. Entries sharing an order come out sns, then url, then lbs; an order of 0 or less
	 * never matches.
	 */
	private ArrayList<PopupMenu> sortPopupMenuName (TVUTData data) {
		ArrayList<PopupMenu> list = new ArrayList<PopupMenu>();

		if (data == null)
			return null;

		// ordering popupmenu
		int maxPopupSize = data.getTVUTPopupListSize();
		
		// Finds the largest order among all entries, starting from the entry count, so every
		// positive order is reached by the loop below.
		for (int j = 0; j < data.getTVUTPopupListSize(); j++) {
			if (data.snsArray != null) {
				for (int k = 0; k < data.snsArray.size(); k++) {
					if (maxPopupSize < data.snsArray.get(k).priority) {
						maxPopupSize = data.snsArray.get(k).priority;
					}
				}
			}

			if (data.urlArray != null) {
				for (int k = 0; k < data.urlArray.size(); k++) {
					if (maxPopupSize < data.urlArray.get(k).priority) {
						maxPopupSize = data.urlArray.get(k).priority;
					}
				}
			}

			if (data.lbsArray != null) {
				for (int k = 0; k < data.lbsArray.size(); k++) {
					if (maxPopupSize < data.lbsArray.get(k).priority) {
						maxPopupSize = data.lbsArray.get(k).priority;
					}
				}
			} 
		}

		// n runs over the slots 0 to max-1, and an entry fits slot n when its order minus one
		// equals n.
		for (int n = 0; n < maxPopupSize; n++) {
			if (data.snsArray != null) {
				for (int i = 0; i < data.snsArray.size(); i++) {
					if (n == data.snsArray.get(i).priority - 1 ) {
						PopupMenu popupMenu = new PopupMenu();

						popupMenu.setMenuName(data.snsArray.get(i).popupname.toString());
						// Index in the entry's own type array, used later to find it again in
						// tvutData.
						popupMenu.setIndex(i);
						popupMenu.setType(1);
						list.add(popupMenu);
					}
				}
			} 

			if (data.urlArray != null) {
				for (int i = 0; i < data.urlArray.size(); i++) {
					if (n == data.urlArray.get(i).priority - 1) {
						PopupMenu popupMenu = new PopupMenu();

						popupMenu.setMenuName(data.urlArray.get(i).popupname.toString());
						popupMenu.setIndex(i);
						popupMenu.setType(0);
						list.add(popupMenu);
					}
				}
			}

			if (data.lbsArray != null) {
				for (int i = 0; i < data.lbsArray.size(); i++) {
					if (n == data.lbsArray.get(i).priority - 1 ) {
						PopupMenu popupMenu = new PopupMenu();

						popupMenu.setMenuName(data.lbsArray.get(i).popupname.toString());
						popupMenu.setIndex(i);
						popupMenu.setType(2);
						list.add(popupMenu);	
					}
				}
			} 
		}

		return list;
	}
	
	/**
	 * Opens the page behind a popup entry. Type and index pick an element of tvutData's lbs, sns
	 * or url array. The back stack is trimmed to its bottom entry first, and the menu is toggled
	 * afterwards, so an open menu closes.
	 */
	private AdapterView.OnItemClickListener popupListItemListener = new AdapterView.OnItemClickListener () {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	TVUTInfoItem tvutInfo = new TVUTInfoItem ();
	    	
			if (popupMenuList.get(position).getType() == 2) {
				resetFragment ();
				tvutInfo.setTVUTProgramData (tvutData);
				tvutInfo.infoName = tvutData.lbsArray.get(popupMenuList.get(position).getIndex()).popupname;
				tvutInfo.infoJsonString =  tvutData.lbsArray.get(popupMenuList.get(position).getIndex()).jsonString;
				tvutInfo.infoType = "lbs";
				tvutInfo.infoId	= tvutData.lbsArray.get(popupMenuList.get(position).getIndex()).id;
				tvutInfo.historyKey = tvutData.historyKey;
				tvutInfo.popupJsonString = tvutData.popupJsonString;
				switchContent(LBSFragment.newInstance(tvutData.lbsArray.get(popupMenuList.get(position).getIndex()), tvutInfo));
			} else if (popupMenuList.get(position).getType() == 1) {
		    	// As elsewhere, a social page needs an active Twitter login; without it a dialog
		    	// is shown and the menu stays open.
		    	if(TVUTState.isActiveTwitter() == false) {
		    		AlertDialogManager.getAlartLoginStatusDialog(ctx, TVUTState.SNS_TWITTER).show();
		    		return;		    		
		    	}
		    	
				resetFragment ();
				tvutInfo.setTVUTProgramData (tvutData);
				tvutInfo.infoName = tvutData.snsArray.get(popupMenuList.get(position).getIndex()).popupname;
				tvutInfo.infoImgUrl = tvutData.snsArray.get(popupMenuList.get(position).getIndex()).imageName;
				tvutInfo.infoType = "sns";
				tvutInfo.infoId	= tvutData.snsArray.get(popupMenuList.get(position).getIndex()).id;
				tvutInfo.historyKey = tvutData.historyKey;
				tvutInfo.popupJsonString = tvutData.popupJsonString;
				switchContent(SNSFragment.newInstance(tvutInfo));
			} else if (popupMenuList.get(position).getType() == 0) {
				resetFragment ();
				tvutInfo.setTVUTProgramData(tvutData);
				tvutInfo.infoName = tvutData.urlArray.get(popupMenuList.get(position).getIndex()).popupname;
				tvutInfo.infoUrl = tvutData.urlArray.get(popupMenuList.get(position).getIndex()).url;
				tvutInfo.infoType = "url";
				tvutInfo.infoId	= tvutData.urlArray.get(popupMenuList.get(position).getIndex()).id;
				tvutInfo.historyKey = tvutData.historyKey;
				tvutInfo.popupJsonString = tvutData.popupJsonString;
				switchContent(HomeFragment.newInstance(tvutData.urlArray.get(popupMenuList.get(position).getIndex()).url, tvutInfo));
			}
			
			if (isMenuOpened == false) {
				isMenuOpened = true; 
				popupListView.setVisibility(View.VISIBLE);
			} else {
				isMenuOpened = false; 
				popupListView.setVisibility(View.INVISIBLE);
				popupAutoCloseBtn.setVisibility(View.INVISIBLE);
			}
			
			startMenuAnimation (isMenuOpened);
		}
	}; 

	/**
	 * Waits 3.5 seconds and then sends message 0 to the given handler to reset the popup, unless
	 * stopThread was called before the wait ends.
	 */
	public class AutoClose extends Thread {
		private Handler handler; 
		private boolean process; 
		   
		public AutoClose(Handler handler) { 
		  this.handler = handler; 
		} 
			 
		@Override
		public void run() {
			super.run();
			
			process = true; 
			try { 
			  // An interrupt only cuts the wait short; the process flag still decides whether the
			  // message is sent.
			  sleep(3500);
			} catch (InterruptedException e) {
			   e.printStackTrace();
			} 
			 
			if(process) {
			    handler.sendEmptyMessage(0); 
			}
		} 
		   
		/**
		 * Only blocks the message; the thread still runs until its sleep ends.
		 */
		public void stopThread() { 
		   process = false; 
		}
	}	
	

	///
	/// Popup Menu ADAPTER
	///
	private class PopupAdapter extends ArrayAdapter<PopupMenu> {
		/**
		 * Entries read by getView for their names and for the size used in picking backgrounds.
		 */
		private ArrayList<PopupMenu> items;
		
		public PopupAdapter(Context context, int textViewResourceId, ArrayList<PopupMenu> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		/**
		 * Reuses convertView when given, sets the entry's name, and picks a background from its
		 * position. Example: with three entries, 0 gets the first style, 1 the middle style and 2
		 * the last; a single entry gets the single style.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView; 
			if (v == null) {
	            LayoutInflater vi = (LayoutInflater)HistoryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.popup_list_item_layout, null);
			}
			
            String name = items.get(position).getMenuName();
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.popupmenu_background_layout);
            if (name != null)
            {	
            	TextView txtName = (TextView) v.findViewById(R.id.popupmenu_name);
                if (txtName != null) {
                	txtName.setText(name);
                	txtName.setVisibility(View.VISIBLE);
                }
            }
            if(layout != null) {
                if(items.size() == 1) {
                	layout.setBackgroundResource(R.drawable.selector_popup_menu_list_single);
                } else if(position == 0) {
                	layout.setBackgroundResource(R.drawable.selector_popup_menu_list_first);
                } else if (position == items.size()-1) {
                	layout.setBackgroundResource(R.drawable.selector_popup_menu_list_last);
                } else {
                	layout.setBackgroundResource(R.drawable.selector_popup_menu_list_middle);
                }
            }
            return v;
		}
	}
	
	// Begin PopupMenu
	private void startMenuAnimation (boolean isOpen) {
		RotateAnimation rotate; 
		
		if(isOpen == true) {
			// Opening turns the button from 0 to 45 degrees about its center, and closing turns it
			// from -45 back to 0.
			rotate = new RotateAnimation(0.0f, +45.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			rotate = new RotateAnimation(-45.0f, +0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		rotate.setInterpolator (AnimationUtils.loadInterpolator (this, android.R.anim.anticipate_overshoot_interpolator));
		// Keeps the end angle after the 10 ms animation; resetPopup cancels it to restore the
		// button.
		rotate.setFillAfter (true);
		rotate.setDuration (10);
		
		popupBtn.startAnimation (rotate);
	}
	
	/**
	 * One popup menu row: its shown name, its type (0 url, 1 sns, 2 lbs) and its index in the
	 * matching array of tvutData.
	 */
	public class PopupMenu {
		private String menuName; 
		private int type; 
		private int index;
		
		public String getMenuName() {
			return menuName; 
		}
		
		public void setMenuName(String menuName) {
			this.menuName = menuName; 
		}
		
		public int getType() {
			return type; 
		}

		public void setType(int type) {
			this.type = type; 
		}

		public int getIndex() {
			return index; 
		}
		
		public void setIndex(int index) {
			this.index = index; 
		}
	}
	// End PopupMenu
}
