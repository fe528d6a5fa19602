/*
 * Shows the charging curve of one charging record. ser_no and rtu_id arrive in the launching
 * Intent and cons_no comes from MyApplication.kv. onCreate sets up the title and the LineChart
 * before posting a "readCurve" request, whose reply is parsed into a list of ChargeMpChartBean.
 * changeData turns the first bean's hex string into numeric points and stores its density, which
 * setData then uses as the x step when it builds the single dashed, filled line. Server state
 * "106" sends the user to LoginActivty instead, and the chart gesture and selection callbacks do
 * nothing.
 */
package com.calterel.chargingpile.my;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.javabean.ChargeMpChartBean;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.MyTitleView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**充电曲线*/

public class ChargeMpChartActivity extends AppCompatActivity
        implements OnChartGestureListener, OnChartValueSelectedListener {

    public static final String TAG = ChargeMpChartActivity.class.getSimpleName();

    private LineChart lineChart;

    /**
     * ser_no and rtu_id come from Intent extras and are null when the extra is absent; they are
     * sent unchanged as request parameters.
     */
    private String ser_no;
    private String rtu_id;
    private String cons_no;
    /**
     * Holds the points decoded from the last successful response.
     */
    private ArrayList<Double> doublesChart;
    /**
     * A decimal string that defaults to "2". changeData overwrites it before setData reads it, so
     * each response's own step is used.
     */
    private String density = "2";
    private MyTitleView chart_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_mp_chart);

        MyApplication.getAppManager().putActivity(TAG, this);
        Intent intent = getIntent();
        ser_no = intent.getStringExtra("ser_no");
        rtu_id = intent.getStringExtra("rtu_id");
        cons_no = MyApplication.kv.getString("cons_no","");
        iniUi();
        iniListener();
        // The chart is configured before the request starts; the request is asynchronous, so
        // setData runs later from onSuccess.
        iniChart();
        downChargeList();
    }

    private void iniUi() {
        chart_title = (MyTitleView) findViewById(R.id.chart_title);
        chart_title.setTitle("充电曲线");
        chart_title.setLeftImageRes(R.drawable.return_btn);

        lineChart = (LineChart) findViewById(R.id.linechart);

    }

    private void iniListener() {
        chart_title.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
    }

    private void iniChart() {
        // This activity handles both listener interfaces, but the callbacks are empty, so dragging
        // and zooming are the only interactions.
        lineChart.setOnChartGestureListener(this);
        lineChart.setOnChartValueSelectedListener(this);
        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.setPinchZoom(true);
        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
    }

    /**
     * The x values are a running sum of density that starts one step in, not at zero, and each
     * decoded value becomes the y. For example, density "2" with three values gives x = 2, 4, 6. A
     * density that is not an integer makes parseInt throw.
     */
    private void setData(ArrayList<Double> doublesChart) {

        ArrayList<Entry> values = new ArrayList<>();
        int y = 0;
        int densityInt = Integer.parseInt(this.density);
        for (int i = 0; i < doublesChart.size(); i++) {
            // Entry takes floats, so each double is narrowed here.
            Float aFloat = new Float(doublesChart.get(i));
            y = y + densityInt;
            values.add(new Entry(y, aFloat));
            Log.i("---densityInt-", "---y--" + y);

        }

        LineDataSet set1;

        set1 = new LineDataSet(values, "充电曲线");
        set1.setLineWidth(1.5f);
        set1.setCircleRadius(4f);

        // The line is dashed, 10 units on and 5 off.
        set1.enableDashedLine(10f, 5f, 0f);
        set1.enableDashedHighlightLine(10f, 5f, 0f);
        set1.setColor(Color.parseColor("#A4D3EE"));
        set1.setCircleColor(Color.parseColor("#A4D3EE"));
        // These calls override the width 1.5 and radius 4 set above, so the line ends up 1 wide
        // with circles of radius 3.
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setFormLineWidth(1f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setFormSize(15.f);

        // A drawable fill is used on API 18 and later; older devices get a plain black fill
        // instead.
        if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_red);
            // Alpha 50 out of 255 keeps the fill faint under the line.
            drawable.setAlpha(50);
            set1.setFillDrawable(drawable);
        } else {
            set1.setFillColor(Color.BLACK);
        }


        LineData data = new LineData(set1);

        lineChart.setData(data);
        // invalidate forces a redraw so the new data appears at once.
        lineChart.invalidate();
    }

    /**
     * Required by OnChartGestureListener; none of the gesture callbacks do anything.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }

    /**
     * Selecting or deselecting a point has no effect.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }


    private void downChargeList() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "readCurve");
       requestParams.put("cons_no", cons_no);
        requestParams.put("ser_no", ser_no);
        requestParams.put("rtu_id", rtu_id);
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        Log.i("-----response成功Body---", "--respons-ser_no--" + ser_no + "-rtu_id---" + rtu_id + "--cons_no--" + cons_no);

        AndroidAsyncHttpHelper.getInstance().post(ChargeMpChartActivity.this,
                "https://203.0.113.8/RecordAction.do", requestParams, new AsyncHttpResponseHandler() {
            // Reassigned on every onSuccess and read only within that call.
            private JsonHolder holder;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if (responseBody != null) {
                    Log.i("-----充电曲线e成功Body---", "--responseBody--------" + new String(responseBody));

                    holder = chargeParse(responseBody);
                    // A null holder (parse failure, already toasted in chargeParse) or an empty
                    // state ends here without further feedback.
                    if (holder != null && !StringUtil.empty(holder.state)) {

                        // An empty list prints as "[]", so this check also keeps bean.get(0) in
                        // changeData from being reached with no elements.
                        if ("101".equals(holder.state)
                                && holder.data != null && !"[]".equals(holder.data.toString())) {

                            // The cast holds because chargeParse asks Gson for
                            // JsonHolder<ArrayList<ChargeMpChartBean>>.
                            ArrayList<ChargeMpChartBean> bean = (ArrayList<ChargeMpChartBean>) holder.data;

                            doublesChart = changeData(bean);

                            setData(doublesChart);


                        } else if ("106".equals(holder.state)) {
                            // On state "106" this posts the event, opens the login screen and
                            // shows the server's message, leaving the chart empty.
                            EventBus.getDefault().post(new DataEvent(holder.state));
                            Intent intentLogin = new Intent(ChargeMpChartActivity.this, LoginActivty.class);
                            startActivity(intentLogin);
                            Toast.makeText(ChargeMpChartActivity.this, holder.msg, Toast.LENGTH_SHORT).show();
                        } else {
                            ToastFactory.toast(ChargeMpChartActivity.this, holder.msg, "error");
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastFactory.toast(ChargeMpChartActivity.this, "服务器访问异常", "error");
            }
        });

    }

    /**
     * Parses the body with the same pattern as the password screen, but typed as a list of beans;
     * any exception shows a toast and returns null.
     */
    private JsonHolder chargeParse(byte[] responseBody) {
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder<ArrayList<ChargeMpChartBean>>>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e) {
            ToastFactory.toast(ChargeMpChartActivity.this, "服务器访问异常", "error");
        }

        return holder;
    }

    // 每4个十六进制字符为一个点，按低字节在前解析为数值
    public ArrayList<Double> changeData(ArrayList<ChargeMpChartBean> bean) {

        // Only the first bean is decoded; any further beans in the list are ignored.
        ChargeMpChartBean chargeMpChartBean = bean.get(0);

        String blod=chargeMpChartBean.blod;
        // Storing density here is a side effect that setData depends on, so changeData has to run
        // before setData.
        this.density = chargeMpChartBean.density;
        int length=blod.length();
        ArrayList<String>list=new ArrayList<>();
        ArrayList<Double> listDou=new ArrayList<>();
        // If the length of blod is not a multiple of four, the last substring call throws, and
        // nothing in this method catches it.
        for(int i=0;i<length;i=i+4){
            String substring = blod.substring(i, i+4);
            list.add(substring);
        }
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            int value=0,x=0;
            // Each two-character pair is a hex byte weighted by 256^x, with the first pair least
            // significant: "1A00" gives 26 + 0*256 = 26, and "0001" gives 0 + 1*256 = 256.
            for (int j = 0; j < s.length();j=j+2 ) {
                int byteValue = Integer.parseInt(s.substring(j,j+2),16);
                value=value+byteValue*(int)Math.pow(256,x);
                x++;
            }
            Log.i("-i1--","--i1-"+value);
            // Each point therefore lies between 0 and 65535 and is stored as a double for setData.
            listDou.add(value*1.0);
        }
        return listDou;
    }


}
