/*
 * Shows the details of one chosen location. newInstance packs the popup name, program title, date
 * and location into the arguments, and onActivityCreated copies them into the text views. When the
 * location has an image name, it loads the image through a Volley queue that onDestroyView stops.
 */
package kr.co.branetor.tvut.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.adapter.HistoryAdapter;
import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.view.TvutNetworkImageView;

/**
 * 위치 정보(LBS) 목록에서 고른 장소 하나
 */
public class LBSItemFragment extends Fragment {

    private RequestQueue requestQueue;   // the image's queue, stopped with the view

    public static LBSItemFragment newInstance(String popupName, String title, String date,
            TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem item, int addInfoId) {
        LBSItemFragment f = new LBSItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("popupName", popupName);
        bundle.putString("title", title);
        bundle.putString("date", date);
        bundle.putParcelable("item", item);
        bundle.putInt("addInfoId", addInfoId);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lbs_item, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle b = getArguments();
        TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem item = b.getParcelable("item");
        View v = getView();

        ((TextView) v.findViewById(R.id.lbs_item_txt_popup)).setText(b.getString("popupName"));
        ((TextView) v.findViewById(R.id.lbs_item_txt_program)).setText(b.getString("title") + " " + b.getString("date"));
        ((TextView) v.findViewById(R.id.lbs_item_txt_name)).setText(item.locationName);
        ((TextView) v.findViewById(R.id.lbs_item_txt_phone)).setText(item.telephonNum);
        ((TextView) v.findViewById(R.id.lbs_item_txt_address)).setText(item.address);
        ((TextView) v.findViewById(R.id.lbs_item_txt_info)).setText(item.info);
        // The coordinate text is set only when neither value equals 360; otherwise that view keeps
        // its layout text.
        if (item.latitude != 360 && item.longitude != 360) {
            ((TextView) v.findViewById(R.id.lbs_item_txt_location)).setText(item.latitude + ", " + item.longitude);
        }
        // No queue is created without an image name, so requestQueue stays null, and onDestroyView
        // checks for that.
        if (item.imageUrl != null) {
            requestQueue = Volley.newRequestQueue(getActivity());
            // Each view gets its own queue, but the bitmap cache is the static one shared with
            // HistoryAdapter, so images already cached there are reused.
            ImageLoader imageLoader = new ImageLoader(requestQueue, HistoryAdapter.BitmapLruCache.lruCacheInstance);
            ((TvutNetworkImageView) v.findViewById(R.id.lbs_item_image)).setImageUrl("https://media.example/upload/lbs/" + item.imageUrl, imageLoader);
        }
    }

    @Override
    public void onDestroyView() {
        // Stopping the queue ends its pending image requests once the view is gone.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroyView();
    }
}
