/*
 * Lists the user's vehicles from a server and lets the user tap a row to edit it in
 * UpCarInfoActivity or swipe it to delete it. The list reloads on pull-to-refresh or when a
 * DataEvent carrying HttpConfig.UPCARINFO_CODE arrives. Select and delete both POST to one
 * endpoint, told apart by the "type" parameter. In both replies, state "101" means success, while
 * "106" posts a DataEvent and opens LoginActivty; any other state toasts the server's msg. The
 * list field feeds the adapter and is indexed directly by list-view positions in the tap, swipe
 * and delete handlers.
 */
package com.calterel.chargingpile.my;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.adapter.CarInfoAdapter;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.javabean.CarInfoBean;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.myActivity.UpCarInfoActivity;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.swipmenulist.SwipeMenu;
import com.calterel.chargingpile.swipmenulist.SwipeMenuCreator;
import com.calterel.chargingpile.swipmenulist.SwipeMenuItem;
import com.calterel.chargingpile.swipmenulist.SwipeMenuListView;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.LoadingDialog;
import com.calterel.chargingpile.view.MyTitleViewRightTextView;
import com.calterel.chargingpile.view.VerticalSwipeRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CarInfoActivity extends BaseActivity
{

	private MyTitleViewRightTextView my_mytitle;

	/**
	 * Dismissed when either delete callback runs.
	 */
	private LoadingDialog             loadingDialog;
	/**
	 * Shown in onCreate before the first load and dismissed by either callback of getCarInfo.
	 */
	private LoadingDialog             loadingCar;

	private SwipeMenuListView         carinfo_lv;

	/**
	 * Customer number read once in onCreate, default "", and sent as cons_id on every select
	 * request.
	 */
	private String                    cons_no;
	/**
	 * Null until the first successful select, then replaced by each successful reply's data.
	 */
	private ArrayList<CarInfoBean>    list;
	private CarInfoAdapter            carInfoAdapter;
	private VerticalSwipeRefreshLayout swipeRefreshLayout;
	public static final String TAG = CarInfoActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_info);
		// Registered under TAG so the back action can close it through removeActivity(TAG).
		MyApplication.getAppManager().putActivity(TAG, this);

		// Registered before initdata starts the first request, so an update event posted during
		// loading is received.
		EventBus.getDefault().register(this);

		
		cons_no = MyApplication.kv.getString("cons_no", "");
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadText("正在上传中");
		loadingCar = new LoadingDialog(this);
		loadingCar.setLoadText(R.string.loading);
		loadingCar.show();
		iniUi();
		iniListener();
		initdata();

	}

	private void iniUi()
	{

		my_mytitle = (MyTitleViewRightTextView) findViewById(R.id.my_mytitle);
		my_mytitle.setTitle("车辆信息");
		my_mytitle.setLeftImageRes(R.drawable.return_btn);
		my_mytitle.setRightTitle("设置");
		my_mytitle.setRightTextVisibility(View.VISIBLE);
		swipeRefreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.carinfo_srl);
		carinfo_lv = (SwipeMenuListView) findViewById(R.id.carinfo_lv);

	}

	private void iniListener()
	{

		my_mytitle.setOnLeftClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)

			{
				// Back closes the screen through the app manager, using the same TAG it was
				// registered with.
				MyApplication.getAppManager().removeActivity(TAG);
			}

		});

		my_mytitle.setOnRightClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent(CarInfoActivity.this, UpCarInfoActivity.class);
				startActivity(intent);

			}

		});

		// Refresh re-runs the select request; both of its callbacks call setRefreshing(false) to
		// stop the spinner.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { @Override public void onRefresh()

			{
				loadFirst();
			}
		});
		carinfo_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions map straight into list because every adapter is built from that same
				// list object.
				CarInfoBean carInfoBean = list.get(position);
				Intent intent = new Intent(CarInfoActivity.this, UpCarInfoActivity.class);
				intent.putExtra("id", carInfoBean.id);
				
				String brand = carInfoBean.brand;
				String car_num = carInfoBean.car_num;
				
				String car_type = carInfoBean.car_type;
				String image_url = carInfoBean.image_url;
				
				String power_cap = carInfoBean.power_cap;
				String power_type = carInfoBean.power_type;
				String power_vol = carInfoBean.power_vol;
				
				// Only non-empty values are added as extras, so the editor finds blank fields
				// missing rather than empty; id is always added.
				if(!StringUtil.empty(brand))
				{
					intent.putExtra("brand",brand );
				}
				if(!StringUtil.empty(car_num))
				{
					intent.putExtra("car_num",car_num );
				}
				if(!StringUtil.empty(car_type))
				{
					intent.putExtra("car_type",car_type );
				}
				if(!StringUtil.empty(image_url))
				{
					intent.putExtra("image_url",image_url );
				}
				if(!StringUtil.empty(power_cap))
				{
					intent.putExtra("power_cap",power_cap );
				}
				if(!StringUtil.empty(power_type))
				{
					intent.putExtra("power_type",power_type );
				}
				if(!StringUtil.empty(power_vol))
				{
					intent.putExtra("power_vol",power_vol );
				}
				startActivity(intent);
			}
		});

		// Each row gets exactly one swipe item, a red delete button 90 dp wide.
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{

			@Override
			public void create(SwipeMenu menu)
			{

				
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					deleteItem.setWidth(dp2px(90));
					deleteItem.setIcon(R.drawable.ic_delete);
					menu.addMenuItem(deleteItem);
				

			}
		};

		carinfo_lv.setMenuCreator(creator);

		carinfo_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// The server id is sent, and the position is kept so the success handler can
				// remove the same local entry.
				String id = list.get(position).id;
				Log.i("---id--","--id--"+id+"--position--"+position);
				deleteCarInfo(id, position);
				return false;
			}
		});

	}
	
	/**
	 * applyDimension scales by the display density, and the cast truncates: 90 dp at density 2.0
	 * gives 180 px, at 1.5 gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
	}
	
	/**
	 * Logs cons_no and then runs the same select request as loadFirst.
	 */
	private void initdata()
	{
		Log.i("--cons_no---","-=--cons_no---"+cons_no);
		getCarInfo(cons_no);
	}

	private void loadFirst()
	{
		getCarInfo(cons_no);
	}

	

	private void getCarInfo(String cons_no)
	{
		// "select" asks the endpoint for the vehicle list of cons_id; phone_type and apptype are
		// sent as fixed literals.
		RequestParams requestParams = new RequestParams();
		requestParams.put("type", "select");
		requestParams.put("cons_id", cons_no);
		requestParams.put("phone_type", "1");
		requestParams.put("apptype", "apptype");

		AndroidAsyncHttpHelper.getInstance().post(CarInfoActivity.this, "https://203.0.113.8/CarinfoSelectAction.do", requestParams, new AsyncHttpResponseHandler()
				{
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// Dialog and spinner are stopped first, so they stop on every path, including a
				// null body or a failed parse.
				loadingCar.dismiss();
				swipeRefreshLayout.setRefreshing(false);
				Log.i("-----response成功Body---", "--车辆信息--------" + (responseBody != null ? new String(responseBody) : ""));
				if (responseBody != null)
				{
					JsonHolder holder = jsonParse(responseBody);
					// A null holder means jsonParse already showed an error toast, so the handler
					// simply stops.
					if (holder == null)
					{
						return;
					}

					if (!StringUtil.empty(holder.state) && "101".equals(holder.state))
					{

						// The cast holds because jsonParse asks Gson for
						// JsonHolder<ArrayList<CarInfoBean>>.
						list = (ArrayList<CarInfoBean>) holder.data;
						
						// Only the first vehicle decides car_id: car_type "1" or "2" stores "1",
						// any other non-empty type such as "3" stores "0", and an empty type
						// leaves car_id as it was.
						if (list.size()>0)
						{
							CarInfoBean carInfoBean = list.get(0);
							String car_type = carInfoBean.car_type;
							if(!StringUtil.empty(car_type))
							{
								if(car_type.equals("1")||car_type.equals("2"))
								{
									MyApplication.mApp.kv.put("car_id", "1");
								}
								else
								{
									MyApplication.mApp.kv.put("car_id", "0");
								}
								// commit writes the car_id choice to storage.
								MyApplication.mApp.kv.commit();
							    		    
							}
						}
						// A new adapter is built on each load instead of updating the old one.
						carInfoAdapter = new CarInfoAdapter(CarInfoActivity.this, list);
						carinfo_lv.setAdapter(carInfoAdapter);
					}
					else if ("106".equals(holder.state))
					{
						// The state "106" is broadcast to every subscriber; this screen's own
						// handler ignores it unless it equals UPCARINFO_CODE.
						EventBus.getDefault().post(new DataEvent(holder.state));
						Intent intentLogin = new Intent(CarInfoActivity.this, LoginActivty.class);
						startActivity(intentLogin);
					}
					else
					{
						ToastFactory.toast(CarInfoActivity.this, holder.msg, "failed");
					}

				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				loadingCar.dismiss();
				swipeRefreshLayout.setRefreshing(false);
				ToastFactory.toast(CarInfoActivity.this, "服务器访问异常", "error");

			}
				});

	}

	/**
	 * Uses a full generic TypeToken so data is built as an ArrayList of CarInfoBean. Any parse
	 * exception toasts an error and returns null.
	 */
	private JsonHolder jsonParse(byte[] responseBody)
	{
		JsonHolder holder = null;
		try
		{
			Gson gson = new Gson();
			Type objectType = new TypeToken<JsonHolder<ArrayList<CarInfoBean>>>()
			{
			}.getType();

			holder = gson.fromJson(new String(responseBody), objectType);

		}
		catch (Exception e)
		{
			ToastFactory.toast(CarInfoActivity.this, "服务器访问异常", "error");

		}
		return holder;
	}

	/**
	 * 删除车辆信息
	 */
	private void deleteCarInfo(String id, final int position)
	{
		// Same endpoint as the select request; "delete" with the vehicle's server id removes that
		// record.
		RequestParams requestParams = new RequestParams();
		requestParams.put("type", "delete");
		requestParams.put("id", id);
		requestParams.put("phone_type", "1");
		requestParams.put("apptype", "apptype");


		AndroidAsyncHttpHelper.getInstance().post(CarInfoActivity.this, "https://203.0.113.8/CarinfoSelectAction.do", requestParams, new AsyncHttpResponseHandler()
				{
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				loadingDialog.dismiss();
				Log.i("-----response成功Body---", "--车辆信息--------" + (responseBody != null ? new String(responseBody) : ""));
				if (responseBody != null)
				{
					JsonHolder holder = jsonDeleteParse(responseBody);
					if (holder == null)
					{
						return;
					}

					if (!StringUtil.empty(holder.state) && "101".equals(holder.state))
					{
						// Only after the server confirms is the entry at the swiped position
						// removed, and the list view gets a fresh adapter over the shortened list.
						list.remove(position);
					  	carInfoAdapter = new CarInfoAdapter(CarInfoActivity.this, list);
					    carinfo_lv.setAdapter(carInfoAdapter);
						ToastFactory.toast(CarInfoActivity.this, holder.msg, "success");
					}
					else if ("106".equals(holder.state))
					{
						EventBus.getDefault().post(new DataEvent(holder.state));
						Intent intentLogin = new Intent(CarInfoActivity.this, LoginActivty.class);
						startActivity(intentLogin);
					}

					else
					{
						ToastFactory.toast(CarInfoActivity.this, holder.msg, "failed");
					}

				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				loadingDialog.dismiss();
				ToastFactory.toast(CarInfoActivity.this, "服务器访问异常", "error");

			}
				});

	}

	/**
	 * Parses into the raw JsonHolder type, because the delete reply is only read for state and
	 * msg.
	 */
	private JsonHolder jsonDeleteParse(byte[] responseBody)
	{
		JsonHolder holder = null;
		try
		{
			Gson gson = new Gson();
			Type objectType = new TypeToken<JsonHolder>()
			{
			}.getType();

			holder = gson.fromJson(new String(responseBody), objectType);

		}
		catch (Exception e)
		{
			ToastFactory.toast(CarInfoActivity.this, "服务器访问异常", "error");

		}
		return holder;
	}
	@Subscribe
	public void onEventMainThread(DataEvent event)
	{

		// Only the vehicle-update code triggers a reload; all other DataEvents are ignored.
		if (event.getMsg().equals(HttpConfig.UPCARINFO_CODE))
		{
			// The old adapter is dropped, and a new one is set when the reload succeeds.
			carInfoAdapter = null;
			initdata();
		}

	}
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();

	        // Pairs with the register call in onCreate, so no events are delivered to a destroyed
	        // screen.
	        EventBus.getDefault().unregister(this);
	    }
}
