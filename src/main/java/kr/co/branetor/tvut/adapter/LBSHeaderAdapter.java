/*
 * Fills social-post rows with the user name, handle, date, text and an image from a list of
 * SNSFragment.SNSItem, reusing recycled views. Images are fetched by IconDownloader straight into
 * the row's ImageView, and the list position doubles as the item id.
 */
package kr.co.branetor.tvut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsara.util.IconDownloader;

import java.util.ArrayList;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.fragment.SNSFragment;

public class LBSHeaderAdapter extends BaseAdapter {
    private ArrayList<SNSFragment.SNSItem> items;
    private LayoutInflater inflater;
    private int layout_one;

    public LBSHeaderAdapter(Context context, int layout_one, ArrayList<SNSFragment.SNSItem> items) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout_one = layout_one;
        this.items = items;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Recycled rows are reused as they are, so a field whose item value is null keeps the text
		// of the row shown there before.
		if (v == null) {
			v = inflater.inflate(layout_one, parent, false);
		}
		
		ImageView preiamgeImageView = (ImageView)v.findViewById(R.id.sns_preview_imageview);
		
		TextView userName = (TextView)v.findViewById(R.id.sns_list_textview_user_name);
		TextView userID = (TextView)v.findViewById(R.id.sns_list_textview_user_id);
		TextView date = (TextView)v.findViewById(R.id.sns_list_textview_date);
		TextView info = (TextView)v.findViewById(R.id.sns_list_textview_info);

		if(items.get(position).getUserName() != null)
			userName.setText(items.get(position).getUserName());
		if(items.get(position).getUserID() != null)
			userID.setText(" @"+items.get(position).getUserID());
		if(items.get(position).getDate() != null)
			date.setText(items.get(position).getDate());
		if(items.get(position).getText() != null)
			info.setText(items.get(position).getText());

		if(items.get(position).getImageUrl() != null)
		{
			//이미지를 다운로드 받아서 preiamgeImageView로 출력
			new IconDownloader().download(items.get(position).getImageUrl(), preiamgeImageView);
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
		// Positions serve as ids, so ids change when the list order changes.
		return position;
	}
}
