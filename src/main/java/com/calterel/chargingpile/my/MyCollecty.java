/*
 * Shows the user's collected charging piles as a paged list. onCreate reads the account number and
 * login flag from application state, then builds the list and its listeners. It fetches page one
 * only when the network is up and the user is logged in. Pull-to-refresh resets mPage to
 * FIRST_PAGE and scroll-to-end increments it, and both paths call downCollectList. That method
 * posts the page request and, in its callback, clears or appends to collectList, which the adapter
 * shares. The footer state set there, Idle or TheEnd, decides whether the list keeps asking for
 * more pages.
 */
package com.calterel.chargingpile.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.adapter.CollectAdapter;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.InternetUtil;
import com.calterel.chargingpile.javabean.CollectBean;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.LoadingFooter;
import com.calterel.chargingpile.view.MyTitleView;
import com.calterel.chargingpile.view.PageListView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Description:我的收藏
 */
public class MyCollecty extends BaseActivity {

    /**
     * Key used to register this activity with the app manager and to remove it again from the back
     * button.
     */
    public static final String TAG = MyCollecty.class.getSimpleName();
    private MyTitleView myTitleView;
    private SwipeRefreshLayout collectSwip;
    private PageListView collectLv;
    /**
     * Account number read once in onCreate; it is an empty string when nothing is stored. It is
     * sent with every page request and handed to the adapter.
     */
    private String cons_no;
    private CollectAdapter collectAdapter;
    /**
     * The same instance is given to CollectAdapter, so the callback clears or appends to it and
     * then only needs notifyDataSetChanged to redraw.
     */
    private ArrayList<CollectBean> collectList = new ArrayList<CollectBean>();
    public static final int FIRST_PAGE = 1;
    /**
     * Sent as "rows". A reply shorter than this marks the last page: for example, 15 requested and
     * 9 returned sets the footer to TheEnd.
     */
    private int PAGESIZE = 15;
    /**
     * Page number, starting at 1. The failure callback decrements it after a later page fails, so
     * the next scroll asks for the same page again.
     */
    protected int mPage = 1;
    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collecty);
        MyApplication.getAppManager().putActivity(TAG, this);
        //获取此时用户的账户
        cons_no = MyApplication.kv.getString("cons_no", "");
        // The login flag is captured once here and only gates the initial load; the refresh and
        // load-more paths do not check it.
        isLogin = MyApplication.ISLOGN;
        iniUI();
        iniListener();
        // When offline or logged out no request is made, and the list stays empty until the user
        // pulls to refresh.
        if (InternetUtil.isNetWorking(this) && isLogin) {
            iniDate(cons_no);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void iniUI() {
        myTitleView = (MyTitleView) findViewById(R.id.collect_mytitle);
        collectSwip = (SwipeRefreshLayout) findViewById(R.id.collect_swipeRefresh);
        collectLv = (PageListView) findViewById(R.id.collect_lv);

        myTitleView.setTitle(R.string.my_collect);
        myTitleView.setLeftImageRes(R.drawable.return_btn);
        collectAdapter = new CollectAdapter(this, collectList, cons_no);
        collectLv.setAdapter(collectAdapter);
    }

    private void iniListener() {
        //返回按钮监听
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
        //下拉刷新
        collectSwip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirst();
            }
        });
        //上拉加载更多
        collectLv.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
    }

    /**
     * Resetting mPage before the request makes the handler's isRefreshFromTop true, so the old
     * rows are dropped when the reply arrives.
     */
    private void loadFirst() {
        mPage = FIRST_PAGE;
        downCollectList(cons_no);
    }

    private void loadNext() {
        // The page is advanced before the request is sent; onFailure rolls it back.
        mPage++;
        downCollectList(cons_no);
    }

    private void iniDate(String cons_no) {
        downCollectList(cons_no);
        Log.i("-----response成功Body---", "--responseBody运行第一步--------");
    }

    /**
     * mPage is read at call time, both for the "page" parameter and for the handler's
     * isRefreshFromTop flag, so callers must set it first.
     */
    private void downCollectList(String cons_no) {
        RequestParams params = new RequestParams();
        params.put("type", "selectCollect");//查询用户已收藏充电桩列表
        params.put("cons_no", cons_no);
        params.put("rows", PAGESIZE);
        params.put("page", mPage);
        params.put("phone_type", "1");
        params.put("apptype", "apptype");
        Log.i("-----response成功Body---", "--responseBody运行第2步--------");
        String postUrl = "https://203.0.113.8/RecordAction.do";
        AndroidAsyncHttpHelper.getInstance().post(this, postUrl,
                params, new AsyncHttpResponseHandler() {
                    private JsonHolder holder;
                    // Evaluated when the handler is created, that is at request time, so a later
                    // change to mPage does not change how this reply is handled.
                    final boolean isRefreshFromTop = FIRST_PAGE == mPage;

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Log.i("-----response成功Body---", "--responseBody--------" + (responseBody != null ? new String(responseBody) : ""));
                        // Rows are cleared when the reply arrives, not when the refresh starts, so
                        // old rows stay visible while waiting. This happens even if the body is
                        // null.
                        if (isRefreshFromTop) {
                            collectList.clear();//清空集合中的数据
                            collectSwip.setRefreshing(false);
                        }
                        if (responseBody != null) {
                            Log.i("-----response成功Body---", "--responseBody--------" + new String(responseBody));
                            //解析json字符串
                            holder = collectParse(responseBody);

                            if (holder != null && !StringUtil.empty(holder.state)) {
                                // Rows are appended only when state is "101" and data is present.
                                // The cast below relies on collectParse's TypeToken having built
                                // an ArrayList<CollectBean>.
                                if ("101".equals(holder.state)
                                        && holder.data != null
                                        && holder.data.toString() != "[]") {
                                    ArrayList<CollectBean> collectLists = (ArrayList<CollectBean>) holder.data;
                                    if (collectLists.size() > 0) {
                                        collectList.addAll(collectLists);
                                        if (collectLists.size() < PAGESIZE) {
                                            collectLv.setState(LoadingFooter.State.TheEnd);
                                        } else {
                                            collectLv.setState(LoadingFooter.State.Idle);
                                        }
                                    } else {
                                        collectLv.setState(LoadingFooter.State.TheEnd);
                                    }
                                } else if ("106".equals(holder.state)) {
                                    // For state "106" the code posts a DataEvent carrying the
                                    // state, opens LoginActivty and shows the server's msg. The
                                    // footer state is left unchanged.
                                    EventBus.getDefault().post(new DataEvent(holder.state));
                                    Intent intentLogin = new Intent(MyCollecty.this, LoginActivty.class);
                                    startActivity(intentLogin);
                                    Toast.makeText(MyCollecty.this,holder.msg,Toast.LENGTH_SHORT).show();

                                } else {
                                    collectLv.setState(LoadingFooter.State.TheEnd);
                                }
                                // Runs whenever a state was parsed, even if nothing was added, so
                                // a list cleared by a refresh is redrawn empty.
                                collectAdapter.notifyDataSetChanged();//刷新列表适配器
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        ToastFactory.toast(MyCollecty.this, "服务器访问异常", "error");
                        // When page one fails, the spinner stops and the rows are kept. When a
                        // later page fails, mPage is rolled back (page 3 failing returns it to 2)
                        // and the footer is set to TheEnd.
                        if (isRefreshFromTop) {
                            collectSwip.setRefreshing(false);
                        } else {
                            mPage--;
                            collectLv.setState(LoadingFooter.State.TheEnd);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //解析json字符串
    private JsonHolder collectParse(byte[] responseBody) {
        // Returns null when the body is not valid JSON for the expected type, after a toast; the
        // caller then skips all list updates.
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds data as
            // an ArrayList<CollectBean> instead of a generic list.
            Type objectType = new TypeToken<JsonHolder<ArrayList<CollectBean>>>() {
            }.getType();
            holder = gson.fromJson(new String(
                    responseBody), objectType);
        } catch (Exception e) {
            ToastFactory.toast(MyCollecty.this, "服务器访问异常", "error");
        }
        return holder;
    }
}
