/*
 * Shows the state of one charging session, lets the user stop it, and saves the session's final
 * details. onCreate reads the session keys from MyApplication.mApp.kv and posts a status query
 * through getChargeState. The response fills the detail rows. While the status is "5", the handler
 * re-runs the query every 60 seconds. The stop button opens alertView, and confirming it calls
 * stopCharging, which sends portNo from the last query and overwrites the saved top_ values. A
 * Timer posts one tick per second to handlerTime, which keeps the stop button disabled until the
 * countdown seeded in onCreate reaches zero. onDestroy and the back button cancel the timer, the
 * pending refresh and any open requests.
 */
package com.calterel.chargingpile.myActivity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.dialog.AlertView;
import com.calterel.chargingpile.dialog.OnItemClickListener;
import com.calterel.chargingpile.javabean.ChargeResult;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.StopChargeBean;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.TimeUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.LoadingDialog;
import com.calterel.chargingpile.view.MyTitleView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 充电状态
 */
public class ChargeDetailActivity extends BaseActivity implements OnItemClickListener{

    private MyTitleView myTitleView;
    /**
     * Also used as this activity's key when it is registered with and removed from the app
     * manager.
     */
    public static final String TAG = ChargeDetailActivity.class.getSimpleName();
    private ImageView left_image;
    private TextView chargeState,serial_no_tv,pileIndentInfo,amount_tv,maxi_tv,start_time_tv,
            end_time_tv,end_result_tv,maxAmountTv,maxminutes_tv;
    private RelativeLayout serial_no_layout,pile_num_layout,amount_layout,maxi_layout,start_time_layout,
            end_time_layout,end_result_layout,max_amount_layout,maxminutes_layout;
    private LoadingDialog searchDialog;
    /**
     * ser_no and rtu_id are read once in onCreate and identify the session for every query and
     * stop request; portNo is filled only by a status response, so it is null until the first one
     * succeeds.
     */
    private String ser_no,rtu_id,portNo;
    private Button stopcharge_btn;
    private SwipeRefreshLayout detail_swipeRefresh;
    private AlertView alertView;
    private String top_portNo;
    private AnimationDrawable animationDrawable;
    private ImageView animation_iv;
    //获取时间差所用
    private TimerTask task;
    /**
     * Seconds left before the stop button may be used; handlerTime decrements it once per tick.
     */
    private int timeDifference = 0;
    private int time;
    private long currentTime;
    /**
     * One Timer per activity instance; onDestroy cancels it to end its thread.
     */
    private final Timer timer = new Timer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_detail);
        // Registers under TAG so the back button can later remove this activity by the same key.
        MyApplication.getAppManager().putActivity(TAG,this);
        searchDialog = new LoadingDialog(this);
        searchDialog.setLoadText(R.string.loading);
        //充电序列号
        ser_no = MyApplication.mApp.kv.getString("ser_no", "");
        //桩标志
        rtu_id = MyApplication.mApp.kv.getString("rtu_id", "");

        top_portNo = MyApplication.mApp.kv.getString("top_portNo","");
        detail_swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.detail_swipeRefresh);
        currentTime = TimeUtil.getCurrentTime();
        // Time since MyApplication.oldTime, which is stored when charging starts; for example, 15
        // elapsed gives a timeDifference of 60 - 15 = 45.
        time = TimeUtil.getTimeDifference(MyApplication.oldTime, currentTime);
        //60s减去 计算出去时间后的差值
        timeDifference = 60 - time;

        // Passing this as the listener routes the dialog's button choice to onItemClick.
        alertView = new AlertView("提示","是否停止充电",
                "取消",new String[]{"确定"},null,this,AlertView.Style.Alert,this);

        // initUi must run after timeDifference is set, because it decides from that value whether
        // to start the countdown, and before getChargeState, whose callbacks write to the views it
        // binds.
        initUi();
        iniListener();
        // A query is only possible with both keys; without them the page just shows the
        // not-charging text and sends no request.
        if (!StringUtil.empty(ser_no) && !StringUtil.empty(rtu_id)){
            searchDialog.show();
            getChargeState(ser_no,rtu_id);
        }else {
            chargeState.setText("未充电");
        }

    }

    private void initUi() {
        myTitleView = (MyTitleView) findViewById(R.id.my_mytitle);
        myTitleView.setTitle("充电状态");
        myTitleView.setLeftImageRes(R.drawable.return_btn);
        myTitleView.setRightImageRes(R.drawable.selector_icon_refresh_me);
        myTitleView.setRightVisibility(View.VISIBLE);
        //返回键
        left_image = (ImageView) findViewById(R.id.left_image);



        chargeState = (TextView) findViewById(R.id.charging_state_tv);

        serial_no_layout = (RelativeLayout) findViewById(R.id.serial_no_layout);
        serial_no_tv = (TextView) findViewById(R.id.serial_no_tv);

        pile_num_layout = (RelativeLayout) findViewById(R.id.pile_num_layout);
        pileIndentInfo = (TextView) findViewById(R.id.pile_identification_tv);

        amount_layout = (RelativeLayout) findViewById(R.id.amount_layout);
        amount_tv = (TextView) findViewById(R.id.amount_tv);

        maxi_layout = (RelativeLayout) findViewById(R.id.maxi_layout);
        maxi_tv = (TextView) findViewById(R.id.maxi_tv);

        start_time_layout = (RelativeLayout) findViewById(R.id.start_time_layout);
        start_time_tv = (TextView) findViewById(R.id.start_time_tv);

        end_time_layout = (RelativeLayout) findViewById(R.id.end_time_layout);
        end_time_tv = (TextView) findViewById(R.id.end_time_tv);

        end_result_layout = (RelativeLayout) findViewById(R.id.end_result_layout);
        end_result_tv = (TextView) findViewById(R.id.end_result_tv);

        max_amount_layout = (RelativeLayout) findViewById(R.id.max_amount_layout);
        maxAmountTv = (TextView) findViewById(R.id.max_amount_tv);

        maxminutes_layout = (RelativeLayout) findViewById(R.id.maxminutes_layout);
        maxminutes_tv = (TextView) findViewById(R.id.maxminutes_tv);

        stopcharge_btn = (Button) findViewById(R.id.stopcharge_btn);

        animation_iv = (ImageView) findViewById(R.id.animation_iv);
        // The image view's drawable must be an AnimationDrawable or this cast throws; the status
        // branches later start, stop and reset it.
        animationDrawable = (AnimationDrawable) animation_iv.getDrawable();
        Log.i("--充电结束-", "-----4");
        //倒计时未结束时  停止充电按钮不可点击
        //oldTime 是充电成功后保存的充电成功时间  以此为判断依据
        if(timeDifference <= 90 && timeDifference > 0 && MyApplication.oldTime !=0) {
            //开启定时器 不停的刷新handlerTime
            task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    handlerTime.sendMessage(message);
                }
            };
            // Zero delay makes the first tick immediate, and the 1000 ms period gives one
            // decrement per second.
            timer.schedule(task, 0, 1000);
        }

    }


    private void iniListener() {
        // A pull refresh does not show searchDialog; the request's success and failure callbacks
        // both clear the refreshing spinner. The else branch clears it directly because no request
        // is made.
        detail_swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!StringUtil.empty(ser_no) && !StringUtil.empty(rtu_id)){
                    getChargeState(ser_no,rtu_id);
                }else {
                    chargeState.setText("未充电");
                    detail_swipeRefresh.setRefreshing(false);
                    Log.i("--充电状态ser_no--", "-未执行--");
                }

            }
        });

        myTitleView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.empty(ser_no) && !StringUtil.empty(rtu_id)) {
                    searchDialog.show();
                    if (handler!=null){
                        //点击刷新信息时  移除定时器  以免重复弹出刷新
                        handler.removeMessages(1);
                    }
                    getChargeState(ser_no, rtu_id);
                }else {
                    chargeState.setText("未充电");
                    Log.i("--充电状态ser_no--", "-未执行--");
                }
            }
        });
        //左键返回
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the pending refresh, the countdown task and in-flight requests before
                // removal, so no callback writes to this page after it is gone.
                if(handler != null){
                    handler.removeMessages(1);
                }
                if(task != null){
                    //关闭刷新倒计时定时器
                    task.cancel();
                }
                //关闭网络请求
                AndroidAsyncHttpHelper.client.cancelRequests(ChargeDetailActivity.this, true);
                //关闭当前activity
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });

        stopcharge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping needs confirmation; the request is sent only from onItemClick.
                alertView.show();
            }
        });


    }

    /**
     * 定时每分钟刷新一次充电状态
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                getChargeState(ser_no, rtu_id);
            }
        }
    };

    /**
     * 停止充电按钮倒计时handler
     */
    Handler handlerTime = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The count drops before it is shown, so a start of 45 first shows 44s. At 1 it shows
            // 0s, and on the next tick the else branch restores the normal background, cancels the
            // task and enables the button.
            if (timeDifference > 0 && timeDifference <= 90) {
                timeDifference--;
                if (stopcharge_btn != null){
                    //倒计时期间显示剩余秒数  按钮不可点击
                    stopcharge_btn.setBackgroundResource(R.drawable.button_pressed);
                    stopcharge_btn.setText("停止充电" + "(" + timeDifference + "s)");
                    stopcharge_btn.setClickable(false);
                }

            }else{
                stopcharge_btn.setBackgroundResource(R.drawable.selector_icon_loginback_btn);
                if (task != null) {
                    task.cancel();
                }
                stopcharge_btn.setClickable(true);
                stopcharge_btn.setText("停止充电");
            }

        }
    };

    /**
     * 获取充电状态
     * @param ser_no
     * @param rtu_id
     */
    private void getChargeState(String ser_no, String rtu_id){
        // Form parameters for the status query; type selects the server action, and ser_no and
        // rtu_id pick the session.
        RequestParams requestParams = new RequestParams();
        requestParams.put("type","selectRechargeCode");
        //充电序列号
        requestParams.put("ser_no",ser_no);
        //桩标志
        requestParams.put("rtu_id",rtu_id);
        requestParams.put("phone_type","1");
        //标志位
        requestParams.put("apptype","apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.8/RecordAction.do", requestParams, new AsyncHttpResponseHandler() {
            // Kept per request so each response is parsed into its own holder.
            JsonHolder holder = null;
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("-获得充电信息responseBody--", "----" + (responseBody != null ? new String(responseBody) : null));
                // Cleared first so that a pull refresh ends even when the body is null or fails to
                // parse.
                detail_swipeRefresh.setRefreshing(false);
                if (responseBody != null){
                    holder =jsonChargeStateParse(responseBody);
                    if (holder != null) {
                        // The unchecked cast relies on jsonChargeStateParse's TypeToken, which
                        // builds data as a list of ChargeResult.
                        ArrayList<ChargeResult> data = (ArrayList<ChargeResult>) holder.data;
                        if (data != null && data.size() > 0){
                            //充电结果集
                            ChargeResult chargeResult = data.get(0);
                            //状态码
                            String status = chargeResult.status;
                            //序列号
                            String serialNo = chargeResult.serialNo;
                            //充电最大金额
                            String maxAmount = chargeResult.maxAmount;
                            //终端标识
                            portNo = chargeResult.portNo;
                            //最大充电时长
                            String maxMinutes = chargeResult.maxMinutes;
                            //结束原因
                            String endCode = chargeResult.endCode;
                            //开始时间
                            String startTime = chargeResult.startTime;
                            //结束时间
                            String endTime = chargeResult.endTime;
                            //总电量
                            String dl = chargeResult.dl;
                            //价格
                            String price = chargeResult.price;
                            //充电总金额
                            String amount = chargeResult.amount;
                            //最大电流
                            String maxI = chargeResult.maxI;

                            if (!StringUtil.empty(status)) {
                                // Status "0" and status "6" both show the finished text and reset
                                // the animation, but only "0" also writes the record to kv.
                                if (status.equals("0")) {
                                    Log.i("--status0---", "-----"+status);
                                    //序号为0，不显示动图，使其显示第一张静态图片 关闭动画
                                    animationDrawable.selectDrawable(0);
                                    animationDrawable.stop();
                                    //充电已结束
                                    chargeState.setText("充电结束");
                                    //隐藏停止充电按钮
                                    stopcharge_btn.setVisibility(View.GONE);


                                    Log.i("--充电结束-","-----3");


                                    //保存充电信息
                                    MyApplication.kv.put("top_status",status);
                                    MyApplication.kv.put("top_serialNo",serialNo);
                                    MyApplication.kv.put("top_maxAmount",maxAmount);
                                    MyApplication.kv.put("top_portNo",portNo);
                                    MyApplication.kv.put("top_maxMinutes",maxMinutes);
                                    MyApplication.kv.put("top_endCode",endCode);
                                    MyApplication.kv.put("top_startTime",startTime);
                                    MyApplication.kv.put("top_endTime",endTime);
                                    MyApplication.kv.put("top_dl",dl);
                                    MyApplication.kv.put("top_amount",amount);
                                    MyApplication.kv.put("top_maxI",maxI);
                                    // The puts above are only persisted by this commit.
                                    MyApplication.kv.commit();
                                } else if (status.equals("1")) {
                                    chargeState.setText("等待支付");
                                } else if (status.equals("2")) {
                                    chargeState.setText("超时关闭");
                                } else if (status.equals("3")) {
                                    chargeState.setText("取消");
                                } else if (status.equals("4")) {
                                    chargeState.setText("充电申请");
                                } else if (status.equals("5")) {
                                    //正在充电
                                    chargeState.setText("正在充电");
                                    //启动handler，开始调代码1。从而保证1分钟刷新一次信息
                                    handler.sendEmptyMessageDelayed(1,60000L);
                                    //开始动画
                                    animationDrawable.start();
                                    //显示停止充电按钮
                                    stopcharge_btn.setVisibility(View.VISIBLE);

                                }
                                //充电结束的另一个执行
                                else if (status.equals("6")) {
                                    Log.i("----6--", "--ser_no-6---rtu_id1--6");
                                    chargeState.setText("充电结束");
                                    //序号为0，不显示动图，使其显示第一张静态图片 关闭动画
                                    animationDrawable.selectDrawable(0);
                                    animationDrawable.stop();
                                    Log.i("--充电结束-", "-----2");
                                    stopcharge_btn.setVisibility(View.GONE);

                                } else if (status.equals("7")) {
                                    chargeState.setText("无此交易号");
                                } else {
                                    chargeState.setText("未充电");
                                }
                            }else {
                                chargeState.setText("未充电");
                            }

                            // Each row is updated only when the response has a value, so empty
                            // fields keep whatever an earlier response showed.
                            if (!StringUtil.empty(serialNo)){
                                serial_no_tv.setText(serialNo);
                            }
                            // A zero or empty cap hides its row. These rows are only ever set to
                            // GONE here, so once hidden they stay hidden for later refreshes on
                            // this page.
                            if (StringUtil.empty(maxAmount) || maxAmount.equals("0.00")){
                                max_amount_layout.setVisibility(View.GONE);
                            }else {
                                maxAmountTv.setText(maxAmount+"元");
                            }

                            if (!StringUtil.empty(portNo) && !StringUtil.empty(rtu_id)) {
                                pileIndentInfo.setText(rtu_id +"-"+ portNo);
                            }
                            // Same rule as the amount cap: an empty value or "0" means no time
                            // limit, so the row is hidden.
                            if (StringUtil.empty(maxMinutes) || maxMinutes.equals("0")){
                                maxminutes_layout.setVisibility(View.GONE);
                            }else {
                                maxminutes_tv.setText(maxMinutes+"分钟");
                            }

                            if (!StringUtil.empty(startTime)){
                                start_time_tv.setText(startTime);
                            }
                            //后台返回值默认是2000-00-00 00:00:00
                            if (!StringUtil.empty(endTime) && !endTime.equals("2000-00-00 00:00:00")) {
                                // End reason and end time are shown only for a real end time. An
                                // endCode not listed leaves end_result_tv unchanged, and codes
                                // "102" and "103" show the same text.
                                if (!StringUtil.empty(endCode)) {
                                    if (endCode.equals("0")) {
                                        end_result_tv.setText("低于正常浮充电量");
                                    } else if (endCode.equals("1")) {
                                        end_result_tv.setText("到最大充电金额");
                                    } else if (endCode.equals("2")) {
                                        end_result_tv.setText("到最大充电时长");
                                    } else if (endCode.equals("3")) {
                                        end_result_tv.setText("电已充满");
                                    } else if (endCode.equals("4")) {
                                        end_result_tv.setText("充电负载已拔出");
                                    } else if (endCode.equals("5")) {
                                        end_result_tv.setText("其他异常");
                                    } else if (endCode.equals("99")) {
                                        end_result_tv.setText("人工处理");
                                    }else if (endCode.equals("100")){
                                        end_result_tv.setText("充电命令下发失败");
                                    }else if (endCode.equals("101")){
                                        end_result_tv.setText("启动成功");
                                    }else if (endCode.equals("102")){
                                        end_result_tv.setText("交易已开始");
                                    }else if (endCode.equals("103")){
                                        end_result_tv.setText("交易已开始");
                                    }else if (endCode.equals("104")){
                                        end_result_tv.setText("桩号正忙");
                                    }else if (endCode.equals("9")){
                                        end_result_tv.setText("手动停止充电");
                                    }
                                }
                                end_time_tv.setText(endTime);
                            }
                            if (!StringUtil.empty(amount)){
                                amount_tv.setText(amount+"元");
                            }
                            if (!StringUtil.empty(maxI)){
                                maxi_tv.setText(maxI+"A");
                            }
                        }
                    }

                }

                // Reached on every success path, including a null body, a failed parse and an
                // empty list, so the loading dialog always closes.
                searchDialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failure also resets the status text to not charging, even if a previous
                // response showed a session.
                searchDialog.dismiss();
                detail_swipeRefresh.setRefreshing(false);
                //未充电
                chargeState.setText("未充电");
                ToastFactory.toast(ChargeDetailActivity.this,"充电停止失败","failed");
            }
        });

    }


    /**
     * 手机充电记录解析
     * @param responseBody
     * @return
     */
    private JsonHolder jsonChargeStateParse(byte[] responseBody){
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            // The TypeToken carries the element type that erasure would drop; without it Gson
            // would fill data with generic maps and the cast in onSuccess would fail when an
            // element is used.
            Type objectType = new TypeToken<JsonHolder<ArrayList<ChargeResult>>>() {}.getType();
            //将要解析的string类包装成data使用的bean类
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e) {
            // Any parse error, such as malformed JSON, shows a toast and returns null, which the
            // caller treats as no data.
            ToastFactory.toast(this, "服务器访问异常", "error");
        }
        return holder;
    }

    /**
     * 停止充电
     * @param serial
     * @param rtu_id
     * @param port
     */
    private void stopCharging(String serial,String rtu_id,String port){
        // Same endpoint as the status query; type "stopCharge" selects the stop action and port
        // identifies the connector on the pile.
        RequestParams requestParams = new RequestParams();
        //停止充电标志
        requestParams.put("type","stopCharge");
        //充电序列号
        requestParams.put("serial",serial);
        //桩标志
        requestParams.put("rtu_id",rtu_id);
        //端口标志
        requestParams.put("port",port);
        requestParams.put("phone_type","1");
        //标志位
        requestParams.put("apptype","apptype");
        Log.i("---serial--","--"+serial+"-rtu_id-"+rtu_id+"-port-"+port);
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.8/RecordAction.do", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null){
                    Log.i("-----停止充电---", "--responseBody--------" + new String(responseBody));
                    // Unlike the status query, this response is parsed as a bare JSON array rather
                    // than a JsonHolder wrapper.
                    ArrayList<StopChargeBean> holder = jsonStopParse(responseBody);
                    if (holder != null && holder.size() > 0){
                        StopChargeBean stopChargeBean = holder.get(0);
                        //停止命令
                        String stopChargeStatus = stopChargeBean.status;
                        // "1" means the stop was accepted and "400" means it was refused with a
                        // message in mark; any other status shows nothing, though the dialog still
                        // closes below.
                        if (stopChargeStatus.equals("1")){
                            //表示收到停止充电
                            Log.i("-----停止充电---", "--responseBody充电停止--------");
                            //判断是否还有未结束的充电记录
                            if (!StringUtil.empty(ser_no) && !StringUtil.empty(rtu_id)){
                                //提示已停止充电
                                ToastFactory.toast(ChargeDetailActivity.this,"已停止充电","success");
                                //隐藏停止充电按钮
                                stopcharge_btn.setVisibility(View.GONE);
                                //总金额
                                String amount = stopChargeBean.amount;
                                //开始时间
                                String startTime = stopChargeBean.startTime;
                                //总时长
                                String minute = stopChargeBean.minute;
                                //终端口标识
                                String portCode = stopChargeBean.portCode;
                                //桩标识
                                String deviceCode = stopChargeBean.deviceCode;
                                //电量
                                String power = stopChargeBean.power;
                                //序列号
                                String thirdTradePayNo = stopChargeBean.thirdTradePayNo;
                                //结束原因
                                String mark = stopChargeBean.mark;
                                chargeState.setText("充电结束");
                                //序号为0，不显示动图，使其显示第一张静态图片 关闭动画
                                animationDrawable.selectDrawable(0);
                                animationDrawable.stop();
                                Log.i("--充电结束-", "-----1");
                                //保存充电状态
                                MyApplication.kv.put("top_status", "0");
                                //充电结束时间
                                String endTime = stopChargeBean.endTime;
                                MyApplication.kv.put("top_dl",power);
                                MyApplication.kv.put("top_serialNo",thirdTradePayNo);
                                // Uses portNo from the last status query, while the pile row below
                                // shows portCode from this response.
                                MyApplication.kv.put("top_portNo", portNo);
                                MyApplication.kv.put("top_endCode",mark);
                                MyApplication.kv.put("top_startTime",startTime);
                                MyApplication.kv.put("top_endTime",endTime);
                                MyApplication.kv.put("top_amount",amount);
                                if (!StringUtil.empty(thirdTradePayNo)){
                                    serial_no_tv.setText(thirdTradePayNo);
                                }

                                if (!StringUtil.empty(portCode) && !StringUtil.empty(rtu_id)) {
                                    pileIndentInfo.setText(rtu_id+"-"+portCode);
                                }

                                if (!StringUtil.empty(startTime)){
                                    start_time_tv.setText(startTime);
                                }
                                //后台返回值默认是2000-00-00 00:00:00
                                if (!StringUtil.empty(endTime) && !endTime.equals("2000-00-00 00:00:00")) {
                                    //充电结束原因转化
                                    if (!StringUtil.empty(mark)) {
                                        // Same end-code mapping as in getChargeState, applied to
                                        // mark and shown only when endTime is not the placeholder
                                        // value.
                                        if (mark.equals("0")) {
                                            end_result_tv.setText("低于正常浮充电量");
                                        } else if (mark.equals("1")) {
                                            end_result_tv.setText("到最大充电金额");
                                        } else if (mark.equals("2")) {
                                            end_result_tv.setText("到最大充电时长");
                                        } else if (mark.equals("3")) {
                                            end_result_tv.setText("电已充满");
                                        } else if (mark.equals("4")) {
                                            end_result_tv.setText("充电负载已拔出");
                                        } else if (mark.equals("5")) {
                                            end_result_tv.setText("其他异常");
                                        } else if (mark.equals("99")) {
                                            end_result_tv.setText("人工处理");
                                        }else if (mark.equals("100")){
                                            end_result_tv.setText("充电命令下发失败");
                                        }else if (mark.equals("101")){
                                            end_result_tv.setText("启动成功");
                                        }else if (mark.equals("102")){
                                            end_result_tv.setText("交易已开始");
                                        }else if (mark.equals("103")){
                                            end_result_tv.setText("交易已开始");
                                        }else if (mark.equals("104")){
                                            end_result_tv.setText("桩号正忙");
                                        }else if (mark.equals("9")){
                                            end_result_tv.setText("手动停止充电");
                                        }
                                    }
                                    end_time_tv.setText(endTime);
                                }

                                if (!StringUtil.empty(amount)){
                                    amount_tv.setText(amount+"元");
                                }
                                //保存所有信息
                                MyApplication.kv.commit();
                            }
                        }else if (stopChargeStatus.equals("400")){
                            // On refusal, the server's mark text is used as the toast message.
                            ToastFactory.toast(ChargeDetailActivity.this,stopChargeBean.mark,"failed");
                        }

                    }
                    // Inside the null check, so a successful call with an empty body leaves the
                    // loading dialog open.
                    searchDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                searchDialog.dismiss();
                ToastFactory.toast(ChargeDetailActivity.this,"服务器访问异常","error");
            }
        });


    }

    /**
     * 充电停止解析
     * @param responseBody
     * @return
     */
    private ArrayList<StopChargeBean> jsonStopParse(byte[] responseBody){
        ArrayList<StopChargeBean> holder = null;
        try {
            Gson gson = new Gson();
            // The response is a top-level array, so the TypeToken names the list type directly.
            Type objectType = new TypeToken<ArrayList<StopChargeBean>>() {}.getType();
            //将要解析的string类包装成data使用的bean类
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e) {
            ToastFactory.toast(this, "服务器访问异常", "error");
        }
        return holder;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // task is null when the countdown never started, so it is cancelled only when it exists;
        // timer.cancel then ends the timer thread either way.
        if (task != null) {
            task.cancel();
        }
        timer.cancel();    //结束定时器线程
        //停止每分钟刷新，关闭网络请求（请求返回时会再次开始刷新）
        handler.removeMessages(1);
        AndroidAsyncHttpHelper.client.cancelRequests(ChargeDetailActivity.this, true);
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Only position 0 sends the stop request with the stored session keys and portNo; any
        // other position closes nothing here and sends nothing.
        if (position == 0){
            searchDialog.show();
            stopCharging(ser_no,rtu_id,portNo);

        }
    }


}
