/*
 * Lets a logged-in user change their password. When the button is pressed it reads the current,
 * new and repeated new passwords, checks them locally, and posts a "chpass" request with the
 * cons_no stored in MyApplication.kv. The JSON reply is parsed into a JsonHolder whose state picks
 * the outcome: "101" clears the stored login flag and closes the screen, "106" posts a DataEvent
 * and opens LoginActivty, and any other state shows the server's message. The loading dialog is
 * shown just before the request and dismissed in both the success and failure callbacks.
 */
package com.calterel.chargingpile.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.User;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.LoadingDialog;
import com.calterel.chargingpile.view.MyTitleView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

/**更改新密码，再次输入*/

public class Change_Pwd_second extends BaseActivity
{
    /**
     * Key under which this screen is registered with, and later removed from, the app manager.
     */
    public static final String TAG = Change_Pwd_second.class.getSimpleName();
    private MyTitleView myTitleView;
    private Button next_btn;

    private EditText newpwd_edittext;
    private EditText second_pwd_edittext;
    private EditText old_pwd_edittext;

    private String newpwd_text;
    private String second_pwd_text;
    private String old_pwd_text;
    /**
     * Read once in onCreate; it is an empty string if nothing was stored, and it is sent to the
     * server as it is.
     */
    private String cons_no;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change__pwd_second);
        // Registering under TAG is what lets removeActivity(TAG) in the back and success handlers
        // close this screen.
        MyApplication.getAppManager().putActivity(TAG, this);
        cons_no = MyApplication.kv.getString("cons_no","");
        // iniUI has to run before setListener, because the listeners are attached to views that
        // iniUI looks up.
        iniUI();
        setListener();
    }

    public void iniUI()
    {
        newpwd_edittext = (EditText) findViewById(R.id.newpwd_edittext);
        second_pwd_edittext = (EditText) findViewById(R.id.second_pwd_edittext);
        old_pwd_edittext = (EditText) findViewById(R.id.old_pwd_edittext);

        next_btn = (Button) findViewById(R.id.next_btn);
        myTitleView = (MyTitleView) findViewById(R.id.changepwd_title);

        myTitleView.setTitle(R.string.change_pwd);
        myTitleView.setLeftImageRes(R.drawable.return_btn);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadText("正在修改密码");
    }

    public void setListener()
    {
        myTitleView.setOnLeftClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing goes through the app manager with the same TAG used in onCreate.
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });

        next_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Input is trimmed, so a whitespace-only field counts as empty and surrounding
                // spaces never reach the server.
                newpwd_text = newpwd_edittext.getText().toString().trim(); //获取新密码
                second_pwd_text = second_pwd_edittext.getText().toString().trim(); //获取密码
                old_pwd_text = old_pwd_edittext.getText().toString().trim(); //获取密码

                // The request is sent only when all three fields are filled and the new password
                // equals the repeat. Otherwise the else-if chain reports the first problem, in the
                // order current, new, repeat, then mismatch. For example, filled fields with
                // "abc1" and "abc2" fall through to the last branch.
                if (!StringUtil.empty(old_pwd_text) && !StringUtil.empty(second_pwd_text)
                        && !StringUtil.empty(newpwd_text)
                        && newpwd_text.equals(second_pwd_text))
                {

                    loadingDialog.show();
                    // second_pwd_text is equal to newpwd_text at this point, so the confirmed new
                    // password is what gets sent.
                    changePwd(cons_no,second_pwd_text,old_pwd_text);

                } else if (StringUtil.empty(old_pwd_text))
                {
                    ToastFactory.toast(Change_Pwd_second.this, "请输入当前密码","");
                } else if (StringUtil.empty(newpwd_text))
                {
                    ToastFactory.toast(Change_Pwd_second.this, "请输入新密码","");
                } else if (StringUtil.empty(second_pwd_text))
                {
                    ToastFactory.toast(Change_Pwd_second.this, "请再次输入新密码","");
                } else
                {
                    ToastFactory.toast(Change_Pwd_second.this, "两次输入密码不一致,请重新输入","");
                }
            }
        });
    }

    /**
     * Posts the form asynchronously, with the new password under "password" and the old one under
     * "cons_name". The outcome is handled only in the handler callbacks below.
     */
    private void changePwd(String cons_no, String pwd,String oldPwd)
    {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "chpass");
        requestParams.put("cons_no", cons_no);
        requestParams.put("password", pwd);
        requestParams.put("cons_name", oldPwd);
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        Log.i("--mobile-","-mobile-"+cons_no);
        AndroidAsyncHttpHelper.getInstance().post(Change_Pwd_second.this,
                "https://203.0.113.8/UserInfoAction.do",requestParams,  new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // Dismissing the dialog first means it closes even when the body is null or
                // unparsable and the method returns early.
                loadingDialog.dismiss();
                JsonHolder holder;

                if (responseBody != null)
                {
                    holder = jsonParse(responseBody);

                    // When parsing throws, jsonParse has already shown an error toast, so nothing
                    // more is shown here.
                    if (holder == null)
                    {
                        return;
                    }

                    if (!StringUtil.empty(holder.state) && "101".equals(holder.state))
                    {
                        ToastFactory.toast(Change_Pwd_second.this, holder.msg, "success");

                        // On success the login flag is cleared both in memory and in kv, and
                        // committed so it persists; then the screen closes.
                        MyApplication.ISLOGN = false;
                        MyApplication.kv.put("isLogin",false);
                        MyApplication.kv.commit();

                        MyApplication.getAppManager().removeActivity(TAG);

                    }else if("106".equals(holder.state))
                    {
                        // The DataEvent carries the state to EventBus subscribers, and the login
                        // screen is started on top while this screen stays registered.
                        EventBus.getDefault().post(new DataEvent(holder.state));
                        Intent intentLogin = new Intent(Change_Pwd_second.this, LoginActivty.class);
                        startActivity(intentLogin);
                    } else {

                        ToastFactory.toast(Change_Pwd_second.this, holder.msg, "failed");

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {

                loadingDialog.dismiss();
                ToastFactory.toast(Change_Pwd_second.this, "服务器访问异常", "error");

            }
        });
    }

    /**
     * Decodes the body with the platform default charset into JsonHolder<User>. Any exception
     * shows a toast and returns null, so the caller must check for null.
     */
    private JsonHolder jsonParse(byte[] responseBody)
    {
        JsonHolder holder = null;

        try
        {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder<User>>()
            {
            }.getType();
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e)
        {
            ToastFactory.toast(Change_Pwd_second.this, "服务器访问异常", "error");
        }

        return holder;
    }
}
