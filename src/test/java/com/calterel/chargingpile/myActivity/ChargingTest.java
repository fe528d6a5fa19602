/*
 * Drives the charging flow end to end under Robolectric against the test backend held in server. A
 * QR code is fed to the scanner as a camera frame, the pay screen starts a session, and the
 * status, record and chart screens read that session back. The helpers chain in a fixed order:
 * payScreen scans and waits for the balance, the choose helpers set a time or money limit through
 * the limit dialog, and start presses the button and returns the session the backend just added.
 * Tests age a session by moving its startMillis back, so elapsed time and cost grow without
 * waiting. MyApplication.kv and MyApplication.oldTime are shared state that both helpers and tests
 * change.
 */
package com.calterel.chargingpile.myActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calterel.backend.BackendServer;
import com.calterel.chargingpile.AppTest;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.camera.CaptureActivity;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.my.ChargeMpChartActivity;
import com.calterel.chargingpile.my.TradingRecoderActivity;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChargingTest extends AppTest {

    // 相机预览帧（NV21，640x480）中间放着二维码
    private static byte[] frame(String code) throws Exception {
        // Encodes the code as a 300x300 module matrix, to be placed at the centre of the frame.
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 is a full 640x480 luma plane followed by half as many chroma bytes, so the frame
        // needs 640*480*3/2 = 460800 bytes.
        byte[] f = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma; every luma byte is overwritten below, so only the chroma tail
        // keeps this value.
        Arrays.fill(f, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The QR square starts at (640-300)/2 = 170 and (480-300)/2 = 90, so pixel (170,
                // 90) reads module (0, 0) and pixel (469, 389) reads module (299, 299); everything
                // outside it stays white.
                boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && m.get(x - 170, y - 90);
                // Only the luma plane is written, indexes below 307200: black for dark modules,
                // white everywhere else.
                f[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        return f;
    }

    private PayChargingActivity payScreen(String code, String balance) throws Exception {
        // Feeds the frame straight to the preview callback, with no camera involved.
        launch(CaptureActivity.class).onPreviewFrame(frame(code), null);
        PayChargingActivity p = next(PayChargingActivity.class);
        // Waiting for the balance text makes sure the account reply has arrived before the caller
        // acts; a balance of "50.00" must show as "50.00元".
        waitUntil(() -> text(p, R.id.accont_amount_tv).equals(balance + "元"));
        return p;
    }

    private BackendServer.ChargeSession start(PayChargingActivity p) {
        // The session count before the click lets the wait spot the new one; get(n) then takes the
        // value at position n, which assumes server.charges iterates in insertion order.
        int n = server.charges.size();
        click(p, R.id.start_charging_btn);
        // Success means both that the pay screen finishes and that exactly one new session exists
        // on the backend.
        waitUntil(() -> p.isFinishing() && server.charges.size() == n + 1);
        return new ArrayList<>(server.charges.values()).get(n);
    }

    private AlertDialog choose(PayChargingActivity p) {
        click(p, R.id.charging_status_tv);
        // Returns the alert dialog shown most recently, which is the limit dialog opened by the
        // status text.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the work the positive button posted, so the choice is applied before the
        // caller goes on.
        idleFor(0);
    }

    private void chooseHours(PayChargingActivity p, int hours) {
        AlertDialog d = choose(p);
        // The item index picks the hour option: in the tests below, index 2 gives revalue "120"
        // minutes and index 1 gives a 60-minute cap.
        shadowOf(d).clickOnItem(hours);
        confirm(d);
    }

    private void chooseMoney(PayChargingActivity p, int radio) {
        // The money button is pressed first so that the dialog offers amounts; radiobtn3 gives
        // revalue "3" and radiobtn2 gives a 2.00元 cap.
        click(p, R.id.make_money_btn);
        AlertDialog d = choose(p);
        d.findViewById(radio).performClick();
        confirm(d);
    }

    private ChargeDetailActivity status() {
        // Each call moves the stored time back another 61 seconds before opening the status screen
        // from home, so repeated calls within one test add up.
        MyApplication.oldTime -= 61000;
        return fromHome(R.id.right_button, ChargeDetailActivity.class);
    }

    private static String state(Activity a) {
        return text(a, R.id.charging_state_tv);
    }

    // AlertView 的按钮
    private static void clickText(View v, String s) {
        // Clicks every TextView in the tree whose text matches, not just the first one, then
        // recurses into the children.
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) clickText(((ViewGroup) v).getChildAt(i), s);
    }

    @Test
    public void scannedPileCodeOpensChargeScreenOrProblemReport() throws Exception {
        logIn("13800000000", "50.00", false);
        // A code of the form pile-port is split at the hyphen, so "370101001-2" fills pile
        // 370101001 and port 2.
        fromHome(R.id.charge_layout, CaptureActivity.class).onPreviewFrame(frame("370101001-2"), null);
        PayChargingActivity p = next(PayChargingActivity.class);
        assertEquals(Arrays.asList("370101001", "2"), Arrays.asList(text(p, R.id.master_terminal_et), text(p, R.id.port_et)));
        // When the scan is started from the problem report's button, it leads back to a report
        // screen instead, and the scanner finishes.
        click(launch(ProblemFeedbackActivity.class), R.id.order_imgbtn);
        CaptureActivity c = next(CaptureActivity.class);
        c.onPreviewFrame(frame("370102001-1"), null);
        ProblemFeedbackActivity f = next(ProblemFeedbackActivity.class);
        assertEquals(Arrays.asList("370102001", "1"), Arrays.asList(text(f, R.id.master_terminal_et), text(f, R.id.port_et)));
        assertTrue(c.isFinishing());
    }

    @Test
    public void startChargingByTimeOnCarMakesSessionAndFavourite() throws Exception {
        BackendServer.User u = logIn("13800000000", "50.00", false);
        PayChargingActivity p = payScreen("370101001-2", "50.00");
        // The pay screen shows the description from the backend's seed reply.
        assertEquals(server.seed.description, text(p, R.id.charge_probelm_tv));
        click(p, R.id.electriccarbtn);
        chooseHours(p, 2);
        // After the car type and an hour limit are chosen, the switch row is visible; its toggle
        // sb_text is then set, and the session's cxFlag comes out as 1.
        assertEquals(View.VISIBLE, p.findViewById(R.id.swich_layout).getVisibility());
        click(p, R.id.sb_text);
        BackendServer.ChargeSession s = start(p);
        // Expected fields: retype 1 for a time limit, revalue 120 minutes from hour index 2,
        // typeCar 1 from the car button, cxFlag 1 from the toggle, then the pile and the port.
        assertEquals(Arrays.asList("1", "120", "1", "1", "370101001", "2"), Arrays.asList(s.retype, s.revalue, s.typeCar, s.cxFlag, s.rtuId, s.port));
        // The session serial is cached under ser_no, the key the status screen reads.
        assertEquals(s.serial, MyApplication.kv.getString("ser_no", ""));
        // Starting also adds the pile's id 1001 to the user's favourites; this happens
        // asynchronously, hence the wait.
        waitUntil(() -> Arrays.asList("1001").equals(server.favourites.get(u.cons_no)));
        // After a start, the scanner must no longer be registered with the app manager.
        assertNull(MyApplication.getAppManager().getActivity(CaptureActivity.TAG));
    }

    @Test
    public void startChecksPortBalanceAndLogin() throws Exception {
        BackendServer.User u = logIn("13800000000", "5.00", false);
        PayChargingActivity p = payScreen("370101001-1", "5.00");
        // An empty port blocks the start with the input prompt toast.
        type(p, R.id.port_et, "");
        click(p, R.id.start_charging_btn);
        waitForToast(app.getString(R.string.input_port_master));
        type(p, R.id.port_et, "1");
        // The radiobtn6 amount is refused against a 5.00 balance, while radiobtn3, worth 3, is
        // accepted.
        chooseMoney(p, R.id.radiobtn6);
        click(p, R.id.start_charging_btn);
        waitForToast("账户余额不足，请充值");
        chooseMoney(p, R.id.radiobtn3);
        BackendServer.ChargeSession s = start(p);
        // A money limit gives retype 2 and revalue 3; without the car button typeCar is 0, and
        // since the toggle was never set, cxFlag stays null.
        assertEquals(Arrays.asList("2", "3", "0", null), Arrays.asList(s.retype, s.revalue, s.typeCar, s.cxFlag));
        // A zero balance is refused even when no limit has been chosen.
        u.balance = 0;
        click(payScreen("370101001-2", "0.00"), R.id.start_charging_btn);
        waitForToast("账户余额不足，请充值");
        u.balance = 5;
        // When the user is not logged in, the start button opens login with the tag set to the
        // button's id name.
        MyApplication.ISLOGN = false;
        click(payScreen("370101001-2", "5.00"), R.id.start_charging_btn);
        assertEquals("start_charging_btn", next(LoginActivty.class).getIntent().getStringExtra("tag"));
    }

    @Test
    public void chargeStatusGrowsWithTimeAndStopDeductsCost() throws Exception {
        BackendServer.User u = logIn("13800000000", "50.00", false);
        // Before any session exists, the status screen reports not charging.
        assertEquals("未充电", state(status()));
        BackendServer.ChargeSession s = start(payScreen("370101001-1", "50.00"));
        // Ten minutes back gives 0.50元, which is 0.05 per minute; the later steps confirm this,
        // with 20 minutes giving 1.00 and 30 minutes giving 1.50.
        s.startMillis -= 10 * 60000;
        ChargeDetailActivity d = status();
        waitUntil(() -> state(d).equals("正在充电"));
        assertEquals(Arrays.asList(s.serial, "370101001-1", "0.50元", "16A", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.startMillis))),
                Arrays.asList(text(d, R.id.serial_no_tv), text(d, R.id.pile_identification_tv), text(d, R.id.amount_tv), text(d, R.id.maxi_tv), text(d, R.id.start_time_tv)));
        s.startMillis -= 10 * 60000;
        // The title button and a pull both refresh the status, and each shows the cost after
        // another ten minutes.
        click(d, R.id.right_button);
        waitUntil(() -> text(d, R.id.amount_tv).equals("1.00元"));
        s.startMillis -= 10 * 60000;
        pullDown(d.findViewById(R.id.detail_swipeRefresh));
        waitUntil(() -> text(d, R.id.amount_tv).equals("1.50元"));
        click(d, R.id.stopcharge_btn);
        // The stop confirmation is an AlertView rather than an AlertDialog, so its button is found
        // by its text in the content tree.
        clickText(d.findViewById(android.R.id.content), "确定");
        waitForToast("已停止充电");
        assertEquals(Arrays.asList("充电结束", "手动停止充电", "1.50元"), Arrays.asList(state(d), text(d, R.id.end_result_tv), text(d, R.id.amount_tv)));
        // This is 50.00 minus the 1.50 charged.
        assertEquals(48.5, u.balance, 1e-9);
        // The stored curve holds four characters for each charged minute.
        assertEquals(4 * s.minutes, s.curve.length());
    }

    @Test
    public void timeAndMoneyLimitsEndTheSession() throws Exception {
        BackendServer.User u = logIn("13800000000", "50.00", false);
        PayChargingActivity p = payScreen("370101001-1", "50.00");
        chooseHours(p, 1);
        BackendServer.ChargeSession s = start(p);
        // 61 minutes is past a 60-minute limit, so the session ends at the limit and costs 60 x
        // 0.05 = 3.00, which leaves the 47.00 the next scan expects.
        s.startMillis -= 61 * 60000;
        ChargeDetailActivity d = status();
        waitUntil(() -> state(d).equals("充电结束"));
        assertEquals(Arrays.asList("到最大充电时长", "3.00元", "60分钟"), Arrays.asList(text(d, R.id.end_result_tv), text(d, R.id.amount_tv), text(d, R.id.maxminutes_tv)));
        p = payScreen("370101001-2", "47.00");
        chooseMoney(p, R.id.radiobtn2);
        s = start(p);
        // 41 minutes would cost 2.05, which is over the 2.00 cap, so the session ends at the cap
        // and the balance drops to 45.00.
        s.startMillis -= 41 * 60000;
        ChargeDetailActivity m = status();
        waitUntil(() -> state(m).equals("充电结束"));
        assertEquals(Arrays.asList("到最大充电金额", "2.00元", "2.00元"), Arrays.asList(text(m, R.id.end_result_tv), text(m, R.id.amount_tv), text(m, R.id.max_amount_tv)));
        assertEquals(45.0, u.balance, 1e-9);
    }

    @Test
    public void stopOfUnknownOrEndedSessionIsRefused() throws Exception {
        logIn("13800000000", "50.00", false);
        BackendServer.ChargeSession s = start(payScreen("370101001-1", "50.00"));
        ChargeDetailActivity d = status();
        waitUntil(() -> state(d).equals("正在充电"));
        // With the start pushed 1001 minutes back, a stop request is answered with the toast
        // saying the order is missing or already ended.
        s.startMillis -= 1001 * 60000;
        click(d, R.id.stopcharge_btn);
        clickText(d.findViewById(android.R.id.content), "确定");
        waitForToast("订单不存在或已结束");
        // An unknown serial in ser_no makes the status screen report that no such transaction
        // exists.
        MyApplication.kv.put("ser_no", "20240101000000");
        MyApplication.kv.commit();
        ChargeDetailActivity x = status();
        waitUntil(() -> state(x).equals("无此交易号"));
    }

    private List<Float> chart(ListView records) {
        // Opens the chart for the first record; each point's x must equal its 1-based index, so
        // only the y values are returned.
        records.performItemClick(null, 0, 0);
        ChargeMpChartActivity c = next(ChargeMpChartActivity.class);
        LineChart chart = c.findViewById(R.id.linechart);
        waitUntil(() -> chart.getData() != null);
        LineDataSet set = chart.getData().getDataSetByIndex(0);
        List<Float> ys = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            assertEquals(i + 1, set.getEntryForIndex(i).getX(), 0);
            ys.add(set.getEntryForIndex(i).getY());
        }
        return ys;
    }

    @Test
    public void consumptionRecordOpensItsChargingCurve() throws Exception {
        logIn("13800000000", "50.00", true);
        PayChargingActivity p = payScreen("370101001-1", "50.00");
        chooseHours(p, 1);
        BackendServer.ChargeSession s = start(p);
        s.startMillis -= 61 * 60000;
        TradingRecoderActivity r = launch(TradingRecoderActivity.class);
        click(r, R.id.cosumeRecoder_btn);
        // The consumption list sits in the second page of the pager.
        ListView records = ((ViewPager) r.findViewById(R.id.noscrollviewpager)).getChildAt(1).findViewById(R.id.recoder_lv);
        waitUntil(() -> records.getAdapter().getCount() == 2);
        // A 60-minute session gives 60 points, each with the value 3520.
        assertEquals(Collections.nCopies(60, 3520f), chart(records));
        // Replacing the stored curve with three four-character points must change the chart to
        // exactly these values, so the chart follows the curve each time it opens.
        s.curve = "1027E803FFFF";
        assertEquals(Arrays.asList(10000f, 1000f, 65535f), chart(records));
    }

    @Test // an empty balance keeps the screen and the cached balance
    public void chargeScreenTakesAReplyWithoutBalance() throws Exception {
        // From now on every request gets this reply, in which remain is an empty string.
        serverAnswers(200, "{\"state\":\"101\",\"data\":{\"remain\":\"\",\"description\":\"先插枪\"}}");
        PayChargingActivity p = launch(PayChargingActivity.class);
        settle();
        assertEquals("先插枪", text(p, R.id.charge_probelm_tv));
    }

    @Test // a success with no body leaves both screens as they were
    public void chargeAndStatusScreensTakeAnEmptyReply() throws Exception {
        MyApplication.kv.put("ser_no", "1");
        MyApplication.kv.put("rtu_id", "370101001");
        MyApplication.kv.commit();
        serverAnswers(204, null);
        PayChargingActivity p = launch(PayChargingActivity.class);
        ChargeDetailActivity d = launch(ChargeDetailActivity.class);
        settle();
        // With a 204 and no body, both screens keep their texts empty.
        assertEquals("", text(p, R.id.charge_probelm_tv));
        assertEquals("", state(d));
    }

    @Test // once the status screen is gone it asks no more
    public void closedStatusScreenStopsPolling() throws Exception {
        logIn("13800000000", "50.00", false);
        start(payScreen("370101001-1", "50.00"));
        ActivityController<ChargeDetailActivity> c = Robolectric.buildActivity(ChargeDetailActivity.class).setup();
        waitUntil(() -> state(c.get()).equals("正在充电"));
        c.pause().stop().destroy();
        // Reads the private handler field by reflection; after destroy, no message with what 1 may
        // still be queued.
        Field poll = ChargeDetailActivity.class.getDeclaredField("handler");
        poll.setAccessible(true);
        assertFalse(((Handler) poll.get(c.get())).hasMessages(1));
    }
}
