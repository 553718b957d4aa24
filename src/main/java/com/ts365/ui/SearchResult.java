/*
 * Search results screen for the keyword held in mTData. getSearchResult requests results, and
 * updateSearchResult sets a header line, installs the adapter and opens a product on item click.
 * The list has a "see more" footer: scrolling to rest on the last row calls next(), and addFooter
 * and cancelFooterView add or remove that footer under a lock on mList. The isSearching flag makes
 * the search button show a wait toast instead of starting a second query.
 */
package com.ts365.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ts365.R;
import com.ts365.adapter.ProductListAdapter;
import com.ts365.controller.SearchResultFunc;

public class SearchResult extends SearchResultFunc implements View.OnClickListener {
    private Button mSearch = null;
    private Button mBack = null;
    private TextView mResult = null;
    private EditText mContent = null;
    private ListView mList = null;
    private View mMore = null;

    public SearchResult() {
        super();
        this.addView(SearchResult.class.getSimpleName(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.searchresult);
        getWindow().setBackgroundDrawable(null);
        init();

        getSearchResult();
    }

    private void init() {
        mBack = (Button) findViewById(R.id.SearchLeft);
        mBack.setOnClickListener(this);

        mSearch = (Button) findViewById(R.id.Search);
        mSearch.setOnClickListener(this);

        mResult = (TextView) findViewById(R.id.SearchResultNum);

        mList = (ListView) findViewById(R.id.SearchResultList);
        // The footer is added before any adapter is set, which older ListView versions require.
        mList.addFooterView(initFooterView());
        mList.setOnScrollListener(new onScollerDownList());

        mContent = (EditText) findViewById(R.id.SearchEditText);
        mContent.setText(mTData.getSearchKeyWord());
        // Places the cursor after the keyword; this needs getSearchKeyWord to return non-null
        // text.
        mContent.setSelection(mTData.getSearchKeyWord().length());
        setLoadingView(findViewById(R.id.LoadingBar), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the loading view refetches only while no result has arrived.
                if (searchResultData == null) {
                    getSearchResult();
                }
            }
        });
    }

    public View initFooterView() {
        mMore = getLayoutInflater().inflate(R.layout.seemore, null);
        return mMore;
    }

    @Override
    public void addFooter() {
        // Checking and adding happen under one lock on mList, so a footer is never added twice.
        synchronized (mList) {
            if (mList.getFooterViewsCount() <= 0) {
                mList.addFooterView(initFooterView());
                // The adapter is set again after the footer is added, because the footer must
                // exist before setAdapter on older ListView versions.
                mList.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Search:
                if (isSearching) {
                    gotoToast(SearchResult.this, "正在加载,请稍候...");
                } else {
                    // The flag is raised and the edited text saved as the keyword before the
                    // request starts.
                    isSearching = true;
                    mTData.setSearchKeyWord(mContent.getText().toString());
                    getSearchResult();
                }
                break;
            case R.id.SearchLeft:
                gotoBack(this);
                break;
            default:
                break;
        }

    }

    @Override
    public void cancelFooterView() {
        synchronized (mList) {
            if (mList.getFooterViewsCount() > 0) {
                // Removes mMore, the most recently inflated footer; the count check makes this a
                // no-op when the footer is already gone.
                mList.removeFooterView(mMore);
            }
        }
    }

    @Override
    public void updateSearchResult(ProductListAdapter adapter) {
        // A zero in either page field is treated as no results, and the recommendation message is
        // shown instead of a count.
        if (searchResultData.nowPage == 0 || searchResultData.sumPage == 0) {
            mResult.setText("");
            mResult.setText("未搜索到相关内容，为您推荐以下内容");
        } else {
            // With sumCount 12, this renders "搜到12个相关作品" with the 12 in orange (#ee9432).
            String html = "<font >搜到</font><font color='#ee9432'>"
                    + searchResultData.sumCount
                    + "</font><font >个相关作品</font>";
            mResult.setText(Html.fromHtml(html));
        }
        // During a new search from the button, the footer is restored in case cancelFooterView
        // removed it.
        if (isSearching) {
            addFooter();
        }
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The list position is passed to gotoProduct unchanged.
                gotoProduct(arg2);
            }
        });
    }

    class onScollerDownList implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // getCount includes the footer, so with 20 rows plus the footer, next() runs when
                // position 20 is visible as scrolling stops.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    next();
                }
            }
        }
    }
}
