/*
 * Shows a two-page download screen: page 0 lists finished downloads and page 1 lists running and
 * waiting ones, each a ListView kept in lists and shown through a ViewPager. Tapping a tab button
 * or swiping changes the page, and MyOnPageChangeListener then slides the underline image, updates
 * the tab backgrounds, reloads the page through setViewPage and hides the clean bar.
 * updateRecordList and initDownloadAdapter put an adapter on the list at the stored current page
 * index, so that index must match the page the data was loaded for. A broadcast receiver and a
 * Handler given to mTData trigger reloads while downloads run in the background.
 */
package com.ts365.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.DownLoadListAdapter;
import com.ts365.adapter.DownLoadViewPageAdapter;
import com.ts365.adapter.DownloadingAdapter;
import com.ts365.controller.DownLoadFunc;

import java.util.ArrayList;

/**
 * @Description: 我的下载
 * @File: DownLoad.java
 */
public class DownLoad extends DownLoadFunc {
    // 更新下载数据.....
    public static final int UPDATEDOWNLOADEDDATA = 1;
    private static String TAG = DownLoad.class.getSimpleName();
    private RelativeLayout mDownloadBottom;
    private ImageButton mDownloadClean;
    private ImageButton downloaded, downloading;
    private LayoutInflater inflater;
    private ViewPager viewPager; // 左右滑动的控件
    private ArrayList<ListView> lists;
    private ImageView downloadSwitchLine;
    /**
     * Width in pixels of the bookroomline bitmap; together with offset it places the underline
     * under a tab.
     */
    private int bmpW; //图片的宽度
    /**
     * Left margin that centres the underline inside one half-screen tab; computed in
     * initComponent.
     */
    private int offset = 0;
    /**
     * Page seen by the last onPageSelected call; it starts at 0 even when the intent opens page 1.
     */
    private int currIndex = 0;
    private Button mEdit;
    private Button mPlayBtn;
    // 更新UI界面
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Resets the stored page index to 0 (finished downloads) and calls setViewPage for
                // that page.
                case UPDATEDOWNLOADEDDATA:
                    setCurrentPageIndex(0);
                    setViewPage(getCurrentPageIndex());
                    break;
            }
        }
    };
    /**
     * Reloads the download records on each "com.ts365.ACTION.UPDATE_LOAD" broadcast; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.i("TAG", "DownLoad............onReceive");
            getDownloadBookRecord();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);
        // With a null window background, nothing is drawn under the layout's own background.
        getWindow().setBackgroundDrawable(null);

        inflater = LayoutInflater.from(this);

        init();

        // This runs after init because lists, the pager and the tab buttons are created there.
        setViewPage(getCurrentPageIndex());
        // 设置刷新列表数据的Handler
        mTData.setDownloadHandler(mHandler);
        // 注册监听后台下载的广播

        IntentFilter filter = new IntentFilter("com.ts365.ACTION.UPDATE_LOAD");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // onDestroy calls both of these again.
        unBindService();
        unRegisterAudioDownLoadBroadCastReceiver();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        unregisterReceiver(receiver);
        unBindService();

        unRegisterAudioDownLoadBroadCastReceiver();
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    // 初始化控件
    private void init() {
        initTilte();
        // The index is read from the intent first, because initViewPage and setCheckedState use
        // it.
        initCurrentIndex();
        initComponent();        // 初始化组件
        // lists must be filled before initViewPage hands it to the pager adapter.
        initListView();
        initViewPage();      // 初始化左右滑动View
        setCheckedState(getCurrentPageIndex());
        hideDowningDeleted(1);
    }

    // 初始化当前页索引
    private void initCurrentIndex() {
        // Reads the "index" extra, with 0 (finished page) as the default; values other than 0 and
        // 1 leave both tabs unhighlighted.
        int index = getIntent().getIntExtra("index", 0);
        setCurrentPageIndex(index);
    }

    // 显示标题
    private void initTilte() {
        ((TextView) findViewById(R.id.Title)).setText("我的下载");
    }

    // 初始化组件
    private void initComponent() {
        DownLoadOnClickListener mClickListener = new DownLoadOnClickListener();
        // 已下载
        downloaded = (ImageButton) findViewById(R.id.downloaded);
        downloaded.setOnClickListener(mClickListener);
        // 下载中 + 等待
        downloading = (ImageButton) findViewById(R.id.downloading);
        downloading.setOnClickListener(mClickListener);
        mEdit = (Button) findViewById(R.id.LeftButton);
        mEdit.setBackgroundResource(R.drawable.downloadeditbt);
        mEdit.setVisibility(View.VISIBLE);
        mEdit.setOnClickListener(mClickListener);

        mPlayBtn = (Button) findViewById(R.id.RightButton);
        mPlayBtn.setBackgroundResource(R.drawable.playingbt);
        mPlayBtn.setOnClickListener(mClickListener);
        mPlayBtn.setVisibility(View.VISIBLE);

        mDownloadBottom = (RelativeLayout) findViewById(R.id.downloadbottom);

        mDownloadClean = (ImageButton) mDownloadBottom.findViewById(R.id.downloadclean);
        mDownloadClean.setOnClickListener(mClickListener);

        downloadSwitchLine = (ImageView) findViewById(R.id.downloadSwitchLine);

        // The bitmap is decoded only to measure its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.bookroomline).getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Example: screenW 480 and bmpW 120 give offset (240 - 120) / 2 = 60, which centres the
        // line in the left half. If bmpW is wider than half the screen, offset is negative.
        offset = (screenW / 2 - bmpW) / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);

        downloadSwitchLine.setImageMatrix(matrix);

    }

    private void initListView() {
        lists = new ArrayList<ListView>();
        // addViewpage uses lists.add(index, ...), so index 0 must be added before index 1.
        initAddViewpage();// 初始化时加入两个页面
    }

    // 初始换ViewPage
    private void initViewPage() {
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        DownLoadViewPageAdapter viewPageAdapter = new DownLoadViewPageAdapter(lists);
        viewPager.setAdapter(viewPageAdapter);
        MyOnPageChangeListener mOnPageChangeListener = new MyOnPageChangeListener();
        viewPager.setOnPageChangeListener(mOnPageChangeListener);
        viewPager.setCurrentItem(getCurrentPageIndex());
        // ViewPager raises limits below 1 to 1, so the neighbouring page stays built.
        viewPager.setOffscreenPageLimit(0);
    }

    // 页面切换监听器
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Distance from one tab's underline to the next. Example: 60 * 2 + 120 = 240, which is
         * half of a 480-pixel screen.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

        Animation animation = null;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Log.e(TAG, "滑动选中的 arg0 = " + arg0);
            switch (arg0) {
                case 0://切换到下载完成
                    if (currIndex == 1) {
                        // The translation animates the view; the final position is set through the
                        // image matrix in onAnimationEnd.
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    }
                    break;
                case 1://切换到下载中
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    }
                    break;
            }
            // currIndex is updated here so the next swipe compares against this page.
            currIndex = arg0;
            // Without fillAfter the view snaps back when the animation ends, so onAnimationEnd
            // moves the image through its matrix instead.
            animation.setFillAfter(false);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.e(TAG, "arg0 = " + arg0 + " currIndex = " + currIndex + " one = " + one);
                    switch (arg0) {
                        case 0:
                            Matrix matrix = new Matrix();
                            matrix.postTranslate(offset, 0);
                            downloadSwitchLine.setImageMatrix(matrix);
                            downloadSwitchLine.postInvalidate();
                            break;
                        case 1:
                            Matrix matrix2 = new Matrix();
                            // Example: offset 60 plus one 240 gives 300, which puts the underline
                            // in the right half at the same 60-pixel margin as on the left.
                            matrix2.postTranslate(offset + one, 0);
                            downloadSwitchLine.setImageMatrix(matrix2);
                            downloadSwitchLine.postInvalidate();
                            break;
                    }

                }
            });
            downloadSwitchLine.startAnimation(animation);

            // The stored index is set first because setViewPage and later adapter callbacks read
            // it.
            setCurrentPageIndex(arg0);
            setCheckedState(arg0);
            setViewPage(arg0);// 设置页面内容
            hideDowningDeleted(arg0);// 隐藏掉删除状态
            hideBottomClean();

        }
    }

    class DownLoadOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.downloaded:
                    // setCurrentItem fires onPageSelected when the page changes, so a tab click
                    // takes the same path as a swipe.
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.downloading:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.downloadclean:
                    // This button sits in mDownloadBottom, which is visible only after
                    // showBottomClean.
                    clearDownloadData();
                    break;
                case R.id.RightButton:
                    goPlay();
                    break;
                case R.id.LeftButton:
                    edit();
                    break;
            }
        }
    }

    private void edit() {

        // Page 0 switches edit mode with toogleEdit, and page 1 uses transactToogleEditState.
        if (getCurrentPageIndex() == 0) {
            toogleEdit();
        } else {
            transactToogleEditState();
        }

    }

    // 设置标识状态
    public void setCheckedState(int index) {
        switch (index) {
            case 0:
                // The drawable ending in "1" goes on the tab of the selected page.
                downloaded.setBackgroundResource(R.drawable.downloaded1);
                downloading.setBackgroundResource(R.drawable.downloading);
                break;
            case 1:
                downloaded.setBackgroundResource(R.drawable.downloaded);
                downloading.setBackgroundResource(R.drawable.downloading1);
                break;
            default:
                break;
        }
    }

    // 更新下载完成列表数据
    public void updateRecordList(DownLoadListAdapter adapter) {
        // The adapter goes on the list at the stored current page index, not at a passed index.
        lists.get(getCurrentPageIndex()).setAdapter(adapter);
    }

    /**
     * Shows the empty-state layout for page index and hides the other page's layout.
     */
    public void noListData(int index) {
        Log.e(TAG, "无数据，提供无数据图片");
        switch (index) {
            case 0:
                findViewById(R.id.downlaodedLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.downlaodingLayout).setVisibility(View.GONE);
                break;
            case 1:
                findViewById(R.id.downlaodedLayout).setVisibility(View.GONE);
                findViewById(R.id.downlaodingLayout).setVisibility(View.VISIBLE);
                break;
        }
        lists.get(index).setBackgroundDrawable(null);
    }

    /**
     * Hides both empty-state layouts for a page that has rows.
     */
    public void hasListData(int index) {
        lists.get(index).setBackgroundDrawable(null);
        findViewById(R.id.downlaodedLayout).setVisibility(View.GONE);
        findViewById(R.id.downlaodingLayout).setVisibility(View.GONE);

    }

    public void gotoDownloadingView() {
        // This inserts another ListView at index 1, and ArrayList.add moves the item at 1 and
        // every later item up by one.
        addViewpage(1);
    }

    public void initAddViewpage() {
        addViewpage(0);
        addViewpage(1);
    }

    public void addViewpage(final int index) {
        // Inflated with no parent; the pager adapter places it.
        ListView list = (ListView) inflater.inflate(R.layout.downloadviewlistview, null);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Passes the page index captured at creation and the row position to onClick(int,
                // int).
                onClick(index, arg2);
            }
        });
        // index must be no larger than the current size, or ArrayList throws
        // IndexOutOfBoundsException.
        lists.add(index, list);
    }

    // 初始化下载适配器
    public void initDownloadAdapter(DownloadingAdapter adapter) {
        Log.e(TAG, "initDownloadAdapter");
        // Like updateRecordList, the adapter is placed by the stored current page index.
        lists.get(getCurrentPageIndex()).setAdapter(adapter);

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed here, so it does nothing on this screen; every other
                // key goes to the superclass.
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showBottomClean() {
        // The edit button gets its active background while the clean bar is shown; hideBottomClean
        // reverses both.
        mEdit.setBackgroundResource(R.drawable.downloadedit1);
        mDownloadBottom.setVisibility(View.VISIBLE);
    }

    public void hideBottomClean() {
        mEdit.setBackgroundResource(R.drawable.downloadedit);
        mDownloadBottom.setVisibility(View.GONE);
    }


}
