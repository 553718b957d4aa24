/*
 * Lists the files of one downloaded product, with the "productname" intent extra as the title.
 * onCreate builds the views and then calls getDownloadFileRecord in the DownLoadFileFunc base.
 * Results come in through updateRecordList, which sets the adapter and sends row taps to gotoPlay,
 * and through setBackGround, which chooses the list background or the empty-state layout. The
 * right button switches edit mode, and editFocused changes its background to match; the left
 * button and the back key both call back().
 */
package com.ts365.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.DownLoadFileAdapter;
import com.ts365.controller.DownLoadFileFunc;

/**
 * @Description: 下载列表
 * @File: DownLoadFile.java
 */
public class DownLoadFile extends DownLoadFileFunc {
    private static String Tag = DownLoadFile.class.getSimpleName();
    private ListView mListView = null;
    private TextView Title = null;
    private Button mLeftButton;
    private Button mRightButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        // This call must come before setContentView; here it follows super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.downloadfile);
        getWindow().setBackgroundDrawable(null);
        init();

        // Records are requested after init so mListView exists when updateRecordList is called.
        getDownloadFileRecord();
    }

    @Override
    protected void onResume() {

        Log.e(Tag, "onResume");

        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.e(Tag, "onStart");

        super.onStart();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Clears the download-file handler held by mTData once this screen is destroyed.
        mTData.setDownloadFileHandler(null);
    }

    private void init() {

        DonwLoadFileOnClickListener mClickListener = new DonwLoadFileOnClickListener();

        mListView = (ListView) findViewById(R.id.loadedlist_list);
        mListView.setVerticalScrollBarEnabled(false);

        Title = (TextView) findViewById(R.id.Title);

        // If the extra is missing, setText receives null and the title is empty.
        String bookName = getIntent().getStringExtra("productname");

        Title.setText(bookName);

        mLeftButton = (Button) findViewById(R.id.LeftButton);
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setOnClickListener(mClickListener);

        mRightButton = (Button) findViewById(R.id.RightButton);
        mRightButton.setBackgroundResource(R.drawable.downloadeditrightbt);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(mClickListener);

    }

    public void setBackGround(boolean hasData) {

        // true gives the list container its detail background; false shows the empty-state layout.
        if (hasData) {
            findViewById(R.id.loadedlist).setBackgroundResource(R.drawable.detailbg);

        } else {

            findViewById(R.id.downlaodedLayout).setVisibility(View.VISIBLE);

        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back is handled on key up, so back() runs once, after the key is released.
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;

            default:
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    public void updateRecordList(DownLoadFileAdapter adapter) {

        mListView.setAdapter(adapter);
        // The listener is set again each time an adapter arrives; index is the tapped row's
        // position.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                gotoPlay(index);
            }
        });

    }

    public void editFocused(boolean b) {
        // true means edit mode is on and the right button shows its active drawable.
        if (b) {
            mRightButton.setBackgroundResource(R.drawable.downloadeditright1);
        } else {
            mRightButton.setBackgroundResource(R.drawable.downloadeditright);
        }
    }

    class DonwLoadFileOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.RightButton:
                    toogleEdit();
                    break;
                case R.id.LeftButton:
                    back();
                    break;
            }
        }
    }


}
