/*
 * Lists the current user's problem feedback records from the server, and lets the user open one,
 * start a new report or pull to refresh. onCreate registers with EventBus, reads cons_no and sets
 * up the title bar and listeners, then iniData attaches the adapter and makes the first request.
 * getProblemList posts the form and jsonParse turns the body into a JsonHolder. Its state decides
 * whether the list is filled, the login screen opens or the server message is shown. The adapter
 * holds the same ArrayList as list, so results are written into it in place and followed by
 * notifyDataSetChanged. A DataEvent carrying HttpConfig.UPPROBLEMBACK_CODE reloads the list until
 * onDestroy unregisters.
 */
package com.calterel.chargingpile.myActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.adapter.ProblemListAdapter;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.ProblemListBean;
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
import org.greenrobot.eventbus.Subscribe;

public class ProbelmBackListActivity extends BaseActivity {
    public static final String TAG = ProbelmBackListActivity.class.getSimpleName();
    private MyTitleView mytitle;
    private PageListView problem_lv;
    /**
     * Shared with ProblemListAdapter from iniData onward. Clear it and add to it rather than
     * assigning a new list, or the adapter keeps showing the old rows.
     */
    private ArrayList<ProblemListBean> list = new ArrayList<ProblemListBean>();
    private ProblemListAdapter problemListAdapter;
    private String cons_no;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_probelm_back_list);
        MyApplication.getAppManager().putActivity(TAG, this);
        EventBus.getDefault().register(this);
        // Read once here, with an empty default; every request from this screen, refreshes
        // included, sends this value.
        cons_no = MyApplication.kv.getString("cons_no", "");
        iniUi();
        iniListener();
        iniData();
    }

    private void iniUi() {
        mytitle = (MyTitleView) findViewById(R.id.mytitle);
        mytitle.setTitle(R.string.probelm_back);
        mytitle.setLeftImageRes(R.drawable.return_btn);
        mytitle.setRightImageRes(R.drawable.question_feedback);
        mytitle.setRightVisibility(View.VISIBLE);

        swipeRefresh= (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        problem_lv = (PageListView)findViewById(R.id.problem_lv);

    }

    private void iniListener() {
        mytitle.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });

        mytitle.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent problemFeedbackIntent=new Intent(ProbelmBackListActivity.this, ProblemFeedbackActivity.class);
                startActivity(problemFeedbackIntent);
            }
        });

        // A pull re-fetches the whole list. onSuccess and onFailure stop the spinner.
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	loadFirst();
            }
        });
        problem_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as the index into list, the same rows the adapter was
                // given. Each field is copied into an extra of the same name, and
                // ProblemDetailActivity reads those keys.
                if(list!=null&&list.size()>0){
                    ProblemListBean problemListBean=list.get(position);
                        Intent intent=new Intent(ProbelmBackListActivity.this,ProblemDetailActivity.class);
                        String pro_name=problemListBean.pro_name;
                        String image_url=problemListBean.image_url;
                        String port_id=problemListBean.port_id;
                        String rtu_id=problemListBean.rtu_id;
                        String flag=problemListBean.flag;
                        String content=problemListBean.content;
                        String data_date=problemListBean.data_date;
                        String deal_date=problemListBean.deal_date;
                        String deal_suggest=problemListBean.deal_suggest;
                        intent.putExtra("pro_name",pro_name);
                        intent.putExtra("image_url",image_url);
                        intent.putExtra("port_id",port_id);
                        intent.putExtra("rtu_id",rtu_id);
                        intent.putExtra("flag",flag);
                        intent.putExtra("content",content);
                        intent.putExtra("data_date",data_date);
                        intent.putExtra("deal_date",deal_date);
                        intent.putExtra("deal_suggest",deal_suggest);

                        startActivity(intent);
                }

            }
        });
    }

    private void loadFirst() {
        getProblemList(cons_no);
    }

    /**
     * Must run after iniUi, which finds problem_lv.
     */
    private void iniData() {
        problemListAdapter=new ProblemListAdapter(this,list);
        problem_lv.setAdapter(problemListAdapter);
        getProblemList(cons_no);
    }

    private void getProblemList(String cons_no) {
        // Fixed form fields plus cons_no; the same request serves the first load, pull-to-refresh
        // and the event-driven reload.
        RequestParams requestParams=new RequestParams();
        requestParams.put("type","select_pro");
        requestParams.put("cons_no",cons_no);
        requestParams.put("phone_type","1");
        requestParams.put("apptype","apptype");
        String url="https://203.0.113.8/ProblemAction.do";
        AndroidAsyncHttpHelper.getInstance().post(this,url,requestParams,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	// Clearing before parsing makes each response replace the whole list. If parsing
            	// fails, the adapter is told the list is now empty before returning. A failed
            	// request goes to onFailure instead and leaves the old rows in place.
            	swipeRefresh.setRefreshing(false);
            	list.clear();
                Log.i("-----response成功Body---", "--车辆信息--------" + (responseBody != null ? new String(responseBody) : null));
                if (responseBody != null) {
                    JsonHolder jsonHolder = jsonParse(responseBody);
                    if (jsonHolder == null) {
                        problemListAdapter.notifyDataSetChanged();
                        return;
                    }
                    // "101" fills the list. For "106", a DataEvent with that code goes to every
                    // subscriber and the login screen opens. Any other state shows jsonHolder.msg.
                    if (!StringUtil.empty(jsonHolder.state) && "101".equals(jsonHolder.state)) {
                        ArrayList<ProblemListBean> rows = (ArrayList<ProblemListBean>) jsonHolder.data;
                        if(rows.size() >0){
                            list.addAll(rows);
                        }
                        // Removes the paging footer once rows are in, and setState(TheEnd) below
                        // marks the list complete, since the whole list comes in one response.
                        problem_lv.removeFooterView(problem_lv
                                .getLoadingFooter().getView());
                    } else if ("106".equals(jsonHolder.state)) {
                        EventBus.getDefault().post(new DataEvent(jsonHolder.state));
                        Intent intentLogin = new Intent(ProbelmBackListActivity.this, LoginActivty.class);
                        startActivity(intentLogin);
                    } else {
                        ToastFactory.toast(ProbelmBackListActivity.this, jsonHolder.msg, "failed");
                    }
					problem_lv.setState(LoadingFooter.State.TheEnd);
                    problemListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                swipeRefresh.setRefreshing(false);
                ToastFactory.toast(ProbelmBackListActivity.this, "服务器访问异常", "error");
            }
        });

    }


    /**
     * The TypeToken keeps the element type, so Gson builds ProblemListBean objects rather than
     * generic maps; that is what makes the cast in onSuccess hold. Any parse error is caught and
     * shown as a toast, and the caller gets null.
     */
    private JsonHolder jsonParse(byte[] responseBody) {
        JsonHolder<ArrayList<ProblemListBean>> jsonHolder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder<ArrayList<ProblemListBean>>>() {
            }.getType();
            jsonHolder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e) {
            ToastFactory.toast(ProbelmBackListActivity.this, "服务器访问异常", "error");
        }
        return jsonHolder;
    }

    /**
     * With no threadMode given, EventBus delivers on the thread that posted the event. Only the
     * UPPROBLEMBACK_CODE message reloads the list; any other message is ignored.
     */
    @Subscribe
    public void onEventMainThread(DataEvent dataEvent) {
        String msg = dataEvent.getMsg();
        if (msg.equals(HttpConfig.UPPROBLEMBACK_CODE)) {
            getProblemList(cons_no);
        }

    }

    /**
     * Unregisters the subscriber added in onCreate, so EventBus stops holding and calling this
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
