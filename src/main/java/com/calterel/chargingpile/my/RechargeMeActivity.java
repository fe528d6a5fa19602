/*
 * Shows the account balance and leads to the recharge and withdrawal pages. The balance is first
 * read from the locally saved "remain_value", so the screen is never blank. It is then fetched
 * again on every resume through RechargeAccount.getRemain, so it is also current after returning
 * from either page. Withdrawal is opened for a result, and a matching result fills in and reveals
 * the account status line.
 */
package com.calterel.chargingpile.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.myActivity.RechargeAccount;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.view.MyTitleView;



/**
 * 我的余额：充值、提现/注销账户
 */
public class RechargeMeActivity extends BaseActivity {
    public static final String TAG = RechargeMeActivity.class.getSimpleName();
    private static final int GETMONEY_REQUEST = 103;    // 提现页返回 103 和 status
    private MyTitleView rechargeMeTitle;
    private TextView remainTv;
    private TextView statusTv;
    private Button rechargeBtn;
    private Button getMoneyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_me);
        // Registered under TAG so that the back button's removeActivity(TAG) can find and close
        // this screen.
        MyApplication.getAppManager().putActivity(TAG, this);
        iniUi();
        iniListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again whenever the user comes back from the recharge or
        // withdrawal page. The request is asynchronous, so the cached value stays on screen until
        // the reply arrives.
        RechargeAccount.getRemain(this, remainTv);    // 充值或提现回来后刷新余额
    }

    private void iniUi() {
        rechargeMeTitle = (MyTitleView) findViewById(R.id.recharge_me_title);
        rechargeMeTitle.setTitle("我的余额");
        rechargeMeTitle.setLeftImageRes(R.drawable.return_btn);
        remainTv = (TextView) findViewById(R.id.recharge_me_remain_tv);
        // With nothing saved, the default 0 is concatenated as a float, so the text reads "0.0元".
        remainTv.setText(MyApplication.kv.getFloat("remain_value", 0) + "元");
        statusTv = (TextView) findViewById(R.id.recharge_me_status_tv);
        rechargeBtn = (Button) findViewById(R.id.recharge_me_recharge_btn);
        getMoneyBtn = (Button) findViewById(R.id.recharge_me_getmoney_btn);
    }

    private void iniListener() {
        rechargeMeTitle.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent payIntent = new Intent(RechargeMeActivity.this, RechargeAccount.class);
                // RechargeAccount uses this extra as its page title.
                payIntent.putExtra("titleName", "充值");
                startActivity(payIntent);
            }
        });
        getMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getMoneyIntent = new Intent(RechargeMeActivity.this, GetMoneyActivity.class);
                // Opened for a result so that onActivityResult can pick up the account status the
                // withdrawal page sends back.
                startActivityForResult(getMoneyIntent, GETMONEY_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 103. A result with no Intent is
        // ignored, and this is the only place in the code shown here that makes statusTv visible.
        if (requestCode == GETMONEY_REQUEST && resultCode == 103 && data != null) {
            statusTv.setText("账户状态：" + data.getStringExtra("status"));
            statusTv.setVisibility(View.VISIBLE);
        }
    }
}
