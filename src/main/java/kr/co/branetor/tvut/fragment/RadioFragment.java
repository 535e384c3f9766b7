/*
 * Shows radio track information from a list of items passed in through the fragment's arguments.
 * The first item fills the now-playing line, and the list view is shown only when there is more
 * than one item. The fragment must be created through newInstance, because onActivityCreated reads
 * the list back from its arguments.
 */
package kr.co.branetor.tvut.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.adapter.RadioAdapter;
import kr.co.branetor.tvut.item.RadioItem;

public class RadioFragment extends Fragment{
	private ArrayList<RadioItem> radioItems;//list item
	private ListView listView;
	private LinearLayout llNolist;
	private RadioAdapter adapter;
	private TextView nowPlayTextView;
	
	/**
	 * Putting the values in the arguments bundle lets Android restore them when it recreates the
	 * fragment.
	 */
	public static final RadioFragment newInstance(ArrayList<RadioItem> radioItems, String title){	
		RadioFragment f = new RadioFragment();			
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("radioItems", radioItems);// list를 전달하려는 것이므로 ...
		bundle.putString("title", title);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_radio, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getArguments is non-null only when the fragment was built through newInstance or had
		// setArguments called on it.
		radioItems = getArguments().getParcelableArrayList("radioItems");//수신

		llNolist = (LinearLayout) getActivity().findViewById(R.id.fragment_radio_ll_no_list);
		listView = (ListView)getActivity().findViewById(R.id.fragment_radio_listview);		
		nowPlayTextView = (TextView) getActivity().findViewById(R.id.fragment_radio_now_play_txtview);		
		
		// The list must hold at least one item, since index 0 is read without a size check.
		nowPlayTextView.setText(radioItems.get(0).getTitle()+" - "+radioItems.get(0).getArtist());
		
		// For example, a single item shows only the now-playing line and the no-list layout, while
		// two or more items also fill the list.
		if( radioItems.size() > 1 ) {
			adapter = new RadioAdapter(getActivity(), R.layout.radio_list_item_layout, radioItems );
			listView.setAdapter(adapter);
			llNolist.setVisibility(View.INVISIBLE);
		}else {
			listView.setVisibility(View.INVISIBLE);
			llNolist.setVisibility(View.VISIBLE);
		}
		
	}
}
