/*
 * Binds a list of RadioItem entries to reusable rows, showing "title - artist" and a duration
 * turned from a count of seconds into minutes:seconds. The layout resource is given by the caller,
 * and the adapter reads the caller's list directly, without copying it.
 */
package kr.co.branetor.tvut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.item.RadioItem;
import kr.co.branetor.tvut.util.Log;

public class RadioAdapter extends BaseAdapter {
    private ArrayList<RadioItem> items;
    private LayoutInflater inflater;
    private int layout_one;
    private Context context;

    public RadioAdapter(Context context, int layout_one, ArrayList<RadioItem> items) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout_one = layout_one;
        this.context = context;
        this.items = items;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(layout_one, parent, false);
		}

		TextView title = (TextView)v.findViewById(R.id.radio_list_textview_title);
		TextView duration = (TextView)v.findViewById(R.id.radio_list_textview_duration);

		if(items.get(position).getTitle() != null)
			title.setText(items.get(position).getTitle()+" - "+items.get(position).getArtist());
		
		if(items.get(position).getDuration() != null) {
			int sec = 0;
			
			try{
				// The duration is stored as text holding whole seconds; text that does not parse
				// leaves sec at 0, which shows as 00:00.
				sec = Integer.parseInt(items.get(position).getDuration());
			}catch(Exception e){
				Log.e("RadioAdapter", "Duration Parsing Error=["+e.getMessage()+"]");
			}

			// Example: "125" gives 2 minutes and 5 seconds, shown as 02:05; minutes are not
			// wrapped into hours, so 3725 shows as 62:05.
			int i_sec = sec % 60; 
			int i_min = sec / 60;
			
			String s_sec = String.format("%02d",i_sec);
			String s_min = String.format("%02d",i_min);

			duration.setText(s_min + ":" + s_sec);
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
		return position;
	}
}
