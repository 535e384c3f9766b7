/*
 * Binds history entries to list rows and lets the user send one entry to a social network from its
 * row. getView casts each Item to a HistoryItem, takes title and date from the typed payload that
 * matches the item's type, loads the preview through a Volley ImageLoader backed by one shared
 * 20-entry bitmap cache, and wires the row's buttons. Every inflated row is kept in viewList, so
 * click handlers find the row of a pressed button by scanning that list and reading its ViewHolder
 * tag. The share button opens the network panel and starts a CloseSNSBtnThread that closes it
 * again after about three seconds. A network button closes the panel, stops that task, and then
 * either opens WritePopupActivity through writeSNS or shows a dialog.
 */
package kr.co.branetor.tvut.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.talsara.sns.WritePopupActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.item.HistoryItem;
import kr.co.branetor.tvut.item.Item;
import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.util.TVUTApplicationUtil;
import kr.co.branetor.tvut.util.TVUTState;
import kr.co.branetor.tvut.view.TvutNetworkImageView;

public class HistoryAdapter extends ArrayAdapter<Item> {
    /**
     * Holds decoded bitmaps keyed by image URL so repeated previews skip the network; the limit
     * counts entries, not bytes, because sizeOf is not overridden and LruCache then weighs each
     * entry as one.
     */
    static public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        /**
         * One cache for the whole process, so every HistoryAdapter and any other caller of
         * getInstance share the same images.
         */
        public static final BitmapLruCache lruCacheInstance = new BitmapLruCache();

        private BitmapLruCache() {
            // Takes its size from getDefaultLruCacheSize, so at most 20 bitmaps stay cached and
            // the least recently used one is evicted first.
            this(getDefaultLruCacheSize());
        }

        private BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }

        // Maximum number of cached images.
        public static int getDefaultLruCacheSize() {
            return 20;
        }

        public static BitmapLruCache getInstance(){
            return lruCacheInstance;
        }
    }

    /**
     * Per-row state stored as the row view's tag; click handlers read position, type and item from
     * it to learn which entry a pressed button belongs to, because a recycled view can show a
     * different entry each time it is bound.
     */
    class ViewHolder{
        // 이벤트를 처리하기 위해 아이템에 대해 봐야한다.
        public ImageButton shareBtn = null;
        public HistoryItem item = null;
        public int position = 0;
        public int type = 0;
    }

    /**
     * Position and type of the row whose share button was pressed last; the share handler sets
     * them while scanning viewList and then tests mType to choose whether to open the panel.
     */
    private int mPosition;
    private int mType = 0;
    private Context context = null;
    private ArrayList<Item> items = null;
    private LayoutInflater vi;
    /**
     * Each row view inflated by getView, in inflation order; recycled views are not added again,
     * so each distinct view appears once and handlers can reset or locate any row through it.
     */
    private ArrayList<View> viewList;

    // Volley
    private RequestQueue mRequestQueue;
    // imageloader
    private ImageLoader imageLoader ;

    // SNS 표시 hide/show Thread
    private CloseSNSBtnThread autoBtnClose = null;

    /**
     * Used only inside getView, which runs on the UI thread, so this shared SimpleDateFormat is
     * never formatting from two threads at once.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

    public HistoryAdapter(Context context, ArrayList<Item> items) {
        super(context, 0, items);
        this.context = context;

        this.items = items;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Volley
        mRequestQueue = Volley.newRequestQueue(context);
        // The ImageLoader checks BitmapLruCache before queuing a request, so rows that show the
        // same URL again draw it from memory.
        imageLoader = new ImageLoader(mRequestQueue, BitmapLruCache.getInstance());

        // list를 어댑터에서 관리
        viewList = new ArrayList<View>();

        mPosition = 0;
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        ViewHolder holder;
        View view = oldView;

        // Every non-null entry must be a HistoryItem; the cast below throws ClassCastException for
        // any other Item subtype.
        Item i = items.get(position);
        if (i != null) {

            HistoryItem item = (HistoryItem)i;

            // A fresh view gets a new holder as its tag and is recorded in viewList; a recycled
            // view keeps its holder, whose fields are overwritten below so they describe the entry
            // shown now.
            if (view == null) {
                view = vi.inflate(R.layout.history_list_item_layout, parent, false);
                holder = new ViewHolder();
                view.setTag(holder);

                viewList.add(view);
            }
            else {
                holder = (ViewHolder)view.getTag();
            }
            holder.position = position;
            holder.item = item;
            holder.type = item.getType();



            TvutNetworkImageView preview = (TvutNetworkImageView) view.findViewById(R.id.history_preview_imageview);
            TextView title_text = (TextView) view.findViewById(R.id.history_list_textview_title);
            TextView date_text = (TextView) view.findViewById(R.id.history_list_textview_date);

            final ImageButton btnShare  = (ImageButton)view.findViewById(R.id.history_btn_share);
            // Refreshed on every bind so the holder points at this view's button after recycling
            // too.
            holder.shareBtn = btnShare;
            final LinearLayout layoutShare = (LinearLayout)view.findViewById(R.id.history_layout_share);

            String titleText = null;
            long dateText = 0;
            // 목록화면에 보이는 공통항목의 데이터를 가져온다. (title, time, url)
            if(item.getType() == TVUTData.TYPE_LBS) {
                // Each branch reads title and bookmark time from the payload for that type and
                // hides the network panel, so a recycled view never shows a panel left open by
                // another entry; any other type leaves titleText null and dateText 0.
                titleText = item.getTvutLBS().popupname;
                dateText = item.getTvutLBS().bookmarkDate;
                layoutShare.setVisibility(View.GONE);
            } else if(item.getType() == TVUTData.TYPE_SNS) {
                titleText = item.getTvutSNS().popupname;
                dateText = item.getTvutSNS().bookmarkDate;
                layoutShare.setVisibility(View.GONE);
            } else if (item.getType() == TVUTData.TYPE_URL) {
                titleText = item.getTvutUrl().popupname;
                dateText = item.getTvutUrl().bookmarkDate ;
                layoutShare.setVisibility(View.GONE);
            }


            // Title
            if(title_text != null && titleText != null) {
                title_text.setText( titleText );
            }


            // Date Text
            if(date_text != null) {
                try {
                    // A positive bookmark time wins; zero falls back to the program recognition
                    // time, so an entry that was never bookmarked still shows a date. Any
                    // exception while reading or formatting blanks the text.
                    if(dateText > 0) {
                        date_text.setText(sdf.format( new Date(dateText) ) );
                    } else {
                        date_text.setText(sdf.format(new Date(item.getProgramRecogDate())));
                    }
                } catch (Exception e) {
                    if (date_text != null) {
                        date_text.setText("");
                    }
                }
            }

            if (preview != null) {
                // Preview 이미지
                try
                {
                    // A failure to start the load is only logged, so one bad URL leaves the row
                    // bound without its image.
                    preview.setImageUrl(item.getImageUrl(), imageLoader);
                }
                catch (Exception e)
                {
                    Log.e("TVUTHistory", "invalid list preview image url.");
                }
            }

            if( btnShare != null && layoutShare != null){
                // The listener is replaced on every bind, so it always captures the btnShare and
                // layoutShare of the current bind.
                btnShare.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 처음 초기화 ------------------------------
                        for(int i=0; i< viewList.size(); i++){
                            // The row owning the pressed button sets mPosition and mType from its
                            // holder; every other row is reset to a closed state.
                            View tempView = viewList.get(i);
                            ViewHolder tag = (ViewHolder)tempView.getTag();

                            // 현재 position을 저장
                            if(v == tempView.findViewById(R.id.history_btn_share)){
                                mPosition = tag.position;
                                mType = tag.type;
                            }
                            // 다른 단말에서 열여있는 SNS 버튼 닫기
                            else{

                                // LBS rows get an invisible share button that keeps its space;
                                // other types get a visible one.
                                if(tag.type != TVUTData.TYPE_LBS){
                                    tempView.findViewById(R.id.history_btn_share).setVisibility(View.VISIBLE);
                                    tempView.findViewById(R.id.history_layout_share).setVisibility(View.GONE);
                                }
                                else{
                                    tempView.findViewById(R.id.history_btn_share).setVisibility(View.INVISIBLE);
                                    tempView.findViewById(R.id.history_layout_share).setVisibility(View.GONE);
                                }
                            }
                        }
                        // --------------------------------------

                        // LBS가 아닐때만 SNS버튼표시
                        if( mType != TVUTData.TYPE_LBS ) {
                            // Swaps the button for the panel and restarts the auto-close timer.
                            // The previous task is only flagged to stop, so its onPostExecute
                            // still runs and closes the row it was started for.
                            btnShare.setVisibility(View.INVISIBLE);
                            layoutShare.setVisibility(View.VISIBLE);

                            // 일정시간만
                            if (autoBtnClose != null) autoBtnClose.stopExcute();
                            autoBtnClose = new CloseSNSBtnThread(btnShare, layoutShare);
                            // With the serial default executor behind execute, this task starts
                            // only after the previous one leaves its loop, which takes at most one
                            // 500 ms sleep.
                            autoBtnClose.execute(0);
                        } else {
                            // An LBS row only hides its button and opens no panel.
                            btnShare.setVisibility(View.INVISIBLE);
                            layoutShare.setVisibility(View.GONE);
                        }

                    }
                });
            }

            ImageButton twitterBtn = (ImageButton) view.findViewById(R.id.history_btn_share_twitter);
            if(twitterBtn != null) {
                twitterBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HistoryItem temp = null;
                        View hideView = null;   // 닫기위해

                        // 목록 다시 검색해야 함.
                        for(int i=0; i< viewList.size(); i++){
                            // Finds the row owning the pressed network button by identity and
                            // takes its item from the holder; hideView keeps that row after the
                            // break.
                            hideView = viewList.get(i);
                            if(v == hideView.findViewById(R.id.history_btn_share_twitter)){
                                ViewHolder tag = (ViewHolder)hideView.getTag();
                                temp = tag.item;
                                break;
                            }
                        }
                        // ---------------------------------
                        // 위에서 다시 검색한 view를 닫는다.
                        hideView.findViewById(R.id.history_btn_share).setVisibility(View.VISIBLE);
                        // Closing the panel here leaves the row in the same state the auto-close
                        // task would produce.
                        hideView.findViewById(R.id.history_layout_share).setVisibility(View.GONE);


                        // 자동 닫기 스레드 중지
                        if (autoBtnClose != null && autoBtnClose.isRun()) {
                            // The task's loop exits on its next check, and its onPostExecute then
                            // closes the row it was started for.
                            autoBtnClose.stopExcute();
                        }

                        // Posting needs an active session for this network; without one a login
                        // status dialog for the same network appears instead of the write screen.
                        if( TVUTState.isActiveTwitter() ) {
                            writeSNS(context, TVUTState.SNS_TWITTER, temp);
                        } else {
                            AlertDialogManager.getAlartLoginStatusDialog(context, TVUTState.SNS_TWITTER).show();
                        }
                    }
                });
            }

            ImageButton facebookBtn = (ImageButton) view.findViewById(R.id.history_btn_share_facebook);
            if(facebookBtn != null){
                facebookBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HistoryItem temp = null;
                        View hideView = null;   // 닫기위해

                        // 목록 다시 검색해야 함.
                        for(int i=0; i< viewList.size(); i++){
                            // Same lookup and closing steps as the handler above, matched against
                            // this row's second network button.
                            hideView = viewList.get(i);
                            if(v == hideView.findViewById(R.id.history_btn_share_facebook)){
                                ViewHolder tag = (ViewHolder)hideView.getTag();
                                temp = tag.item;
                                break;
                            }
                        }
                        // ---------------------------------
                        // 위에서 다시 검색한 view를 닫는다.
                        hideView.findViewById(R.id.history_btn_share).setVisibility(View.VISIBLE);
                        hideView.findViewById(R.id.history_layout_share).setVisibility(View.GONE);


                        // 자동 닫기 스레드 중지
                        if (autoBtnClose != null && autoBtnClose.isRun()) {
                            autoBtnClose.stopExcute();
                        }

                        // Same session check as above, for this network.
                        if( TVUTState.isActiveFacebook() ) {
                            writeSNS(context, TVUTState.SNS_FACEBOOK, temp);
                        } else {
                            AlertDialogManager.getAlartLoginStatusDialog(context, TVUTState.SNS_FACEBOOK).show();
                        }
                    }
                });
            }

            ImageButton kakaotalkBtn = (ImageButton) view.findViewById(R.id.history_btn_share_kakaotalk);
            if(kakaotalkBtn != null){
                kakaotalkBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HistoryItem temp = null;
                        View hideView = null;   // 닫기위해

                        // 목록 다시 검색해야 함.
                        for(int i=0; i< viewList.size(); i++){
                            // Same lookup and closing steps as the two handlers above, matched
                            // against the third network button.
                            hideView = viewList.get(i);
                            if(v == hideView.findViewById(R.id.history_btn_share_kakaotalk)){
                                ViewHolder tag = (ViewHolder)hideView.getTag();
                                temp = tag.item;
                                break;
                            }
                        }
                        // ---------------------------------
                        // 위에서 다시 검색한 view를 닫는다.
                        hideView.findViewById(R.id.history_btn_share).setVisibility(View.VISIBLE);
                        hideView.findViewById(R.id.history_layout_share).setVisibility(View.GONE);


                        // 자동 닫기 스레드 중지
                        if (autoBtnClose != null && autoBtnClose.isRun()) {
                            autoBtnClose.stopExcute();
                        }

                        // This network needs its app installed rather than a session;
                        // checkKakaoInstall asks TVUTApplicationUtil by package name, and without
                        // the app the kakaotalkDialog dialog is shown.
                        if( checkKakaoInstall() ) {
                            writeSNS(context, TVUTState.SNS_KAKAOTALK, temp);
                        } else {
                            AlertDialogManager.kakaotalkDialog(context).show();
                        }
                    }
                });
            }

        }
        return view;
    }

    /**
     * Packs the chosen network and the entry into extras for WritePopupActivity: type, hash tag
     * and image URL for every entry, then a URL plus popup name or program title by type. For URL
     * entries the payload's own url is preferred over item.getUrl when present. SNS and LBS
     * entries need a non-null payload, since popupname is read from it directly.
     */
    public void writeSNS(Context context, int snsType, HistoryItem item) {
        Intent intent = new Intent(context, WritePopupActivity.class);
        intent.putExtra("snsType", snsType);

        intent.putExtra("addInfoType", item.getType());
        intent.putExtra("hashTag", item.getHashTag());
        intent.putExtra("imageUrl", item.getImageUrl());
        if(TVUTData.TYPE_SNS == item.getType()){
            intent.putExtra("url", item.getUrl());
            intent.putExtra("popupName", item.getTvutSNS().popupname);
        } else if(item.getType() == TVUTData.TYPE_URL){ // 일반 ut
            if( item.getTvutUrl() != null && item.getTvutUrl().url != null) {
                intent.putExtra("url", item.getTvutUrl().url);
            } else {
                intent.putExtra("url", item.getUrl());
            }
            if(item.getProgramTitle() != null){
                intent.putExtra("programTitle", item.getProgramTitle());
            }
        } else if(TVUTData.TYPE_LBS == item.getType()){
            intent.putExtra("url", item.getUrl());
            intent.putExtra("popupName", item.getTvutLBS().popupname);
        }

        context.startActivity(intent);
    }

    // 카카오톡 설치 되었는지 체크
    private boolean checkKakaoInstall(){
        return TVUTApplicationUtil.isAppInstalled(context, "com.kakao.talk");
    }

    /**
     * Waits on a background thread for about three seconds, polling every 500 ms, then on the UI
     * thread shows btnShare and hides layoutShare of the row it was built for. stopExcute ends the
     * wait early, and reStart during the wait resets the start time so a full three seconds begin
     * again.
     */
    public class CloseSNSBtnThread extends AsyncTask<Integer, Integer, Integer> {
        // 3초
        private static final long waitTime = 1000 * 3;

        private ImageButton btnShare = null;
        private LinearLayout layoutShare = null;

        private boolean isRun = false;
        private boolean flagRestart = false;

        public CloseSNSBtnThread(ImageButton btnShare, LinearLayout layoutShare){
            this.btnShare = btnShare;
            this.layoutShare = layoutShare;
        }

        public void reStart(){
            flagRestart = true;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            isRun = true;

            long startTime = System.currentTimeMillis();

            // With no stop or restart, the checks fall at 0, 500, 1000 … ms after start and the
            // loop ends once 3000 ms have passed, so the panel closes about three seconds after
            // opening, at most one poll late.
            while (isRun && waitTime > System.currentTimeMillis() - startTime) {
                if(flagRestart){
                    startTime = System.currentTimeMillis();
                    flagRestart = false;
                }

                try {
                    // An interrupt ends the wait the same way a timeout does.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            // Cleared on every exit path so isRun reports false once the wait is over, which the
            // network handlers test before calling stopExcute.
            isRun = false;
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after doInBackground returns, after an early stop too, so the
            // row is closed at the end of the wait.
            if( btnShare != null && layoutShare != null){
                btnShare.setVisibility(View.VISIBLE);
                layoutShare.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }

        public boolean isRun(){
            return isRun;
        }

        public void stopExcute(){
            isRun = false;
        }

    }
}
