/*
 * Shows the notice list, first from the local database and then refreshed from the server.
 * onActivityCreated loads the saved notices, sorts them newest first by number, binds them to the
 * adapter and shows either the list or the empty layout. It then sends a notice request and shows
 * a progress dialog. The listener refills the same noticeItems list that the adapter holds,
 * re-sorts it, saves it back to the database and notifies the adapter. On error it keeps whatever
 * was loaded from the database. Each row expands or collapses its body text when tapped.
 */
package kr.co.branetor.tvut.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.item.NoticeItem;
import kr.co.branetor.tvut.network.NetworkManager;
import kr.co.branetor.tvut.network.helper.NoticeHelper;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;

public class NoticeFragment extends Fragment {
	private static final String TAG = "NoticeFragment";
	private ListView noticeListView;		// Notice list view
	private LinearLayout noneNoticeView;	// 등록된 공지사항이 없을경우 보여질 Layout
	private TVUTDatabaseManager dbManager;			// DB manager
	private NoticeAdapter adapter = null;	// Notice adapter
	private ProgressDialog progressDialog;
	/**
	 * The adapter is built around this same ArrayList, so the listener must change it in place for
	 * notifyDataSetChanged to show new data.
	 */
	private ArrayList<NoticeItem> noticeItems = null;	// 전체 NoticeItem list
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_notice, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		FragmentActivity activity = (FragmentActivity) getActivity();
		
		noticeListView = activity.findViewById(R.id.notice_listview);
		noneNoticeView = activity.findViewById(R.id.notice_none_layout);
		
		dbManager = new TVUTDatabaseManager(activity);
		// The result must be non-null because size() is called on it below and in the listener.
		noticeItems = dbManager.loadNoticeList();
		
		// Sort
		Collections.sort( noticeItems, myComparator );
		
		// Notice List 마지막에 빈테이블 add
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View footerView = inflater.inflate( R.layout.invisible_footer, null, false );
		footerView.setVisibility( View.VISIBLE );
		// The footer is added before setAdapter and passed isSelectable false, so it adds empty
		// space at the end without reacting to taps.
		noticeListView.addFooterView( footerView, null, false );
		noticeListView.setFooterDividersEnabled( false );										// Section으로 구분선 제거
				
		// Notice List View에 아답터 연결
		adapter = new NoticeAdapter( activity, noticeItems );
		noticeListView.setAdapter( adapter );
		
		// Notice 내역이 없을떄/있을때는 ui처리
		if( noticeItems.size() > 0 ) {
			noticeListView.setVisibility( View.VISIBLE );
			noneNoticeView.setVisibility( View.INVISIBLE );
		} else {
			noticeListView.setVisibility( View.INVISIBLE );
			noneNoticeView.setVisibility( View.VISIBLE );
		}
		
		// Notice Server Request
		NetworkManager.getInstance( activity ).requestNotice( listener );
		
		// ProgressDialog
		progressDialog = ProgressDialog.show( getActivity(), null, getString( R.string.common_dialog_loding ) );
		progressDialog.show();
	}
		
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// Dismissed here so the dialog does not stay on screen after the fragment's view is gone,
		// for example when leaving before the response arrives.
		if( progressDialog != null && progressDialog.isShowing() )
			progressDialog.dismiss();
		super.onDestroyView();
	}
	
	// Comparator
    private final static Comparator<NoticeItem> myComparator = new Comparator<NoticeItem>() {
    	@Override
    	public int compare( NoticeItem h1, NoticeItem h2 ) {
    		// Orders by descending number: numbers 3, 7, 5 sort to 7, 5, 3, and equal numbers
    		// compare as 0.
    		if( h1.getNo() > h2.getNo() ) return -1;
    		else if( h1.getNo() < h2.getNo() ) return 1;
    		
    		return 0;
    	}
	};
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	private class NoticeAdapter extends BaseAdapter {
		private LayoutInflater vi;
		private SimpleDateFormat preSdf, sdf, sdf2;
		/**
		 * Every row view ever inflated is kept here; recycled rows are not added again, so the
		 * click handler can scan this list to find the tapped row.
		 */
		private ArrayList<View> viewList;
		private ArrayList<NoticeItem> items;
		
		class ViewHolder {
			private LinearLayout noticeItemContainer = null;
			private NoticeItem item = null;
			private int position=0;
			
			public ViewHolder(){
				
			}

			public LinearLayout getNoticeItemContainer() {
				return noticeItemContainer;
			}

			public void setNoticeItemContainer(LinearLayout noticeItemContainer) {
				this.noticeItemContainer = noticeItemContainer;
			}

			public NoticeItem getItem() {
				return item;
			}

			public void setItem(NoticeItem item) {
				this.item = item;
			}

			public int getPosition() {
				return position;
			}

			public void setPosition(int position) {
				this.position = position;
			}
			
		}
		
		public NoticeAdapter( Context context, ArrayList<NoticeItem> items ) {
			this.vi = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			this.items = items;
			viewList = new ArrayList<View>();
			
			// preSdf parses the stored registration date, which includes milliseconds; sdf formats
			// it with a two-digit year for the row header and sdf2 with a four-digit year for the
			// expanded body.
			preSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
			sdf    = new SimpleDateFormat("yy.MM.dd");
			sdf2   = new SimpleDateFormat("yyyy.MM.dd");
		}
		
		@Override
		public int getCount() {
			if( items != null ) {
				return items.size();
			}
			return 0;
		}
		
		@Override
		public Object getItem( int position ) {
			if( items != null ) {
				return items.get( position );
			}
			return null;
		}
		
		@Override
		public long getItemId( int position ) {
			return position;
		}
		
		@Override
		public View getView( final int position, View convertView, ViewGroup parent ) {
			View view = convertView;
			ViewHolder holder=null;

			// A view is inflated and tagged with a new holder only when the list has no recycled
			// view to give.
			if( convertView == null ) {
				view = vi.inflate( R.layout.notice_list_item_layout, parent, false );
				holder = new ViewHolder();				
				view.setTag(holder);
				viewList.add(view);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			
			// Position and item are reset on every bind because a recycled view may have shown a
			// different row before.
			holder.position = position;
			holder.item = items.get(position);
			
			TextView title = view.findViewById( R.id.notice_item_title );
			TextView date = view.findViewById( R.id.notice_item_date );
			LinearLayout noticeItem = view.findViewById( R.id.notice_item );
			
			TextView contentText = view.findViewById( R.id.notice_item_content_text );
			TextView contentDateText = view.findViewById( R.id.notice_item_content_date_text );
				
			if( items.get( position ).getTitle() != null ) {
				title.setText( items.get( position ).getTitle() );
			}
			if( items.get( position ).getRegDate() != null ) {
				String tmp = null;
				
				// If parsing fails, tmp stays null and the date text ends up empty rather than
				// crashing.
				try { tmp = sdf.format( preSdf.parse( items.get( position ).getRegDate() ) ); }
				catch ( ParseException e ) { e.printStackTrace(); }
				date.setText( tmp );
			}
			if( items.get( position ).getText() != null ) {
				contentText.setText( items.get( position ).getText() );
			}
			// The body date is filled only when the notice has both body text and a registration
			// date.
			if( items.get( position ).getText() != null && items.get( position ).getRegDate() != null ) {
				String tmp = null;
				try { tmp = sdf2.format( preSdf.parse( items.get( position ).getRegDate() ) ); }
				catch (ParseException e) { e.printStackTrace(); }
				
				contentDateText.setText( tmp );
			}
			
			// A new listener is set on every bind. It scans viewList for the row whose notice_item
			// is the tapped view and toggles only that row.
			noticeItem.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					for( int i = 0; i < viewList.size(); i++ ) {
						View currentView = viewList.get(i);
						if( v == currentView.findViewById( R.id.notice_item ) ) {
							// A visible body is hidden and the icon set to the normal image;
							// otherwise the body is shown and the icon set to the pressed image.
							if( currentView.findViewById( R.id.notice_item_content ).getVisibility() == View.VISIBLE ) {
								
								// toggle opne icon 바뀌는 코드
								ImageView openImgView = currentView.findViewById(R.id.notice_item_select_ic);
								openImgView.setImageResource(R.drawable.btn_notice_nor);
								
								currentView.findViewById( R.id.notice_item_content ).setVisibility( View.GONE );
							} else {
								
								ImageView openImgView = currentView.findViewById(R.id.notice_item_select_ic);
								openImgView.setImageResource(R.drawable.btn_notice_pre);
								currentView.findViewById( R.id.notice_item_content ).setVisibility( View.VISIBLE );
							}
						}
					}
				}
			});
	
			return view;
		}
	}

	private NoticeHelper.NoticeRequestListener listener = new NoticeHelper.NoticeRequestListener() {
		@Override
		public void onSuccess( ArrayList<NoticeItem> items ) {
			// Dismissed before any other check, so the dialog closes even when the adapter is
			// missing.
			progressDialog.dismiss();
			
			if( adapter != null ) {
				if( items != null && items.size() > 0 ) {
					noticeListView.setVisibility( View.VISIBLE );
					noneNoticeView.setVisibility( View.INVISIBLE );
					
					// Cleared in place rather than replaced, so the adapter's reference sees the
					// server list.
					noticeItems.clear();					// 여기서 배열을 clear해주는건 필요
					
					for( int i = 0; i < items.size(); i++ ) {
						Log.e(TAG, "items get No=" + items.get(i).getNo());
						noticeItems.add( items.get( i ) );
					}
					
					// Sort
					Collections.sort( noticeItems, myComparator );
					
					// DB Save
					dbManager.saveNotice( noticeItems );
					
					adapter.notifyDataSetChanged();
				} else {
					// A null or empty server response keeps the database notices, showing the list
					// if any were loaded.
					if( noticeItems != null && noticeItems.size() > 0 ) {	// Exceptional handling ;-)
						noticeListView.setVisibility( View.VISIBLE );
						noneNoticeView.setVisibility( View.INVISIBLE );
					} else {
						noticeListView.setVisibility( View.INVISIBLE );
						noneNoticeView.setVisibility( View.VISIBLE );
					}
				}
			}
		}
		
		@Override
		public void onError( Exception error ) {
			progressDialog.dismiss();
			// When the fragment is detached, the function returns before showing a dialog or
			// touching the views.
			if( getActivity() == null ) return;		// 화면을 이미 떠남
			AlertDialogManager.serverConnectDismissDialog(getActivity()).show();
			// The stored notices stay as they were; the list shows only if at least one was
			// loaded.
			noticeListView.setVisibility( noticeItems.size() > 0 ? View.VISIBLE : View.INVISIBLE );	// 저장된 공지사항은 그대로
			noneNoticeView.setVisibility( noticeItems.size() > 0 ? View.INVISIBLE : View.VISIBLE );
		}
	};
}
