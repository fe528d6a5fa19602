/*
 * Shows two paged transaction lists, recharge records and consumption records, on the two pages of
 * a pager that is switched by a radio group. Each list has its own rows list, adapter, page
 * counter, refresh layout and load-more listener. Each fetches through its own method, which posts
 * to the same endpoint with a different "type" and a date range that runs from a fixed start to
 * currentDate. onCreate also starts a logcat process that writes to a file in app storage, and
 * onDestroy ends it. iniUi must run before iniData, because iniData attaches adapters to lists
 * inflated in iniUi and requests use the currentDate set there.
 */
package com.calterel.chargingpile.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.calterel.chargingpile.view.MyTitleViewRightTextView;
import com.calterel.chargingpile.view.NoScrollViewPager;
import com.calterel.chargingpile.view.PageListView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TradingRecoderActivity extends BaseActivity {

    public static final String TAG = TradingRecoderActivity.class.getSimpleName();
    private MyTitleViewRightTextView myTitleView;
    private NoScrollViewPager noScrollViewPager;
    private RadioGroup radioGroup;
    private View left_line;
    private View right_line;
    private ArrayList<View> view_list;
    private View recoderLayout;//共同布局
    private View rechargeRecoderLayout;
    private View cosumeRecoderLayout;
    private String currentDate;
    private String cons_no;
    private SwipeRefreshLayout cosumeLayout;
    /**
     * Page counter for the recharge list; it starts at 1, is reset by pull-to-refresh and is
     * rolled back when a later page fails.
     */
    protected int mPage = 1;
    private SwipeRefreshLayout recoderSrlayout;
    private PageListView recoderLv;
    private RadioButton rechargeRecoderBtn;
    private RadioButton cosumeRecoderBtn;
    /**
     * Recharge rows, shared by reference with TradeRecoderAdapter; page one replies clear the list
     * and later pages append to it.
     */
    private ArrayList<TradingRecoderRows> rows = new ArrayList<TradingRecoderRows>();
    /**
     * Consumption rows, shared with CusmeRecoderAdapter. Item clicks index into this list by
     * position.
     */
    private ArrayList<TradingRecoderRows> rowsCosume = new ArrayList<TradingRecoderRows>();
    /**
     * Page size for both lists. A reply with fewer rows than this ends paging for that list.
     */
    private int PAGESIZE = 15;
    /**
     * Page counter for the consumption list, kept separate from mPage so the two lists page
     * independently.
     */
    private int cosumePage = 1;
    private TradeRecoderAdapter tradeRecoderAdapter;
    private CusmeRecoderAdapter cosumeRecoderAdapter;
    private PageListView cosumeLv;
    /**
     * Read from stored settings in onCreate. Consumption item clicks open the chart screen only
     * when this is non-empty.
     */
    private String retUrl;
    /**
     * Handle to the logcat process started in onCreate; it stays null if exec threw.
     */
    private Process logcat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trading_recoder);
        try {
            // Runs logcat with -f, so its output goes to 1.log under getFilesDir() until onDestroy
            // destroys the process. An IOException is only printed.
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-f", new File(getFilesDir(), "1.log").getPath()});
        } catch (IOException e) {
            e.printStackTrace();
        }

        MyApplication.getAppManager().putActivity(TAG, this);
        //获取用户账号
        cons_no = MyApplication.kv.getString("cons_no", "");
        retUrl = MyApplication.kv.getString("retUrl", "");
        iniUi();
        iniListener();
        // Called after iniUi and iniListener. It attaches both adapters and requests page one of
        // each list straight away, so both requests are in flight together.
        iniData();
    }

    private void iniUi() {
        myTitleView = (MyTitleViewRightTextView) findViewById(R.id.trading_tv);
        myTitleView.setTitle(R.string.trading_recoder);
        myTitleView.setLeftImageRes(R.drawable.return_btn);
        myTitleView.setRightTitle("更多查询");
        myTitleView.setRightTextVisibility(View.VISIBLE);
        noScrollViewPager = (NoScrollViewPager) findViewById(R.id.noscrollviewpager);
        left_line = findViewById(R.id.left_line);
        right_line = findViewById(R.id.right_line);
        view_list = new ArrayList<View>();
        recoderLayout = getLayoutInflater().inflate(R.layout.recoder_layout, null);
        // Both pages inflate the same layout, so their refresh layout and list share ids. Each is
        // therefore found through its own inflated root rather than through the activity.
        rechargeRecoderLayout = getLayoutInflater().inflate(R.layout.recoder_viewpager_layout, null);//充值视图
        cosumeRecoderLayout = getLayoutInflater().inflate(R.layout.recoder_viewpager_layout, null);//消费视图
        recoderSrlayout = (SwipeRefreshLayout) rechargeRecoderLayout.findViewById(R.id.recoder_srl);//充值列表
        recoderLv = (PageListView) rechargeRecoderLayout.findViewById(R.id.recoder_lv);
        cosumeLayout = (SwipeRefreshLayout) cosumeRecoderLayout.findViewById(R.id.recoder_srl);//消费列表
        cosumeLv = (PageListView) cosumeRecoderLayout.findViewById(R.id.recoder_lv);
        rechargeRecoderBtn = (RadioButton) findViewById(R.id.rechargeRecoder_btn);
        cosumeRecoderBtn = (RadioButton) findViewById(R.id.cosumeRecoder_btn);
        // The order of insertion sets the pager positions, 0 for recharge and 1 for consumption,
        // which the radio listener's setCurrentItem calls rely on.
        view_list.add(rechargeRecoderLayout);
        view_list.add(cosumeRecoderLayout);
        // Page changes are driven by the radio group's setCurrentItem calls in iniListener.
        noScrollViewPager.setNoScroll(true);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        viewPageAdapter mViewPageAdapter = new viewPageAdapter();
        noScrollViewPager.setAdapter(mViewPageAdapter);
        //获取当前的时间用于查询
        Calendar calendar = Calendar.getInstance();//日历类
        // Adds one day and formats it as yyyy-MM-dd for datetime2. This is computed once, so the
        // upper bound stays fixed for the life of the activity.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        currentDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private void iniData() {
        tradeRecoderAdapter = new TradeRecoderAdapter(rows, this);
        cosumeRecoderAdapter = new CusmeRecoderAdapter(rowsCosume, this);
        recoderLv.setAdapter(tradeRecoderAdapter);
        cosumeLv.setAdapter(cosumeRecoderAdapter);
        getRechargeRecoderData(mPage);
        getCosumeRecoderData(cosumePage);

    }

    private void iniListener() {
        myTitleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TradingRecoderActivity.this, MoreConditionTrading.class);
                startActivity(intent);
            }
        });
        //监听返回按钮
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs moves the pager and swaps the text and underline colours of the
                // two tabs. No data is reloaded; each list keeps the rows it already has.
                switch (checkedId) {
                    case R.id.rechargeRecoder_btn:
                        noScrollViewPager.setCurrentItem(0);
                        rechargeRecoderBtn.setTextColor(getResources().getColor(R.color.custom_red));
                        cosumeRecoderBtn.setTextColor(getResources().getColor(R.color.custom_black));
                        left_line.setBackgroundResource(R.color.title_bg);
                        right_line.setBackgroundResource(R.color.item_gray);
                        break;
                    case R.id.cosumeRecoder_btn:
                        noScrollViewPager.setCurrentItem(1);
                        cosumeRecoderBtn.setTextColor(getResources().getColor(R.color.custom_red));
                        rechargeRecoderBtn.setTextColor(getResources().getColor(R.color.custom_black));
                        right_line.setBackgroundResource(R.color.title_bg);
                        left_line.setBackgroundResource(R.color.item_gray);
                        break;
                }
            }
        });
        //下拉刷新
        recoderSrlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirst();
            }
        });
        //上拉加载更多
        recoderLv.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
        //消费记录下拉刷新
        cosumeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCosumeFirst();
            }
        });
        //消费记录上拉加载
        cosumeLv.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadCosumeNext();
            }
        });
        cosumeLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The chart screen receives serial_no and rtu_id of the row at the clicked
               // position, taken straight from rowsCosume.
               if (!StringUtil.empty(retUrl)){
                   Intent intent = new Intent(TradingRecoderActivity.this, ChargeMpChartActivity.class);
                   intent.putExtra("ser_no", rowsCosume.get(position).serial_no);
                   intent.putExtra("rtu_id", rowsCosume.get(position).rtu_id);
                   startActivity(intent);
               }
            }
        });
    }

    private void loadCosumeFirst() {
        // Resetting to 1 makes the consumption handler's isRefreshFromTop true, so rowsCosume is
        // cleared when the reply arrives.
        cosumePage = 1;
        getCosumeRecoderData(cosumePage);
    }

    private void loadCosumeNext() {
        // Incremented before the request; the failure callback rolls it back.
        cosumePage++;
        getCosumeRecoderData(cosumePage);
    }

    //下拉刷新
    private void loadFirst() {
        // Resetting to 1 makes the recharge handler's isRefreshFromTop true, so rows is cleared
        // when the reply arrives.
        mPage = 1;
        getRechargeRecoderData(mPage);

    }

    //上拉加载更多
    private void loadNext() {
        // Incremented before the request; the failure callback rolls it back.
        mPage++;
        getRechargeRecoderData(mPage);
    }

    /**
     * Serves the two views inflated in iniUi. instantiateItem adds the stored view and destroyItem
     * removes that same view, so each list keeps its views and data across tab switches.
     */
    public class viewPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return view_list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, returned from instantiateItem, so identity
            // comparison matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = view_list.get(position);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(view_list.get(position));

        }

    }

    //交易记录
    private void getRechargeRecoderData(int pageIndex) {
        // Posts a recharge-record page request covering a fixed start date up to currentDate, with
        // data1 set to "0" and the page given by pageIndex.
        Log.i("-----充值记ody--", "--currentDate--------" + currentDate);
        RequestParams params = new RequestParams();
        params.put("type", "selectrecharge");//充值记录
        params.put("datetime1", "2016-04-01");
        params.put("datetime2", currentDate);
        params.put("cons_no", cons_no);//用户账户
        params.put("data1", "0");
        params.put("data2", "");
        params.put("rows", PAGESIZE);
        params.put("page", pageIndex);
        params.put("phone_type", "1");
        params.put("apptype", "apptype");
        String postUrl = "https://203.0.113.8/RecordAction.do";
        AndroidAsyncHttpHelper.getInstance().post(this, postUrl,
                params, new AsyncHttpResponseHandler() {
                    // Reads the mPage field rather than pageIndex, captured at request time.
                    // Callers pass mPage, so the two agree.
                    final boolean isRefreshFromTop = 1 == mPage;
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Log.i("-----充值记录responseBody--", "--responseBody--------" + (responseBody != null ? new String(responseBody) : ""));
                        // Rows are cleared when the reply arrives, even if the body is null, so
                        // the old rows stay visible while the refresh is pending.
                        if (isRefreshFromTop) {
                            rows.clear();
                            recoderSrlayout.setRefreshing(false);
                        }
                        if (responseBody != null) {
                            //解析数据
                            TradingRecoderBean holder = jsonParse(responseBody);
                            // Rows are appended only for a parsed, non-empty rows list. A null
                            // parse or an empty list sets the footer to TheEnd and adds nothing.
                            if (holder != null
                                    && holder.rows != null
                                    && holder.rows.toString() != "[]"
                                    && holder.rows.size() > 0) {
                                rows.addAll(holder.rows);
                                // For example, a full page of 15 keeps the footer Idle so
                                // scrolling asks for the next page, while 9 rows ends paging.
                                if (holder.rows.size() < PAGESIZE) {
                                    recoderLv.setState(LoadingFooter.State.TheEnd);
                                } else {
                                    recoderLv.setState(LoadingFooter.State.Idle);
                                }
                            } else {
                                Log.i("--运行到此处-", "---------");
                                recoderLv.setState(LoadingFooter.State.TheEnd);
                            }
                            // Runs for any non-null body, so a cleared list is redrawn even when
                            // nothing was added.
                            tradeRecoderAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        ToastFactory.toast(TradingRecoderActivity.this, "服务器访问异常", "error");
                        // When page one fails, the spinner stops and the rows are kept. When a
                        // later page fails, mPage goes back one and the footer is set to TheEnd.
                        if (isRefreshFromTop) {
                            recoderSrlayout.setRefreshing(false);
                        } else {
                            mPage--;
                            recoderLv.setState(LoadingFooter.State.TheEnd);
                        }
                    }
                });

    }

    /**
     * Shared by both lists. It returns null after a toast when the body does not parse into
     * TradingRecoderBean.
     */
    private TradingRecoderBean jsonParse(byte[] responseBody) {
        TradingRecoderBean holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<TradingRecoderBean>() {
            }.getType();
            holder = gson.fromJson(new String(
                    responseBody), objectType);
        } catch (Exception e) {
            ToastFactory.toast(TradingRecoderActivity.this, "服务器访问异常", "error");
        }
        return holder;
    }

    //消费记录
    private void getCosumeRecoderData(int pageIndex) {
        // Posts a consumption-record page request with type "selectCon", an empty data1 and the
        // page given by pageIndex.
        RequestParams params = new RequestParams();
        params.put("type", "selectCon");//查询借记记录
        params.put("datetime1", "2016-04-01");
        params.put("datetime2", currentDate);
        params.put("data1", "");
        params.put("data2", "");
        params.put("cons_no", cons_no);//hu户账户
        params.put("rows", PAGESIZE);//多少条数据一页
        params.put("page", pageIndex);//第几页数据
        params.put("phone_type", "1");
        params.put("apptype", "apptype");
        // This string is built only for the log line below; the request itself posts params to
        // postUrl.
        String url = "https://203.0.113.8/RecordAction.do?type=selectCon&datetime1=2016-04-01&datetime2=" + currentDate + "&cons_no=" + cons_no + "&data1=0&data2=&rows=" + PAGESIZE + "&phone_type=1&page=" + pageIndex + "&apptype=apptype";
        Log.i("---asda---", "-----" + url);
        String postUrl = "https://203.0.113.8/RecordAction.do";
        AndroidAsyncHttpHelper.getInstance().post(this, postUrl,
                params, new AsyncHttpResponseHandler() {
                    // Captured at request time from cosumePage, which the callers set before
                    // calling.
                    final boolean isRefreshFromTop = 1 == cosumePage;
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Log.i("-----消费记录responseBody--", "--responseBody--------" + (responseBody != null ? new String(responseBody) : ""));
                        if (isRefreshFromTop) {
                            rowsCosume.clear();
                            cosumeLayout.setRefreshing(false);
                        }
                        if (responseBody != null) {
                            TradingRecoderBean holder = jsonParse(responseBody);
                            if (holder != null
                                    && holder.rows != null
                                    && holder.rows.toString() != "[]"
                                    && holder.rows.size() > 0) {
                                rowsCosume.addAll(holder.rows);
                                if (holder.rows.size() < PAGESIZE) {
                                    cosumeLv.setState(LoadingFooter.State.TheEnd);
                                } else {
                                    cosumeLv.setState(LoadingFooter.State.Idle);
                                }
                            } else {
                                Log.i("--运行到此处-", "---------");
                                // When no rows come back, the refresh spinner is also stopped
                                // here, in addition to the page one case above.
                                cosumeLayout.setRefreshing(false);
                                cosumeLv.setState(LoadingFooter.State.TheEnd);
                            }
                            cosumeRecoderAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        ToastFactory.toast(TradingRecoderActivity.this, "服务器访问异常", "error");
                        if (isRefreshFromTop) {
                            cosumeLayout.setRefreshing(false);
                        } else {
                            // Rolls back the page that loadCosumeNext advanced, so the next scroll
                            // retries it.
                            cosumePage--;
                            cosumeLv.setState(LoadingFooter.State.TheEnd);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where exec threw in onCreate and no process was started.
        if (logcat != null) {
            logcat.destroy();
        }
    }

}
