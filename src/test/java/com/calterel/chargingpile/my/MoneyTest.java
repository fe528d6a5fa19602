/*
 * Tests cover the money screens: top-up through the WeChat payment answer, withdrawal and account
 * closing, and the trading-record lists with their paging, refresh, failures, chart and date
 * queries. The helpers write top-ups and charge sessions straight into the test server's stores,
 * so each list test controls exactly what the server returns. answerAsWeChat launches the payment
 * entry screen with a response built as the WeChat SDK builds it, which stands in for the WeChat
 * app. The list, rows and cell helpers read the pager's lists and their rows without counting the
 * loading footer.
 */
package com.calterel.chargingpile.my;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calterel.backend.BackendServer;
import com.calterel.chargingpile.AppTest;
import com.calterel.chargingpile.MainActivity;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.myActivity.RechargeAccount;
import com.calterel.chargingpile.view.LoadingFooter;
import com.calterel.chargingpile.view.PageListView;
import com.calterel.chargingpile.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTest extends AppTest {
    private static final String PHONE = "13800000001";

    @Test
    public void topUpWithWeChatFromHomeTileAndBalancePage() {
        // logIn returns the server's user record, so the balance can be checked on the server
        // side.
        BackendServer.User user = logIn(PHONE, "10.00", false);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.chargestate_layout);
        // The home tile opens the top-up screen directly.
        assertEquals("充值", text(next(RechargeAccount.class), R.id.title_textview));
        click(main, R.id.tab_my);
        click(main, R.id.recharge_layout);
        RechargeMeActivity me = next(RechargeMeActivity.class);
        waitUntil(() -> text(me, R.id.recharge_me_remain_tv).equals("10.00元"));
        click(me, R.id.recharge_me_recharge_btn);
        RechargeAccount pay = next(RechargeAccount.class);
        // Position 2 pays 100 and credits 110.
        choose(pay, 2, "充100元  到账110元");
        // No WeChat app is present, so the app shows this toast, yet an unpaid order is already
        // stored on the server.
        waitForToast("未安装微信，无法支付");
        BackendServer.WxOrder order = server.orders.values().iterator().next();
        // The order id starts with phone, amount paid and amount credited, and the balance has not
        // moved yet.
        assertTrue(!order.paid && order.order_id.startsWith(PHONE + "_100_110_") && user.balance == 10);
        answerAsWeChat(0);
        // A success code credits the order: 10 + 110 = 120. The top-up row stores the credited
        // 110.
        waitForToast("充值成功");
        assertEquals(120.0, user.balance, 0.001);
        assertEquals("110", server.topups.get(0).recharge_df);
    }

    @Test // credit only on a paid answer, once per order
    public void onlyAPaidAnswerCreditsAndOnlyOnce() {
        BackendServer.User user = logIn(PHONE, "10.00", false);
        choose(launch(RechargeAccount.class), 0, "充20元  到账20元");
        waitForToast("未安装微信，无法支付");
        // Cancel (-2) and failure (-1) each show their own toast and leave the balance at 10.
        answerAsWeChat(-2);
        waitForToast("支付已取消");
        answerAsWeChat(-1);
        waitForToast("支付失败");
        assertEquals(10.0, user.balance, 0.001);
        answerAsWeChat(0);
        waitForToast("充值成功");
        answerAsWeChat(0);
        // Answering success a second time for the same order is refused, so the balance stays 10 +
        // 20 = 30 with one top-up row.
        waitForToast("订单已充值");
        assertEquals(30.0, user.balance, 0.001);
        assertEquals(1, server.topups.size());
    }

    @Test
    public void withdrawAndCloseTheAccount() {
        BackendServer.User user = logIn(PHONE, "12.50", false);
        RechargeMeActivity me = launch(RechargeMeActivity.class);
        click(me, R.id.recharge_me_getmoney_btn);
        // The withdraw button starts its screen for a result. The test launches that screen with
        // the same intent, so it gets the balance extra, shown without a trailing zero.
        ShadowActivity.IntentForResult started = shadowOf(me).getNextStartedActivityForResult();
        GetMoneyActivity get = launch(GetMoneyActivity.class, started.intent);
        assertEquals("12.5", text(get, R.id.goldcoin_text));
        click(get, R.id.alipay_radiobtn);
        type(get, R.id.bank_branch, "alipay@example.com");
        click(get, R.id.button_tixian);
        // The form is refused until the reason is filled in as well.
        waitForToast("请填写信息");
        type(get, R.id.refund_instructions, "不再使用");
        click(get, R.id.button_tixian);
        // Submitting asks for confirmation. Only the positive button sends the closing request and
        // closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(get::isFinishing);
        assertTrue(user.closing);
        // The chosen payout option is stored as channel 1, along with the account and reason
        // typed.
        assertEquals("1 alipay@example.com 不再使用", user.closeChannel + " " + user.closeAccount + " " + user.closeReason);
        // The withdraw screen's result is handed back by hand, since no real activity stack
        // delivers it here. The balance screen then shows the pending-closure status.
        shadowOf(me).receiveResult(started.intent, shadowOf(get).getResultCode(), shadowOf(get).getResultIntent());
        assertEquals("账户状态：待销户", text(me, R.id.recharge_me_status_tv));
    }

    @Test
    public void tradingRecordsShowTopUpsAndChargesWithTheirCurve() {
        // The flag is true here because the charge curve opens only for such an account.
        logIn(PHONE, "5.00", true);
        topUp(System.currentTimeMillis() - 60000, "52");
        charge(System.currentTimeMillis() - 60000);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tab_my);
        click(main, R.id.recharge_recode_layout);
        TradingRecoderActivity records = next(TradingRecoderActivity.class);
        // Pager child 0 holds the top-up list and child 1 the charge list.
        PageListView topUps = list(records, 0), charges = list(records, 1);
        waitUntil(() -> rows(topUps) == 1 && rows(charges) == 1);
        assertEquals("52元 微信", cell(topUps, 0, R.id.recharge_df_tv) + " " + cell(topUps, 0, R.id.trans_type_tv));
        click(records, R.id.cosumeRecoder_btn);
        assertEquals(1, ((ViewPager) records.findViewById(R.id.noscrollviewpager)).getCurrentItem());
        assertEquals("370101001 手动停止充电", cell(charges, 0, R.id.mailing_address_tv) + " " + cell(charges, 0, R.id.stop_result_tv));
        // Pressing the charge row opens the chart screen, whose data loads asynchronously.
        charges.performItemClick(charges.getChildAt(0), 0, 0);
        ChargeMpChartActivity chart = next(ChargeMpChartActivity.class);
        com.github.mikephil.charting.charts.LineChart line = chart.findViewById(R.id.linechart);
        waitUntil(() -> line.getData() != null);
    }

    @Test // paging: 15 a page, load more, pull to refresh starts over; no curve without an operator account
    public void recordsComeFifteenAPageAndRefreshStartsOver() {
        logIn(PHONE, "5.00", false);
        long now = System.currentTimeMillis();
        // Top-up i is i minutes old, so amount 1 is newest and amount 16 oldest.
        for (int i = 1; i <= 16; i++) topUp(now - i * 60000, String.valueOf(i));
        charge(now);
        TradingRecoderActivity records = launch(TradingRecoderActivity.class);
        PageListView topUps = list(records, 0), charges = list(records, 1);
        waitUntil(() -> rows(topUps) == 15 && rows(charges) == 1);
        // Scrolling to row 15, past the first page, makes the list fetch its next page.
        topUps.setSelection(15);
        // The second page holds only the oldest top-up, so the footer turns to its end state.
        waitUntil(() -> rows(topUps) == 16 && topUps.getLoadingFooter().getState() == LoadingFooter.State.TheEnd);
        assertEquals("16元", cell(topUps, 15, R.id.recharge_df_tv));
        topUp(now, "99");
        // The list must be at its top before the pull, and the short idle lets the scroll take
        // effect.
        topUps.setSelection(0);
        idleFor(100);
        pullDown(((View) topUps.getParent()));
        // Refresh starts over from page one, so the list shrinks back to 15 rows with the new
        // newest top-up first.
        waitUntil(() -> rows(topUps) == 15 && "99元".equals(cell(topUps, 0, R.id.recharge_df_tv)));
        charges.performItemClick(charges.getChildAt(0), 0, 0);
        // Without the operator flag, pressing a charge row starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test // a failed pull or next page stops its spinner
    public void failedRecordLoadsStopTheirSpinners() throws Exception {
        sixteenTopUps();
        failPullAndPage(list(launch(TradingRecoderActivity.class), 0));
    }

    @Test // the same on the results of a query
    public void failedQueryLoadsStopTheirSpinners() throws Exception {
        sixteenTopUps();
        ConditionQueryResults results = launch(ConditionQueryResults.class,
                new Intent(app, ConditionQueryResults.class).putExtra("ConditionTag", "0"));
        failPullAndPage((PageListView) results.findViewById(R.id.recoder_lv));
    }

    private void sixteenTopUps() {
        logIn(PHONE, "5.00", false);
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 16; i++) topUp(now - i * 60000, String.valueOf(i));
    }

    // The list's first page loads, then the server fails a pull and the next page.
    private void failPullAndPage(PageListView list) throws Exception {
        // The list sits directly inside a SwipeRefreshLayout, the view that the pull gesture acts
        // on.
        SwipeRefreshLayout srl = (SwipeRefreshLayout) list.getParent();
        // The first page of 15 must be shown before the server is made to fail, so that a next
        // page exists to request.
        waitUntil(() -> rows(list) == 15);
        failPullAndNextPage(srl, list);
    }

    @Test
    public void recordsByDateFromMoreQueries() {
        logIn(PHONE, "5.00", false);
        charge(System.currentTimeMillis());
        click(launch(TradingRecoderActivity.class), R.id.righttext_button);
        MoreConditionTrading more = next(MoreConditionTrading.class);
        // The custom option with the preset dates queries charges, and the session just stored is
        // found.
        click(more, R.id.custom_radiobtn);
        click(more, R.id.query_btn);
        ConditionQueryResults results = next(ConditionQueryResults.class);
        assertEquals("消费记录", text(results, R.id.title_textview));
        PageListView list = results.findViewById(R.id.recoder_lv);
        waitUntil(() -> rows(list) == 1);
        assertEquals("370101001", cell(list, 0, R.id.mailing_address_tv));
    }

    @Test // picked (unpadded) dates, end day included whole, one date missing
    public void pickedDatesIncludeTheWholeEndDayAndBothAreNeeded() {
        logIn(PHONE, "5.00", false);
        // Top-ups fall one minute before March 5, at its start, one minute before March 7 and at
        // March 7 itself, to test both edges.
        topUp(at(2024, 3, 4, 23, 59), "1");
        topUp(at(2024, 3, 5, 0, 0), "2");
        topUp(at(2024, 3, 6, 23, 59), "3");
        topUp(at(2024, 3, 7, 0, 0), "4");
        MoreConditionTrading more = launch(MoreConditionTrading.class);
        // Clearing the end date must block the query with a toast and start no screen.
        type(more, R.id.endtime_tv, "");
        click(more, R.id.query_btn);
        waitForToast(app.getString(R.string.please_selecttime));
        assertNull(shadowOf(app).getNextStartedActivity());
        pick(more, R.id.starttime_layout, 5);
        pick(more, R.id.endtime_layout, 6);
        // The picked dates appear without zero padding.
        assertEquals("2024-3-5 2024-3-6", text(more, R.id.starttime_tv) + " " + text(more, R.id.endtime_tv));
        click(more, R.id.query_btn);
        ConditionQueryResults results = next(ConditionQueryResults.class);
        assertEquals("充值记录", text(results, R.id.title_textview));
        PageListView list = results.findViewById(R.id.recoder_lv);
        waitUntil(() -> rows(list) == 2);
        // Only the March 5 and March 6 top-ups match, newest first. This shows the end day counts
        // up to 23:59 and March 7 at 00:00 is excluded.
        assertEquals("3元 2元", cell(list, 0, R.id.recharge_df_tv) + " " + cell(list, 1, R.id.recharge_df_tv));
    }

    private void choose(RechargeAccount pay, int position, String amount) {
        ListView amounts = pay.findViewById(R.id.recharge_money_lv);
        // The amount list fills asynchronously, and exactly four options are expected before
        // choosing.
        waitUntil(() -> amounts.getCount() == 4);
        assertEquals(amount, amounts.getAdapter().getItem(position));
        // performItemClick is passed no view, so the screen's handler must work from the position
        // alone.
        amounts.performItemClick(null, position, position);
        click(pay, R.id.recharge_wxpay_btn);
    }

    // Test code plays the WeChat app answering the payment.
    private void answerAsWeChat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes errCode and the other PayResp fields into the extras, where the SDK
        // reads them back as a payment response.
        resp.toBundle(bundle);
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "pay").putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a("pay", 1, "com.tencent.mm"));
        launch(WXPayEntryActivity.class, intent);
    }

    private void pick(MoreConditionTrading more, int layout, int day) {
        click(more, layout);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March; for example, day 5 is shown as
        // 2024-3-5.
        dialog.updateDate(2024, 2, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle lets the date callback update the text field before the next step reads
        // it.
        idleFor(10);
    }

    private static void topUp(long millis, String amount) {
        BackendServer.TopUp t = new BackendServer.TopUp();
        t.cons_no = PHONE;
        t.recharge_df = amount;
        t.trans_type = "微信";
        // Serials come from the time, so two top-ups at the same millisecond would share a serial.
        t.serial_no = "T" + millis;
        t.millis = millis;
        // Records go straight into the server's list, with no payment flow, so list tests control
        // exactly what appears.
        server.topups.add(t);
    }

    private static void charge(long end) {
        BackendServer.ChargeSession s = new BackendServer.ChargeSession();
        s.serial = "S" + end;
        s.consNo = PHONE;
        s.rtuId = "370101001";
        s.port = "1";
        s.retype = "1";
        s.status = "0";
        s.endCode = "9";
        // The session lasts two minutes and ends at end, and its serial is the key in the server's
        // map.
        s.startMillis = end - 120000;
        s.endMillis = end;
        s.curve = "10271027";
        server.charges.put(s.serial, s);
    }

    private static long at(int y, int m, int d, int h, int min) {
        // LocalDateTime months count from one, unlike the picker's. The time is read in the system
        // zone, the zone the app's date queries use.
        return LocalDateTime.of(y, m, d, h, min).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static PageListView list(TradingRecoderActivity records, int page) {
        // Pager children are looked up by index, so this works for a page that is not the current
        // one.
        return ((ViewGroup) records.findViewById(R.id.noscrollviewpager)).getChildAt(page).findViewById(R.id.recoder_lv);
    }

    private static int rows(ListView list) {
        // The loading footer counts as an item, so it is subtracted to leave only records.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static String cell(ListView list, int row, int id) {
        // The row is built afresh from the adapter rather than read from the screen, so rows that
        // are not laid out, such as row 15, can still be read.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
