package com.calterel.chargingpile.login;

import android.support.v4.app.Fragment;

import com.calterel.chargingpile.AppTest;
import com.calterel.chargingpile.MainActivity;
import com.calterel.chargingpile.fragment.FirstPageFragment;
import com.calterel.chargingpile.login.login.StartActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void withoutAccountSplashHandsOverToHomeTab() {
        launch(StartActivity.class);
        idleFor(2600);
        MainActivity main = next(MainActivity.class);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("first");
        assertTrue(home instanceof FirstPageFragment && home.isVisible());
    }
}
