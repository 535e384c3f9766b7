/*
 * Builds the location list of one program from the JSON in the tvutLBS argument and shows it
 * through LBSAdapter. Each category adds a SectionItem header, followed by an LBSItem for each of
 * its locations, in JSON order. Each item carries the program details from infoItem. The host
 * activity must implement both listener interfaces. Taps and long presses on location rows go to
 * the host, and header rows are skipped.
 */
package kr.co.branetor.tvut.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.adapter.LBSAdapter;
import kr.co.branetor.tvut.item.Item;
import kr.co.branetor.tvut.item.LBSItem;
import kr.co.branetor.tvut.item.SectionItem;
import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.item.TVUTInfoItem;
import kr.co.branetor.tvut.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 프로그램의 위치 정보(LBS) 목록: 카테고리별 헤더(SectionItem)와 장소(LBSItem)
 */
public class LBSFragment extends Fragment {
    private static final String TAG = "LBSFragment";

    /**
     * Holds headers and locations mixed in display order; the adapter and both click handlers use
     * the same list, so a row position indexes it directly.
     */
    private ArrayList<Item> lbsItems;
    private ListView listView;
    private LBSAdapter adapter;

    // Container Activity must implement these interfaces
    public interface OnLBSListSelectedListener {
        public void onLBSListSelectedListener(int position, LBSItem item);
    }

    public interface OnLBSListLongClickListener {
        public void onLBSListLongClickListener(int position, LBSItem item);
    }

    OnLBSListSelectedListener mCallback;
    OnLBSListLongClickListener mLongClickCallback;

    public static Fragment newInstance(TVUTData.TVUTLBS tvutLBS, TVUTInfoItem infoItem) {
        LBSFragment f = new LBSFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("tvutLBS", tvutLBS);
        bundle.putParcelable("infoItem", infoItem);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OnLBSListSelectedListener) context;
            // Both casts share one try, so a host missing either interface fails here, although
            // the message names only the first.
            mLongClickCallback = (OnLBSListLongClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnLBSListSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lbs, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TVUTData.TVUTLBS tvutLBS = getArguments().getParcelable("tvutLBS");
        TVUTInfoItem infoItem = getArguments().getParcelable("infoItem");
        // infoItem is required; its recognition time, in milliseconds, is formatted as
        // year.month.day, and the same date is given to every item.
        String date = new SimpleDateFormat("yyyy.MM.dd").format(new Date(infoItem.programRecogDate));

        lbsItems = new ArrayList<Item>();
        try {
            JSONArray categoryArray = new JSONArray(tvutLBS.jsonString);
            // E.g. two categories A with two locations and B with one give rows: A header,
            // location, location, B header, location (positions 0 to 4).
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject category = categoryArray.getJSONObject(i);
                lbsItems.add(new SectionItem(category.optString("name")));

                // A category without a locations array throws, which stops all later parsing; its
                // header and the rows already added stay in the list.
                JSONArray locations = category.getJSONArray("locations");
                for (int j = 0; j < locations.length(); j++) {
                    JSONObject location = locations.getJSONObject(j);
                    TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem subItem = new TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem();
                    // Each text field is null when its key is absent, not an empty string.
                    subItem.locationName = location.optString("name", null);
                    subItem.telephonNum = location.optString("phone", null);
                    subItem.address = location.optString("address", null);
                    subItem.info = location.optString("text", null);
                    // LBSAdapter adds the image folder to the bare name
                    subItem.imageUrl = location.optString("image", null);
                    // Coordinates are read only when their keys exist; otherwise the sub item
                    // keeps its own default values.
                    if (location.has("latitude")) subItem.latitude = Float.parseFloat(location.getString("latitude"));
                    if (location.has("longitude")) subItem.longitude = Float.parseFloat(location.getString("longitude"));

                    LBSItem item = new LBSItem();
                    item.setPopupName(infoItem.infoName);
                    item.setTitle(infoItem.programTitle);
                    item.setDate(date);
                    item.setTvutItem(subItem);
                    item.setAddInfoId(infoItem.infoId);
                    // Every item from this argument gets the same key, together with the infoId of
                    // the program.
                    item.setAddInfoKey(tvutLBS.locationKey);
                    lbsItems.add(item);
                }
            }
        } catch (JSONException e) {
            // Parsing errors are logged, and the list shows whatever was added before the error.
            Log.e(TAG, "LBS json error=[" + e.getMessage() + "]");
        }

        listView = (ListView) getView().findViewById(R.id.fragment_lbs_listview);
        adapter = new LBSAdapter(getActivity(), lbsItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows ignore taps; in the example above, positions 0 and 3 do nothing.
                if (!lbsItems.get(position).isSection())
                    mCallback.onLBSListSelectedListener(position, (LBSItem) lbsItems.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (lbsItems.get(position).isSection())
                    return false;
                mLongClickCallback.onLBSListLongClickListener(position, (LBSItem) lbsItems.get(position));
                return true;
            }
        });
    }
}
