/*
 * Runs the screen where the user picks a charging pile, a gun, a vehicle type and a charging
 * limit, then asks the server to start charging. onCreate reads the cached account id and vehicle
 * type, takes the pile and gun from the launching intent, builds the views, starts the balance
 * request and wires the listeners. The mode (by time or by money) and the limit are chosen through
 * dialogs and kept in shared fields: selectId, mCheckedItem, timeWhich, wichRadio, isContinued and
 * CXFlag. The start button reads those fields, checks the input and the balance, and calls
 * startCharge. On success, startCharge stores the order keys in MyApplication.kv, files the pile
 * through upLoadPile and closes both this screen and the scan screen.
 */
package com.calterel.chargingpile.myActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.camera.CaptureActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.InternetUtil;
import com.calterel.chargingpile.dialog.AlertView;
import com.calterel.chargingpile.dialog.OnItemClickListener;
import com.calterel.chargingpile.javabean.ChargingBean;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.PersonInfoBean;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.ImageDisplayOptionFactory;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.TimeUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.LoadingDialog;
import com.calterel.chargingpile.view.MyTitleView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 充电界面
 */
public class PayChargingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, OnItemClickListener {
    /**
     * Key under which onCreate registers this activity with the app manager; the back button, a
     * successful start and onItemClick pass the same key to removeActivity.
     */
    public static final String TAG = PayChargingActivity.class.getSimpleName();

    private MyTitleView myTitleView;
    private RadioGroup radio_group;
    private TextView accontAmountTv;    // 账户余额
    private TextView chargingStatusTv;    //充电状态 (充多长时间 或 充多少钱)
    private TextView chargeProbelmTv;    //充电问题
    private Button startChargBtn;
    private EditText master_terminal_et;    //主芯
    private EditText port_et;    // 枪号
    /**
     * Time menu. Index 0 is the fill-up label. Every other entry is "N小时", and the start button
     * multiplies its leading number by 60, so "2小时" is sent as 120.
     */
    private static String[] list = {"默认充满", "1小时", "2小时", "3小时", "4小时", "5小时", "6小时", "7小时", "8小时", "9小时"};    //充电时间的菜单
    /**
     * Passed in by the status-text click, but the money dialog reassigns this static array to
     * listBicycleMoney or listCarMoney. After the first open it therefore holds one of those two
     * lists.
     */
    private static String[] listMoney = {"默认充满", "2元", "3元", "4元", "5元", "10元", "0元"};    //充电金额的菜单
    /**
     * Six entries that line up by position with radiobtn1 to radiobtn6 when the bicycle type is
     * chosen. Index 0 is the fill-up label.
     */
    private static String[] listBicycleMoney = {"默认充满", "2元", "3元", "4元", "5元", "10元"};    //充电金额的菜单
    /**
     * Seven entries that line up with radiobtn1 to radiobtn7. When the car type is chosen,
     * wichRadio indexes straight into this array on confirm.
     */
    private static String[] listCarMoney = {"默认充满", "20元", "40元", "60元", "80元", "100元", "300元"};    //充电金额的菜单
    /**
     * Also sent as retype ("1" or "2") by startCharge. It decides which dialog the status text
     * opens and which unit the start button splits mCheckedItem on.
     */
    private int selectId = 1;    //选择的充电方式 1:充多少时间  2:充多少钱

    private String chargingStatus;
    private String port;
    private String master;
    private String masterTerminal;
    private AlertDialog.Builder dialogBuilderTime;    //充电时间 dialog
    private AlertDialog.Builder dialogBuilderMoney;    //充电金额 dialog

    /**
     * A string resource id, not text. Mode and vehicle changes switch it between select_time and
     * select_money, and both dialogs pass it to setTitle.
     */
    private int dialogTitle;    //dialog 标题
    private int makeTimeTag = 0;    //做时间的标签
    private int makeMoneyTag = 0;    //做金额的标签
    /**
     * Last message received through a DataEvent; onStart clears it when it equals "114".
     */
    private String returnName;
    /**
     * Checked row of the time dialog, reused as its preselection on the next open. The money
     * dialog's confirm copies wichRadio into it, and mode or vehicle changes reset it to 0.
     */
    private int timeWhich = 0;
    private TextView accont_discount_tv;    //充电方式 例 (200min优惠)
    private TextView chargeWayTv;    //充电方式例 (充多少时间) (充多少钱) (充满时间)

    private SwitchButton sb_text;    //切换按钮
    private String cons_no;
    /**
     * Starts from the cached kv value and is replaced when getPersonInfoData gets a "101" reply.
     * Any start needs a value above 0, and a money start also needs the amount to be strictly
     * below it.
     */
    private float remain_value;
    /**
     * Re-read in onStart, so returning from the login screen picks up the new flag before the next
     * start attempt.
     */
    private boolean isLogin;    //是否登录
    private LoadingDialog loadingDialog;
    /**
     * Push registration id, read once in onCreate. The start button substitutes the literal
     * "device_token" when it is empty, and startCharge sends it as the value parameter.
     */
    private String device_token;    //推送token
    private RelativeLayout swich_layout;    //切换按钮布局
    /**
     * Set to "1" only when the time dialog confirms an hour item. It goes back to "0" on a fill-up
     * confirm, on switching to money mode, on a vehicle change in money mode, or on any money
     * pick. In time mode, a start request is sent only while it is "1".
     */
    private String isContinued = "0";    //是否续冲 1:续冲 0:不续冲
    private AlertView alertView;
    private EditText inputEditText;
    private RadioGroup carRadioGroup; // 选择车辆类型 （电动车，电单车）
    private RadioButton electricBicycleBtn;  // 电单车
    private RadioButton electricCarBtn;  // 电动车
    private RadioButton makeTimeBtn;  // 做时间的radioButton
    private RadioButton makeMoneyBtn;  // 做钱的radioButton

    /**
     * Cached vehicle type. When it is non-empty it overrides typeCar in onCreate.
     */
    private String car_id;    //车的类型 电动车：1    电单车：0
    /**
     * Sent as the typeCar parameter. It also chooses which amount list and labels the money dialog
     * uses.
     */
    private String typeCar = "0";    //当前选择的车辆类型 电动车：1    电单车：0

    private String pile_identification;    // 主桩
    private String pile_number;    // 枪号
    private Intent intent;
    /**
     * Sent as CXFlag only for hour-limited time starts. The switch sets "0" when on and "1" when
     * off, which matches the 0 = yes, 1 = no rule in startCharge's javadoc.
     */
    private String CXFlag = "0"; //续冲标志
    /**
     * Label of the last confirmed menu item. The start button splits it on its unit to get the
     * number, for example "40元" gives "40".
     */
    private String mCheckedItem = "默认充满";
    /**
     * Checked radio in the money dialog, from 0 to 6. It preselects that button on the next open
     * and picks the listMoney entry on confirm.
     */
    private int wichRadio = 0;  // 选择充电金额
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions option = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_DISCOUNT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_charging);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Registers under TAG, the key that later removeActivity calls use.
        MyApplication.getAppManager().putActivity(TAG, this);
        // Paired with the unregister in onDestroy. Without it, onEventMainThread receives nothing,
        // including the event getPersonInfoData posts on state "106".
        EventBus.getDefault().register(this);
        // An empty string when no account id is cached; it is still sent as cons_no with the
        // balance request.
        cons_no = MyApplication.kv.getString("cons_no", "");
        car_id = MyApplication.kv.getString("car_id", "");

        // A cached vehicle type replaces the default "0" before iniUI checks a vehicle radio from
        // typeCar.
        if (!StringUtil.empty(car_id)) {
            Log.i("---car_id--", "---car_id----"+car_id);
            typeCar = car_id;
        }
        // getStringExtra returns null for a missing extra, which leaves the matching input empty
        // after iniUI sets its text.
        intent = getIntent();
        pile_identification = intent.getStringExtra("pile_identification");
        pile_number = intent.getStringExtra("pile_number");

        // iniUI runs before iniListener, so the vehicle radio it checks from typeCar does not yet
        // have the vehicle listener and does not reset the mode fields.
        iniUI();
        iniListener();
        // Created only after iniUI has started the balance request, whose callbacks dismiss this
        // dialog. Those callbacks come back after the request completes, so by then the dialog
        // exists.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadText("开始充电");
        loadingDialog.setCancelable(false);
        // Read once here; the start button falls back to a fixed label when the id is still empty.
        device_token = PushAgent.getInstance(MyApplication.mApp).getRegistrationId();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isLogin = MyApplication.ISLOGN;

        // Clears a stored "114" message each time the screen becomes visible; other messages are
        // kept.
        if (!StringUtil.empty(returnName)){
            if(returnName.equals("114")) {
                returnName = null;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(DataEvent event) {
        returnName = event.getMsg();
    }

    /**
     * 初始化控件
     */
    private void iniUI() {
        myTitleView = (MyTitleView) findViewById(R.id.pay_charging_title);
        myTitleView.setTitle(R.string.start_charging);
        myTitleView.setLeftImageRes(R.drawable.return_btn);

        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        accontAmountTv = (TextView) findViewById(R.id.accont_amount_tv);
        chargingStatusTv = (TextView) findViewById(R.id.charging_status_tv);

        startChargBtn = (Button) findViewById(R.id.start_charging_btn);
        master_terminal_et = (EditText) findViewById(R.id.master_terminal_et);
        port_et = (EditText) findViewById(R.id.port_et);
        dialogBuilderTime = new AlertDialog.Builder(this);    // 充电时间做选项的 dialog
        swich_layout = (RelativeLayout) findViewById(R.id.swich_layout);
        makeTimeBtn = (RadioButton) findViewById(R.id.make_time_btn);
        makeMoneyBtn = (RadioButton) findViewById(R.id.make_money_btn);
        chargeWayTv = (TextView) findViewById(R.id.charge_way_tv);
        accont_discount_tv = (TextView) findViewById(R.id.accont_discount_tv);

        sb_text = (SwitchButton) findViewById(R.id.sb_text);
        carRadioGroup = (RadioGroup) findViewById(R.id.car_radiogroup);
        electricBicycleBtn = (RadioButton) findViewById(R.id.electricbicyclebtn);
        electricCarBtn = (RadioButton) findViewById(R.id.electriccarbtn);

        chargeProbelmTv = (TextView) findViewById(R.id.charge_probelm_tv);

        // Cached balance, used until the server reply from getPersonInfoData overwrites it.
        remain_value = MyApplication.kv.getFloat("remain_value", 0);
        chargingStatusTv.setText(R.string.default_full);
        // The screen opens in time mode, so the first dialog title is select_time, matching
        // selectId 1.
        dialogTitle = R.string.select_time;
        master_terminal_et.setText(pile_identification);
        port_et.setText(pile_number);
        // Fetches the balance and the charging-problem text; the reply fills accontAmountTv,
        // chargeProbelmTv and remain_value.
        getPersonInfoData(cons_no);
        Log.i("---car_id--", "---car_id---"+car_id);
        // Checks the radio matching typeCar and colours it white and the other one red. Only "0"
        // and "1" are handled; any other cached value leaves both radios unchecked.
        if (typeCar.equals("0")) {
            carRadioGroup.check(electricBicycleBtn.getId());
            electricBicycleBtn.setChecked(true);
            electricBicycleBtn.setTextColor(getResources().getColor(R.color.custom_white));
            electricCarBtn.setTextColor(getResources().getColor(R.color.custom_red));
        } else if (typeCar.equals("1")){
            electricCarBtn.setChecked(true);
            electricCarBtn.setTextColor(getResources().getColor(R.color.custom_white));
            electricBicycleBtn.setTextColor(getResources().getColor(R.color.custom_red));
        }
    }

    /**
     * 所有Btn点击事件
     */
    private void iniListener() {
        chargingStatusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog for the current mode. The money dialog receives listMoney but
                // then picks its own list from typeCar.
                if (1 == selectId) {

                    showSingleChoiceTimeAlertDialog(list);
                } else if (2 == selectId) {
                    showSingleChoiceMoneyAlertDialog(listMoney);
                }
            }
        });

        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only removes the TAG entry through the app manager; no request is
                // made.
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });

        // The activity itself handles the mode group in onCheckedChanged further below.
        radio_group.setOnCheckedChangeListener(this);

        sb_text.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Note the inversion: switch on gives "0" and switch off gives "1".
                if (isChecked) {    //续冲
                    CXFlag = "0";
                } else {    //不续冲
                    CXFlag = "1";
                }
            }
        });

        carRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.electricbicyclebtn:
                        Log.i("--electricbicyclebtn--", "--electricbicyclebtn-");
                        electricBicycleBtn.setTextColor(getResources().getColor(R.color.custom_white));
                        electricCarBtn.setTextColor(getResources().getColor(R.color.custom_red));
                        // typeCar decides which amount list the money dialog reads. The chosen
                        // limit is therefore reset to fill-up and both indexes to 0, so that an
                        // index picked from one list is never read against the other.
                        typeCar = "0";
                        if (selectId == 1) {
                            chargingStatusTv.setText(R.string.default_full);
                            dialogTitle = R.string.select_time;
                            timeWhich =0;
                            wichRadio = 0;
                            chargeWayTv.setText(R.string.charge_time);
                        } else {
                            chargingStatusTv.setText(R.string.default_full);
                            dialogTitle = R.string.select_money;
                            timeWhich =0;
                            wichRadio = 0;
                            chargeWayTv.setText(R.string.charge_money);
                            isContinued = "0";
                            swich_layout.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.electriccarbtn:
                        Log.i("--electriccarbtn--", "--electriccarbtn-");
                        electricCarBtn.setTextColor(getResources().getColor(R.color.custom_white));
                        electricBicycleBtn.setTextColor(getResources().getColor(R.color.custom_red));
                        // Same resets as the bicycle case, now with typeCar "1", so the next money
                        // dialog shows the car amounts.
                        typeCar = "1";
                        if (selectId == 1) {
                            chargingStatusTv.setText(R.string.default_full);
                            dialogTitle = R.string.select_time;
                            timeWhich = 0;
                            wichRadio = 0;
                            chargeWayTv.setText(R.string.charge_time);
                        } else {
                            chargingStatusTv.setText(R.string.default_full);
                            dialogTitle = R.string.select_money;
                            timeWhich =0;
                            wichRadio = 0;
                            chargeWayTv.setText(R.string.charge_money);
                            isContinued = "0";
                            swich_layout.setVisibility(View.GONE);
                        }

                        break;
                }
            }
        });

        //开始充电
        startChargBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the status text and both inputs at click time, so edits to the pile or gun
                // fields after onCreate are honoured.
                chargingStatus = chargingStatusTv.getText().toString().trim();
                masterTerminal = master_terminal_et.getText().toString().trim();
                port = port_et.getText().toString().trim();
                if (StringUtil.empty(device_token)) {
                    device_token = "device_token";
                }

                // Checks run in this order. An empty status text does nothing. An empty pile or
                // gun shows input_port_master. A balance of 0 or less shows the top-up toast
                // before any mode check.
                if (!StringUtil.empty(chargingStatus)) {
                    if (!StringUtil.empty(masterTerminal) && !StringUtil.empty(port)) {
                        // Parsed only to require a numeric gun. The result is discarded and the
                        // port is sent as text.
                        Integer.parseInt(port);
                        Log.i("---充电--", "---按电--" + masterTerminal + "--" + port);
                        if (remain_value > 0) {
                            // Fill-up in either mode sends revalue "9999" and CXFlag "3", and
                            // startCharge takes "3" as the signal to leave CXFlag out of the
                            // request.
                            if (chargingStatus.equals("默认充满")) {
                                Log.i("---充电--", "---默认充满--");
                                // Needs both a network and isLogin. Otherwise it opens login with
                                // tag start_charging_btn, and in this branch this screen stays
                                // open.
                                if (InternetUtil.isNetWorking(PayChargingActivity.this) && isLogin) {
                                    loadingDialog.show();
                                    startCharge(cons_no, selectId + "", masterTerminal, port, "9999", device_token,mCheckedItem, typeCar,"3");
                                } else {
                                    Intent startChargIntent = new Intent(PayChargingActivity.this, LoginActivty.class);
                                    startChargIntent.putExtra("tag", "start_charging_btn");
                                    startActivity(startChargIntent);
                                }

                            } else {

                                if (selectId == 2) {
                                    // For example, "20元".split("元") gives ["20"]. With a balance
                                    // of 20, the check 20 < 20 fails and the top-up toast shows,
                                    // so the amount must be strictly below the balance.
                                    String[] moneyParts = mCheckedItem.split("元");
                                    if (Float.parseFloat(moneyParts[0]) < remain_value) {
                                        Log.i("---充电--", "---按金钱充电--");
                                        Log.i("-s[0]-", "--" + moneyParts[0]);
                                        if (InternetUtil.isNetWorking(PayChargingActivity.this) && isLogin) {
                                            loadingDialog.show();
                                            startCharge(cons_no, selectId + "", masterTerminal, port, moneyParts[0], device_token,mCheckedItem, typeCar,"3");
                                        } else {
                                            // Offline or logged out: opens login, removes this
                                            // screen through the app manager and asks the user to
                                            // log in again.
                                            Intent startChargIntent = new Intent(PayChargingActivity.this, LoginActivty.class);
                                            startChargIntent.putExtra("tag", "start_charging_btn");
                                            startActivity(startChargIntent);
                                            MyApplication.getAppManager().removeActivity(TAG);
                                            ToastFactory.toast(PayChargingActivity.this, "请重新登录", "error");
                                        }
                                    } else {
                                        ToastFactory.toast(PayChargingActivity.this, "账户余额不足，请充值", "error");
                                    }
                                }

                                if (selectId == 1) {
                                    // For example, "3小时".split("小时") gives ["3"], which is sent as
                                    // 180 minutes together with retype "1" and the switch's
                                    // CXFlag.
                                    String[] hourParts = mCheckedItem.split("小时");
                                    Log.i("---充电--", "---按时间充电--");
                                    if (InternetUtil.isNetWorking(PayChargingActivity.this) && isLogin) {
                                        loadingDialog.show();

                                        // The request goes out only when isContinued is "1", which
                                        // the time dialog sets for any hour item.
                                        if (isContinued.equals("1")) {    //续冲

                                            startCharge(cons_no, selectId + "", masterTerminal, port, (Integer.parseInt(hourParts[0])) * 60 + "", device_token,mCheckedItem, typeCar,CXFlag);
                                        }
                                    } else {
                                        Intent startChargIntent = new Intent(PayChargingActivity.this, LoginActivty.class);
                                        startChargIntent.putExtra("tag", "start_charging_btn");
                                        startActivity(startChargIntent);
                                        MyApplication.getAppManager().removeActivity(TAG);
                                        ToastFactory.toast(PayChargingActivity.this, "请重新登录", "error");
                                    }
                                }
                            }
                        } else {
                            ToastFactory.toast(PayChargingActivity.this, "账户余额不足，请充值", "error");
                        }
                    } else {
                        ToastFactory.toast(PayChargingActivity.this, R.string.input_port_master, "");
                    }
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {    // 按时间充还是按钱充电的radioGroup回调
        // Switching mode resets the status text, the dialog title, both indexes and the way label.
        // Only money mode also clears continuation and hides the switch row.
        switch (checkedId) {
            case R.id.make_time_btn:
                chargingStatusTv.setText(R.string.default_full);
                dialogTitle = R.string.select_time;
                selectId = 1;
                timeWhich =0;
                wichRadio = 0;
                chargeWayTv.setText(R.string.charge_time);
                break;
            case R.id.make_money_btn:
                chargingStatusTv.setText(R.string.default_full);
                dialogTitle = R.string.select_money;
                selectId = 2;
                timeWhich =0;
                wichRadio = 0;
                chargeWayTv.setText(R.string.charge_money);
                isContinued = "0";
                swich_layout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 开始充电
     *
     * @param cons_no  用户id
     * @param retype   时间或者金额
     * @param rtu_id   桩
     * @param num_id   端
     * @param revalue  充值金额或时间
     * @param value    设备
     * @param CXFlag   续冲 是： 0    否： 1
     * @param typeCar 车辆类型
     */
    private void startCharge(String cons_no, String retype, String rtu_id, String num_id, String revalue, String value, String mCheckedItem, String typeCar, final String CXFlag) {
        // Builds a rechargeValue form from the arguments and posts it. The reply's state "101"
        // means the charge started; any other state shows the server's msg.
        Log.i("-开始充电 -", "-idcons_no-" + cons_no + "-时间金额retype-" + retype + "--桩rtu_id-" + rtu_id + "-端num_id-" + num_id
                + "-充值金额时间revalue-" + revalue + "-设备value-" + value + "-mCheckedItem-"+ mCheckedItem +"-车辆类型typeCar-" + typeCar + "-供电CXFlag-"+CXFlag);
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "rechargeValue");
        Log.i("---cons_no-", "---cons_no-" + cons_no);
        requestParams.put("cons_no", cons_no);
        requestParams.put("retype", retype);
        requestParams.put("rtu_id", rtu_id);
        requestParams.put("num_id", num_id);
        requestParams.put("revalue", revalue);
        requestParams.put("value", value);
        requestParams.put("typeCar", typeCar);
        // "3" is the fill-up marker passed by the start button; any other value, "0" or "1", is
        // sent as CXFlag.
        if (!CXFlag.equals("3")) {
            requestParams.put("CXFlag", CXFlag);
        }
        // Both curve fields are sent as "1" on every start.
        requestParams.put("CurveFlag", "1");    //是否上传曲线，0：不上传，1：上传
        requestParams.put("CurveDensity", "1");    //曲线密度

        requestParams.put("phone_type", "1");    // 手机类型
        requestParams.put("apptype", "apptype");    // app分类
        Log.i("--cons_no--", "--cons_no-"+cons_no+"-retype-"+retype+"-rtu_id-"+rtu_id+"-num_id-"+num_id+"-revalue-"+revalue+"-CXFlag-"+CXFlag+"-value-"+value);
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.8/RecordAction.do", requestParams, new AsyncHttpResponseHandler() {
            // Holds the parsed reply for the success callback; it stays null when the body cannot
            // be parsed.
            private JsonHolder<ChargingBean> holder;


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("-----开始充电返回结果---", "--respons开始充电eBody--------" + (responseBody != null ? new String(responseBody) : null));
                // A null body skips parsing, but the loading dialog is still dismissed at the end
                // of this callback.
                if (responseBody != null) {
                    // 开始充电
                    holder = chargeParse(responseBody);
                    if (holder != null && !StringUtil.empty(holder.state)) {
                        if ("101".equals(holder.state)) {
                            Log.i("-----response成功Body---", "--respons开始充电eBody--------" + new String(responseBody));
                            ToastFactory.toast(PayChargingActivity.this, holder.msg, "success");
                            // Stores the request's cons_no, retype, num_id and revalue, plus
                            // ser_no and rtu_id from the reply, and commits them together.
                            MyApplication.kv.put("cons_no", cons_no);
                            MyApplication.kv.put("retype", retype);
                            MyApplication.kv.put("num_id", num_id);
                            MyApplication.kv.put("revalue", revalue);
                            MyApplication.kv.put("ser_no", holder.data.ser_no);
                            MyApplication.kv.put("rtu_id", holder.data.rtu_id);
                            MyApplication.kv.commit();
                            //保存桩
                            upLoadPile(holder.data.ip_id, cons_no);
                            MyApplication.oldTime = TimeUtil.getCurrentTime();
                            // Closes the scan screen and this one, so the user does not come back
                            // to either after a successful start.
                            MyApplication.getAppManager().removeActivity(CaptureActivity.class.getSimpleName());    //移除扫一扫Activity
                            MyApplication.getAppManager().removeActivity(TAG);    // 移除自己
                        } else {
                            ToastFactory.toast(PayChargingActivity.this, holder.msg, "failed");
                        }
                    }
                }
                // Reached on every success callback, whether the state was "101", another state or
                // unparsable, so the dialog never stays open.
                loadingDialog.dismiss();    // 隐藏加载数据框
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any HTTP or network failure closes the dialog and shows a generic server-error
                // toast.
                loadingDialog.dismiss();    // 隐藏加载数据框
                ToastFactory.toast(PayChargingActivity.this, "服务器访问异常", "failed");
            }
        });
    }

    /**
     * 收藏桩
     *
     * @param ip_id
     * @param cons_no
     */
    private void upLoadPile(String ip_id, String cons_no) {
        // Posts insertCollect, pairing the account with the pile's ip_id from the start reply.
        // Success only logs the body; failure shows a toast.
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "insertCollect");
        requestParams.put("cons_no", cons_no);
        requestParams.put("ip_id", ip_id);
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.8/RecordAction.do", requestParams,
                new AsyncHttpResponseHandler() {
                    private JsonHolder holder;

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.i("-----response成功Body---", "--responseBody--------" + (responseBody != null ? new String(responseBody) : null));

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        ToastFactory.toast(PayChargingActivity.this, "服务器访问异常", "error");
                    }
                });
    }

    /**
     * Decodes the body with the platform default charset and maps it to JsonHolder<ChargingBean>
     * through a TypeToken, so data becomes a ChargingBean. Any exception shows a toast and returns
     * null. The return type is raw, so the caller's assignment is unchecked.
     */
    private JsonHolder chargeParse(byte[] responseBody) {
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder<ChargingBean>>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e) {
            ToastFactory.toast(this, "服务器访问异常", "error");
        }


        return holder;
    }

    /**
     * 充电金额的dialog
     *
     * @param list
     */
    private void showSingleChoiceMoneyAlertDialog(String[] list) {
        // Builds a fresh dialog on every open. The incoming list is stored in listMoney and then
        // replaced by the list for typeCar, so the labels and the confirmed item always come from
        // listBicycleMoney or listCarMoney.
        Log.i("---wichRadio--", "----"+wichRadio);
        dialogBuilderMoney = new AlertDialog.Builder(this);
        final ArrayList<RadioButton> radioBtnList = new ArrayList<RadioButton>();
        listMoney = list;
        final View inflate = getLayoutInflater().inflate(R.layout.alert_dailog, null);

        dialogBuilderMoney.setView(inflate);
        dialogBuilderMoney.setTitle(dialogTitle);
        final RadioGroup radioGroup = (RadioGroup) inflate.findViewById(R.id.radioGroup);
        final RadioGroup radioGroup_money = (RadioGroup) inflate.findViewById(R.id.radioGroup_money);
        final RadioButton radiobtn1 = (RadioButton) inflate.findViewById(R.id.radiobtn1);
        final RadioButton radiobtn2 = (RadioButton) inflate.findViewById(R.id.radiobtn2);
        final RadioButton radiobtn3 = (RadioButton) inflate.findViewById(R.id.radiobtn3);
        final RadioButton radiobtn4 = (RadioButton) inflate.findViewById(R.id.radiobtn4);
        final RadioButton radiobtn5 = (RadioButton) inflate.findViewById(R.id.radiobtn5);
        final RadioButton radiobtn6 = (RadioButton) inflate.findViewById(R.id.radiobtn6);
        final RadioButton radiobtn7 = (RadioButton) inflate.findViewById(R.id.radiobtn7);
        final RadioButton bicycleBtn = (RadioButton) inflate.findViewById(R.id.electric_bicycle_btn);
        final RadioButton carBtn = (RadioButton) inflate.findViewById(R.id.electric_car_btn);
        radioBtnList.add(radiobtn1);
        radioBtnList.add(radiobtn2);
        radioBtnList.add(radiobtn3);
        radioBtnList.add(radiobtn4);
        radioBtnList.add(radiobtn5);
        radioBtnList.add(radiobtn6);
        radioBtnList.add(radiobtn7);
        // Restores the previous pick before the listener is attached, so restoring it does not
        // clear isContinued.
        radioBtnList.get(wichRadio).setChecked(true);
        radioGroup_money.check(radioBtnList.get(wichRadio).getId());
        // Labels mirror the arrays by position. The bicycle type hides radiobtn7, so index 6
        // cannot be picked while listMoney has only six entries.
        if (typeCar.equals("0")) {
            listMoney = listBicycleMoney;
            radiobtn1.setText("默认充满");
            radiobtn2.setText("2元");
            radiobtn3.setText("3元");
            radiobtn4.setText("4元");
            radiobtn5.setText("5元");
            radiobtn6.setText("10元");
            radiobtn7.setVisibility(View.GONE);
        } else {
            listMoney = listCarMoney;
            radiobtn1.setText("默认充满");
            radiobtn2.setText("20元");
            radiobtn3.setText("40元");
            radiobtn4.setText("60元");
            radiobtn5.setText("80元");
            radiobtn6.setText("100元");
            radiobtn7.setText("300元");
        }

        radioGroup_money.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button id to its position in listMoney, from 0 to 6.
                switch (checkedId) {
                    case R.id.radiobtn1:
                        wichRadio = 0;
                        break;
                    case R.id.radiobtn2:
                        wichRadio = 1;
                        break;
                    case R.id.radiobtn3:
                        wichRadio = 2;
                        break;
                    case R.id.radiobtn4:
                        wichRadio = 3;
                        break;
                    case R.id.radiobtn5:
                        wichRadio = 4;
                        break;
                    case R.id.radiobtn6:
                        wichRadio = 5;
                        break;
                    case R.id.radiobtn7:
                        wichRadio = 6;
                        break;
                }

                // Any money pick turns continuation off, because only hour-limited time starts use
                // the switch.
                isContinued = "0";    //不续冲
                swich_layout.setVisibility(View.GONE);
            }
        });

        // The dialog's vehicle group only displays the current typeCar; it has no listener, so
        // tapping it does not change typeCar.
        if (typeCar.equals("0")) {
            radioGroup.check(R.id.electric_bicycle_btn);
        } else if (typeCar.equals("1")) {
            radioGroup.check(R.id.electric_car_btn);
        }

        dialogBuilderMoney.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, with the car type and wichRadio 2, the confirmed item is
                // listCarMoney[2], "40元", and the status text shows it.
                timeWhich = wichRadio;
                mCheckedItem = listMoney[wichRadio];
                chargingStatusTv.setText(mCheckedItem);
            }
        });

        // Cancel leaves mCheckedItem and the status text unchanged. wichRadio keeps the last pick
        // made by the listener, so the next open preselects that button.
        dialogBuilderMoney.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialogBuilderMoney.show();
    }

    /**
     * 充电时间的dialog
     *
     * @param list
     */
    private void showSingleChoiceTimeAlertDialog(final String[] list) {
        // Reuses the builder created in iniUI; each call replaces its title, items and buttons and
        // shows a new dialog. The checked row starts at timeWhich, and every tap updates timeWhich
        // at once, so a cancel still keeps the tapped row for the next open.
        dialogBuilderTime.setTitle(dialogTitle)
                .setSingleChoiceItems(list, timeWhich, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        timeWhich = which;
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, timeWhich 2 gives "2小时". It sets isContinued to "1" and shows the
                // switch row; the fill-up item sets "0" and hides the row.
                mCheckedItem = list[timeWhich];
                if (!mCheckedItem.equals("默认充满")) {
                    isContinued = "1";    //续冲
                    swich_layout.setVisibility(View.VISIBLE);
                } else {
                    isContinued = "0";    //不续冲
                    swich_layout.setVisibility(View.GONE);
                }
                chargingStatusTv.setText(mCheckedItem);
            }
        }).show();
        // Set after show(), so it affects the dialogs created by later calls, not the one just
        // shown.
        dialogBuilderTime.setCancelable(false);
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Position 0 does nothing. Any other position closes the scan screen and this one through
        // the app manager.
        if (position != 0) {
            MyApplication.getAppManager().removeActivity(CaptureActivity.class.getSimpleName());    //移除扫一扫Activity
            MyApplication.getAppManager().removeActivity(TAG);    // 移除自己
        }

    }

    private class MesssageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 获得充值金额
     *
     * @param user_id 用户id
     */
    private void getPersonInfoData(String user_id) {
        // Posts phone_remain for the account. The reply drives the balance, the problem
        // description and the login redirect.
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "phone_remain");
        requestParams.put("cons_no", user_id);
        requestParams.put("phone_type","1");
        requestParams.put("apptype","apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.8/UserInfoAction.do", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissed on any success reply before parsing, including replies that are null
                // or unparsable.
                loadingDialog.dismiss();    // 隐藏加载数据框
                String s = responseBody != null ? new String(responseBody) : null;
                Log.i("--s---", "---sss---"+s);
                if (responseBody != null) {
                    // jsonParse returns null on bad JSON after showing its own toast, and the null
                    // check below then skips the rest.
                    JsonHolder holder = jsonParse(responseBody);

                    if (null != holder && !StringUtil.empty(holder.state)) {
                        if ("101".equals(holder.state)) {
                            // jsonParse's TypeToken makes data a PersonInfoBean, which this cast
                            // relies on.
                            PersonInfoBean data = (PersonInfoBean) holder.data;
                            if (null != data && data.toString() != "[]") {
                                String remain_valueString = data.remain;
                                Log.i("--description--", "-----"+data.description);
                                String description = data.description;
                                if (!StringUtil.empty(description)) {
                                }
                                // Shown even when the description is empty.
                                chargeProbelmTv.setText(data.description);    //充电问题

                                // Only a non-empty remain string updates remain_value, the text
                                // and the cache. For example, "12.5" shows "12.5元" and stores
                                // 12.5.
                                if (!StringUtil.empty(remain_valueString)) {
                                    remain_value = Float.parseFloat(remain_valueString);
                                    accontAmountTv.setText(remain_valueString + "元");
                                    MyApplication.kv.put("remain_value", Float.parseFloat(remain_valueString));
                                    MyApplication.kv.commit();
                                }
                            }

                        } else if ("106".equals(holder.state)) {
                            // State "106" posts a DataEvent, which this registered activity also
                            // receives through onEventMainThread, and then opens the login screen.
                            EventBus.getDefault().post(new DataEvent(holder.state));
                            Intent intentLogin = new Intent(PayChargingActivity.this, LoginActivty.class);
                            startActivity(intentLogin);
                        } else {
                            // Any other state shows the server's msg as an error toast.
                            ToastFactory.toast(PayChargingActivity.this, holder.msg, "error");
                        }
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadingDialog.dismiss();    // 隐藏加载数据框
                ToastFactory.toast(PayChargingActivity.this, "服务器访问异常", "error");
            }
        });
    }

    /**
     * Same parsing as chargeParse, but targets JsonHolder<PersonInfoBean>. It shows a toast and
     * returns null on any exception.
     */
    private JsonHolder jsonParse(byte[] responseBody) {
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder<PersonInfoBean>>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e) {
            ToastFactory.toast(this, "服务器访问异常", "error");
        }


        return holder;
    }

}
