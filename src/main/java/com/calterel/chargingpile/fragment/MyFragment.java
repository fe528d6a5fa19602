/*
 * Renders the account and settings screen. onStart reads the login flag and stored customer fields
 * from MyApplication.kv and switches the login-dependent views; for a logged-in user it then posts
 * a user-info request whose response fills the balance label. Row clicks open activities directly,
 * or open the login screen when logged out. The version check compares the server's version code
 * with the installed one and shows one of two update dialogs, whose downloads resume in
 * onRequestPermissionsResult, as cache clearing does. EventBus registration lasts from
 * onViewCreated to onDestroyView, and logout clears the stored values and posts "121".
 */
package com.calterel.chargingpile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiangxi.checkupdatelibrary.bean.CheckUpdateInfo;
import com.qiangxi.checkupdatelibrary.dialog.ForceUpdateDialog;
import com.qiangxi.checkupdatelibrary.dialog.UpdateDialog;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.dialog.AlertView;
import com.calterel.chargingpile.dialog.OnItemClickListener;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.PersonInfoBean;
import com.calterel.chargingpile.javabean.UpdateBean;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.my.CarInfoActivity;
import com.calterel.chargingpile.my.Change_Pwd_second;
import com.calterel.chargingpile.my.RechargeMeActivity;
import com.calterel.chargingpile.my.TradingRecoderActivity;
import com.calterel.chargingpile.myActivity.ManagementActivity;
import com.calterel.chargingpile.myActivity.ProbelmBackListActivity;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.BasicConstant;
import com.calterel.chargingpile.utils.FileUtil;
import com.calterel.chargingpile.utils.PermissionHelper;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.FixedScrollView;
import com.calterel.chargingpile.view.MyTitleView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is itself the click listener for every row, the item listener of the logout
 * AlertView and the scroll listener of the FixedScrollView, so all three callbacks are dispatched
 * to methods of this class.
 */
public class MyFragment extends Fragment implements View.OnClickListener, OnItemClickListener, FixedScrollView.OnScrollListener {
    /**
     * Set in onAttach and used as the context for every intent, toast, dialog and HTTP call, so
     * those paths assume the fragment is still attached.
     */
    private FragmentActivity mActivity;
    private MyTitleView myTitleView;
    private RelativeLayout main_fl_title;
    private RelativeLayout pwdLayout;
    private FixedScrollView scrollView;
    private RelativeLayout rechargeRecodeLayout;
    private RelativeLayout rechargeLayout;
    private TextView myAccount;
    private Button exitLogin;
    private AlertView alertView;
    private AlertDialog.Builder suspendBuilder;
    private RelativeLayout update_layout;
    private TextView updateTv;
    private CheckUpdateInfo checkUpdateInfo;
    private RelativeLayout clear_cache_layout;
    private TextView clear_cache_tv;
    private RelativeLayout manage_layout;
    private RelativeLayout problem_layout;
    private RelativeLayout carinfo_layout;
    /**
     * Refreshed from kv on every onStart; cons_no is sent as user_id in the user-info request.
     */
    private String cons_no;
    private String cons_name;
    private TextView credit_score_tv;
    private Button login_btn;
    /**
     * Snapshot of MyApplication.ISLOGN taken in onStart; onClick reads this copy, so a later
     * change to the global flag only affects click routing after the next onStart.
     */
    private boolean isLogin;
    /**
     * Both dialogs are kept in fields so onRequestPermissionsResult can call download on them once
     * storage permission is granted; each showUpdateDialog call replaces only the field of the
     * branch it takes.
     */
    private UpdateDialog mUpdateDialog;
    private ForceUpdateDialog mForceUpdateDialog;
    private View viewmanage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other context throws
        // ClassCastException here.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView, so events reach this fragment only while its
        // view exists.
        EventBus.getDefault().register(this);
        // Built once per view with this fragment as listener; onItemClick acts only on position 0.
        alertView = new AlertView("提示", "确定退出此账号", "取消", new String[]{"确定"}, null, mActivity, AlertView.Style.Alert, this);
        initUI(view);
        initListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The text view exists only after initUI has run, so the guard skips the refresh when the
        // view is not built; otherwise the cache size is recomputed each time the fragment is
        // shown or hidden.
        if (clear_cache_tv != null) {
            clear_cache_tv.setText(FileUtil.getCacheNum(mActivity));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        cons_no = MyApplication.kv.getString("cons_no", "");
        cons_name = MyApplication.kv.getString("cons_name", "");
        // Runs after onViewCreated, so the views found in initUI are already assigned when this
        // dereferences them.
        clear_cache_tv.setText(FileUtil.getCacheNum(mActivity));
        isLogin = MyApplication.ISLOGN;
        // Logged-in branch: shows name, balance label and logout button, hides the login button,
        // then fetches account data.
        if (isLogin) {
            myAccount.setVisibility(View.VISIBLE);
            credit_score_tv.setVisibility(View.VISIBLE);
            login_btn.setVisibility(View.GONE);
            myAccount.setText(cons_name);
            credit_score_tv.setText("余额");
            exitLogin.setVisibility(View.VISIBLE);
            String retUrl = MyApplication.kv.getString("retUrl", "");
            Log.i("---retUrl----","--retUrl--"+retUrl);
            // The management row and its divider view are shown only when a non-empty retUrl is
            // stored; both are toggled together to keep the divider in step with the row.
            if (!StringUtil.empty(retUrl)){
                manage_layout.setVisibility(View.VISIBLE);
                viewmanage.setVisibility(View.VISIBLE);
            }else {
                manage_layout.setVisibility(View.GONE);
                viewmanage.setVisibility(View.GONE);
            }
            // Only reached when logged in, so the user-info request is never sent for a logged-out
            // user.
            initData();
        } else {
            // Logged-out branch: account, balance and logout use INVISIBLE and keep their layout
            // space, while the management row and divider use GONE and collapse.
            exitLogin.setVisibility(View.INVISIBLE);
            myAccount.setVisibility(View.INVISIBLE);
            credit_score_tv.setVisibility(View.INVISIBLE);
            login_btn.setVisibility(View.VISIBLE);
            manage_layout.setVisibility(View.GONE);
            viewmanage.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before initListener and onStart, both of which dereference the fields assigned
     * here.
     */
    private void initUI(View view) {
        myTitleView = (MyTitleView) view.findViewById(R.id.my_mytitle);
        myTitleView.setTitle(R.string.my_fragment_title);
        main_fl_title = (RelativeLayout) view.findViewById(R.id.main_fl_title);
        pwdLayout = (RelativeLayout) view.findViewById(R.id.pwd_layout);
        scrollView = (FixedScrollView) view.findViewById(R.id.scrollView);
        rechargeRecodeLayout = (RelativeLayout) view.findViewById(R.id.recharge_recode_layout);
        rechargeLayout = (RelativeLayout) view.findViewById(R.id.recharge_layout);
        myAccount = (TextView) view.findViewById(R.id.my_id_tv);
        login_btn = (Button) view.findViewById(R.id.login_btn);
        credit_score_tv = (TextView) view.findViewById(R.id.credit_score_tv);
        exitLogin = (Button) view.findViewById(R.id.exitlogin);
        update_layout = (RelativeLayout) view.findViewById(R.id.update_layout);
        updateTv = (TextView) view.findViewById(R.id.update_tv);
        clear_cache_layout = (RelativeLayout) view.findViewById(R.id.clear_cache_layout);
        clear_cache_tv = (TextView) view.findViewById(R.id.clear_cache_tv);
        manage_layout = (RelativeLayout) view.findViewById(R.id.manage_layout);
        problem_layout = (RelativeLayout) view.findViewById(R.id.problem_layout);
        carinfo_layout = (RelativeLayout) view.findViewById(R.id.carinfo_layout);
        viewmanage = view.findViewById(R.id.viewmanage);
        // Placeholder text, replaced by cons_name in onStart when logged in.
        myAccount.setText(R.string.set_login);
        // Shows the installed version prefixed with "V"; this label is not changed by the update
        // check.
        updateTv.setText("V" + BasicConstant.getVersion(mActivity));
    }

    private void initListener() {
        pwdLayout.setOnClickListener(this);
        rechargeRecodeLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        exitLogin.setOnClickListener(this);
        update_layout.setOnClickListener(this);
        clear_cache_layout.setOnClickListener(this);
        manage_layout.setOnClickListener(this);
        problem_layout.setOnClickListener(this);
        carinfo_layout.setOnClickListener(this);
        scrollView.setOnScrollListener(this);
        login_btn.setOnClickListener(this);
    }

    private void initData() {
        getAccountInfo(cons_no);
    }

    /**
     * Rows that need an account open their activity only when the isLogin snapshot is true,
     * otherwise they open the login screen; the screen refreshes through onStart when the user
     * returns.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                Intent intent = new Intent(mActivity, LoginActivty.class);
                // Request code 100 is not handled in onActivityResult, which only calls super; the
                // login result takes effect through the next onStart.
                startActivityForResult(intent, 100);
                break;
            case R.id.carinfo_layout:
                if (isLogin) {
                    Intent carInfoIntent = new Intent(mActivity, CarInfoActivity.class);
                    mActivity.startActivity(carInfoIntent);
                } else {
                    // Unlike the other guarded rows, this branch passes no "tag" extra.
                    Intent loginIntent = new Intent(mActivity, LoginActivty.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.pwd_layout:
                if (isLogin) {
                    Intent changePwdIntent = new Intent(mActivity, Change_Pwd_second.class);
                    mActivity.startActivity(changePwdIntent);
                } else {
                    Intent loginIntent = new Intent(mActivity, LoginActivty.class);
                    // The "tag" extra carries the clicked row's id name to the login screen.
                    loginIntent.putExtra("tag", "pwd_layout");
                    startActivity(loginIntent);
                }
                break;
            case R.id.recharge_recode_layout:
                if (isLogin) {
                    Intent tradingRecoderIntent = new Intent(mActivity, TradingRecoderActivity.class);
                    mActivity.startActivity(tradingRecoderIntent);
                } else {
                    Intent loginIntent = new Intent(mActivity, LoginActivty.class);
                    loginIntent.putExtra("tag", "recharge_recode_layout");
                    startActivity(loginIntent);
                }
                break;
            case R.id.recharge_layout:
                if (isLogin) {
                    Intent rechargeIntent = new Intent(mActivity, RechargeMeActivity.class);
                    mActivity.startActivity(rechargeIntent);
                } else {
                    Intent loginIntent = new Intent(mActivity, LoginActivty.class);
                    loginIntent.putExtra("tag", "recharge_layout");
                    startActivity(loginIntent);
                }
                break;
            // No login check here; the row is only visible when logged in with a stored retUrl.
            case R.id.manage_layout:
                Intent manageIntent = new Intent(mActivity, ManagementActivity.class);
                startActivity(manageIntent);
                break;
            case R.id.problem_layout:
                if (isLogin) {
                    Intent problemFeedbackIntent = new Intent(mActivity, ProbelmBackListActivity.class);
                    mActivity.startActivity(problemFeedbackIntent);
                } else {
                    Intent loginIntent = new Intent(mActivity, LoginActivty.class);
                    loginIntent.putExtra("tag", "problem_layout");
                    startActivity(loginIntent);
                }
                break;
            case R.id.update_layout:
                getVersionInfo();
                break;
            case R.id.clear_cache_layout:
                // Without the storage permission, the click only starts the request and returns;
                // the deletion then runs in onRequestPermissionsResult under
                // HttpConfig.DELETECACHE.
                if (ContextCompat.checkSelfPermission(mActivity,
                        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // 权限检查
                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, HttpConfig.DELETECACHE);
                    return;
                }
                // Deletes the cache, then recomputes the size label so it reflects what remains.
                FileUtil.deleteCacheFile(MyApplication.mApp);
                clear_cache_tv.setText(FileUtil.getCacheNum(mActivity));
                break;
            case R.id.exitlogin:
                alertView.show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == HttpConfig.DELETECACHE) {
            // A cancelled request delivers an empty grantResults array, which counts as denied
            // here.
            boolean storageGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (storageGranted) {
                FileUtil.deleteCacheFile(mActivity);
                clear_cache_tv.setText(FileUtil.getCacheNum(mActivity));
            } else {
                // When the helper returns true, a generic failure toast is shown; otherwise the
                // toast names the app label and points to system settings for a manual change.
                boolean canAskAgain = PermissionHelper.twiceShowRequestPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
                if (canAskAgain) {
                    ToastFactory.toast(mActivity, "权限申请失败，部分功能无法使用！", "failed");
                } else {
                    ToastFactory.toast(mActivity, String.format("权限申请失败，请到设置->应用->%s 进行手动更改", mActivity.getPackageManager().getApplicationLabel(mActivity.getApplicationInfo())), "");
                }
            }
        }else if (permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE") && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Request code 0 resumes the normal UpdateDialog and 1 the ForceUpdateDialog; the null
            // checks skip the call when that dialog was never created.
            if (requestCode == 0) {
                if (mUpdateDialog != null) mUpdateDialog.download();
            } else if (requestCode == 1) {
                if (mForceUpdateDialog != null) mForceUpdateDialog.download();
            }
        } else {
            ToastFactory.toast(mActivity, "下载失败,因为您拒绝了相关权限", "");
        }
    }

    /**
     * Each known message code opens one activity; other codes, including the "121" this fragment
     * posts on logout, fall through the switch and are ignored.
     */
    @Subscribe
    public void onEventMainThread(DataEvent event) {
        switch (event.getMsg()) {
            case "112":
                Intent rechargeIntent = new Intent(mActivity, RechargeMeActivity.class);
                startActivity(rechargeIntent);
                break;
            case "110":
                Intent Change_PwdIntent = new Intent(mActivity, Change_Pwd_second.class);
                startActivity(Change_PwdIntent);
                break;
            case "111":
                Intent tradingRecoderIntent = new Intent(mActivity, TradingRecoderActivity.class);
                startActivity(tradingRecoderIntent);
                break;
            case "117":
                Intent problemFeedbackIntent = new Intent(mActivity, ProbelmBackListActivity.class);
                mActivity.startActivity(problemFeedbackIntent);
                break;
        }
    }

    /**
     * Only delegates to super; no request code, including the 100 used for login, is acted on
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts form parameters for the given user. On success, state "101" with a non-empty list
     * takes the first record's remain_value, stores it as a float and shows it. For example,
     * "12.50" is stored as 12.5 and shown as "余额 12.50元".
     */
    private void getAccountInfo(String user_id) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "userinfo");
        requestParams.put("user_id", user_id);
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");

        AndroidAsyncHttpHelper.getInstance().post(mActivity, "https://203.0.113.8/UserInfoAction.do", requestParams, new
                AsyncHttpResponseHandler() {
                    // Reassigned on each successful response; it only carries the parse result
                    // within onSuccess.
                    private JsonHolder holder;

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (responseBody != null) {
                            holder = jsonInfoParse(responseBody);
                            Log.i("-----response成功Body---", "--myFragment--------" + new String(responseBody));
                            // A null holder means parsing failed and was already reported by a
                            // toast; a holder with an empty state is ignored without feedback.
                            if (holder != null && !StringUtil.empty(holder.state)) {
                                if ("101".equals(holder.state)) {
                                    // The unchecked cast relies on the TypeToken in jsonInfoParse,
                                    // which makes Gson build PersonInfoBean elements instead of
                                    // generic maps.
                                    ArrayList<PersonInfoBean> data = (ArrayList<PersonInfoBean>) holder.data;
                                    if (data.size() > 0){
                                        Log.i("-score--", "-score----" + data.get(0).score);
                                        if (!StringUtil.empty(data.get(0).remain_value)) {
                                            String remain_value = data.get(0).remain_value;
                                            MyApplication.kv.put("remain_value", Float.parseFloat(remain_value));
                                            credit_score_tv.setText("余额" + " " + remain_value + "元");
                                        }
                                        // Commits whenever the list is non-empty, even if
                                        // remain_value was empty and nothing new was put.
                                        MyApplication.kv.commit();
                                    }
                                } else if ("106".equals(holder.state)) {
                                    // State "106" only clears the global flag; the views and the
                                    // isLogin snapshot stay as they are until the next onStart.
                                    MyApplication.ISLOGN = false;
                                } else {
                                    // Any other state shows the server's msg as a failure toast.
                                    ToastFactory.toast(mActivity, holder.msg, "failed");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        ToastFactory.toast(mActivity, "服务器访问异常", "error");
                    }
                });
    }


    /**
     * Returns null after a toast on any parse exception, so callers need only a null check; the
     * body is decoded with the platform default charset.
     */
    private JsonHolder jsonInfoParse(byte[] responseBody) {
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder<ArrayList<PersonInfoBean>>>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e1) {
            ToastFactory.toast(mActivity, "服务器访问异常", "error");
        }
        return holder;
    }

    /**
     * Posts the version query and, on success, parses an UpdateBean whose string versionCode is
     * compared with the installed integer versionCode.
     */
    private void getVersionInfo() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(mActivity, "https://203.0.113.8/RecordAction.do?type=versionCode", requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (responseBody != null) {
                            UpdateBean updateBean = jsonParse(responseBody);
                            // jsonParse has already reported the parse error
                            if (updateBean == null) {
                                // A null bean already produced a toast in jsonParse, so the
                                // handler just stops.
                                return;
                            }
                            float updateCon = updateBean.updateCon;
                            String updateMessage = updateBean.updateMessage;
                            String apkUrl = updateBean.url;
                            int updateForce = updateBean.updateForce;
                            String updateDate = updateBean.updateDate;
                            String updateversion = updateBean.updateversion;
                            String versionCode = updateBean.versionCode;
                            int versionCodeCurr = 0;
                            try {
                                versionCodeCurr = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
                                // Example: server "15" against installed 14 shows the update
                                // dialog, while "14" or lower shows the up-to-date toast; a
                                // non-numeric code lands in the NumberFormatException handler.
                                int apkCode = Integer.parseInt(versionCode);
                                Log.i("--versionCodeCurr--","---"+versionCodeCurr);
                                if (apkCode > versionCodeCurr) {
                                    // apkCode, the parsed server code, is passed as the new
                                    // version code, and updateForce later selects the dialog type
                                    // in showUpdateDialog.
                                    checkUpdateInfo = new CheckUpdateInfo("桩小二", updateCon, apkCode, updateversion, updateMessage
                                            , updateDate, apkUrl, updateForce, updateversion);
                                    showUpdateDialog(checkUpdateInfo);
                                }else {
                                    ToastFactory.toast(mActivity, "已是最新版本", "success");
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException e) {
                                ToastFactory.toast(mActivity, "服务器访问异常", "error");
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        ToastFactory.toast(mActivity, "服务器访问异常", "error");
                    }
                });
    }

    /**
     * The dialog is chosen only by getIsForceUpdate(): 0 builds a ForceUpdateDialog, any other
     * value an UpdateDialog with progress, icon and app name. Both download to
     * FileUtil.getSDPath() under the file name "zhuangxiaoer".
     */
    public void showUpdateDialog(CheckUpdateInfo mCheckUpdateInfo) {
        if (mCheckUpdateInfo.getIsForceUpdate() == 0) {
            mForceUpdateDialog = new ForceUpdateDialog(mActivity);
            mForceUpdateDialog.setAppSize(mCheckUpdateInfo.getNewAppSize())
                    .setDownloadUrl(mCheckUpdateInfo.getNewAppUrl())
                    .setTitle(mCheckUpdateInfo.getAppName() + "有更新啦")
                    .setReleaseTime(mCheckUpdateInfo.getNewAppReleaseTime())
                    .setVersionName(mCheckUpdateInfo.getNewAppVersionName())
                    .setUpdateDesc(mCheckUpdateInfo.getNewAppUpdateDesc())
                    .setFileName("zhuangxiaoer")
                    .setFilePath(FileUtil.getSDPath())
                    .show();
        } else {
            // This fragment is passed to the dialog as its second argument.
            mUpdateDialog = new UpdateDialog(mActivity,this);
            mUpdateDialog.setAppSize(mCheckUpdateInfo.getNewAppSize())
                    .setDownloadUrl(mCheckUpdateInfo.getNewAppUrl())
                    .setTitle(mCheckUpdateInfo.getAppName() + "有更新啦")
                    .setReleaseTime(mCheckUpdateInfo.getNewAppReleaseTime())
                    .setVersionName(mCheckUpdateInfo.getNewAppVersionName())
                    .setUpdateDesc(mCheckUpdateInfo.getNewAppUpdateDesc())
                    .setFilePath(FileUtil.getSDPath())
                    .setFileName("zhuangxiaoer")
                    .setShowProgress(true)
                    .setIconResId(R.mipmap.ic_launcher)
                    .setAppName(mCheckUpdateInfo.getAppName())
                    .show();
        }

    }

    /**
     * Same pattern as jsonInfoParse: on any exception it toasts and returns null, which
     * getVersionInfo checks before reading fields.
     */
    private UpdateBean jsonParse(byte[] responseBody) {
        UpdateBean holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<UpdateBean>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e1) {
            ToastFactory.toast(mActivity, "服务器访问异常", "error");
        }
        return holder;
    }

    /**
     * Position 0 logs out: it clears the global flag, wipes every kv entry rather than just the
     * login fields, commits, posts "121" and opens the login screen; any other position does
     * nothing.
     */
    @Override
    public void onItemClick(Object o, int position) {
        if (position == 0) {
            MyApplication.ISLOGN = false;
            // clear alone does not persist the change; the commit on the next line makes it final.
            MyApplication.kv.clear();
            MyApplication.kv.commit();
            EventBus.getDefault().post(new DataEvent("121"));
            Intent intent = new Intent(mActivity, LoginActivty.class);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Switches the title at half the height of main_fl_title. With a 100px bar, scrollY 51 shows
     * my_fragment_title, while 50 or less shows app_name, since the comparison is strict.
     */
    @Override
    public void onScroll(int scrollY) {
        if (scrollY > main_fl_title.getHeight() / 2) {
            myTitleView.setTitle(R.string.my_fragment_title);
        } else {
            myTitleView.setTitle(R.string.app_name);
        }
    }
}
