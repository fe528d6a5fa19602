/*
 * Robolectric tests drive the account screens against a test backend whose user records the tests
 * read and seed directly. The screens covered are login, registration with an SMS code, password
 * reset and change, logout, the balance on the me tab, and the push that ends a session. Each test
 * seeds users through server, then launches screens and types into fields with the inherited
 * helpers. It then checks toasts, MyApplication.ISLOGN, the stored key-value entries and the
 * server's stored passwords. fill and logInWith wrap the type-then-press sequence, and the id
 * arrays fix which value lands in which field.
 */
package com.calterel.chargingpile.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.calterel.chargingpile.AppTest;
import com.calterel.chargingpile.MainActivity;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.login.login.Forget_password_One;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.login.login.Register_One;
import com.calterel.chargingpile.my.ChangPwd_First;
import com.calterel.chargingpile.my.Change_Pwd_second;
import com.calterel.chargingpile.my.MyCollecty;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
    private static final String PHONE = "13800000010";
    /**
     * Field ids in the order fill types values into them, so every fill call on a screen must pass
     * its values in this same order.
     */
    private static final int[] LOGIN = {R.id.login_username, R.id.login_password};
    private static final int[] REGISTER = {R.id.phone_num_et, R.id.pwd_Et, R.id.pwd_next_Et, R.id.name_Et, R.id.sms_edittext};
    private static final int[] RESET = {R.id.sms_edittext, R.id.new_pwd_edittext, R.id.second_new_pwd_edittext};
    private static final int[] CHANGE = {R.id.old_pwd_edittext, R.id.newpwd_edittext, R.id.second_pwd_edittext};

    @Test
    public void logInReopensTheScreenThatAskedThroughItsTag() {
        // Arguments are phone, password, display name, balance and a flag that stays false in
        // these account tests. The name is checked after login, as a stored cons_name.
        server.addUser(PHONE, "123456", "张三", "3.00", false);
        MainActivity main = launch(MainActivity.class);
        // The collection entry is pressed while logged out, so the app first sends the user to the
        // login screen.
        click(main, R.id.collection_layout);
        LoginActivty login = next(LoginActivty.class);
        fill(login, LOGIN, R.id.login_btn, null, PHONE, "123456");
        // Login finishes asynchronously, so the test polls for the screen to close before reading
        // ISLOGN and the stored name.
        waitUntil(login::isFinishing);
        assertTrue(MyApplication.ISLOGN);
        assertEquals("张三", MyApplication.kv.getString("cons_name", ""));
        // After login the app must reopen the collection screen that asked for it, not fall back
        // to the main screen.
        next(MyCollecty.class);
    }

    @Test
    public void logInChecksFieldsAndShowsServerMessage() {
        server.addUser(PHONE, "123456", "张三", "3.00", false);
        // An empty phone is caught on the device, with a toast, before any request is made.
        logInWith("", "123456");
        waitForToast("请输入手机号或密码");
        LoginActivty login = logInWith(PHONE, "wrong");
        waitForToast("用户名或密码错误");
        // A rejected password must leave the login screen open and the app logged out.
        assertFalse(login.isFinishing() || MyApplication.ISLOGN);
    }

    @Test
    public void logInWithoutBalanceInAnswer() throws Exception {
        // Every request now gets this canned body: data with a number and a name but no balance
        // field, which login must still accept.
        serverAnswers(200, "{\"state\":\"101\",\"data\":{\"cons_no\":\"1\",\"cons_name\":\"张三\"}}");
        LoginActivty login = logInWith(PHONE, "123456");
        waitUntil(login::isFinishing);
        assertTrue(MyApplication.ISLOGN);
    }

    @Test
    public void registerSurvivesUnreadableAnswers() throws Exception {
        // Every request now gets a body that is not JSON, so both the SMS request and the register
        // request must fail without crashing.
        serverAnswers(200, "not json");
        Register_One reg = launch(Register_One.class);
        type(reg, R.id.phone_num_et, PHONE);
        click(reg, R.id.get_sms);
        waitForToast("服务器访问异常");
        // settle lets the failed SMS request run out before the form is submitted, so the two
        // failures do not overlap.
        settle();
        fill(reg, REGISTER, R.id.regist_comment_btn, null, PHONE, "abc123", "abc123", "王五", "1");
        settle();
        // Neither a success dialog nor a closed screen may follow an unreadable register answer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || reg.isFinishing());
    }

    @Test
    public void registerWithSmsCode() {
        Register_One reg = launch(Register_One.class);
        type(reg, R.id.phone_num_et, PHONE);
        click(reg, R.id.get_sms);
        // The SMS request is asynchronous, so the test waits until the server has issued a code
        // for this phone before reading it.
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        waitForToast("验证码已发送:" + server.lastSmsCode(PHONE));
        // After a code is sent, the button turns into a countdown and is not clickable; reaching
        // 59 shows the countdown has started.
        waitUntil(() -> "59".equals(text(reg, R.id.get_sms)));
        assertFalse(reg.findViewById(R.id.get_sms).isClickable());
        fill(reg, REGISTER, R.id.regist_comment_btn, null, PHONE, "abc123", "abc123", "王五", server.lastSmsCode(PHONE));
        // Success appears as a dialog in the content view. Pressing its confirm button must close
        // the registration screen.
        waitUntil(() -> findText(reg.findViewById(android.R.id.content), "注册成功") != null);
        findText(reg.findViewById(android.R.id.content), "确定").performClick();
        assertTrue(reg.isFinishing());
        assertEquals("abc123", server.users.get(PHONE).password);
    }

    @Test
    public void registerChecksAndServerRules() {
        Register_One reg = launch(Register_One.class);
        // This number is refused by the client's own phone check, so no SMS request is expected.
        type(reg, R.id.phone_num_et, "14512345678");
        click(reg, R.id.get_sms);
        waitForToast("请再次确认手机号");
        // Each fill retypes all five fields, so every case changes exactly one field from a valid
        // form and expects its own toast.
        fill(reg, REGISTER, R.id.regist_comment_btn, "两次输入密码不一致,请重新输入", PHONE, "abc123", "abc124", "王五", "1");
        fill(reg, REGISTER, R.id.regist_comment_btn, "请输入用户名", PHONE, "abc123", "abc123", "", "1");
        fill(reg, REGISTER, R.id.regist_comment_btn, "请输入验证码", PHONE, "abc123", "abc123", "王五", "");
        // No code has been requested in this test, so the server rejects the code as wrong.
        fill(reg, REGISTER, R.id.regist_comment_btn, "验证码错误", PHONE, "abc123", "abc123", "王五", "000000");
        server.addUser(PHONE, "123456", "张三", "0", false);
        // Once the phone exists on the server, registering it again is refused with the
        // already-registered message.
        fill(reg, REGISTER, R.id.regist_comment_btn, "该手机号已注册", PHONE, "abc123", "abc123", "王五", "000001");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void resetForgottenPassword() {
        server.addUser(PHONE, "123456", "张三", "0", false);
        Forget_password_One forget = launch(Forget_password_One.class);
        type(forget, R.id.phone_num_et, PHONE);
        click(forget, R.id.get_sms);
        waitUntil(() -> server.lastSmsCode(PHONE) != null);
        // The code the server issued for this phone is used, with the same new password twice, and
        // the screen must close on success.
        fill(forget, RESET, R.id.complete_btn, "密码修改成功", server.lastSmsCode(PHONE), "654321", "654321");
        assertTrue(forget.isFinishing());
        // The old password must now fail and the new one succeed, which proves the server record
        // changed.
        logInWith(PHONE, "123456");
        waitForToast("用户名或密码错误");
        logInWith(PHONE, "654321");
        waitUntil(() -> MyApplication.ISLOGN);
    }

    @Test
    public void resetChecksAndServerRules() {
        Forget_password_One forget = launch(Forget_password_One.class);
        type(forget, R.id.phone_num_et, PHONE);
        // The reset checks run in order: code, then new password, then the match between the two
        // entries. Only then is the server asked.
        fill(forget, RESET, R.id.complete_btn, "请输入验证码", "", "654321", "654321");
        fill(forget, RESET, R.id.complete_btn, "请输入新密码", "000000", "", "");
        fill(forget, RESET, R.id.complete_btn, "两次输入密码不一致,请重新输入", "000000", "654321", "654320");
        // No user exists yet, so the server's first answer is that the phone is unregistered.
        fill(forget, RESET, R.id.complete_btn, "该手机号未注册", "000000", "654321", "654321");
        server.addUser(PHONE, "123456", "张三", "0", false);
        fill(forget, RESET, R.id.complete_btn, "验证码错误", "000000", "654321", "654321");
        // A wrong code must leave the stored password untouched.
        assertEquals("123456", server.users.get(PHONE).password);
    }

    @Test
    public void logOutFromMeTab() {
        MainActivity main = meTab("3.00");
        click(main, R.id.exitlogin);
        // Logout asks for confirmation; the confirm button is found by its text in the content
        // view.
        findText(main.findViewById(android.R.id.content), "确定").performClick();
        assertFalse(MyApplication.ISLOGN);
        // Logout clears the stored account and customer number as well as the logged-in flag.
        assertEquals("", MyApplication.kv.getString("account", ""));
        assertEquals("", MyApplication.kv.getString("cons_no", ""));
        // The main screen switches back to the home tab and then opens the login screen.
        assertEquals(R.id.tab_home, ((RadioGroup) main.findViewById(R.id.main_tab_group)).getCheckedRadioButtonId());
        next(LoginActivty.class);
    }

    @Test
    public void meTabShowsNameAndBalance() {
        MainActivity main = meTab("12.50");
        // The balance arrives from a request after the tab opens, so the test polls until the
        // label shows it with its prefix and unit.
        waitUntil(() -> "余额 12.50元".equals(text(main, R.id.credit_score_tv)));
        assertEquals("张三", text(main, R.id.my_id_tv));
    }

    @Test
    public void changePassword() {
        MainActivity main = meTab("3.00");
        click(main, R.id.pwd_layout);
        Change_Pwd_second change = next(Change_Pwd_second.class);
        // The three fields are old password, new password and the repeat of the new password.
        fill(change, CHANGE, R.id.next_btn, "修改成功", "123456", "abcdef", "abcdef");
        assertTrue(change.isFinishing());
        // A successful change also logs the user out, while the server keeps the new password.
        assertFalse(MyApplication.ISLOGN);
        assertEquals("abcdef", server.users.get(PHONE).password);
    }

    @Test
    public void changePasswordChecksAndFirstStep() {
        logIn(PHONE, "3.00", false);
        ChangPwd_First first = launch(ChangPwd_First.class);
        // An empty phone on the first step is refused with a toast before the second step opens.
        click(first, R.id.next_btn);
        waitForToast("请输入手机号");
        type(first, R.id.phone_edittext, PHONE);
        click(first, R.id.next_btn);
        Change_Pwd_second change = next(Change_Pwd_second.class);
        // Each case leaves one field empty, or in the last case gives a wrong old password. Each
        // must show its toast and change nothing.
        fill(change, CHANGE, R.id.next_btn, "请输入当前密码", "", "abcdef", "abcdef");
        fill(change, CHANGE, R.id.next_btn, "请输入新密码", "123456", "", "abcdef");
        fill(change, CHANGE, R.id.next_btn, "请再次输入新密码", "123456", "abcdef", "");
        fill(change, CHANGE, R.id.next_btn, "原密码错误", "654321", "abcdef", "abcdef");
        assertTrue(MyApplication.ISLOGN);
        assertEquals("123456", server.users.get(PHONE).password);
    }

    @Test // two different new passwords: nothing is changed
    public void changePasswordNeedsTheNewOneTwice() {
        logIn(PHONE, "3.00", false);
        Change_Pwd_second change = launch(Change_Pwd_second.class);
        fill(change, CHANGE, R.id.next_btn, "两次输入密码不一致,请重新输入", "123456", "abcdef", "abcdeg");
        // settle makes sure no delayed request runs after the toast and changes the password or
        // the login.
        settle();
        assertTrue(MyApplication.ISLOGN);
        assertEquals("123456", server.users.get(PHONE).password);
    }

    @Test
    public void loggedInElsewherePushClosesScreensAndOffersLogin() {
        MainActivity main = meTab("3.00");
        click(main, R.id.pwd_layout);
        Change_Pwd_second other = next(Change_Pwd_second.class);
        UMessage message = new UMessage();
        // A push message with the custom display type is handled as the account being used on
        // another device.
        message.display_type = "custom";
        // The push is delivered straight to the registered message handler, as the push library
        // would deliver it.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, message);
        assertFalse(MyApplication.ISLOGN);
        assertTrue(other.isFinishing());
        // Every other screen closes but the main screen stays, to host the dialog.
        assertFalse(main.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你的账号在另一台设备登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button starts the login screen after a short delay, so the clock is
        // advanced before the check.
        idleFor(10);
        next(LoginActivty.class);
    }

    @Test
    public void meTabSurvivesNonJsonReplyAndItsViewMadeAgain() throws Exception {
        logIn(PHONE, "3.00", false);
        serverAnswers(200, "not json");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tab_my);
        settle();
        // A non-JSON balance reply leaves the label with its prefix only and no amount.
        assertEquals("余额", text(main, R.id.credit_score_tv));
        Fragment my = main.getSupportFragmentManager().findFragmentByTag("my");
        // Detaching and re-attaching the fragment shows that its EventBus registration follows its
        // view. It is dropped on detach and restored when the view is made again.
        main.getSupportFragmentManager().beginTransaction().detach(my).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(my));
        main.getSupportFragmentManager().beginTransaction().attach(my).commitNow();
        settle();
        assertTrue(EventBus.getDefault().isRegistered(my));
    }

    @Test
    public void loggedInElsewherePushWithNoMainScreenLogsOut() {
        // Here the push arrives with no main screen open and must still clear the login.
        logIn(PHONE, "3.00", false);
        UMessage message = new UMessage();
        message.display_type = "custom";
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, message);
        assertFalse(MyApplication.ISLOGN);
    }

    private MainActivity meTab(String balance) {
        // The inherited logIn stores a logged-in state with the given balance. The tab then loads
        // the name and balance from the server.
        logIn(PHONE, balance, false);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tab_my);
        return main;
    }

    private LoginActivty logInWith(String phone, String pwd) {
        // Each call opens a fresh login screen and returns without waiting, so callers wait for
        // the toast or ISLOGN themselves.
        LoginActivty login = launch(LoginActivty.class);
        fill(login, LOGIN, R.id.login_btn, null, phone, pwd);
        return login;
    }

    /** Types the values into the fields, presses the button and waits for the toast (if given). */
    private void fill(Activity screen, int[] fields, int button, String toast, String... values) {
        // values[i] goes into fields[i], so values needs at least fields.length entries; any extra
        // values are ignored. For example, LOGIN with a phone and a password types the phone into
        // login_username and the password into login_password.
        for (int i = 0; i < fields.length; i++) {
            type(screen, fields[i], values[i]);
        }
        click(screen, button);
        // A null toast means the caller waits for its own outcome, such as a screen closing or
        // ISLOGN.
        if (toast != null) {
            waitForToast(toast);
        }
    }
}
