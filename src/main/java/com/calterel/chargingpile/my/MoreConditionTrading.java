/*
 * Lets the user pick a record type and a date range, then opens ConditionQueryResults with them.
 * The radio group sets ConditionTag, which goes out as the string extra that the results screen
 * compares with "0". Each date row opens a DatePickerDialog that writes into its own text view,
 * and iniDate fills both rows in advance with the first day of this month and today. The query
 * button starts the results screen only when both dates are non-empty, and then removes this
 * screen; with exactly one date empty it shows a toast, and with both empty it does nothing.
 */
package com.calterel.chargingpile.my;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.MyTitleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 更多条件搜索
 */
public class MoreConditionTrading extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    public static final String TAG = MoreConditionTrading.class.getSimpleName();
    private MyTitleView myTitleView;
    private RadioGroup radioGroup;
    /**
     * 0 is the recharge choice and also the default, so querying without touching the radio group
     * asks for recharge records.
     */
    private int ConditionTag = 0;
    private RelativeLayout startTimeLayout, endTimeLayout;
    private TextView startTimeTv, endTimeTv;
    /**
     * Null until the query button is pressed, which is the first place it is set.
     */
    private String endTime;
    private Button query_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_condition_trading);
        MyApplication.getAppManager().putActivity(TAG, this);
        iniUi();
        iniListener();
        // Runs after iniUi because it writes into the text views found there.
        iniDate();
    }

    private void iniUi() {
        myTitleView = (MyTitleView) findViewById(R.id.my_mytitle);
        myTitleView.setTitle(R.string.more_search);
        myTitleView.setLeftImageRes(R.drawable.return_btn);
        radioGroup = (RadioGroup) findViewById(R.id.time_group);
        startTimeLayout = (RelativeLayout) findViewById(R.id.starttime_layout);
        startTimeTv = (TextView) findViewById(R.id.starttime_tv);
        endTimeTv = (TextView) findViewById(R.id.endtime_tv);
        endTimeLayout = (RelativeLayout) findViewById(R.id.endtime_layout);
        query_btn = (Button) findViewById(R.id.query_btn);
        Log.i("---endTime---", "--" + endTime);

    }

    private void iniListener() {
        radioGroup.setOnCheckedChangeListener(this);
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateDialog(startTimeTv);
            }
        });
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateDialog(endTimeTv);
            }
        });
        query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startTime = startTimeTv.getText().toString().trim();
                // Trimmed so a text of only spaces counts as empty in the checks below.
                endTime = endTimeTv.getText().toString().trim();
                Intent intent = new Intent(MoreConditionTrading.this, ConditionQueryResults.class);
                Log.i("----ConditionTag-----", "---" + ConditionTag);
                // Concatenation gives "0" or "1", the string the results screen checks.
                intent.putExtra("ConditionTag", "" + ConditionTag);
                if (!StringUtil.empty(startTime) && !StringUtil.empty(endTime)) {
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);
                    startActivity(intent);
                    // The results screen is started before this one is removed through the app
                    // manager.
                    MyApplication.getAppManager().removeActivity(TAG);
                } else if (!StringUtil.empty(startTime) || !StringUtil.empty(endTime)) {
                    ToastFactory.toast(MoreConditionTrading.this, R.string.please_selecttime, "error");
                }
            }
        });
    }

    /**
     * 初始化默认时间
     */
    private void iniDate() {
        String currentDay = getCurrentDay();
        // The "yyyy-MM" text plus "-01" gives the first day of the current month in the same form
        // as getCurrentDay.
        String firstdayofThisMonth = getCurrentMonth() + "-01";
        startTimeTv.setText(firstdayofThisMonth);
        endTimeTv.setText(currentDay);
    }

    /*点击交易类型标签*/
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.charge_radiobtn:
                ConditionTag = 0;
                break;
            case R.id.custom_radiobtn:
                ConditionTag = 1;
                break;
        }
    }


    /*弹出日期选择框,默认当前日期*/
    public void setDateDialog(final TextView textview) {

        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date, not on the date already shown in the row.
        DatePickerDialog calendarDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear starts at 0, hence the +1; parts are not zero-padded, so the
                        // 5th of March gives year-3-5 while iniDate writes year-03-05.
                        textview.setText(year + "-" + (monthOfYear + 1) + "-"
                                + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        calendarDialog.show();
    }

    /*获取当前月*/
    public static String getCurrentMonth() {
        // A new formatter on each call, using the device's default time zone and locale.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
        String date = sDateFormat.format(new Date());
        return date;
    }

    /*获取当前日**/
    public static String getCurrentDay() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        return date;
    }

}
