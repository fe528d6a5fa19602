/*
 * Tests follow the splash screen from launch to the main screen. With no stored account it hands
 * over to the home tab after its delay. With a stored account it first asks for permissions and
 * then logs in silently, and an operator account also gets the management tab. Login answers that
 * are empty, not JSON or missing the balance must still leave the splash. storeAccount writes the
 * credentials the splash reads, and leaveSplash runs one launch against a canned server answer.
 */
package com.calterel.chargingpile.login;

import android.support.v4.app.Fragment;
import android.view.View;

import com.calterel.chargingpile.AppTest;
import com.calterel.chargingpile.MainActivity;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.fragment.FirstPageFragment;
import com.calterel.chargingpile.login.login.StartActivity;
import com.calterel.chargingpile.myApplication.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void withoutAccountSplashHandsOverToHomeTab() {
        launch(StartActivity.class);
        // Idling 2600 ms lets the splash delay pass.
        idleFor(2600);
        MainActivity main = next(MainActivity.class);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("first");
        assertTrue(home instanceof FirstPageFragment && home.isVisible());
    }

    @Test
    public void storedAccountAsksPermissionsThenLogsInSilently() {
        server.addUser("13800000001", "123456", "张三", "8.00", false);
        storeAccount("13800000001");
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION"};
        // Both permissions start denied, so the splash must request them before doing anything
        // else.
        shadowOf(app).denyPermissions(perms);
        StartActivity start = launch(StartActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertArrayEquals(perms, request.requestedPermissions);
        idleFor(3000);
        // While the permissions are pending, the only started activity is the system permission
        // request and the main screen has not been opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(perms);
        // Each result of 0 is PackageManager.PERMISSION_GRANTED, handed back as the system would
        // after the user allows both.
        start.onRequestPermissionsResult(request.requestCode, perms, new int[]{0, 0});
        waitUntil(() -> MyApplication.ISLOGN);
        idleFor(1000);
        MainActivity main = next(MainActivity.class);
        assertEquals("张三", MyApplication.kv.getString("cons_name", ""));
        assertEquals(View.GONE, main.findViewById(R.id.tab_manage).getVisibility());
    }

    @Test
    public void operatorAccountGetsManagementTab() {
        server.addUser("13800000002", "123456", "李四", "0", true);
        storeAccount("13800000002");
        launch(StartActivity.class);
        waitUntil(() -> MyApplication.ISLOGN);
        idleFor(1000);
        MainActivity main = next(MainActivity.class);
        // An operator login passes the main screen a URL with the session id appended.
        assertTrue(main.getIntent().getStringExtra("retUrl").contains(";JSESSIONID="));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_manage).getVisibility());
    }

    @Test
    public void emptyOddOrBalancelessLoginAnswerStillLeavesSplash() throws Exception {
        storeAccount("13800000003");
        // A 204 with no body, then a non-JSON body, must each still reach the main screen without
        // logging in.
        leaveSplash(204, null);
        leaveSplash(200, "not json");
        assertFalse(MyApplication.ISLOGN);
        leaveSplash(200, "{\"state\":\"101\",\"data\":{\"cons_no\":\"1\",\"cons_name\":\"王五\"}}");
        assertTrue(MyApplication.ISLOGN);
    }

    /** The splash, its login answered so: it still hands over to the main screen. */
    private void leaveSplash(int status, String body) throws IOException {
        backToServer();
        serverAnswers(status, body);
        launch(StartActivity.class);
        settle();
        idleFor(2600);
        // Whatever the login answer was, the next started activity must be the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void storeAccount(String phone) {
        MyApplication.kv.put("account", phone);
        MyApplication.kv.put("pwd", "123456");
        // commit saves the entries before StartActivity is launched, so the splash finds the
        // account when it starts.
        MyApplication.kv.commit();
    }
}
