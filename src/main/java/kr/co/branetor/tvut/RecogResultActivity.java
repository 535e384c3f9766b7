/*
 * Shows the result of a program recognition. It reads the recognized program and an optional
 * mapping from the launching intent, records a history row and add-info rows through
 * TVUTDatabaseManager, and puts a web, SNS or LBS fragment into the fragment frame as the base
 * content. A popup list offers the program's url, sns and lbs entries ordered by priority, and
 * each choice is pushed over the base. An SSEAgent thread streams server events; the listener
 * packs each event into a Message for the sseResult Handler, which swaps the content. Touching the
 * screen or the title pauses and resumes that stream. For two radio channel codes it also fetches
 * now-playing info into a scrolling strip. onCreate and onNewIntent repeat most of the same setup,
 * and onNewIntent first stops the previous agent.
 */
package kr.co.branetor.tvut;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talsara.slink.sse.OnEventListener;
import com.talsara.slink.sse.SSEAgent;
import com.talsara.slink.sse.vo.SSEDataBody;

import java.util.ArrayList;

import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.fragment.BookmarkFragment;
import kr.co.branetor.tvut.fragment.HomeFragment;
import kr.co.branetor.tvut.fragment.LBSFragment;
import kr.co.branetor.tvut.fragment.LBSItemFragment;
import kr.co.branetor.tvut.fragment.MenuFragment;
import kr.co.branetor.tvut.fragment.RadioFragment;
import kr.co.branetor.tvut.fragment.SNSFragment;
import kr.co.branetor.tvut.item.HistoryItem;
import kr.co.branetor.tvut.item.LBSItem;
import kr.co.branetor.tvut.item.RadioItem;
import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.item.TVUTInfoItem;
import kr.co.branetor.tvut.item.TVUTMappingData;
import kr.co.branetor.tvut.network.NetworkManager;
import kr.co.branetor.tvut.network.helper.RadioHelper;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;
import kr.co.branetor.tvut.util.TVUTState;

public class RecogResultActivity extends BasicActivity implements
        kr.co.branetor.tvut.fragment.LBSFragment.OnLBSListSelectedListener,
        View.OnTouchListener,
        MenuFragment.OnMenuSelectedListener,
        LBSFragment.OnLBSListLongClickListener,
        BookmarkFragment.OnBookmarkListSelectedListener,
        HomeFragment.OnCallJavaScriptListener,
        HomeFragment.OnCallTopBtnEnableListener {

    /**
     * Log tag shared by every log call in the activity and its inner listeners.
     */
    private static final String TAG = "TVUTResult";
    /**
     * Set to the activity itself in onCreate. Used as the Context for database managers, intents,
     * dialogs and NetworkManager, so it is null until onCreate runs.
     */
    private Context ctx = null;

    private ImageButton backBtn = null;
    private TextView titleTextView = null;
    private Button menuBtn = null;
    /**
     * Rotating toggle for the popup list. It is only visible when the recognized program has popup
     * entries.
     */
    private ImageButton popupBtn = null;

    private ImageButton homeBtn = null;
    private ImageButton recogBtn = null;
    private ImageButton searchBtn = null;
    private ImageButton myCommentBtn = null;
    /**
     * Overlay shown only while the popup list is first auto-opened. Clicking it hides both itself
     * and the list without touching isMenuOpened or the button rotation.
     */
    private Button popupAutoCloseBtn;
    private ListView popupListView;
    /**
     * Rows built by sortPopupMenuName. A row's list position is what popupListItemListener
     * receives, and its type and index point back into tvutData's sns, url or lbs array.
     */
    private ArrayList<PopupMenu> popupMenuList;

    /**
     * The fragment most recently chosen for the frame. onCreate and onNewIntent place it without a
     * back stack entry; sseResult pushes it with switchContent.
     */
    private Fragment containFragment = null;
    private FragmentManager fragmentManager;

    /**
     * URL a HomeFragment should load. It is set from the mapping, the program homepage, a url
     * popup row or a url SSE event, and switchFragment("fragmentURL") reads it, so callers set it
     * before switching.
     */
    private String nowUrl;
    /**
     * Recognized program as delivered in the intent. It can be changed in place: a missing title
     * is filled from the channel code and historyKey is written back after registration.
     */
    private TVUTData tvutData;
    /**
     * Copy of tvutData that is saved as the history row. With mapping data the mapped entry is
     * placed first; without it only the LBS entries are kept.
     */
    private TVUTData tvutMData;
    private TVUTMappingData tvutMappingData;
    /**
     * Popup entry count reported by tvutData. It decides whether the popup button and list appear
     * at all.
     */
    private int popupListSize;

    /**
     * Whether the popup list is considered open. Each toggle flips it and passes it to
     * startMenuAnimation to choose the rotation direction.
     */
    private boolean isMenuOpened = false;
    /**
     * Describes the content first shown. It is stored as an add-info row, reused across
     * onNewIntent calls, and passed to the radio fragment by radioListener.
     */
    private TVUTInfoItem infoItem = null;
    /**
     * Row key returned by registHistory, or -1 before any registration. SSE events copy it into
     * their add-info items and LBS location keys so they attach to the same history row.
     */
    private long historyKey = -1;

    /**
     * Popup name and image of the SNS entry last opened from the mapping, the popup list or an SSE
     * event.
     */
    private String popupName;
    private String imageName;

    /**
     * Server-sent-event thread built for each delivered intent. It is a daemon, is started only
     * for fresh recognitions, and is set to null once stopSSEAgent has joined it.
     */
    private SSEAgent sseAgent;
    /**
     * Created just before each database write and set back to null right after, so no manager
     * instance is kept between writes.
     */
    private TVUTDatabaseManager tvutDBManager;

    // Radio
    private LinearLayout radioLayout;
    private ImageView radioBtn;
    private TextView radioTextView;
    /**
     * Now-playing list from the last radio response. switchFragment refuses to open the radio
     * fragment unless its first item has both a title and an artist.
     */
    private ArrayList<RadioItem> radioItems;

    /**
     * Passes the app name string resource up to BasicActivity.
     */
    public RecogResultActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base setup runs first so the inherited activity state exists before the intent is read.
        super.onCreate(savedInstanceState);
        ctx = this;

        // Load data from result data
        Intent intent = getIntent();
        // Both extras are Parcelables written by the launching screen. isHistoryData defaults to
        // false, so an intent without it is treated as a fresh recognition.
        tvutData = intent.getParcelableExtra("tvutData");
        tvutMappingData = intent.getParcelableExtra("tvutMappingData");
        boolean isFromHistory = intent.getBooleanExtra("isHistoryData", false);

        infoItem = new TVUTInfoItem();

        // Only fresh recognitions are written to history. Reopening from history reuses the key
        // stored in tvutData, and a missing tvutData gets -1.
        if (tvutData != null && isFromHistory == false) {
            tvutDBManager = new TVUTDatabaseManager(ctx);
            tvutMData = new TVUTData();

            infoItem.popupJsonString = tvutData.popupJsonString;
            // When the server gave a channel but no title, seven fixed channel codes are mapped to
            // display names. Any other code leaves the title null, and it is shown as-is in the
            // title view.
            if (tvutData.programChannel != null && tvutData.programTitle == null) {
                if (tvutData.programChannel.equals("11")) {
                    tvutData.programTitle = "KBS 1";
                } else if (tvutData.programChannel.equals("12")) {
                    tvutData.programTitle = "KBS 2";
                } else if (tvutData.programChannel.equals("22")) {
                    tvutData.programTitle = "Happy FM";
                } else if (tvutData.programChannel.equals("25")) {
                    tvutData.programTitle = "Cool FM";
                } else if (tvutData.programChannel.equals("31")) {
                    tvutData.programTitle = "MBC";
                } else if (tvutData.programChannel.equals("32")) {
                    tvutData.programTitle = "SBS";
                } else if (tvutData.programChannel.equals("33")) {
                    tvutData.programTitle = "EBS";
                }
            }

            // With a mapping, the program fields are copied and the mapped entry goes first in its
            // list. The program's own sns and url lists are not carried into tvutMData; only the
            // mapped SNS or URL entry is added.
            if (tvutMappingData != null) {
                tvutMData.programChannel = tvutData.programChannel;
                tvutMData.programDuration = tvutData.programDuration;
                tvutMData.programGenre = tvutData.programGenre;
                tvutMData.programHashTag = tvutData.programHashTag;
                tvutMData.programHomePage = tvutData.programHomePage;
                tvutMData.programId = tvutData.programId;
                tvutMData.programMainImage = tvutData.programMainImage;
                tvutMData.programRecogDate = tvutData.programRecogDate;
                tvutMData.programRecogForm = tvutData.programRecogForm;
                tvutMData.programRecogSpot = tvutData.programRecogSpot;
                tvutMData.programTitle = tvutData.programTitle;
                tvutMData.sessionId = tvutData.sessionId;
                tvutMData.popupJsonString = tvutData.popupJsonString;

                // The mapped LBS entry comes first and every other LBS entry with a different id
                // follows in the original order. Example: mapped id 7 with tvutData ids [3, 7, 9]
                // gives tvutMData ids [7, 3, 9].
                if (tvutMappingData.getTvutLBS() != null) {
                    tvutMData.lbsArray.add(tvutMappingData.getTvutLBS());
                    if (tvutData.lbsArray != null && tvutData.lbsArray.size() > 0) {
                        for (int i = 0; i < tvutData.lbsArray.size(); i++) {
                            if (tvutMappingData.getTvutLBS().id != tvutData.lbsArray.get(i).id) {
                                tvutMData.lbsArray.add(tvutData.lbsArray.get(i));
                            }
                        }
                    }
                }

                if (tvutMappingData.getMappingType() == TVUTMappingData.MAPPING_SNS) {
                    if (tvutMappingData.getTvutSNS() != null) {
                        tvutMData.snsArray.add(tvutMappingData.getTvutSNS());
                    }
                } else if (tvutMappingData.getMappingType() == TVUTMappingData.MAPPING_URL) {
                    if (tvutMappingData.getTvutURL() != null) {
                        tvutMData.urlArray.add(tvutMappingData.getTvutURL());
                    }
                }
            } else {
                tvutMData.programChannel = tvutData.programChannel;
                tvutMData.programDuration = tvutData.programDuration;
                tvutMData.programGenre = tvutData.programGenre;
                tvutMData.programHashTag = tvutData.programHashTag;
                tvutMData.programHomePage = tvutData.programHomePage;
                tvutMData.programId = tvutData.programId;
                tvutMData.programMainImage = tvutData.programMainImage;
                tvutMData.programRecogDate = tvutData.programRecogDate;
                tvutMData.programRecogForm = tvutData.programRecogForm;
                tvutMData.programRecogSpot = tvutData.programRecogSpot;
                tvutMData.programTitle = tvutData.programTitle;
                tvutMData.sessionId = tvutData.sessionId;
                tvutMData.popupJsonString = tvutData.popupJsonString;

                if (tvutData.lbsArray != null && tvutData.lbsArray.size() > 0) {
                    for (int i = 0; i < tvutData.lbsArray.size(); i++) {
                        tvutMData.lbsArray.add(tvutData.lbsArray.get(i));
                    }
                }

                tvutMData.snsArray = null;
                tvutMData.urlArray = null;
            }
            // The returned key is stored both as a long in historyKey and as an int in tvutData.
            // The cast keeps only the low 32 bits, so the two agree only while keys fit in an int.
            historyKey = tvutDBManager.registHistory(tvutMData);
            tvutData.historyKey = (int) historyKey;
            tvutDBManager = null;
            // infoItem takes the merged program data, so later add-info rows describe the same
            // program as the history row.
            infoItem.setTVUTProgramData(tvutMData);
            infoItem.historyKey = historyKey;
        } else if (tvutData != null) {
            infoItem.historyKey = tvutData.historyKey;
        } else {
            infoItem.historyKey = -1;
        }

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_recogresult);

        // Pan mode moves the window instead of resizing it when the keyboard opens over the web
        // content.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        fragmentManager = getSupportFragmentManager();
        // The full-screen touch plane routes every touch to onTouch, which pauses a running SSE
        // stream. onTouch returns false, so the touch still reaches views underneath.
        findViewById(R.id.recogresult_touch_plane).setOnTouchListener(this);
        menuBtn = (Button) findViewById(R.id.top_btn_menu);
        backBtn = (ImageButton) findViewById(R.id.top_btn_back);
        titleTextView = (TextView) findViewById(R.id.top_tv_title);
        popupBtn = (ImageButton) findViewById(R.id.recogresult_btn_popup);

        homeBtn = (ImageButton) findViewById(R.id.top_btn_home);
        recogBtn = (ImageButton) findViewById(R.id.top_btn_recog);
        searchBtn = (ImageButton) findViewById(R.id.top_btn_search);
        myCommentBtn = (ImageButton) findViewById(R.id.top_btn_my_comment);

        backBtn.setOnClickListener(backBtnClickListener);
        // The title text is a second back control and shares backBtnClickListener.
        titleTextView.setOnClickListener(backBtnClickListener);
        ((TextView) findViewById(R.id.recogresult_txtview_title)).setText(tvutData.programTitle);
        // The program title both toggles the SSE pause on click and goes through onTouch. Only
        // this view can resume the stream from a touch.
        findViewById(R.id.recogresult_txtview_title).setOnClickListener(ssePauseListener);
        findViewById(R.id.recogresult_txtview_title).setOnTouchListener(this);

        // Radio
        radioLayout = (LinearLayout) findViewById(R.id.recogresult_radio_layout);
        radioBtn = (ImageView) findViewById(R.id.recogresult_radio_btn);
        radioTextView = (TextView) findViewById(R.id.recogresult_radio_txt);
        // Tapping the now-playing text asks NetworkManager for fresh radio info for the current
        // channel. The answer arrives in radioRequestListener.
        radioTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioHandler != null && tvutData.programChannel != null) {
                    NetworkManager.getInstance(ctx).requestRadio(tvutData.programChannel, radioRequestListener);
                }
            }
        });
        // The radio icon opens RadioFragment through switchFragment with the shared infoItem.
        radioBtn.setOnClickListener(radioListener);
        // The strip stays hidden until radio info arrives or onResume decides the channel is a
        // radio channel.
        radioLayout.setVisibility(View.INVISIBLE);

        menuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu button and onMenuListSelected both call the toggle() inherited from
                // BasicActivity.
                toggle();
            }
        });

        homeBtn.setOnClickListener(topBtnListener);
        recogBtn.setOnClickListener(topBtnListener);
        searchBtn.setOnClickListener(topBtnListener);
        myCommentBtn.setOnClickListener(topBtnListener);
        popupAutoCloseBtn = (Button) findViewById(R.id.popupmenu_btn_autoclose);
        popupListView = (ListView) findViewById(R.id.recogresult_popupmenu);

        popupBtn = (ImageButton) findViewById(R.id.recogresult_btn_popup);
        // A hardware layer is requested on versions above Honeycomb so that the rotation animation
        // on the popup button draws on its own layer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            popupBtn.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        popupBtn.setOnClickListener(popupMenuListener);

        // Hides the auto-open overlay and the list. isMenuOpened stays true, so the next
        // popup-button tap takes the close branch.
        popupAutoCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAutoCloseBtn.setVisibility(View.INVISIBLE);
                popupListView.setVisibility(View.INVISIBLE);
            }
        });

        if (tvutData != null) {
            popupListSize = tvutData.getTVUTPopupListSize();
            Log.e(TAG, "popupListSize=[" + popupListSize + "]");
        } else {
            popupListSize = 0;
        }

        // With popup entries, the list starts open with the button rotated. AutoClose then closes
        // it after 3.5 seconds unless the sorted list is empty.
        if (popupListSize > 0) {
            popupAutoCloseBtn.setVisibility(View.VISIBLE);
            popupBtn.setVisibility(View.VISIBLE);
            isMenuOpened = true;
            startMenuAnimation(isMenuOpened);

            // The sorted list can be empty even when popupListSize is positive, because entries
            // whose priority falls outside 1..max produce no row. In that case everything is
            // hidden.
            popupMenuList = sortPopupMenuName(tvutData);
            if (popupMenuList.size() > 0) {
                PopupAdapter adapter = new PopupAdapter(ctx, R.layout.popup_list_item_layout, popupMenuList);
                popupListView.setAdapter(adapter);
                popupListView.setOnItemClickListener(popupListItemListener);
                popupListView.setVisibility(View.VISIBLE);
                popupListView.setDivider(null);
                // Started on each delivery. If onNewIntent starts another before the first fires,
                // each timer still delivers its own close message.
                new AutoClose(finishHandler).start();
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

        // The agent gets the session id, program duration and recognition spot along with
        // sseListener. setDaemon must come before start, which happens only after the first
        // fragment is committed and only for fresh recognitions.
        sseAgent = new SSEAgent("https://service.example/ws/interface/contentInfo.do", tvutData.sessionId, tvutData.programDuration, tvutData.programRecogSpot, sseListener);
        sseAgent.setContext(ctx);
        sseAgent.setDaemon(true);

        // A popup page from the server opens as a separate activity on top of this one, while the
        // result screen is still built underneath.
        if (tvutData != null && tvutData.programPopupPage != null) {
            Intent webIntent = new Intent(this, RecogPopupActivity.class);
            webIntent.putExtra("url", tvutData.programPopupPage);
            startActivity(webIntent);
        }

        // A mapping picks the first content. URL shows the mapped page, SNS shows the SNS fragment
        // or falls back to the homepage, and LBS shows the mapped location list. Any other type
        // leaves containFragment unchanged.
        if (tvutMappingData != null && tvutMappingData.haveMappingData() == true) {
            switch (tvutMappingData.getMappingType()) {
                case TVUTMappingData.MAPPING_URL:
                    nowUrl = tvutMappingData.getTvutURL().url;
                    infoItem.infoType = "url";
                    infoItem.infoId = tvutMappingData.getTvutURL().id;
                    infoItem.infoName = tvutMappingData.getTvutURL().popupname;
                    infoItem.infoUrl = tvutMappingData.getTvutURL().url;

                    containFragment = HomeFragment.newInstance(nowUrl, infoItem);
                    TVUTState.setFragmentResultTAG("fragmentURL");
                    break;

                // An SNS mapping needs a hashtag and an active Twitter login. Without a hashtag
                // the homepage is shown silently; without a login it is shown and the login prompt
                // is queued.
                case TVUTMappingData.MAPPING_SNS:
                    if (tvutData.programHashTag == null) {
                        // In case of not existing HashTag, it change to program homepage
                        nowUrl = tvutData.programHomePage;
                        infoItem.infoType = "url";
                        infoItem.infoId = tvutMappingData.getTvutSNS().id;
                        infoItem.infoName = tvutMappingData.getTvutSNS().popupname;

                        containFragment = HomeFragment.newInstance(nowUrl, infoItem);
                        TVUTState.setFragmentResultTAG("fragmentURL");
                        break;
                    }

                    if (TVUTState.isActiveTwitter() == false) {
                        // In case of not login status, it change to program homepage
                        nowUrl = tvutData.programHomePage;
                        infoItem.infoType = "url";
                        infoItem.infoId = tvutMappingData.getTvutSNS().id;
                        infoItem.infoName = tvutMappingData.getTvutSNS().popupname;

                        containFragment = HomeFragment.newInstance(nowUrl, infoItem);
                        TVUTState.setFragmentResultTAG("fragmentURL");
                        // The prompt is posted, not shown inline, so it appears after onCreate
                        // finishes. twitterLoginHandler also pauses the SSE stream while it shows.
                        twitterLoginHandler.sendEmptyMessage(0);
                        break;
                    }

                    // Kept in fields as well as infoItem, so the most recently opened SNS entry
                    // can be read later.
                    popupName = tvutMappingData.getTvutSNS().popupname;
                    imageName = tvutMappingData.getTvutSNS().imageName;
                    infoItem.infoType = "sns";
                    infoItem.infoId = tvutMappingData.getTvutSNS().id;
                    infoItem.infoName = popupName;
                    infoItem.infoImgUrl = imageName;

                    containFragment = SNSFragment.newInstance(infoItem);
                    TVUTState.setFragmentResultTAG("fragmentSNS");
                    break;

                // The mapped LBS entry is handed to LBSFragment with its JSON payload copied into
                // infoItem for the add-info row.
                case TVUTMappingData.MAPPING_LBS:
                    infoItem.infoType = "lbs";
                    infoItem.infoId = tvutMappingData.getTvutLBS().id;
                    infoItem.infoName = tvutMappingData.getTvutLBS().popupname;
                    infoItem.infoJsonString = tvutMappingData.getTvutLBS().jsonString;

                    containFragment = LBSFragment.newInstance(tvutMappingData.getTvutLBS(), infoItem);
                    TVUTState.setFragmentResultTAG("fragmentLBS");
                    break;
                default:
                    break;
            }
        } else {
            // Without a mapping, a fragment saved under the key mContent is reused when the state
            // bundle holds one. Otherwise the program homepage is shown.
            if (savedInstanceState != null) {
                containFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
            }
            if (containFragment == null) {
                nowUrl = tvutData.programHomePage;
                infoItem.infoType = "url";
                infoItem.infoUrl = nowUrl;
                infoItem.infoName = tvutData.programTitle;
                infoItem.popupJsonString = tvutData.popupJsonString;

                containFragment = HomeFragment.newInstance(nowUrl, infoItem);
                TVUTState.setFragmentResultTAG("fragmentURL");
            }
        }

        // Records the content first shown as an add-info row under the same history key.
        if (infoItem != null) {
            if (tvutDBManager == null) {
                tvutDBManager = new TVUTDatabaseManager(ctx);
            }
            tvutDBManager.registAddInfo(infoItem);
            tvutDBManager = null;
        }

        // Every LBS entry whose id differs from the shown content's id gets its own add-info row.
        // Example: infoId 7 with lbsArray ids [3, 7, 9] writes rows for 3 and 9.
        if (tvutData != null && tvutData.lbsArray != null && tvutData.lbsArray.size() > 0) {
            for (int i = 0; i < tvutData.lbsArray.size(); i++) {
                if (infoItem.infoId != tvutData.lbsArray.get(i).id) {
                    TVUTInfoItem addInfoItem = new TVUTInfoItem();
                    addInfoItem.setTVUTProgramData(tvutMData);
                    addInfoItem.historyKey = infoItem.historyKey;
                    addInfoItem.infoType = "lbs";
                    addInfoItem.infoId = tvutData.lbsArray.get(i).id;
                    addInfoItem.infoName = tvutData.lbsArray.get(i).popupname;
                    addInfoItem.infoJsonString = tvutData.lbsArray.get(i).jsonString;
                    addInfoItem.popupJsonString = tvutData.popupJsonString;

                    if (tvutDBManager == null) {
                        tvutDBManager = new TVUTDatabaseManager(ctx);
                    }
                    tvutDBManager.registAddInfo(addInfoItem);
                    tvutDBManager = null;
                }
            }
        }

        // The first content replaces the frame without a back stack entry, so it is the base that
        // back navigation returns to before leaving for HomeActivity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_fragment_frame, containFragment)
                .commit();
        // History views are static. The stream starts only for a fresh recognition, after the
        // fragment transaction is committed.
        if (!isFromHistory) {
            sseAgent.start();
        }

        if (tvutData == null) {
            Log.e(TAG, "tvutData is null");
        }
        if (tvutData.programChannel == null) {
            Log.e(TAG, "programChannel is null");
        }
        // Radio
        if ("22".equals(tvutData.programChannel) || "25".equals(tvutData.programChannel)) {
            NetworkManager.getInstance(ctx).requestRadio(tvutData.programChannel, radioRequestListener);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Called when a new intent reaches this existing instance, for example through SINGLE_TOP
        // or CLEAR_TOP launches. The views and listeners from onCreate are reused.
        super.onNewIntent(intent);

        // Load data from result data
        tvutData = intent.getParcelableExtra("tvutData");
        tvutMappingData = intent.getParcelableExtra("tvutMappingData");
        boolean isFromHistory = intent.getBooleanExtra("isHistoryData", false);

        if (tvutData != null && isFromHistory == false) {
            tvutDBManager = new TVUTDatabaseManager(ctx);
            tvutMData = new TVUTData();

            // infoItem survives from the previous intent. Fields this path does not set, such as
            // infoUrl or infoImgUrl in some branches, keep their earlier values.
            if (infoItem == null) {
                infoItem = new TVUTInfoItem();
            }
            infoItem.popupJsonString = tvutData.popupJsonString;
            if (tvutData.programChannel != null && tvutData.programTitle == null) {
                if (tvutData.programChannel.equals("11")) {
                    tvutData.programTitle = "KBS 1";
                } else if (tvutData.programChannel.equals("12")) {
                    tvutData.programTitle = "KBS 2";
                } else if (tvutData.programChannel.equals("22")) {
                    tvutData.programTitle = "Happy FM";
                } else if (tvutData.programChannel.equals("25")) {
                    tvutData.programTitle = "Cool FM";
                } else if (tvutData.programChannel.equals("31")) {
                    tvutData.programTitle = "MBC";
                } else if (tvutData.programChannel.equals("32")) {
                    tvutData.programTitle = "SBS";
                } else if (tvutData.programChannel.equals("33")) {
                    tvutData.programTitle = "EBS";
                }
            }

            if (tvutMappingData != null) {
                tvutMData.programChannel = tvutData.programChannel;
                tvutMData.programDuration = tvutData.programDuration;
                tvutMData.programGenre = tvutData.programGenre;
                tvutMData.programHashTag = tvutData.programHashTag;
                tvutMData.programHomePage = tvutData.programHomePage;
                tvutMData.programId = tvutData.programId;
                tvutMData.programMainImage = tvutData.programMainImage;
                tvutMData.programRecogDate = tvutData.programRecogDate;
                tvutMData.programRecogForm = tvutData.programRecogForm;
                tvutMData.programRecogSpot = tvutData.programRecogSpot;
                tvutMData.programTitle = tvutData.programTitle;
                tvutMData.sessionId = tvutData.sessionId;
                tvutMData.popupJsonString = tvutData.popupJsonString;

                if (tvutMappingData.getTvutLBS() != null) {
                    tvutMData.lbsArray.add(tvutMappingData.getTvutLBS());
                    if (tvutData.lbsArray != null && tvutData.lbsArray.size() > 0) {
                        for (int i = 0; i < tvutData.lbsArray.size(); i++) {
                            if (tvutMappingData.getTvutLBS().id != tvutData.lbsArray.get(i).id) {
                                tvutMData.lbsArray.add(tvutData.lbsArray.get(i));
                            }
                        }
                    }
                }

                if (tvutMappingData.getMappingType() == TVUTMappingData.MAPPING_SNS) {
                    if (tvutMappingData.getTvutSNS() != null) {
                        tvutMData.snsArray.add(tvutMappingData.getTvutSNS());
                    }
                } else if (tvutMappingData.getMappingType() == TVUTMappingData.MAPPING_URL) {
                    if (tvutMappingData.getTvutURL() != null) {
                        tvutMData.urlArray.add(tvutMappingData.getTvutURL());
                    }
                }
            } else {
                tvutMData.programChannel = tvutData.programChannel;
                tvutMData.programDuration = tvutData.programDuration;
                tvutMData.programGenre = tvutData.programGenre;
                tvutMData.programHashTag = tvutData.programHashTag;
                tvutMData.programHomePage = tvutData.programHomePage;
                tvutMData.programId = tvutData.programId;
                tvutMData.programMainImage = tvutData.programMainImage;
                tvutMData.programRecogDate = tvutData.programRecogDate;
                tvutMData.programRecogForm = tvutData.programRecogForm;
                tvutMData.programRecogSpot = tvutData.programRecogSpot;
                tvutMData.programTitle = tvutData.programTitle;
                tvutMData.sessionId = tvutData.sessionId;
                tvutMData.popupJsonString = tvutData.popupJsonString;

                if (tvutData.lbsArray != null && tvutData.lbsArray.size() > 0) {
                    for (int i = 0; i < tvutData.lbsArray.size(); i++) {
                        tvutMData.lbsArray.add(tvutData.lbsArray.get(i));
                    }
                }

                tvutMData.snsArray = null;
                tvutMData.urlArray = null;
            }
            historyKey = tvutDBManager.registHistory(tvutMData);
            tvutData.historyKey = (int) historyKey;
            tvutDBManager = null;
            infoItem.setTVUTProgramData(tvutMData);
            infoItem.historyKey = historyKey;
        } else if (tvutData != null) {
            infoItem.historyKey = tvutData.historyKey;
        } else {
            infoItem.historyKey = -1;
        }

        // Rebuilds the popup list for the new program exactly as onCreate does, including a new
        // auto-close timer.
        if (tvutData != null) {
            popupListSize = tvutData.getTVUTPopupListSize();
            Log.e(TAG, "popupListSize=[" + popupListSize + "]");
        } else {
            popupListSize = 0;
        }

        if (popupListSize > 0) {
            popupAutoCloseBtn.setVisibility(View.VISIBLE);
            popupBtn.setVisibility(View.VISIBLE);
            isMenuOpened = true;
            startMenuAnimation(isMenuOpened);

            popupMenuList = sortPopupMenuName(tvutData);
            if (popupMenuList.size() > 0) {
                PopupAdapter adapter = new PopupAdapter(ctx, R.layout.popup_list_item_layout, popupMenuList);
                popupListView.setAdapter(adapter);
                popupListView.setOnItemClickListener(popupListItemListener);
                popupListView.setVisibility(View.VISIBLE);
                popupListView.setDivider(null);
                new AutoClose(finishHandler).start();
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

        // SSE
        if (sseAgent != null) {
            sseAgent.setActive(false);
            try {
                sseAgent.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sseAgent = null;
        }

        // A fresh agent for the new session. A Thread cannot be restarted, so one is built for
        // each intent.
        sseAgent = new SSEAgent("https://service.example/ws/interface/contentInfo.do", tvutData.sessionId, tvutData.programDuration, tvutData.programRecogSpot, sseListener);
        sseAgent.setContext(ctx);
        sseAgent.setDaemon(true);
        ((TextView) findViewById(R.id.recogresult_txtview_title)).setText(tvutData.programTitle);

        // Same fragment choice as onCreate, but with no saved-state branch: without a mapping the
        // program homepage is always used.
        if (tvutMappingData != null && tvutMappingData.haveMappingData() == true) {
            switch (tvutMappingData.getMappingType()) {
                case TVUTMappingData.MAPPING_URL:
                    nowUrl = tvutMappingData.getTvutURL().url;
                    infoItem.infoType = "url";
                    infoItem.infoId = tvutMappingData.getTvutURL().id;
                    infoItem.infoName = tvutMappingData.getTvutURL().popupname;
                    infoItem.infoUrl = tvutMappingData.getTvutURL().url;

                    containFragment = HomeFragment.newInstance(nowUrl, infoItem);
                    TVUTState.setFragmentResultTAG("fragmentURL");
                    break;

                case TVUTMappingData.MAPPING_SNS:
                    if (tvutData.programHashTag == null) {
                        // In case of not existing HashTag, it change to program homepage
                        nowUrl = tvutData.programHomePage;
                        infoItem.infoType = "url";
                        infoItem.infoId = tvutMappingData.getTvutSNS().id;
                        infoItem.infoName = tvutMappingData.getTvutSNS().popupname;

                        containFragment = HomeFragment.newInstance(nowUrl, infoItem);
                        TVUTState.setFragmentResultTAG("fragmentURL");
                        break;
                    }

                    if (TVUTState.isActiveTwitter() == false) {
                        // In case of not login status, it change to program homepage
                        nowUrl = tvutData.programHomePage;
                        infoItem.infoType = "url";
                        infoItem.infoId = tvutMappingData.getTvutSNS().id;
                        infoItem.infoName = tvutMappingData.getTvutSNS().popupname;

                        containFragment = HomeFragment.newInstance(nowUrl, infoItem);
                        TVUTState.setFragmentResultTAG("fragmentURL");
                        twitterLoginHandler.sendEmptyMessage(0);
                        break;
                    }

                    popupName = tvutMappingData.getTvutSNS().popupname;
                    imageName = tvutMappingData.getTvutSNS().imageName;
                    infoItem.infoType = "sns";
                    infoItem.infoId = tvutMappingData.getTvutSNS().id;
                    infoItem.infoName = popupName;
                    infoItem.infoImgUrl = imageName;

                    containFragment = SNSFragment.newInstance(infoItem);
                    TVUTState.setFragmentResultTAG("fragmentSNS");
                    break;

                case TVUTMappingData.MAPPING_LBS:
                    infoItem.infoType = "lbs";
                    infoItem.infoId = tvutMappingData.getTvutLBS().id;
                    infoItem.infoName = tvutMappingData.getTvutLBS().popupname;
                    infoItem.infoJsonString = tvutMappingData.getTvutLBS().jsonString;

                    containFragment = LBSFragment.newInstance(tvutMappingData.getTvutLBS(), infoItem);
                    TVUTState.setFragmentResultTAG("fragmentLBS");
                    break;
                default:
                    break;
            }
        } else {
            nowUrl = tvutData.programHomePage;
            infoItem.infoType = "url";
            infoItem.infoUrl = nowUrl;
            infoItem.infoName = tvutData.programTitle;
            infoItem.popupJsonString = tvutData.popupJsonString;

            containFragment = HomeFragment.newInstance(nowUrl, infoItem);
            TVUTState.setFragmentResultTAG("fragmentURL");
        }

        if (infoItem != null) {
            if (tvutDBManager == null) {
                tvutDBManager = new TVUTDatabaseManager(ctx);
            }
            tvutDBManager.registAddInfo(infoItem);
            tvutDBManager = null;
        }

        if (tvutData != null && tvutData.lbsArray != null && tvutData.lbsArray.size() > 0) {
            for (int i = 0; i < tvutData.lbsArray.size(); i++) {
                if (infoItem.infoId != tvutData.lbsArray.get(i).id) {
                    TVUTInfoItem addInfoItem = new TVUTInfoItem();
                    addInfoItem.setTVUTProgramData(tvutMData);
                    addInfoItem.historyKey = infoItem.historyKey;
                    addInfoItem.infoType = "lbs";
                    addInfoItem.infoId = tvutData.lbsArray.get(i).id;
                    addInfoItem.infoName = tvutData.lbsArray.get(i).popupname;
                    addInfoItem.infoJsonString = tvutData.lbsArray.get(i).jsonString;
                    addInfoItem.popupJsonString = tvutData.popupJsonString;

                    if (tvutDBManager == null) {
                        tvutDBManager = new TVUTDatabaseManager(ctx);
                    }
                    tvutDBManager.registAddInfo(addInfoItem);
                    tvutDBManager = null;
                }
            }
        }

        // Replaces the frame content without touching back stack entries pushed for the previous
        // program.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_fragment_frame, containFragment)
                .commit();
        if (!isFromHistory) {
            sseAgent.start();
        }

        if (tvutData == null) {
            Log.e(TAG, "tvutData is null");
        }
        if (tvutData.programChannel == null) {
            Log.e(TAG, "programChannel is null");
        }
        // Radio
        if ("22".equals(tvutData.programChannel) || "25".equals(tvutData.programChannel)) {
            NetworkManager.getInstance(ctx).requestRadio(tvutData.programChannel, radioRequestListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-requests now-playing info and shows the strip for the two radio channel
        // codes, unless the current result tag is the radio fragment's. All other channels hide
        // it.
        if (tvutData != null && ("22".equals(tvutData.programChannel) || "25".equals(tvutData.programChannel)) && TVUTState.getFragmentResultTAG() != "fragmentRadio") {
            NetworkManager.getInstance(ctx).requestRadio(tvutData.programChannel, radioRequestListener);
            radioLayout.setVisibility(View.VISIBLE);
        } else {
            radioLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // The stream is paused, not stopped, while the activity is in the background. It resumes
        // only through the title click or touch path.
        if (sseAgent != null && sseAgent.isPause() == false) {
            sseAgent.SSEPause(true);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back always pauses the stream first. With pushed fragments it pops one; if the frame
        // holds an LBSItemFragment, the popup button hidden when that fragment opened is shown
        // again.
        if (sseAgent != null) sseAgent.SSEPause(true);
        if (fragmentManager.getBackStackEntryCount() > 0) {
            try {
                // Any fragment that is not an LBSItemFragment makes this cast throw. The exception
                // is swallowed, so only LBS item screens restore the popup button.
                LBSItemFragment item = (LBSItemFragment) getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
                if (item != null) {
                    popupBtnVisibilityHandler.sendEmptyMessage(1);
                }
            } catch (Exception ex) {
            }
            fragmentManager.popBackStack();
            // radioLayoutHandler decides again whether the radio strip should show, since
            // RadioFragment hides it while open.
            radioLayoutHandler.sendEmptyMessage(0);
        } else {
            // At the base fragment, back stops the stream, returns to an existing HomeActivity
            // through CLEAR_TOP and SINGLE_TOP, and finishes this screen.
            stopSSEAgent();
            Intent intent = new Intent(ctx, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The agent is stopped before the base teardown so its thread does not outlive the
        // activity.
        stopSSEAgent();
        super.onDestroy();
    }

    /**
     * Clears the whole back stack, then pushes one fragment chosen by tag, so each popup or radio
     * choice sits directly on the base content. listPosition is used only for LBS, as an index
     * into tvutData.lbsArray.
     */
    public void switchFragment(String fragmentTag, TVUTInfoItem infoItem, int listPosition) {
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        Fragment newFragment = null;

        if (fragmentTag.equals("fragmentURL")) {
            // HomeFragment reads the nowUrl field here, not infoItem.infoUrl, so callers assign
            // nowUrl before switching.
            newFragment = HomeFragment.newInstance(nowUrl, infoItem, tvutMData);
            TVUTState.setFragmentResultTAG("fragmentURL");
        } else if (fragmentTag.equals("fragmentSNS")) {
            newFragment = SNSFragment.newInstance(infoItem);
            TVUTState.setFragmentResultTAG("fragmentSNS");
        } else if (fragmentTag.equals("fragmentLBS")) {
            // The LBS fragment gets the program genre through infoItem in addition to the LBS
            // entry at listPosition.
            infoItem.programGenre = tvutData.programGenre;
            newFragment = LBSFragment.newInstance(tvutData.lbsArray.get(listPosition), infoItem);
            TVUTState.setFragmentResultTAG("fragmentLBS");
        } else if (fragmentTag.equals("fragmentRadio")) {
            // Opening the radio screen needs a first item with a non-empty title and artist. The
            // back stack has already been cleared when this check returns early.
            if (radioItems == null || radioItems.size() <= 0
                    || radioItems.get(0).getTitle() == null || radioItems.get(0).getTitle().equals("")
                    || radioItems.get(0).getArtist() == null || radioItems.get(0).getArtist().equals("")) {
                return;
            }
            // Radio
            radioLayout.setVisibility(View.INVISIBLE);

            newFragment = RadioFragment.newInstance(radioItems, tvutData.programTitle);
            TVUTState.setFragmentResultTAG("fragmentRadio");
        }

        // An unknown tag leaves newFragment null.
        switchContent(newFragment);
    }

    /**
     * Replaces the frame and records the transaction, so a back press or back button returns to
     * the previous fragment.
     */
    public void switchContent(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.activity_fragment_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Orders popup rows by priority: an entry with priority p lands in pass p-1. Within one
     * priority, sns rows come before url rows, then lbs rows. Entries with priority below 1 or
     * above the scanned maximum get no row. Example: url priorities [1, 3], sns [2], lbs [2] give
     * url, sns, lbs, url.
     */
    private ArrayList<PopupMenu> sortPopupMenuName(TVUTData _popupData) {
        ArrayList<PopupMenu> popupMenuList = new ArrayList<PopupMenu>();
        int maxPopupSize = 0;
        // Null input gives null. onCreate and onNewIntent only call this when popupListSize is
        // positive, which needs non-null tvutData.
        if (_popupData == null) {
            return null;
        }

        // The pass count starts at the reported list size and rises to the highest priority found
        // in any of the three arrays, so every priority up to that maximum gets its own pass.
        maxPopupSize = _popupData.getTVUTPopupListSize();
        for (int i = 0; i < _popupData.getTVUTPopupListSize(); i++) {
            if (_popupData.snsArray != null) {
                for (int j = 0; j < _popupData.snsArray.size(); j++) {
                    if (maxPopupSize < _popupData.snsArray.get(j).priority) {
                        maxPopupSize = _popupData.snsArray.get(j).priority;
                    }
                }
            }

            if (_popupData.urlArray != null) {
                for (int j = 0; j < _popupData.urlArray.size(); j++) {
                    if (maxPopupSize < _popupData.urlArray.get(j).priority) {
                        maxPopupSize = _popupData.urlArray.get(j).priority;
                    }
                }
            }

            if (_popupData.lbsArray != null) {
                for (int k = 0; k < _popupData.lbsArray.size(); k++) {
                    if (maxPopupSize < _popupData.lbsArray.get(k).priority) {
                        maxPopupSize = _popupData.lbsArray.get(k).priority;
                    }
                }
            }
        }

        // Each pass collects the entries whose priority equals popupIndex + 1. The stored index is
        // the entry's position in its own array, and type codes are 1 for sns, 0 for url and 2 for
        // lbs.
        for (int popupIndex = 0; popupIndex < maxPopupSize; popupIndex++) {
            if (_popupData.snsArray != null) {
                for (int snsIndex = 0; snsIndex < _popupData.snsArray.size(); snsIndex++) {
                    if (popupIndex == _popupData.snsArray.get(snsIndex).priority - 1) {
                        PopupMenu menuInfo = new PopupMenu();
                        menuInfo.setMenuName(_popupData.snsArray.get(snsIndex).popupname.toString());
                        menuInfo.setIndex(snsIndex);
                        menuInfo.setType(1);
                        popupMenuList.add(menuInfo);
                    }
                }
            }

            if (_popupData.urlArray != null) {
                for (int urlIndex = 0; urlIndex < _popupData.urlArray.size(); urlIndex++) {
                    if (popupIndex == _popupData.urlArray.get(urlIndex).priority - 1) {
                        PopupMenu menuInfo = new PopupMenu();
                        menuInfo.setMenuName(_popupData.urlArray.get(urlIndex).popupname.toString());
                        menuInfo.setIndex(urlIndex);
                        menuInfo.setType(0);
                        popupMenuList.add(menuInfo);
                    }
                }
            }

            if (_popupData.lbsArray != null) {
                for (int lbsIndex = 0; lbsIndex < _popupData.lbsArray.size(); lbsIndex++) {
                    if (popupIndex == _popupData.lbsArray.get(lbsIndex).priority - 1) {
                        PopupMenu menuInfo = new PopupMenu();
                        menuInfo.setMenuName(_popupData.lbsArray.get(lbsIndex).popupname.toString());
                        menuInfo.setIndex(lbsIndex);
                        menuInfo.setType(2);
                        popupMenuList.add(menuInfo);
                    }
                }
            }
        }

        return popupMenuList;
    }

    /**
     * Opening rotates the button from 0 to 45 degrees; closing rotates from -45 to 0, so a closed
     * button rests unrotated. setFillAfter keeps the end angle, and the 10 ms duration makes the
     * change look instant.
     */
    private void startMenuAnimation(boolean isOpened) {
        RotateAnimation anim = null;
        if (isOpened) {
            anim = new RotateAnimation(0, 45, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            anim = new RotateAnimation(-45, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        // The anticipate-overshoot interpolator from the platform is applied, though the 10 ms
        // duration leaves little visible motion.
        anim.setInterpolator(AnimationUtils.loadInterpolator(RecogResultActivity.this, android.R.anim.anticipate_overshoot_interpolator));
        anim.setFillAfter(true);
        anim.setDuration(10);
        popupBtn.startAnimation(anim);
    }

    /**
     * A one-shot thread that sleeps 3500 ms and then sends message 0 to the given Handler. An
     * interrupt only logs the trace and sends the message early.
     */
    private class AutoClose extends Thread {

        private Handler handler;

        public AutoClose(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();
            try {
                Thread.sleep(3500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created while the activity is constructed, so messages run on that thread's Looper. It
     * closes the popup list only while the button is visible, so a list the user reopened within
     * the 3.5 seconds is closed as well.
     */
    private Handler finishHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (popupBtn.getVisibility() == View.VISIBLE) {
                isMenuOpened = false;
                popupListView.setVisibility(View.INVISIBLE);
                popupAutoCloseBtn.setVisibility(View.INVISIBLE);
                startMenuAnimation(isMenuOpened);
            }
        }
    };

    /**
     * Toggles the list. Opening shows only the list, while closing also hides the auto-open
     * overlay, so the overlay appears only during the initial auto-open.
     */
    private View.OnClickListener popupMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isMenuOpened) {
                isMenuOpened = true;
                popupListView.setVisibility(View.VISIBLE);
            } else {
                isMenuOpened = false;
                popupListView.setVisibility(View.INVISIBLE);
                popupAutoCloseBtn.setVisibility(View.INVISIBLE);
            }
            startMenuAnimation(isMenuOpened);
        }
    };

    /**
     * Pops the pushed fragments, then builds an infoItem for the selected row from tvutData, not
     * tvutMData, and switches. Afterwards it toggles isMenuOpened, which closes a list that was
     * open.
     */
    private AdapterView.OnItemClickListener popupListItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (fragmentManager != null) {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                        fragmentManager.popBackStack();
                    }
                }
            }

            // SNS rows need an active Twitter login. Without one a plain login dialog is shown and
            // the handler returns before toggling the list, so the menu stays open.
            if (popupMenuList.get(position).getType() == 1) {
                if (TVUTState.isActiveTwitter() == false) {
                    AlertDialog alertDialog = AlertDialogManager.getAlartLoginStatusDialog(ctx, TVUTState.SNS_TWITTER);
                    alertDialog.show();
                    return;
                }

                popupName = tvutData.snsArray.get(popupMenuList.get(position).getIndex()).popupname;
                imageName = tvutData.snsArray.get(popupMenuList.get(position).getIndex()).imageName;
                TVUTInfoItem infoItem = new TVUTInfoItem();
                infoItem.setTVUTProgramData(tvutData);
                infoItem.infoName = popupName;
                infoItem.infoImgUrl = imageName;
                infoItem.infoType = "sns";
                infoItem.infoId = tvutData.snsArray.get(popupMenuList.get(position).getIndex()).id;
                infoItem.historyKey = tvutData.historyKey;
                infoItem.popupJsonString = tvutData.popupJsonString;

                switchFragment("fragmentSNS", infoItem, position);
            } else if (popupMenuList.get(position).getType() == 0) {
                // nowUrl must be set before switchFragment, because the URL branch passes that
                // field to HomeFragment.
                nowUrl = tvutData.urlArray.get(popupMenuList.get(position).getIndex()).url;

                TVUTInfoItem infoItem = new TVUTInfoItem();
                infoItem.setTVUTProgramData(tvutData);
                infoItem.infoName = tvutData.urlArray.get(popupMenuList.get(position).getIndex()).popupname;
                infoItem.infoUrl = nowUrl;
                infoItem.infoType = "url";
                infoItem.infoId = tvutData.urlArray.get(popupMenuList.get(position).getIndex()).id;
                infoItem.historyKey = tvutData.historyKey;
                infoItem.popupJsonString = tvutData.popupJsonString;

                switchFragment("fragmentURL", infoItem, position);
            } else if (popupMenuList.get(position).getType() == 2) {
                TVUTInfoItem infoItem = new TVUTInfoItem();
                infoItem.setTVUTProgramData(tvutData);
                infoItem.infoName = tvutData.lbsArray.get(popupMenuList.get(position).getIndex()).popupname;
                infoItem.infoJsonString = tvutData.lbsArray.get(popupMenuList.get(position).getIndex()).jsonString;
                infoItem.infoType = "lbs";
                infoItem.infoId = tvutData.lbsArray.get(popupMenuList.get(position).getIndex()).id;
                infoItem.historyKey = tvutData.historyKey;
                infoItem.popupJsonString = tvutData.popupJsonString;

                // LBS rows pass the entry's index in lbsArray, not the list position, because
                // switchFragment reads tvutData.lbsArray at that index.
                switchFragment("fragmentLBS", infoItem, popupMenuList.get(position).getIndex());
            }

            if (isMenuOpened == false) {
                isMenuOpened = true;
                popupListView.setVisibility(View.VISIBLE);
            } else {
                isMenuOpened = false;
                popupListView.setVisibility(View.INVISIBLE);
                popupAutoCloseBtn.setVisibility(View.INVISIBLE);
            }
            startMenuAnimation(isMenuOpened);
        }
    };

    private View.OnClickListener topBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Home and recognition finish this activity after launching with CLEAR_TOP. Comment
            // history and search are opened on top, so back returns here.
            switch (v.getId()) {
                case R.id.top_btn_home: {
                    Intent intent = new Intent(ctx, HomeActivity.class);
                    TVUTState.setFragmentTAG("fragmentHome");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
                case R.id.top_btn_my_comment: {
                    Intent intent = new Intent(ctx, CommonWebViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The comment screen is a CommonWebViewActivity opened in MYCOMMENT mode with
                    // the server page URL as an extra.
                    intent.putExtra("url", "https://service.example/ws/interactive/myComment.do");
                    intent.putExtra("type", CommonWebViewActivity.Type.MYCOMMENT);
                    startActivity(intent);
                }
                break;
                case R.id.top_btn_recog: {
                    Intent intent = new Intent(ctx, RecogActivity.class);
                    // NO_HISTORY keeps the new recognition screen out of the task stack once the
                    // user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
                case R.id.top_btn_search: {
                    Intent intent = new Intent(ctx, SearchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            }
        }
    };

    /**
     * Posted after a back-stack pop. It shows the radio strip again for the two radio channel
     * codes and hides it for any other channel.
     */
    private Handler radioLayoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Radio
            if (tvutData != null && ("22".equals(tvutData.programChannel) || "25".equals(tvutData.programChannel))) {
                radioLayout.setVisibility(View.VISIBLE);
            } else {
                radioLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Message 0 hides the popup button and list and cancels the kept rotation; message 1 shows the
     * button again. The pair brackets an LBS item screen.
     */
    private Handler popupBtnVisibilityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e(TAG, "  TEST   " + msg.what);
            switch (msg.what) {
                case 0:
                    // The fill-after rotation stays attached to the button, so it is cancelled and
                    // removed before the button is hidden.
                    if (popupBtn.getAnimation() != null) {
                        popupBtn.getAnimation().cancel();
                        popupBtn.setAnimation(null);
                    }
                    isMenuOpened = false;
                    popupAutoCloseBtn.setVisibility(View.INVISIBLE);
                    popupListView.setVisibility(View.INVISIBLE);
                    popupBtn.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                    if (popupBtn.getVisibility() == View.INVISIBLE) {
                        popupBtn.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Opens the detail for an LBS list row as a pushed fragment and hides the popup controls. Back
     * or the back button restores them through message 1.
     */
    @Override
    public void onLBSListSelectedListener(int position, LBSItem item) {
        Fragment fragment = LBSItemFragment.newInstance(item.getPopupName(), item.getTitle(),
                item.getDate(), item.getTvutItem(), item.getAddInfoId());
        TVUTState.setFragmentResultTAG("fragmentLBSItem");

        popupBtnVisibilityHandler.sendEmptyMessage(0);

        switchContent(fragment);
    }

    /**
     * Long clicks on LBS rows are accepted but do nothing.
     */
    @Override
    public void onLBSListLongClickListener(int position, LBSItem item) {

    }

    /**
     * Only an active agent is stopped. setActive(false) signals its loop, and join waits on the
     * calling thread until it ends. The field is cleared, so a second call, for example from
     * onDestroy after back, does nothing.
     */
    private void stopSSEAgent() {
        Log.w(TAG, "stopSSEAgent");
        if (sseAgent != null && sseAgent.isActive()) {
            sseAgent.setActive(false);
            try {
                sseAgent.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sseAgent = null;
        }
    }

    /**
     * Converts each SSE event into a Message for sseResult. The event is built wherever SSEAgent
     * calls it from, and the fragment swap happens in sseResult's handleMessage. Events with
     * manual info take priority over mapping data.
     */
    private OnEventListener sseListener = new OnEventListener() {

        @Override
        public void onEvent(SSEDataBody result) {
            Log.w(TAG, "SSE onEvent");
            // Events that arrive after the agent is deactivated are dropped.
            if (sseAgent.isActive() == false) {
                return;
            }

            if (result == null) {
                return;
            }

            // The message is taken from sseResult's pool so the reply lands in that Handler.
            Message msg = sseResult.obtainMessage();
            String type = null;
            TVUTInfoItem addInfoItem = new TVUTInfoItem();
            // The history key and popup JSON tie every event item to the current program's history
            // row.
            addInfoItem.historyKey = historyKey;
            addInfoItem.popupJsonString = tvutData.popupJsonString;
            TVUTData.TVUTLBS lbsTemp = null;

            TVUTData tempData = new TVUTData();
            // Manual info carries a type string of url, sns or lbs and a numeric id.
            // Integer.parseInt throws NumberFormatException if the id is not a decimal integer,
            // and the listener does not catch it.
            if (result.getManualInfo() != null && result.getManualInfo().getType() != null) {
                type = result.getManualInfo().getType();

                tempData.programChannel = tvutData.programChannel;
                tempData.programDuration = tvutData.programDuration;
                tempData.programGenre = tvutData.programGenre;
                tempData.programHashTag = tvutData.programHashTag;
                tempData.programHomePage = tvutData.programHomePage;
                tempData.programId = tvutData.programId;
                tempData.programMainImage = tvutData.programMainImage;
                tempData.programRecogDate = tvutData.programRecogDate;
                tempData.programRecogForm = tvutData.programRecogForm;
                tempData.programRecogSpot = tvutData.programRecogSpot;
                tempData.programTitle = tvutData.programTitle;
                tempData.sessionId = tvutData.sessionId;
                tempData.popupJsonString = tvutData.popupJsonString;

                addInfoItem.setTVUTProgramData(tempData);
                addInfoItem.infoId = Integer.parseInt(result.getManualInfo().getId());
                addInfoItem.infoName = result.getManualInfo().getName();
                addInfoItem.infoType = type;

                // First pass: build the typed entry and copy its id, name and url, image or JSON
                // into addInfoItem.
                if (type.equals("url")) {
                    TVUTData.TVUTUrl urlTemp = new TVUTData.TVUTUrl();
                    urlTemp.genre = tempData.programGenre;
                    urlTemp.id = Integer.parseInt(result.getManualInfo().getId());
                    urlTemp.popupname = result.getManualInfo().getName();
                    urlTemp.url = result.getManualInfo().getUrl();
                    tempData.addUrlData(urlTemp);

                    addInfoItem.infoId = urlTemp.id;
                    addInfoItem.infoName = urlTemp.popupname;
                    addInfoItem.infoUrl = urlTemp.url;
                } else if (type.equals("sns")) {
                    // SNS events are dropped when the program has no hashtag, so no message
                    // reaches sseResult.
                    if (tvutData.programHashTag == null) {
                        Log.e(TAG, "HashTag is null");
                        return;
                    }

                    TVUTData.TVUTSNS snsTemp = new TVUTData.TVUTSNS();
                    snsTemp.genre = tempData.programGenre;
                    snsTemp.id = Integer.parseInt(result.getManualInfo().getId());
                    snsTemp.popupname = result.getManualInfo().getName();
                    snsTemp.imageName = result.getManualInfo().getImegeName();
                    tempData.addSNSData(snsTemp);

                    addInfoItem.infoId = snsTemp.id;
                    addInfoItem.infoName = snsTemp.popupname;
                    addInfoItem.infoImgUrl = snsTemp.imageName;
                } else if (type.equals("lbs")) {
                    lbsTemp = new TVUTData.TVUTLBS();
                    lbsTemp.genre = tempData.programGenre;
                    lbsTemp.id = Integer.parseInt(result.getManualInfo().getId());
                    lbsTemp.popupname = result.getManualInfo().getName();
                    lbsTemp.jsonString = result.getManualInfo().getJsonString();
                    tempData.addLBSData(lbsTemp);

                    addInfoItem.infoId = lbsTemp.id;
                    addInfoItem.infoName = lbsTemp.popupname;
                    addInfoItem.infoJsonString = result.getManualInfo().getJsonString();
                }

                // Second pass: url events update the shared nowUrl field. SNS events need a
                // Twitter login or they trigger the prompt and are dropped. LBS events rebuild the
                // entry with the location key.
                if (type.equals("url")) {
                    nowUrl = result.getManualInfo().getUrl();
                } else if (type.equals("sns")) {
                    if (tvutData.programHashTag == null) {
                        Log.e(TAG, "HashTag is null");
                        return;
                    }
                    if (TVUTState.isActiveTwitter() == false) {
                        twitterLoginHandler.sendEmptyMessage(0);
                        return;
                    } else {
                        popupName = result.getManualInfo().getName();
                        imageName = result.getManualInfo().getImegeName();

                        containFragment = SNSFragment.newInstance(addInfoItem);
                        TVUTState.setFragmentResultTAG("fragmentSNS");
                    }
                } else if (type.equals("lbs")) {
                    // With a JSON payload, lbsTemp is replaced by an entry holding only the JSON,
                    // the genre and historyKey as locationKey. Without one, the entry from the
                    // first pass is sent.
                    if (result.getManualInfo().getJsonString() != null) {
                        lbsTemp = new TVUTData.TVUTLBS();
                        lbsTemp.jsonString = result.getManualInfo().getJsonString();
                        lbsTemp.genre = tvutData.programGenre;
                        lbsTemp.locationKey = historyKey;
                    }
                }
            } else if (result.getMappingData() != null) {
                tempData.programChannel = tvutData.programChannel;
                tempData.programDuration = tvutData.programDuration;
                tempData.programGenre = tvutData.programGenre;
                tempData.programHashTag = tvutData.programHashTag;
                tempData.programHomePage = tvutData.programHomePage;
                tempData.programId = tvutData.programId;
                tempData.programMainImage = tvutData.programMainImage;
                tempData.programRecogDate = tvutData.programRecogDate;
                tempData.programRecogForm = tvutData.programRecogForm;
                tempData.programRecogSpot = tvutData.programRecogSpot;
                tempData.programTitle = tvutData.programTitle;
                tempData.sessionId = tvutData.sessionId;
                tempData.popupJsonString = tvutData.popupJsonString;

                addInfoItem.setTVUTProgramData(tempData);
                if (result.getMappingData().getMappingType() == TVUTMappingData.MAPPING_LBS) {
                    type = "lbs";
                    if (result.getMappingData().getTvutLBS() != null) {
                        tempData.lbsArray.add(result.getMappingData().getTvutLBS());
                        addInfoItem.infoType = "lbs";
                        addInfoItem.infoId = result.getMappingData().getTvutLBS().id;
                        addInfoItem.infoName = result.getMappingData().getTvutLBS().popupname;
                        addInfoItem.infoJsonString = result.getMappingData().getTvutLBS().jsonString;
                    }
                } else if (result.getMappingData().getMappingType() == TVUTMappingData.MAPPING_SNS) {
                    type = "sns";
                    if (result.getMappingData().getTvutSNS() != null) {
                        if (tvutData.programHashTag == null) {
                            Log.e(TAG, "HashTag is null");
                            return;
                        }
                        tempData.snsArray.add(result.getMappingData().getTvutSNS());
                        addInfoItem.infoId = result.getMappingData().getTvutSNS().id;
                        addInfoItem.infoName = result.getMappingData().getTvutSNS().popupname;
                        addInfoItem.infoType = "sns";
                    }
                } else if (result.getMappingData().getMappingType() == TVUTMappingData.MAPPING_URL) {
                    type = "url";
                    if (result.getMappingData().getTvutURL() != null) {
                        tempData.urlArray.add(result.getMappingData().getTvutURL());
                        addInfoItem.infoId = result.getMappingData().getTvutURL().id;
                        addInfoItem.infoName = result.getMappingData().getTvutURL().popupname;
                        addInfoItem.infoType = "url";
                    }
                }

                // For a URL mapping the URL becomes both nowUrl and the item's infoUrl. SNS again
                // needs a hashtag and a login, and LBS reuses the mapped entry, setting its
                // location key and genre in place.
                if (result.getMappingData().getMappingType() == TVUTMappingData.MAPPING_URL) {
                    nowUrl = result.getMappingData().getTvutURL().url;
                    addInfoItem.infoType = "url";
                    addInfoItem.infoUrl = nowUrl;
                } else if (result.getMappingData().getMappingType() == TVUTMappingData.MAPPING_SNS) {
                    if (tvutData.programHashTag == null) {
                        Log.e(TAG, "HashTag is null");
                        return;
                    }
                    if (TVUTState.isActiveTwitter() == false) {
                        twitterLoginHandler.sendEmptyMessage(0);
                        return;
                    }
                } else if (result.getMappingData().getMappingType() == TVUTMappingData.MAPPING_LBS) {
                    if (result.getMappingData().getTvutLBS() != null) {
                        lbsTemp = result.getMappingData().getTvutLBS();
                        lbsTemp.locationKey = historyKey;
                        lbsTemp.genre = tvutData.programGenre;
                    }
                }
            }

            // type can still be null when the event had neither usable manual info nor mapping
            // data. sseResult logs and drops such messages.
            msg.getData().putString("type", type);
            msg.getData().putString("nowUrl", nowUrl);
            msg.getData().putParcelable("infoItem", addInfoItem);
            // Only LBS events attach an entry, and sseResult builds an LBS fragment only when it
            // is present.
            if (lbsTemp != null) {
                msg.getData().putParcelable("tvutLBS", lbsTemp);
            }

            sseResult.sendMessage(msg);
        }

        // Completion is posted to sseDoneHandler, which does nothing beyond the base Handler.
        @Override
        public void onDone() {
            Log.w(TAG, "SSE onDone");
            sseDoneHandler.sendEmptyMessage(0);
        }

        @Override
        public void onError(Exception e) {
            Log.w(TAG, "SSE onError");
        }

        @Override
        public void onEmptyEvent() {
            Log.w(TAG, "SSE onEmptyEvent");
        }

        @Override
        public void onTimeCheck() {
            Log.w(TAG, "SSE onTimeCheck");
        }
    };

    /**
     * Builds the fragment for the event type on the Handler's thread and pushes it with
     * switchContent. When no branch assigns a fragment, containFragment still holds the previous
     * one and that instance is pushed again.
     */
    private Handler sseResult = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String type = msg.getData().getString("type");
            if (type == null) {
                Log.e(TAG, "SSE type is null");
                return;
            }

            TVUTInfoItem addInfoItem = msg.getData().getParcelable("infoItem");
            TVUTData.TVUTLBS tvutLBS = msg.getData().getParcelable("tvutLBS");
            if (type.equals("url")) {
                String nowUrl = msg.getData().getString("nowUrl");
                containFragment = HomeFragment.newInstance(nowUrl, addInfoItem);
                TVUTState.setFragmentResultTAG("fragmentURL");
            } else if (type.equals("sns")) {
                // The hashtag and login checks are repeated here, so a login lost between the
                // event and this message still leads to the prompt instead of an SNS screen.
                if (tvutData.programHashTag == null) {
                    Log.e(TAG, "HashTag is null");
                    return;
                }

                if (TVUTState.isActiveTwitter() == false) {
                    twitterLoginHandler.sendEmptyMessage(0);
                    return;
                } else {
                    containFragment = SNSFragment.newInstance(addInfoItem);
                    TVUTState.setFragmentResultTAG("fragmentSNS");
                }
            } else if (type.equals("lbs")) {
                if (tvutLBS != null) {
                    containFragment = LBSFragment.newInstance(tvutLBS, addInfoItem);
                    TVUTState.setFragmentResultTAG("fragmentLBS");
                }
            }

            switchContent(containFragment);
        }
    };

    /**
     * Receives onDone notifications and does nothing more with them.
     */
    private Handler sseDoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Every motion event, not only taps, pauses a running stream. A paused stream resumes only
     * from the title view, and not while an LBSItemFragment is shown. Returning false lets the
     * event continue to click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (sseAgent != null) {
            if (sseAgent.isPause() == false) {
                sseAgent.SSEPause(true);
            } else {
                if (v.getId() == R.id.recogresult_txtview_title) {
                    try {
                        LBSItemFragment item = (LBSItemFragment) getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
                        if (item != null) {
                            return false;
                        }
                    } catch (Exception ex) {
                    }
                    sseAgent.SSEPause(false);
                }
            }
        }
        return false;
    }

    @Override
    public void onMenuListSelected(int position) {
        toggle();
    }

    /**
     * Set once the user chooses to log in. From then on twitterLoginHandler shows no further
     * prompts for the life of this activity.
     */
    private boolean acceptTwitterLoginSkip = false;

    /**
     * Shows at most one login dialog at a time and none after the user confirmed once. A running
     * stream is paused first so no new events switch content behind the dialog.
     */
    private Handler twitterLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((alertTwitterDialog != null && alertTwitterDialog.isShowing()) || acceptTwitterLoginSkip == true) {
                return;
            }

            if (sseAgent.isPause() == false) {
                sseAgent.SSEPause(true);
            }

            alertTwitterDialog = AlertDialogManager.getAlartLoginStatusDialog(
                    ctx,
                    TVUTState.SNS_TWITTER,
                    twitterConfirmListener,
                    twitterCancelListener);
            alertTwitterDialog.show();
            super.handleMessage(msg);
        }
    };

    /**
     * Opens the login screen with NO_HISTORY, sets the skip flag and closes the dialog.
     */
    private View.OnClickListener twitterConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ctx, LoginInfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            ctx.startActivity(intent);

            acceptTwitterLoginSkip = true;
            if (alertTwitterDialog != null) alertTwitterDialog.dismiss();
        }
    };

    /**
     * Cancel only closes the dialog, so the next SNS event or mapping can prompt again.
     */
    private View.OnClickListener twitterCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alertTwitterDialog != null) alertTwitterDialog.dismiss();
        }
    };

    /**
     * A title click toggles the stream. Resuming is refused while an LBSItemFragment is in the
     * frame, which matches the check in onTouch.
     */
    private View.OnClickListener ssePauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sseAgent != null) {
                if (sseAgent.isPause()) {
                    try {
                        LBSItemFragment item = (LBSItemFragment) getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
                        if (item != null) {
                            return;
                        }
                    } catch (Exception ex) {
                    }
                    sseAgent.SSEPause(false);
                } else {
                    sseAgent.SSEPause(true);
                }
            }
        }
    };

    // Back button and title: page back inside a HomeFragment, else pop the back stack, else go home
    private View.OnClickListener backBtnClickListener = new View.OnClickListener() {
        // Unlike onBackPressed, this path does not pause the stream. Leaving for HomeActivity
        // still stops it through onDestroy after finish.
        @Override
        public void onClick(View v) {
            try {
                // pageBack lets a HomeFragment step back in its own page history first. When the
                // frame holds another fragment type, the cast throws and the outer catch runs the
                // same pop-or-go-home steps.
                HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
                if (fragment == null || !fragment.pageBack()) {
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        try {
                            LBSItemFragment item = (LBSItemFragment) getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
                            if (item != null) {
                                popupBtnVisibilityHandler.sendEmptyMessage(1);
                            }
                        } catch (Exception ex) {
                        }
                        fragmentManager.popBackStack();
                        radioLayoutHandler.sendEmptyMessage(0);
                    } else {
                        Intent intent = new Intent(ctx, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (Exception e) {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    try {
                        LBSItemFragment item = (LBSItemFragment) getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
                        if (item != null) {
                            popupBtnVisibilityHandler.sendEmptyMessage(1);
                        }
                    } catch (Exception ex) {
                    }
                    fragmentManager.popBackStack();
                    radioLayoutHandler.sendEmptyMessage(0);
                } else {
                    Intent intent = new Intent(ctx, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    /**
     * The Twitter login dialog currently or last shown. twitterLoginHandler checks isShowing on it
     * to avoid stacking dialogs.
     */
    private AlertDialog alertTwitterDialog;

    /**
     * One popup row: the label shown, the source array by type, and the entry's position inside
     * that array.
     */
    public class PopupMenu {

        private String menuName;
        // 0: url, 1: sns, 2: lbs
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

    /**
     * Renders popup rows and picks the background by position so the list draws as one rounded
     * block. Example with three rows: position 0 first, 1 middle, 2 last; a single row uses the
     * single background.
     */
    private class PopupAdapter extends ArrayAdapter<PopupMenu> {

        private ArrayList<PopupMenu> items;

        public PopupAdapter(Context context, int textViewResourceId, ArrayList<PopupMenu> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled row views are reused; a new one is inflated from the row layout only when
            // none is supplied.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.popup_list_item_layout, null);
            }
            PopupMenu menuData = items.get(position);
            String menuName = menuData.getMenuName();

            LinearLayout itemBackground = (LinearLayout) v.findViewById(R.id.popupmenu_background_layout);

            // A null name leaves whatever text a recycled view already showed.
            if (menuName != null) {
                TextView popupName = (TextView) v.findViewById(R.id.popupmenu_name);
                if (popupName != null) {
                    popupName.setText(menuName);
                    popupName.setVisibility(View.VISIBLE);
                }
            }

            if (itemBackground != null) {
                if (items.size() == 1) {
                    itemBackground.setBackgroundResource(R.drawable.selector_popup_menu_list_single);
                } else if (position == 0) {
                    itemBackground.setBackgroundResource(R.drawable.selector_popup_menu_list_first);
                } else if (position == items.size() - 1) {
                    itemBackground.setBackgroundResource(R.drawable.selector_popup_menu_list_last);
                } else {
                    itemBackground.setBackgroundResource(R.drawable.selector_popup_menu_list_middle);
                }
            }

            return v;
        }
    }

    //radio
    private View.OnClickListener radioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (infoItem != null) {
                switchFragment("fragmentRadio", infoItem, 0);
            }
        }
    };

    /**
     * Expects a Bundle with a radioItems parcelable list and fills the strip the same way
     * radioRequestListener does.
     */
    private Handler radioHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            radioItems = msg.getData().getParcelableArrayList("radioItems");
            if (radioItems != null && radioItems.size() > 0) {
                radioTextView.setText(radioItems.get(0).getTitle() + " - " + radioItems.get(0).getArtist());
                radioLayout.setVisibility(View.VISIBLE);
                // Selecting the TextView is what lets its marquee scroll.
                radioTextView.setSelected(true);

                // Pads short text with spaces until it is wider than the view, so the marquee
                // scrolls. Example: view 600 px, text 420 px, space 8 px gives (int)(180 / 8) + 1
                // = 23 spaces, 184 px, for 604 px. Before layout the view width is 0, so non-empty
                // text gets no padding.
                float width = radioTextView.getPaint().measureText(radioTextView.getText().toString());
                float space = radioTextView.getPaint().measureText(" ");
                float marginWidth = (float) radioTextView.getWidth();
                if (width <= marginWidth) {
                    int count = (int) ((marginWidth - width) / space) + 1;
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(radioTextView.getText());
                    for (int i = 0; i < count; i++) {
                        buffer.append(" ");
                    }
                    radioTextView.setText(buffer.toString());
                }
            } else {
                Log.w(TAG, "Radio List is null.");
            }
        }
    };

    /**
     * Stores the reply and shows the first item as title and artist in the strip. An empty or null
     * list only logs, and errors are ignored, so the strip keeps its previous state.
     */
    private RadioHelper.RadioRequestListener radioRequestListener = new RadioHelper.RadioRequestListener() {
        @Override
        public void onSuccess(final ArrayList<RadioItem> items) {
            radioItems = items;

            if (radioItems != null && radioItems.size() > 0) {
                radioTextView.setText(radioItems.get(0).getTitle() + " - " + radioItems.get(0).getArtist());
                radioLayout.setVisibility(View.VISIBLE);
                radioTextView.setSelected(true);

                float width = radioTextView.getPaint().measureText(radioTextView.getText().toString());
                float space = radioTextView.getPaint().measureText(" ");
                float marginWidth = (float) radioTextView.getWidth();
                if (width <= marginWidth) {
                    int count = (int) ((marginWidth - width) / space) + 1;
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(radioTextView.getText());
                    for (int i = 0; i < count; i++) {
                        buffer.append(" ");
                    }
                    radioTextView.setText(buffer.toString());
                }
            } else {
                Log.w(TAG, "Radio List is null.");
            }
        }

        @Override
        public void onError(Exception e) {
        }
    };

    /**
     * Lets HomeFragment enable or disable the home and recognition buttons. They stay visible and
     * only stop responding to clicks.
     */
    @Override
    public void onCallTopBtnEnableListener(boolean isEnable) {
        homeBtn.setClickable(isEnable);
        recogBtn.setClickable(isEnable);
    }

    /**
     * GONE, not INVISIBLE, so the title can move into the space the back button used.
     */
    @Override
    public void onCallTopBackBtnEnableListener(boolean isEnable) {
        if (isEnable) {
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Bookmark selections are accepted and ignored on this screen.
     */
    @Override
    public void onBookmarkListSelectedListener(int position, HistoryItem item) {
    }

    /**
     * JavaScript answers from HomeFragment are accepted and ignored here, as are image-upload
     * requests below.
     */
    @Override
    public void onCallJavaScriptListener(String answer, String trueAnswer, String eventId, String requestUrl) {
    }

    @Override
    public void onCallImageUpload() {
    }
}
