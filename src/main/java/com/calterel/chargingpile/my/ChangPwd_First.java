/*
 * First step of a password change. It takes a phone number and passes it to Change_Pwd_second,
 * then removes itself from the app manager. It also holds a 60-second countdown for the SMS
 * button: a Timer thread sends a message to handler once a second, and handler updates the button
 * on its own thread. The countdown starts only when phonenum is set, and phonenum is set only by
 * the next button. handlerVerificationCode resets the button and moves to the second step when
 * arg1 is 0, and shows a toast when arg1 is 311.
 */
package com.calterel.chargingpile.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.MyTitleView;

import java.util.Timer;
import java.util.TimerTask;

public class ChangPwd_First extends BaseActivity {

	public static final String TAG = ChangPwd_First.class.getSimpleName();
	private MyTitleView myTitleView;
	private Button next_btn;
	private Button get_sms;
	private EditText phone_edittext;
	private EditText sms_edittext;
	private LinearLayout linearLayout_get_sms;
	private LinearLayout sms_layout;
	/**
	 * Seconds left on the SMS button: set to 60 when a countdown starts and lowered by one per
	 * tick.
	 */
	private int checkCode = 0;
	/**
	 * Created anew for each countdown; it is cancelled when the count runs out and in onDestroy.
	 */
	private Timer timer;
	private ImageButton back_btn;
	private MyApplication application;
	private String phonenum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_pwd__first);
		MyApplication.getAppManager().putActivity(TAG, this);
		application = (MyApplication) getApplication();
		iniUI();
	}

	public void iniUI() {

		myTitleView = (MyTitleView) findViewById(R.id.changepwd_title);
		myTitleView.setTitle(R.string.change_pwd);
		myTitleView.setLeftImageRes(R.drawable.return_btn);
		next_btn = (Button) findViewById(R.id.next_btn);
		get_sms = (Button) findViewById(R.id.get_sms);
		linearLayout_get_sms = (LinearLayout) findViewById(R.id.linearLayout_get_sms);
		sms_layout = (LinearLayout) findViewById(R.id.sms_layout);
		sms_layout.setVisibility(View.GONE);
		phone_edittext = (EditText) findViewById(R.id.phone_edittext);
		sms_edittext = (EditText) findViewById(R.id.sms_edittext);
		myTitleView.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		get_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no phone number stored, a tap does nothing.
				if (phonenum != null) {
					get_sms.setClickable(false);
					linearLayout_get_sms.setBackgroundColor(getResources().getColor(R.color.item_gray));

					checkCode = 60;
					// A daemon timer with zero delay and a 1000 ms period, so the first tick comes
					// at once.
					timer = new Timer(true);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The task runs on the timer thread, so it only sends a message and
							// leaves all view changes to handler.
							handler.sendEmptyMessage(1);
						}
					}, 0, 1000);
				}
			}
		});
		sms_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String smsCode = sms_edittext.getText().toString().trim();
				if (!TextUtils.isEmpty(smsCode)) {
					if (smsCode.length() == 5) {
					}
				}

			}
		});

		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed number must be non-empty to continue; otherwise an error toast is
				// shown.
				phonenum =	phone_edittext.getText().toString().trim();
				if(!StringUtil.empty(phonenum))
				{
					Intent intent = new Intent(ChangPwd_First.this
							, Change_Pwd_second.class);
					intent.putExtra("phonenum", phonenum);
					startActivity(intent);
					// Removed from the app manager by TAG once the second step has started.
					MyApplication.getAppManager().removeActivity(ChangPwd_First.TAG);
				}
			
				else
				{
					ToastFactory.toast(ChangPwd_First.this, "请输入手机号", "eror");
				}
				}
		});

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The current value is shown and then lowered: ticks show 60 down to 0, and the tick
			// that shows 0 makes checkCode -1 and restores the button, which is 61 ticks, about 60
			// seconds.
			get_sms.setText(checkCode + "");
			checkCode--;
			if (checkCode < 0) {
				get_sms.setClickable(true);
				linearLayout_get_sms.setBackgroundColor(getResources().getColor(R.color.custom_oranger));
				get_sms.setTextColor(getResources().getColor(R.color.custom_white));
				get_sms.setText("获得验证码");
				// cancel stops further ticks; purge drops the cancelled task from the timer's
				// queue.
				timer.cancel();
				timer.purge();
			}
		}
	};


	private Handler handlerSms = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// arg1 0 swaps in an empty listener, so the next button stops responding; 311 shows
			// the empty-number toast.
			if (msg.arg1 == 0) {

				next_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			} else if (msg.arg1 == 311) {
				Toast.makeText(ChangPwd_First.this, "手机号不能为空", Toast.LENGTH_SHORT).show();

			}

		}
	};

	private Handler handlerVerificationCode = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				if (phonenum != null) {
					get_sms.setClickable(true);
					linearLayout_get_sms.setBackgroundColor(getResources().getColor(R.color.custom_oranger));
					get_sms.setTextColor(getResources().getColor(R.color.custom_white));
					get_sms.setText("获得验证码");
					timer.cancel();
					timer.purge();
					Intent intent = new Intent(ChangPwd_First.this, Change_Pwd_second.class);
					intent.putExtra("phonenum", phonenum);
					// finish is called before starting the second step, so this screen leaves the
					// back stack.
					finish();
					startActivity(intent);
				}
			} else if (msg.arg1 == 311) {
				Toast.makeText(ChangPwd_First.this, "手机号和验证码不能为空", Toast.LENGTH_SHORT).show();

			}

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is null if no countdown was ever started, so the check prevents a null
		// dereference.
		if (timer != null) {
			timer.cancel();
		}
	}

}
