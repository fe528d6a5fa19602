/*
 * Shows the app's home page: a banner of images at the top, a title bar with feedback and
 * charge-detail buttons, and six shortcut tiles that open other screens. onViewCreated reads the
 * saved city, registers for EventBus messages, builds the views, then fills the banner either from
 * a network request or, offline, from rows cached in the local database. The request handler
 * stores fresh rows in that database before showing them and falls back to the cached rows when
 * the server returns none. Most click handlers check MyApplication.ISLOGN and open the login
 * screen with a tag naming the tile when the user is not logged in.
 */
package com.calterel.chargingpile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.camera.CaptureActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.config.InternetUtil;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.TopImageBean;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.my.MyCollecty;
import com.calterel.chargingpile.myActivity.ChargeDetailActivity;
import com.calterel.chargingpile.myActivity.FirstNewsActivity;
import com.calterel.chargingpile.myActivity.Guide_Web;
import com.calterel.chargingpile.myActivity.ProblemFeedbackActivity;
import com.calterel.chargingpile.myActivity.RechargeAccount;
import com.calterel.chargingpile.myActivity.SearchActivity;
import com.calterel.chargingpile.myActivity.WebDetailActivity;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.sqlitdata.DataBaseHandler;
import com.calterel.chargingpile.utils.GlideImageLoader;
import com.calterel.chargingpile.utils.ImageDisplayOptionFactory;
import com.calterel.chargingpile.utils.ScreenUtil;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FirstPageFragment extends Fragment implements View.OnClickListener, OnBannerListener {
    //图片加载器
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions option = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_LOGO);
    /**
     * Saved city name; getTopPic sends only the part before the first 市 as the banner request's
     * name parameter.
     */
    private String cityStr;
    private Banner banner;    //主页顶部的图片

    private ImageView left_image, right_button;
    private TextView title_textview;
    private LinearLayout searchLayout, guideLayout, chargeLayout,chargestateLayout, newLayout, collectionLayout;
    //顶部数据解析
    private ArrayList<String> imgs = new ArrayList<>();//banner展示所用的数据
    /**
     * Filled together with imgs by setTopView, so links.get(p) is the target for banner image p;
     * OnBannerClick relies on that alignment.
     */
    private ArrayList<String> links = new ArrayList<>(); //banner展示所用的返回后台的链接
    /**
     * Rows read from the local database in onViewCreated; shown when offline or when the server
     * returns an empty list.
     */
    private ArrayList<TopImageBean> topImageBeans;
    private DataBaseHandler dataBaseHandler; //直接调用数据库
    /**
     * Host activity captured in onAttach and used as the Context for intents, requests, toasts and
     * screen size.
     */
    private Activity mActivity;

    public FirstPageFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_page, container, false);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to 济南 when no city has been saved.
        cityStr =   MyApplication.kv.getString("cityStr", "济南");
        // Paired with the unregister in onDestroyView; EventBus rejects a second registration of
        // the same subscriber, so both calls must stay tied to the view lifecycle for a recreated
        // view to work.
        EventBus.getDefault().register(this);
        // Must run before the database query below, since dataBaseHandler is only created inside
        // iniUI and would still be null otherwise.
        iniUI(view);
        // 图片的获取
        topImageBeans = dataBaseHandler.queryTopImageBean();
        // Online, the cache is not shown yet and the request's handler chooses between fresh and
        // cached rows; offline with an empty cache, the banner is left without images.
        if (InternetUtil.isNetWorking(mActivity)) {
            getTopPic();
        } else {
            if (topImageBeans != null && topImageBeans.size() > 0) {
                setTopView(topImageBeans);
            }
        }
        // 点击事件
        iniListener();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unregistering, messages no longer start activities while no view exists.
        EventBus.getDefault().unregister(this);
    }

    // UI组件的初始化
    public void iniUI(View view) {
        //顶部按钮
        title_textview = view.findViewById(R.id.title_textview);
        left_image = view.findViewById(R.id.left_image);
        right_button = view.findViewById(R.id.right_button);
        title_textview.setText(R.string.app_name);
        left_image.setImageResource(R.drawable.question_feedback);
        right_button.setImageResource(R.drawable.charge_state);

        //控件
        searchLayout = view.findViewById(R.id.search_layout);
        guideLayout = view.findViewById(R.id.guide_layout);
        chargeLayout = view.findViewById(R.id.charge_layout);
        chargestateLayout = view.findViewById(R.id.chargestate_layout);
        newLayout = view.findViewById(R.id.new_layout);
        collectionLayout = view.findViewById(R.id.collection_layout);
        banner = view.findViewById(R.id.banner);

        // banner顶部的图片适应尺寸
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banner.getLayoutParams(); //取banner控件当前参数
        int screenWidth = ScreenUtil.getScreenWidth(mActivity);
        // Integer arithmetic gives 0.44 of the width: a 1080-pixel screen yields 9 × 1080 × 11 =
        // 106920, and 106920 / 225 = 475 pixels with the fraction dropped.
        int bannerHeight = (9 * screenWidth) * 11 / 225;
        linearParams.width = screenWidth;// 宽度为屏幕宽度
        linearParams.height = bannerHeight;// 高度按 33:75 的比例
        banner.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

        // Created last here; onViewCreated reads cached banner rows from it right after this
        // method returns.
        dataBaseHandler = new DataBaseHandler(mActivity);
    }

    // 处理监听到的消息
    @Subscribe
    public void onEventMainThread(DataEvent dataEvent) {
        // Messages are matched as exact strings and any other value is ignored; unlike the tile
        // clicks, none of these paths checks the login flag.
        switch (dataEvent.getMsg()) {
            case "108":
                //跳转到二维码扫描页
                Intent captureIntent = new Intent(mActivity, CaptureActivity.class);
                this.startActivity(captureIntent);
                break;
            case "109":
                //打开我的收藏
                Intent myCollectyIntent = new Intent(mActivity, MyCollecty.class);
                this.startActivity(myCollectyIntent);
                break;
            case "113":
                //打开充值
                Intent payIntent = new Intent(mActivity, RechargeAccount.class);
                payIntent.putExtra("titleName", "充值");
                this.startActivity(payIntent);
                break;
            case "116":
                //打开新推荐
                Intent firstNewsIntent = new Intent(mActivity, FirstNewsActivity.class);
                this.startActivity(firstNewsIntent);
                break;
            case "118":
                //跳转到问题反馈界面
                Intent problemFeedbackIntent = new Intent(mActivity, ProblemFeedbackActivity.class);
                mActivity.startActivity(problemFeedbackIntent);
                break;
        }
    }
    // 点击事件
    public void iniListener() {
        //顶部按钮点击事件
        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Charge details need a logged-in user; otherwise the login screen opens, here
                // without a tag extra.
                if (MyApplication.ISLOGN) {
                    Intent intent = new Intent(mActivity, ChargeDetailActivity.class);
                    startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(mActivity, LoginActivty.class);
                    startActivity(loginIntent);
                }
            }
        });

        // 问题反馈按钮
        left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.ISLOGN) {
                    Intent intent = new Intent(mActivity, ProblemFeedbackActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(mActivity, LoginActivty.class);
                    // The tag extra names the entry point that sent the user to login; each gated
                    // tile below passes its own layout name the same way.
                    loginIntent.putExtra("tag", "problemfeed_layout");
                    startActivity(loginIntent);
                }
            }
        });

        //各个主功能监听
        searchLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        chargeLayout.setOnClickListener(this);
        chargestateLayout.setOnClickListener(this);
        newLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);

    }

    // 点击响应
    @Override
    public void onClick(View view) {
        // Search and guide open without a login check; the charge, recharge, collection and
        // new-recommendation tiles require MyApplication.ISLOGN and otherwise open login with a
        // tag.
        switch (view.getId()) {
            case R.id.search_layout:
                //跳转到搜索界面
                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.charge_layout:
                //跳转到二维码扫描页
                if (MyApplication.ISLOGN) {
                    Intent captureIntent = new Intent(mActivity, CaptureActivity.class);
                    startActivity(captureIntent);
                }else {
                    Intent loginIntent = new Intent(mActivity, LoginActivty.class);
                    loginIntent.putExtra("tag", "charge_layout");
                    startActivity(loginIntent);
                }
                break;
            case R.id.chargestate_layout:
                //充值
                if (MyApplication.ISLOGN) {
                    Intent payIntent = new Intent(mActivity, RechargeAccount.class);
                    payIntent.putExtra("titleName", "充值");
                    startActivity(payIntent);
                }else{
                    Intent loginIntent = new Intent(mActivity, LoginActivty.class);
                    loginIntent.putExtra("tag", "chargestate_layout");
                    startActivity(loginIntent);
                }
                break;
            case R.id.collection_layout:
                //打开我的收藏
                if (MyApplication.ISLOGN) {
                    Intent collectyIntent = new Intent(mActivity, MyCollecty.class);
                    startActivity(collectyIntent);
                }else {
                    Intent loginIntent = new Intent(mActivity, LoginActivty.class);
                    loginIntent.putExtra("tag", "collection_layout");
                    startActivity(loginIntent);
                }
                break;
           case R.id.guide_layout:
                // 充电指南的跳转
               Intent guideIntent = new Intent(mActivity, Guide_Web.class);
                    startActivity(guideIntent);
               break;
            case R.id.new_layout:
                //新推荐
                if (MyApplication.ISLOGN) {
                    Intent newIntent = new Intent(mActivity, FirstNewsActivity.class);
                    startActivity(newIntent);
                }else{
                    Intent loginIntent = new Intent(mActivity, LoginActivty.class);
                    loginIntent.putExtra("tag", "new_layout");
                    startActivity(loginIntent);
                }
                break;
        }
    }

    // 获取顶部图片
    private void getTopPic() {
        RequestParams params = new RequestParams();
        params.put("type", "top_img");
        // Index 0 holds the text before the first 市: 济南市 gives [济南], and a name without 市 comes
        // back whole as the only element.
        String[] citys = cityStr.split("市");
        // An empty city still splits to a one-element array holding an empty string, so index 0
        // exists and is replaced with the default.
        if (StringUtil.empty(cityStr)) {
            citys[0] = "济南";
        }
        params.put("name", citys[0]);
        params.put("phone_type", "1");
        params.put("apptype", "apptype");
        // Sent through the helper, which rewrites the URL via HttpConfig.url and fails this
        // handler directly if the device is offline at send time.
        AndroidAsyncHttpHelper.getInstance().post(mActivity, HttpConfig.BASE_URL + HttpConfig.RECHARGERECODER_URL, params, new AsyncHttpResponseHandler() {
            // Fields on this per-request anonymous handler holding the last parsed response and
            // its list.
            private JsonHolder holder;
            private ArrayList<TopImageBean> data;

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A null body, an unparseable body or any state other than 101 ends the callback
                // with the banner unchanged and the cache untouched.
                if (bytes == null) {
                    return;
                }
                Log.i("-----response成功Body---", "--responseBody--------" + new String(bytes));
                holder = jsonParse(bytes);
                if (holder == null) {
                    return;
                }
                if (StringUtil.empty(holder.state) || !"101".equals(holder.state)) {
                    return;
                }
                // The cast matches the TypeToken in jsonParse, which makes Gson build an ArrayList
                // of TopImageBean for data.
                data = (ArrayList<TopImageBean>) holder.data;
                if (data != null && !data.isEmpty()) {
                    // Fresh rows are written to the database before display, so the offline path
                    // in onViewCreated can show them later.
                    dataBaseHandler.insert(data);//将数据插入本地数据库
                    setTopView(data);
                } else //远程访问数据为空
                {
                    // Falls back to the rows cached at view creation; if those are also empty,
                    // setTopView returns without changing the banner.
                    setTopView(topImageBeans);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Also reached by the helper's own no-network failure with status 40, which shows
                // this same toast.
                ToastFactory.toast(mActivity, "服务器访问异常", "error");
            }
        });
    }

    //解析json数据
    private JsonHolder jsonParse(byte[] bytes) {
        JsonHolder holder = null;
        try {
            //类初始化
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic argument at run time; without it
            // Gson would not know the element type and would not produce TopImageBean objects.
            Type type = new TypeToken<JsonHolder<ArrayList<TopImageBean>>>() {

            }.getType();
            holder = gson.fromJson(new String(bytes), type);
        } catch (Exception e) {
            ToastFactory.toast(mActivity, "服务器访问异常", "error");
        }
        return holder;
    }

    //  设置顶部的图片
    protected void setTopView(ArrayList<TopImageBean> topImageBeans) {
        // The parameter shadows the field of the same name; a null or empty list returns before
        // imgs and links are touched, so whatever the banner already shows stays in place.
        if (topImageBeans != null && !topImageBeans.isEmpty()) {
            imgs.clear();
            links.clear();
            // Both lists are cleared and refilled in one loop, keeping them the same length and
            // order as the banner pages.
            for (int i = 0; i < topImageBeans.size(); i++) {
                TopImageBean topImageBean = topImageBeans.get(i);
                imgs.add(topImageBean.IMAGE);
                links.add(topImageBean.SEC_TIME);
            }
        } else {
            return;
        }
        // Each call hands the banner the full new image list and starts it again, with this
        // fragment as click listener.
        banner.setImages(imgs)
                .setImageLoader(new GlideImageLoader())
                .setOnBannerListener(this)
                .start();
        Log.i("---topImageBeans--", "--运行到此处---" + topImageBeans.size());
    }


    //点击顶部图片所触发的事件
    @Override
    public void OnBannerClick(int position) {
        // position indexes links directly, relying on setTopView having built links alongside
        // imgs.
        String url= links.get(position);
        Log.i("--pic.get(i).IMAGE-","-----" + url);
        // An empty link means the image has no target, so the click does nothing.
        if(!StringUtil.empty(url)){
            Intent intent = new Intent(mActivity,WebDetailActivity.class);
            intent.putExtra("cur_url",url);
            mActivity.startActivity(intent);
        }
    }
}
