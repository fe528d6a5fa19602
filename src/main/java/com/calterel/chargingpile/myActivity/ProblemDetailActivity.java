/*
 * Shows one feedback record, read-only. onCreate copies the extras sent by the list screen into
 * fields, iniUi finds the views, and iniData writes the fields into them. The extras must
 * therefore be read before iniData runs.
 */
package com.calterel.chargingpile.myActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.view.MyTitleView;

public class ProblemDetailActivity extends BaseActivity {
    public static final String TAG = ProblemDetailActivity.class.getSimpleName();
    private MyTitleView mytitle;
    private TextView title_tv;
    private TextView rtuport_tv;
    private TextView content_tv;
    private TextView deal_content;
    private TextView data_date_tv;
    private TextView deal_date_tv;
    private String pro_name;
    private String image_url;
    private String port_id;
    private String rtu_id;
    private String flag;
    private String content;
    private String data_date;
    private String deal_date;
    private String deal_suggest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_detail);
        MyApplication.getAppManager().putActivity(TAG, this);
        // Any extra that was not sent comes back as null from getStringExtra.
        Intent intent=getIntent();
        pro_name=intent.getStringExtra("pro_name");
        image_url=intent.getStringExtra("image_url");
        port_id=intent.getStringExtra("port_id");
        rtu_id=intent.getStringExtra("rtu_id");
        flag=intent.getStringExtra("flag");
        content=intent.getStringExtra("content");
        data_date=intent.getStringExtra("data_date");
        deal_date=intent.getStringExtra("deal_date");
        deal_suggest=intent.getStringExtra("deal_suggest");
        iniUi();
        iniListener();
        iniData();
    }

    private void iniUi() {
        mytitle = (MyTitleView) findViewById(R.id.mytitle);
        mytitle.setTitle(R.string.probelm_back);
        mytitle.setLeftImageRes(R.drawable.return_btn);

        title_tv = (TextView) findViewById(R.id.title_tv);
        rtuport_tv = (TextView) findViewById(R.id.rtuport_tv);
        content_tv = (TextView) findViewById(R.id.content_tv);
        data_date_tv = (TextView) findViewById(R.id.data_date_tv);
        deal_content = (TextView) findViewById(R.id.deal_content);
        deal_date_tv = (TextView) findViewById(R.id.deal_date_tv);

    }

    private void iniListener() {
        // Hands the activity to the app manager under TAG, the same key it was registered with in
        // onCreate.
        mytitle.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });

    }

    /**
     * For the plain fields, a null value passed to setText shows as empty text.
     */
    private void iniData() {
        title_tv.setText(pro_name);
        // The two labels are followed by rtu_id and port_id, with two spaces between the parts. A
        // null id is joined in as the literal text "null", not left blank.
        rtuport_tv.setText("桩标识："+rtu_id+"  端口号："+port_id);
        content_tv.setText(content);
        data_date_tv.setText(data_date);
        deal_content.setText(deal_suggest);
        deal_date_tv.setText(deal_date);

    }


}
