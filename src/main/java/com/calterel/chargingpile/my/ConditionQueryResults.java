/*
 * Shows a paged list of either recharge or consumption records for the stored customer number,
 * optionally limited to a start and end date passed in the launching intent. onCreate picks the
 * mode from the "ConditionTag" extra ("0" means recharge, anything else including null means
 * consumption), binds the matching adapter to one shared row list and requests page 1.
 * Pull-to-refresh resets the shared page counter to 1 and the list's load-next callback increments
 * it, and both go to the same mode-specific request method. Each response handler clears the list
 * when it answers page 1, appends parsed rows and sets the footer to end or idle. Failures go
 * through loadFailed, which gives back a page that was not loaded.
 */
package com.calterel.chargingpile.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.adapter.CusmeRecoderAdapter;
import com.calterel.chargingpile.adapter.TradeRecoderAdapter;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.javabean.TradingRecoderBean;
import com.calterel.chargingpile.javabean.TradingRecoderRows;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.LoadingFooter;
import com.calterel.chargingpile.view.MyTitleView;
import com.calterel.chargingpile.view.PageListView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 条件交易明细
 */
public class ConditionQueryResults extends BaseActivity {
    public static final String TAG = ConditionQueryResults.class.getSimpleName();
    private MyTitleView myTitleView;
    private SwipeRefreshLayout swipRefreshLayout;
    private PageListView pageListView;
    /**
     * One list shared by whichever adapter onCreate creates; the response handlers change it in
     * place and then notify that adapter.
     */
    private ArrayList<TradingRecoderRows> tradingRecoderRows;
    private TradeRecoderAdapter tradeRecoderAdapter;
    private CusmeRecoderAdapter cosumeRecoderAdapter;
    /**
     * Sent as "rows" and compared with the returned row count, so a page with fewer than 15 rows
     * marks the end of the list.
     */
    private int PAGESIZE = 15;
    /**
     * Current page for both modes despite its name: set to 1 by refresh, incremented by load-next,
     * decremented when a later page fails.
     */
    private int cosumePage = 1;
    private Intent intent;
    /**
     * "0" selects recharge records; every other value, including a missing extra, selects
     * consumption records.
     */
    private String conditionTag;
    /**
     * Either may be null when the launching intent lacks it; the requests then send no date range.
     */
    private String startTime,endTime;
    private String cons_no;
    protected int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_query_results);
        MyApplication.getAppManager().putActivity(TAG, this);
        intent = getIntent();
        conditionTag = intent.getStringExtra("ConditionTag");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        Log.i("----startTime--", "----" + startTime + "--" + endTime);
        // Empty string when no customer number is stored; it is still sent with every request.
        cons_no = MyApplication.kv.getString("cons_no", "");
        iniUi();
        // Must exist before the branch below, because both adapters are built around this same
        // instance.
        tradingRecoderRows = new ArrayList<TradingRecoderRows>();
        iniListener();
        //缴费记录或者是消费记录
        if ("0".equals(conditionTag)) {
            myTitleView.setTitle(R.string.pay_recoder);
            tradeRecoderAdapter = new TradeRecoderAdapter(tradingRecoderRows, this);
            pageListView.setAdapter(tradeRecoderAdapter);
            // The first load asks for page 1 directly, which matches cosumePage's starting value
            // of 1.
            getRechargeRecoderData(1);
        } else {
            myTitleView.setTitle(R.string.cosume_recoder);
            cosumeRecoderAdapter = new CusmeRecoderAdapter(tradingRecoderRows, this);
            pageListView.setAdapter(cosumeRecoderAdapter);
            getCosumeRecoderData(1);
        }
    }

    private void iniUi() {
        myTitleView = (MyTitleView) findViewById(R.id.my_mytitle);
        // Generic title, replaced in onCreate by the mode-specific one.
        myTitleView.setTitle(R.string.trading_recoder);
        myTitleView.setLeftImageRes(R.drawable.return_btn);
        swipRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recoder_srl);
        pageListView = (PageListView) findViewById(R.id.recoder_lv);
    }

    private void iniListener() {
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
        swipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1 in the current mode; the page 1 response
                // stops the spinner.
                loadCosumeFirst();
            }
        });

        pageListView.setLoadNextListener(new PageListView.OnLoadNextListener() {

            @Override
            public void onLoadNext() {
                loadCosumeNext();
            }
        });
    }
    //刷新第一页时的数据
    private void loadCosumeFirst() {
        // Reset before the request so a following load-next asks for page 2.
        cosumePage = 1;
        if ("0".equals(conditionTag)) {
            getRechargeRecoderData(cosumePage);
        } else {
            getCosumeRecoderData(cosumePage);
        }
    }
    //刷新下一页时的数据
    private void loadCosumeNext() {
        // Incremented before the request; if it fails, loadFailed decrements it again, so a failed
        // page 3 leaves the counter at 2 and the next load-next asks for 3 again.
        cosumePage++;
        if ("0".equals(conditionTag)) {
            getRechargeRecoderData(cosumePage);
        } else {
            getCosumeRecoderData(cosumePage);
        }
    }
    //刷选消费记录
    private void getCosumeRecoderData(final int page) {
        // Consumption query, type "selectCon"; the page number is passed in rather than read from
        // cosumePage so onCreate can ask for page 1 directly.
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "selectCon");
        requestParams.put("data1", "");
        requestParams.put("data2", "");
        // The range is sent only when both ends are non-empty; with one end missing neither is
        // sent.
        if(!StringUtil.empty(startTime)&&!StringUtil.empty(endTime)){
            requestParams.put("datetime1",startTime);
            requestParams.put("datetime2", endTime);
        }
        requestParams.put("cons_no", cons_no);
        requestParams.put("rows", PAGESIZE);
        requestParams.put("page", page);
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.10/RecordAction.do", requestParams, new AsyncHttpResponseHandler() {
            // Fixed per request, so the handler knows it answered page 1 even if the page counter
            // changed while waiting.
            final boolean isRefreshFromTop = 1 == page;

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                Log.i("-----查询responseBody--", "--responseBody--------" + (responseBody != null ? new String(responseBody) : ""));
                // Clearing before appending makes a refresh replace the rows instead of adding a
                // second copy of them.
                if (isRefreshFromTop) {
                    tradingRecoderRows.clear();
                    swipRefreshLayout.setRefreshing(false);
                }
                if (responseBody != null) {
                    TradingRecoderBean holder;
                    holder = jsonParse(responseBody);
                    // Rows are appended only when parsing gave a non-empty list; otherwise the
                    // else branch stops the spinner and shows the end footer.
                    if (holder != null && holder.rows != null && holder.rows.toString() != "[]" &&holder.rows.size()>0) {
                        tradingRecoderRows.addAll(holder.rows);
                        // With PAGESIZE 15, a full page of 15 rows sets Idle so another load can
                        // follow, while 7 rows sets TheEnd.
                        if (holder.rows.size() < PAGESIZE) {
                            pageListView.setState(LoadingFooter.State.TheEnd);
                        } else {
                            pageListView.setState(LoadingFooter.State.Idle);
                        }
                    } else {
                        Log.i("--运行到此处-","--------执行搜索结果--");
                            swipRefreshLayout.setRefreshing(false);
                        pageListView.setState(LoadingFooter.State.TheEnd);
                    }

                    // In this mode only the consumption adapter exists; tradeRecoderAdapter was
                    // never created.
                    cosumeRecoderAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                ToastFactory.toast(ConditionQueryResults.this, "服务器访问异常", "error");
                // A page 1 failure only stops the spinner; a later page failure also gives the
                // page back.
                loadFailed(isRefreshFromTop);
            }
        });
    }

    /**
     * 交易记录数据解析
     * @param responseBody
     * @return
     */
    private TradingRecoderBean jsonParse(byte[] responseBody) {
        // Stays null when Gson throws, after a toast, and callers then take the no-rows branch.
        TradingRecoderBean holder = null;
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass gives Gson the target Type for the bean.
            Type objectType = new TypeToken<TradingRecoderBean>() {
            }.getType();
            //注意这里的new String()->返回json字符串的具体内容
            holder = gson.fromJson(new String(responseBody), objectType);

        } catch (Exception e) {
            ToastFactory.toast(this, "服务器访问异常", "error");
        }
        return holder;
    }

    //刷选缴费记录
    private void getRechargeRecoderData(final int page) {
        // Same parameters as the consumption query except type "selectrecharge"; the handler
        // updates the trade adapter instead.
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "selectrecharge");
        requestParams.put("data1", "");
        requestParams.put("data2", "");
        if(!StringUtil.empty(startTime)&&!StringUtil.empty(endTime)){
            requestParams.put("datetime1",startTime);
            requestParams.put("datetime2", endTime);
        }
        requestParams.put("cons_no", cons_no);
        requestParams.put("rows", PAGESIZE);
        requestParams.put("page", page);
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.10/RecordAction.do", requestParams, new AsyncHttpResponseHandler() {
            // Same page 1 test as the consumption handler, fixed when the request is made.
            final boolean isRefreshFromTop = 1 == page;

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                Log.i("-----充值记录responseBody--", "--responseBody--------" + (responseBody != null ? new String(responseBody) : ""));
                if (isRefreshFromTop) {
                    tradingRecoderRows.clear();
                    swipRefreshLayout.setRefreshing(false);
                }
                if (responseBody != null) {
                    TradingRecoderBean holder;
                    holder = jsonParse(responseBody);
                    if (holder != null && holder.rows != null && holder.rows.toString() != "[]" &&holder.rows.size()>0) {
                        tradingRecoderRows.addAll(holder.rows);
                        if (holder.rows.size() < PAGESIZE) {
                            pageListView.setState(LoadingFooter.State.TheEnd);
                        } else {
                            pageListView.setState(LoadingFooter.State.Idle);
                        }
                    } else {
                        Log.i("--运行到此处-","---------");
                            swipRefreshLayout.setRefreshing(false);
                        pageListView.setState(LoadingFooter.State.TheEnd);
                    }
                    // In recharge mode only the trade adapter exists, so it is the one notified.
                    tradeRecoderAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.i("-----充值记录responseBody--", "--responseBody--------" + (responseBody != null ? new String(responseBody) : ""));
                ToastFactory.toast(ConditionQueryResults.this, "服务器访问异常", "error");
                loadFailed(isRefreshFromTop);
            }
        });
    }

    // A failed load: a pull stops spinning; a next page is given back and the list shows its end.
    private void loadFailed(boolean isRefreshFromTop) {
        if (isRefreshFromTop) {
            swipRefreshLayout.setRefreshing(false);
        } else {
            // Undoes the increment done in loadCosumeNext so the same page is asked for again on
            // the next load-next.
            cosumePage--;
            pageListView.setState(LoadingFooter.State.TheEnd);
        }
    }

}
