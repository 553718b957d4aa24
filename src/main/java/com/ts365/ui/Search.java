/*
 * Search screen that alternates between two panels: a search-history list read from DBAdapter and
 * an animated KeywordsFlow cloud of suggested keywords. getSearchData loads the keywords, and
 * updateSearch receives them, keeps them in mKeys and feeds a random sample of up to ten into the
 * cloud. setmIndex records which panel is active: 0 for history and 1 for the cloud. While the
 * cloud is active, swipes toward or away from the screen centre reshuffle it. The text watcher
 * shows history while the field is empty and hides it once text is typed, and the back key closes
 * history before leaving the screen.
 */
package com.ts365.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.SearchSimpleCursorAdapter;
import com.ts365.controller.SearchFunc;
import com.ts365.database.DBAdapter;
import com.ts365.util.ToolUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import lab.sodino.searchkeywordanim.KeywordsFlow;

public class Search extends SearchFunc implements View.OnClickListener {
    static String Tag = Search.class.getSimpleName();
    private SearchSimpleCursorAdapter cursorAdapter;
    private KeywordsFlow mKeyFlow = null;
    private Button mSearch = null;
    private Button mBack = null;
    private EditText mEditText = null;

    /**
     * Null until updateSearch runs; each touch reshuffle reads it again.
     */
    private String[] mKeys = null;
    // Touch-down position, kept until the matching ACTION_UP
    private float startX = 0;
    private float startY = 0;

    public Search() {
        super();
        this.addView(Search.class.getSimpleName(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search);
        getWindow().setBackgroundDrawable(null);
        init();

        // Called after init so that the loading view and its retry listener are already set up.
        getSearchData();
    }

    private void init() {
        mSearch = (Button) findViewById(R.id.Search);
        mSearch.setOnClickListener(this);

        mEditText = (EditText) findViewById(R.id.SearchEditText);
        // Tapping the field reopens history, but showSearchRecord does nothing unless the field is
        // empty.
        mEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSearchRecord();
            }

        });
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.e(Tag, "onTextChanged : s = " + s);
                if (!TextUtils.isEmpty(s)) {
                    hideSearchRecord();
                } else {
                    showSearchRecord();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        mKeyFlow = (KeywordsFlow) findViewById(R.id.SearchKey);
        mKeyFlow.setDuration(800);
        // Keyword views are delivered to onClick in this class, where the TextView branch searches
        // their text.
        mKeyFlow.setOnItemClickListener(this);
        mKeyFlow.setFocusable(true);
        mKeyFlow.requestFocus();

        mBack = (Button) findViewById(R.id.SearchLeft);
        mBack.setOnClickListener(this);

        // A tap on the loading view refetches only while data is still null, so tapping after a
        // successful load does nothing.
        setLoadingView(findViewById(R.id.LoadingBar), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    getSearchData();
                }
            }
        });
    }

    public void showSearchRecord() {
        if (TextUtils.isEmpty(mEditText.getText().toString())) {
            // Index 0 marks history mode, which makes onTouchEvent ignore swipes.
            setmIndex(0);
            mKeyFlow.setVisibility(View.GONE);
            findViewById(R.id.searchrecord).setVisibility(View.VISIBLE);
            Cursor cursor = DBAdapter.getInstance().getSearchRecord();
            // With no cursor or no rows, hideSearchRecord runs and immediately undoes the
            // visibility change made a few lines above.
            if (cursor != null && cursor.getCount() > 0) {
                Log.e(Tag, "cursor.getCount() = "
                        + cursor.getCount());
                View searchPopView = findViewById(R.id.searchrecord);
                searchPopView.setVisibility(View.VISIBLE);
                ListView searchPopListView = (ListView) searchPopView
                        .findViewById(R.id.listview);
                // A new adapter is built on every call, mapping the bookname column into
                // R.id.bookname, and it receives the edit text and list view.
                cursorAdapter = new SearchSimpleCursorAdapter(this,
                        R.layout.searchpoplistitem, cursor,
                        new String[] { "bookname" },
                        new int[] { R.id.bookname }, mEditText,
                        searchPopListView);
                cursorAdapter
                        .setmCursorListener(new SearchSimpleCursorAdapter.SearchSimpleCursorListener() {

                            @Override
                            public void searchListen() {
                                hideSearchRecord();
                            }

                        });
                ImageButton mClear = (ImageButton) searchPopView
                        .findViewById(R.id.clear);
                mClear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deletes every stored record and then switches back to the keyword cloud,
                        // so an empty history list never stays on screen.
                        cursorAdapter.deleteAll();
                        hideSearchRecord();
                    }

                });
                searchPopListView.setAdapter(cursorAdapter);
                // Called only after setAdapter, so the adapter's rows are available.
                ToolUtils
                        .setListViewHeightBasedOnChildren(searchPopListView);
            } else {
                hideSearchRecord();
            }
        }
    }

    public void hideSearchRecord() {
        // Index 1 re-enables swipe reshuffling in onTouchEvent.
        setmIndex(1);
        findViewById(R.id.searchrecord).setVisibility(View.GONE);
        mKeyFlow.setVisibility(View.VISIBLE);
        mKeyFlow.requestFocus();
        mKeyFlow.setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        // The identity checks must come first, because Button extends TextView; without them, the
        // search and back buttons would fall into the keyword branch and search for their own
        // labels.
        if (v == mSearch) {
            gotoSearch(mEditText.getText().toString());
        } else if (v == mBack) {
            // finish runs only when gotoBack returns false.
            if (!gotoBack(this)) {
                finish();
            }
        } else if (v instanceof TextView) {
            String keyword = ((TextView) v).getText().toString();
            gotoSearch(keyword);
        }
    }

    /**
     * Feeds 10 distinct random keywords, or all of them when arr holds fewer. A repeated pick
     * undoes the increment (i--) and draws again. A null or empty arr feeds nothing.
     */
    private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
        if (arr != null) {
            Random random = new Random();
            ArrayList<String> list = new ArrayList<String>();
            int ran = 0;
            boolean isEqual = false;
            // Capping the count at the number of distinct strings lets the retry loop end. For
            // {"a","a","b"}, count is 2, whereas a count of 3 could never be met. An empty array
            // gives 0, so nextInt(0), which would throw, is never reached.
            int count = Math.min(10, new HashSet<String>(Arrays.asList(arr)).size());
            for (int i = 0; i < count; i++) {
                // Each draw picks any index; a string already in list sets isEqual, and the step
                // is repeated.
                ran = random.nextInt(arr.length);
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).equals(arr[ran])) {
                        isEqual = true;
                        i--;
                        break;
                    }
                }
                if (!isEqual) {
                    list.add(arr[ran]);
                    keywordsFlow.feedKeyword(arr[ran]);
                } else {
                    isEqual = false;
                }
            }
        }
    }

    @Override
    public void updateSearch(String[] data) {
        mKeys = data;
        feedKeywordsFlow(mKeyFlow, mKeys);
        // After a fresh load, the cloud is always shown with mode 1 and the history panel is
        // hidden.
        mKeyFlow.go2Show(1);
        mKeyFlow.requestFocus();
        mKeyFlow.setFocusable(true);
        hideSearchRecord();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignored while history is showing, although the event is still consumed below.
        if (getmIndex() != 0) {
            Display display = getWindowManager().getDefaultDisplay();
            // Half of the display size gives the screen centre used to measure each swipe.
            int width = display.getWidth() / 2;
            int height = display.getHeight() / 2;
            Log.d("db", "width:" + width + " ,height: " + height);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float endX = event.getX();
                    float endY = event.getY();
                    Log.d("db", "startX:" + startX + " ,startY: " + startY);
                    Log.d("db", "endX:" + endX + " ,endY: " + endY);
                    // The absolute value squared is just the squared offset from the centre.
                    float x1 = Math.abs(startX - width)
                            * Math.abs(startX - width);
                    float y1 = Math.abs(startY - height)
                            * Math.abs(startY - height);
                    float x2 = Math.abs(endX - width) * Math.abs(endX - width);
                    float y2 = Math.abs(endY - height)
                            * Math.abs(endY - height);
                    double startDistance = Math.sqrt(x1 + y1);
                    double endDistance = Math.sqrt(x2 + y2);
                    Log.d("db", "startDistance:" + startDistance + " ,endDistance: " + endDistance);
                    // If the swipe ends closer to the centre than it began, the cloud uses mode 1,
                    // otherwise mode 2. On a 480x800 display the centre is (240,400): a press at
                    // (100,400) gives distance 140, and a release at (220,400) gives 20, so mode 1
                    // is used. Equal distances take mode 2.
                    if (startDistance > endDistance) {
                        mKeyFlow.rubKeywords();
                        feedKeywordsFlow(mKeyFlow, mKeys);
                        mKeyFlow.go2Show(1);
                    } else {
                        mKeyFlow.rubKeywords();
                        feedKeywordsFlow(mKeyFlow, mKeys);
                        mKeyFlow.go2Show(2);
                    }
                    break;
            }
        }
        // Every touch is reported as handled, whether or not it caused a reshuffle.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.MENU_TIMEEXIT:
                gotoTimeExit();
                break;
            case R.id.MENU_LISTEN:
                gotoListen(this.getApplicationContext());
                break;
            case R.id.MENU_PLAYING:
                goPlay();
                break;
            case R.id.MENU_SEARCH:
                goSearch();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first key-up of a back press is acted on; repeats pass to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (findViewById(R.id.searchrecord).getVisibility() == View.VISIBLE) {
                hideSearchRecord();
            } else {
                gotoBack(Search.this);
            }
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

}
