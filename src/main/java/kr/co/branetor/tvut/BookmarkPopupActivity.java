/*
 * Popup that lets the user name and categorize a bookmark for the TVUTInfoItem passed in the
 * "infoItem" extra. The stored genre picks the spinner's starting position, the spinner listener
 * keeps the genre field in step with the selection, and the text field starts with the program
 * title and the info name. On confirm, the item gets the edited name, the genre and the current
 * time. An item without a history entry is first registered as history so the bookmark can point
 * to it, and then the bookmark is saved. Both buttons close the popup.
 */
package kr.co.branetor.tvut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.item.TVUTInfoItem;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;

public class BookmarkPopupActivity extends Activity {
    
    private static final String TAG = "BookmarkPopup";
    private Button btnCancel;
    private Button btnConfirm;
    private EditText editText;
    private TVUTInfoItem infoItem;
    private Context ctx;
    private TVUTDatabaseManager tvutDBManager;
    /**
     * Genre chosen in the spinner, copied onto the item when confirm is pressed.
     */
    public String genre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window popupWindow = getWindow();

        // A transparent window background lets only the dialog layout show, giving a popup look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_bookmark_layout);
        
        ctx = this;
        Intent intent = getIntent();
        tvutDBManager = new TVUTDatabaseManager(ctx);

        // Bookmark 정보 Item 확인
        infoItem = intent.getParcelableExtra("infoItem");
        Log.d(TAG, "=========== Bookmark info item ============");
        Log.d(TAG, "isPopup=" + infoItem.isPopup);
        Log.d(TAG, "infoUrl=" + infoItem.infoUrl);
        Log.d(TAG, "infoName=" + infoItem.infoName);
        Log.d(TAG, "infoType=" + infoItem.infoType);
        Log.d(TAG, "infoJsonString=" + infoItem.infoJsonString);
        Log.d(TAG, "popupJsonString=" + infoItem.popupJsonString);
        Log.d(TAG, "===========================================");

        Log.e(TAG, "genre=["+infoItem.programGenre+"]");

        Spinner spinner = (Spinner) findViewById(R.id.bookmarkpopup_spiner);
        String[] itemArr = getResources().getStringArray(R.array.bookmarkpopup_array);

        // 저장된 장르에 맞는 스피너 초기 선택 위치를 정한다
        int selected = 0;
        if(infoItem.programGenre != null) {
            if(!infoItem.programGenre.equals("ent")) {
                if(infoItem.programGenre.equals("sisa")) {
                    selected = 1;
                } else if(infoItem.programGenre.equals("drama")) {
                    selected = 2;
                } else if(infoItem.programGenre.equals("radio")) {
                    selected = 3;
                } else if(infoItem.programGenre.equals("other")) {
                    selected = 4;
                }
            }
            // genre starts as the stored value, or "other" when there is none; once the spinner
            // reports its selection, the listener replaces it with the mapped string, so "news"
            // would become "ent".
            genre = infoItem.programGenre;
        }
        else {
            genre = "other";
        }
        Log.d(TAG, "BookmarkPopupActivity selection=[" + selected + "]");

        ArrayAdapter<String> adapter =  new ArrayAdapter<String>(this, R.layout.spinner_dropdown_layout, itemArr);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        genre = "ent";
                        break;
                    case 1:
                        genre = "sisa";
                        break;
                    case 2:
                        genre = "drama";
                        break;
                    case 3:
                        genre = "radio";
                        break;
                    case 4:
                        // Only this case also writes the item's own genre; confirm overwrites
                        // programGenre with genre in any case.
                        infoItem.programGenre = "other";
                        genre = "other";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Set after the listener is attached, so the listener sees this initial position when the
        // spinner reports it.
        spinner.setSelection(selected);
        
        btnCancel = (Button) findViewById(R.id.bookmarkpopup_btn_cancel);
        btnConfirm = (Button) findViewById(R.id.bookmarkpopup_btn_confirm);
        
        btnCancel.setOnClickListener(btnListener);
        btnConfirm.setOnClickListener(btnListener);
        
        editText = (EditText) findViewById(R.id.bookmarkpopup_edittext);

        // For example, the title "News" and the info name "Weather" give "News - Weather"; without
        // a title, only the info name is used.
        String name = null;
        if(infoItem.programTitle != null) {
            name = infoItem.programTitle;
            name = name + " - " + infoItem.infoName;
        }
        else {
            name = infoItem.infoName;
        }
        editText.setText(name);
    }

    private View.OnClickListener btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.bookmarkpopup_btn_confirm) {
                String name = editText.getText().toString();
                // toString does not return null here, so any text, including an empty string,
                // becomes the new name.
                if(name != null) {
                    Log.e(TAG, "Name="+name);
                    infoItem.infoName = name;
                }
                
                Log.e(TAG, "Genre="+genre);
                infoItem.programGenre = genre;
                // The bookmark time is in epoch milliseconds at the moment of confirm.
                infoItem.bookmarkDate = System.currentTimeMillis();
                try {
                    // 기록이 없는 항목은 먼저 기록으로 등록한다
                    if(infoItem.historyKey == -1) {
                        TVUTData historyItem = new TVUTData();
                        historyItem.programChannel = infoItem.programChannel;
                        historyItem.programDuration = infoItem.programDuration;
                        historyItem.programGenre = infoItem.programGenre;
                        historyItem.programHashTag = infoItem.programHashTag;
                        historyItem.programHomePage = infoItem.programHomePage;
                        historyItem.programId = infoItem.programId;
                        historyItem.programMainImage = infoItem.programMainImage;
                        historyItem.programRecogDate = infoItem.programRecogDate;
                        historyItem.programRecogForm = infoItem.programRecogForm;
                        historyItem.programRecogSpot = infoItem.programRecogSpot;
                        historyItem.programTitle = infoItem.programTitle;
                        historyItem.snsArray = null;
                        historyItem.lbsArray = null;
                        historyItem.urlArray = null;

                        infoItem.historyKey = tvutDBManager.registHistory(historyItem);
                    }
                    tvutDBManager.saveBookmark(infoItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cancel reaches this line directly, so it closes without saving.
            BookmarkPopupActivity.this.finish();
        }
        
    };
}
