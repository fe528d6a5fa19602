/*
 * Shows a paged news list for the user whose cons_no is stored in MyApplication.kv. iniData
 * attaches FirstNewAdapter to the shared newsList and asks for page 1. A swipe-down calls
 * loadFirst, which resets mPage, and reaching the end of the list calls loadNext, which increments
 * it. Every request goes through downNewsList, whose handler appends the returned NewsListBean
 * items to newsList, sets the PageListView footer to Idle or TheEnd and refreshes the adapter.
 * mPage is shared by these calls and is rolled back when a later page fails.
 */
package com.calterel.chargingpile.myActivity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.adapter.FirstNewAdapter;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.NewsList;
import com.calterel.chargingpile.javabean.NewsListBean;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.LoadingFooter;
import com.calterel.chargingpile.view.MyTitleView;
import com.calterel.chargingpile.view.PageListView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FirstNewsActivity extends BaseActivity{
    public static final String TAG = FirstNewsActivity.class.getSimpleName();
    private MyTitleView myTitleView;//标题
    public static final int FIRST_PAGE = 1;
    private PageListView pageListView;//列表
    private SwipeRefreshLayout newSwipRefresh;
    private String cons_no;//编号
    private FirstNewAdapter firstNewAdapter;//首页新闻适配器
    /**
     * The adapter reads this list directly. It is cleared only when a page-1 response arrives;
     * otherwise it grows by one page at a time.
     */
    private ArrayList<NewsListBean> newsList = new ArrayList<>();//新闻集合
    /**
     * Also decides when paging stops, because any page shorter than this is taken as the last one.
     */
    private int PAGESIZE = 15;//默认每页显示数
    protected int mPage = FIRST_PAGE;//默认起始页
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_news);
        MyApplication.getAppManager().putActivity(TAG,this);
        // Falls back to an empty string when no cons_no was stored, and that empty value is still
        // sent with every request.
        cons_no = MyApplication.kv.getString("cons_no", "");
        iniUi();
        iniListener();
        iniData();
    }

    private void iniUi() {
        myTitleView = (MyTitleView) findViewById(R.id.new_mytitle);
        myTitleView.setTitle(R.string.news);
        myTitleView.setLeftImageRes(R.drawable.return_btn);
        newSwipRefresh = (SwipeRefreshLayout) findViewById(R.id.new_swipeRefresh);
        pageListView = (PageListView) findViewById(R.id.new_lv);

    }

    private void iniListener() {
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
        newSwipRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirst();
            }
        });
        pageListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
    }
    private void loadFirst(){
        mPage = FIRST_PAGE;
        downNewsList(PAGESIZE,mPage);
    }
    private void loadNext(){
        // Incremented before the request so the handler can tell this is not page 1; onFailure
        // undoes the increment.
        mPage++;
        downNewsList(PAGESIZE, mPage);
    }

    private void iniData() {
        firstNewAdapter = new FirstNewAdapter(this,newsList);
        pageListView.setAdapter(firstNewAdapter);
        // mPage is still FIRST_PAGE here, so this initial load takes the refresh-from-top path and
        // clears the (already empty) list.
        downNewsList(PAGESIZE,mPage);
    }

    private void downNewsList(int pagesize,int page) {
        RequestParams params = new RequestParams();
        params.put("type","news");
        params.put("cons_no",cons_no);
        params.put("rows",pagesize);
        params.put("page", page);
        params.put("phone_type", "1");
        params.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.1/RecordAction.do", params, new AsyncHttpResponseHandler() {
            // Captured when the handler is created, which is when the request is sent. Later
            // changes to mPage from another swipe or scroll therefore do not change how this
            // response is treated.
            private final boolean isRefreshFromTop = (FIRST_PAGE == mPage);
            private JsonHolder holder;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("-----新闻---","--responseBody--------"+(responseBody != null ? new String(responseBody) : null));
                // Old items are dropped only once the fresh first page has arrived, so the list
                // stays filled while a refresh is running.
                if (isRefreshFromTop){
                    newsList.clear();
                    newSwipRefresh.setRefreshing(false);
                }
                if (responseBody!=null){
                    holder = jsonParse(responseBody);
                    if (holder!=null&&!StringUtil.empty(holder.state)){
                        // "101" is the only state treated as success. Any other non-empty state
                        // shows the server's msg as a toast.
                        if ("101".equals(holder.state)&& holder.data != null){
                            NewsList bean = (NewsList) holder.data;
                            ArrayList<NewsListBean> list = bean.list;
                            if (list == null
                                    || list.toString() == "[]"
                                    || list.size() <= 0) {
                                pageListView.setState(LoadingFooter.State.TheEnd);
                            } else {
                                newsList.addAll(list);
                                // Example: with PAGESIZE 15, a page of 15 items leaves the footer
                                // Idle so another load can follow. A page of 9 items means there
                                // is no further page and sets TheEnd.
                                if (list.size() < PAGESIZE) {
                                    // 最后一页了
                                    pageListView.setState(LoadingFooter.State.TheEnd);
                                } else {
                                    pageListView.setState(LoadingFooter.State.Idle);
                                }
                            }
                        }else {
                            ToastFactory.toast(FirstNewsActivity.this,holder.msg,"error");
                        }
                        // Runs after both the success branch and the error-state branch, so a
                        // cleared first page is redrawn even when the server reported an error.
                        firstNewAdapter.notifyDataSetChanged();//刷新适配器

                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            ToastFactory.toast(FirstNewsActivity.this, "服务器访问异常", "error");
                // A failed first page keeps the old items and only stops the spinner. A failed
                // later page steps mPage back: if page 3 fails, mPage returns to 2 and the next
                // loadNext asks for page 3 again.
                if (isRefreshFromTop){
                    newSwipRefresh.setRefreshing(false);
                }else {
                    mPage--;//这一页没取到，页码退回
                }

            }
        });
    }
    /**
     * The TypeToken makes Gson fill data as a NewsList. On malformed JSON this shows a toast and
     * returns null, which makes onSuccess skip both the list update and the adapter refresh.
     */
    private JsonHolder jsonParse(byte[] responseBody) {
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type dataType = new TypeToken<JsonHolder<NewsList>>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), dataType);
        } catch (Exception e) {
            ToastFactory.toast(this, "服务器访问异常", "error");

        }
        return holder;
    }

}
