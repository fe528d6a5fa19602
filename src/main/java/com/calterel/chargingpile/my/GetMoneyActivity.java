/*
 * Collects a payout type, a branch text and an instruction text, asks for confirmation in a
 * dialog, then posts a "cancel" request with the stored balance and customer number. pay_type
 * stays -1 until a radio button is chosen, and the button handler will not go on while it is -1 or
 * either text is empty. A response with state "101" puts a "status" extra into the launching
 * intent, returns it with result code 103 and removes this activity; any other state only shows
 * the server's message. Parse and network failures show a toast.
 */
package com.calterel.chargingpile.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.User;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.MyTitleView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

/**
 * 提现
 */
public class GetMoneyActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    public static final String TAG = GetMoneyActivity.class.getSimpleName();
    private MyTitleView getMoneyTitle;
    private TextView remainValueTv;
    private Button tixiangBtn;
    private EditText bank_branchEt, refund_instructionsEt;
    /**
     * -1 means no choice yet; the two radio buttons set 1 and 2.
     */
    private int pay_type = -1;
    private RadioGroup radioGroup;
    private String cons_no;
    /**
     * The launching intent, reused as the result data once the request succeeds.
     */
    private Intent intentCancel;
    /**
     * Stored balance, 0 when none is saved; it is shown on screen and sent as the "remain"
     * parameter.
     */
    private float remain_value;
    private AlertDialog.Builder houseHoldBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money);
        MyApplication.getAppManager().putActivity(TAG, this);
        // Read before iniUi, which shows this value.
        remain_value = MyApplication.kv.getFloat("remain_value", 0);
        cons_no = MyApplication.kv.getString("cons_no", "");
        intentCancel = getIntent();
        iniUi();
        iniListener();

    }

    private void iniUi() {
        getMoneyTitle = (MyTitleView) findViewById(R.id.get_money_title);
        getMoneyTitle.setTitle(R.string.get_money);
        getMoneyTitle.setLeftImageRes(R.drawable.return_btn);
        remainValueTv = (TextView) findViewById(R.id.goldcoin_text);
        // Float concatenation gives text such as "0.0" when no balance is stored.
        remainValueTv.setText("" + remain_value);
        tixiangBtn = (Button) findViewById(R.id.button_tixian);
        bank_branchEt = (EditText) findViewById(R.id.bank_branch);
        refund_instructionsEt = (EditText) findViewById(R.id.refund_instructions);
        radioGroup = (RadioGroup) findViewById(R.id.pay_radiogroup);

    }

    private void iniListener() {
        getMoneyTitle.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
        tixiangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bank_branch = bank_branchEt.getText().toString();
                String refund_instructions = refund_instructionsEt.getText().toString();
                // All three inputs are needed; any one missing only shows a prompt and sends
                // nothing.
                if (-1 == pay_type || StringUtil.empty(bank_branch) || StringUtil.empty(refund_instructions)) {
                    ToastFactory.toast(GetMoneyActivity.this, "请填写信息", "");
                } else {
                    // Nothing is sent yet; the request goes out only when the dialog is confirmed.
                    createHouseholdDialog(pay_type, bank_branch, refund_instructions);
                }

            }
        });
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 注销账户接口
     */
    private void cancellationAccount(String remain, String sel_type, String cnumber, String content) {
        // Every value is passed as a string; pay_type and the balance were turned into text by the
        // dialog's confirm handler.
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "cancel");
        requestParams.put("cons_no", cons_no);
        requestParams.put("remain", remain);
        requestParams.put("sel_type", sel_type);
        requestParams.put("cnumber", cnumber);
        requestParams.put("content", content);
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.10/UserInfoAction.do", requestParams, new AsyncHttpResponseHandler() {
            // Kept on the handler and replaced on each successful response.
            private JsonHolder holder;

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    Log.i("-----response成功Body---", "--responseBody--------" + new String(responseBody));
                    holder = jsonParse(responseBody);
                    // A null result or an empty state shows nothing at all.
                    if (holder != null && !StringUtil.empty(holder.state)) {
                        // Only state "101" returns a result and closes the screen; every other
                        // state stays here with the server message.
                        if ("101".equals(holder.state)) {
                            ToastFactory.toast(GetMoneyActivity.this, holder.msg, "");
                            intentCancel.putExtra("status", "待销户");
                            // Result code 103 with the "status" extra goes back to whichever
                            // screen started this one for a result.
                            setResult(103, intentCancel);
                            MyApplication.getAppManager().removeActivity(TAG);
                        } else {
                            ToastFactory.toast(GetMoneyActivity.this, holder.msg, "");
                        }
                    }


                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.i("-----response失败Body---", "--responseBody--------" + (responseBody != null ? new String(responseBody) : ""));
                ToastFactory.toast(GetMoneyActivity.this, "服务器访问异常", "error");
            }
        });
    }

    /**
     * 注销账户弹出框
     *
     * @param pay_type
     * @param bank_branch
     * @param refund_instructions
     */
    private void createHouseholdDialog(final int pay_type, final String bank_branch, final String refund_instructions) {
        // A new builder is made on each click, so each confirmation is a fresh dialog.
        houseHoldBuilder = new AlertDialog.Builder(this);
        houseHoldBuilder.setTitle(R.string.appname).setMessage("注销账户").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The balance is read when confirm is pressed and concatenated into text, so 12.5f
                // is sent as "12.5".
                cancellationAccount("" + remain_value, "" + pay_type, bank_branch, refund_instructions);
            }
        }).setNegativeButton("取消", null).show();
    }

    //选择提现到的账户类型
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves pay_type as it was.
        switch (checkedId) {
            case R.id.alipay_radiobtn:
                pay_type = 1;
                break;
            case R.id.weixin_radiobtn:
                pay_type = 2;
                break;
        }
    }

    private JsonHolder jsonParse(byte[] responseBody) {
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            //gson解析JsonHolder<User> ,泛型T的类
            Type objectType = new TypeToken<JsonHolder<User>>() {
            }.getType();
            //注意这里的new String()->返回json字符串的具体内容
            holder = gson.fromJson(new String(responseBody), objectType);

        } catch (Exception e) {

            // Returns null after the toast, and onSuccess then does nothing more.
            ToastFactory.toast(this, "服务器访问异常", "error");
        }
        return holder;
    }

}
