/*
 * Hosts three tabbed fragments switched by a RadioGroup, and keeps each one alive by hiding and
 * showing it rather than replacing it. A "retUrl" intent extra is saved into MyApplication.kv.
 * refreshManageTab reads that saved value to decide whether the manage tab is visible and whether
 * its fragment must be removed. DataEvent messages arriving through EventBus make that check run
 * again after login or logout; the subscription starts in onCreate and ends in onDestroy.
 * Permission results with request code 1 are passed on to the "my" fragment.
 */
package com.calterel.chargingpile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.fragment.FirstPageFragment;
import com.calterel.chargingpile.fragment.MyFragment;
import com.calterel.chargingpile.fragment.NewFragment;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主页面：首页、管理端(有 retUrl 时)、我的 三个标签
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    private RadioGroup tabGroup;
    private RadioButton manageTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity under TAG in the app-wide manager, the same one CaptureActivity
        // and BaseWebActivity use to close screens by tag.
        MyApplication.getAppManager().putActivity(TAG, this);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
        manageTab = (RadioButton) findViewById(R.id.tab_manage);
        tabGroup.setOnCheckedChangeListener(this);
        String retUrl = getIntent().getStringExtra("retUrl");
        // Only a non-empty retUrl overwrites the stored value, so a launch without the extra keeps
        // whatever was saved before and the manage tab can still appear.
        if (!StringUtil.empty(retUrl)) {
            MyApplication.kv.put("retUrl", retUrl);
            MyApplication.kv.commit();
        }
        // Runs after manageTab is found and after the new value is stored, so the tab's visibility
        // reflects this launch.
        refreshManageTab();
        showTab("first");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps radio ids to fragment tags: tab_home to "first", tab_manage to "new", tab_my to
        // "my"; any other id does nothing.
        switch (checkedId) {
            case R.id.tab_home:
                showTab("first");
                break;
            case R.id.tab_manage:
                showTab("new");
                break;
            case R.id.tab_my:
                showTab("my");
                break;
        }
    }

    // 用 hide/show 切换标签，每个 Fragment 只创建一次
    private void showTab(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Hides every fragment the manager holds, the target included, so only the one shown or
        // added below ends up visible.
        for (Fragment fragment : manager.getFragments()) {
            transaction.hide(fragment);
        }
        Fragment fragment = manager.findFragmentByTag(tag);
        // The tag decides which fragment to create, and any tag other than "first" or "new"
        // creates a MyFragment.
        if (fragment == null) {
            if ("first".equals(tag)) {
                fragment = new FirstPageFragment();
            } else if ("new".equals(tag)) {
                fragment = new NewFragment();
            } else {
                fragment = new MyFragment();
            }
            transaction.add(R.id.main_container, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // commitNow applies the transaction at once, so the next findFragmentByTag call already
        // sees a fragment added here; a queued commit could create a duplicate.
        transaction.commitNow();
    }

    // 管理端标签只在保存有 retUrl 时显示
    private void refreshManageTab() {
        // A missing or empty saved retUrl hides the tab with GONE, which also takes up no space in
        // the tab row.
        boolean hasManage = !StringUtil.empty(MyApplication.kv.getString("retUrl", ""));
        manageTab.setVisibility(hasManage ? View.VISIBLE : View.GONE);
        Fragment newFragment = getSupportFragmentManager().findFragmentByTag("new");
        // When the tab is hidden, any existing manage fragment is removed so a stale one cannot be
        // shown again.
        if (!hasManage && newFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(newFragment).commitNow();
        }
    }

    @Subscribe
    public void onEventMainThread(DataEvent dataEvent) {
        switch (dataEvent.getMsg()) {
            case "107":
            case "108": case "109": case "110": case "111": case "112": case "113":
            case "114": case "115": case "116": case "117": case "118":
                // 登录成功（108-118 为从需登录的入口登录）
                refreshManageTab();
                break;
            case "121":
                // 退出登录
                tabGroup.check(R.id.tab_home);
                refreshManageTab();
                break;
            case "106":
                // 登录失效
                MyApplication.ISLOGN = false;
                break;
        }
    }

    // 强制更新对话框经 Activity 申请存储权限(请求码 1)，结果交给“我的”处理
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment myFragment = getSupportFragmentManager().findFragmentByTag("my");
        // Results are passed on only for request code 1 and only while the "my" fragment exists;
        // in every other case they stop here.
        if (requestCode == 1 && myFragment != null) {
            myFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering drops EventBus's reference to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
