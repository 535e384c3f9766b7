/*
 * Binds social-post items to reusable rows: text fields come straight from each
 * SNSFragment.SNSItem, and the preview image is loaded through Volley's NetworkImageView. The
 * constructor builds a request queue and pairs it with HistoryAdapter's shared bitmap cache, so
 * images loaded by other adapters that use that cache can be served from memory. getCount, getItem
 * and getItemId read the caller's list directly, using the position as the id.
 */
package kr.co.branetor.tvut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.fragment.SNSFragment;

public class SNSAdapter extends BaseAdapter {
    private ArrayList<SNSFragment.SNSItem> items;
    private LayoutInflater inflater;
    private int layout_one;
	private ImageLoader imageLoader;

    public SNSAdapter(Context context, int layout_one, ArrayList<SNSFragment.SNSItem> items) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout_one = layout_one;
        this.items = items;
        
        // The queue is only referenced by the ImageLoader, so each adapter instance makes its own.
        RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        this.imageLoader = new ImageLoader(mRequestQueue, HistoryAdapter.BitmapLruCache.getInstance());
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(layout_one, parent, false);
		}
		
		NetworkImageView preiamgeImageView = (NetworkImageView)v.findViewById(R.id.sns_preview_imageview);
		TextView userName = (TextView)v.findViewById(R.id.sns_list_textview_user_name);
		TextView userID = (TextView)v.findViewById(R.id.sns_list_textview_user_id);
		TextView date = (TextView)v.findViewById(R.id.sns_list_textview_date);
		TextView info = (TextView)v.findViewById(R.id.sns_list_textview_info);

		// Null fields skip setText, so a recycled row keeps its earlier text for that field.
		if(items.get(position).getUserName() != null)
			userName.setText(items.get(position).getUserName());
		if(items.get(position).getUserID() != null)
			userID.setText(" @"+items.get(position).getUserID());
		if(items.get(position).getDate() != null)
			date.setText(items.get(position).getDate());
		if(items.get(position).getText() != null)
			info.setText(items.get(position).getText());

		if(preiamgeImageView != null) {
        	// The URL is set on every bind, so a recycled row switches to the image of the item it
        	// now shows.
        	preiamgeImageView.setImageUrl(items.get(position).getImageUrl(), imageLoader);
		}
		
		return v;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids change when items are added or moved.
		return position;
	}
}
