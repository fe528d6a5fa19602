/*
 * Shows a map screen that tracks the device location and finds charging piles, either inside the
 * visible map area or by name, and also runs keyword place searches through the map SDK. Once the
 * location permission is granted, the map and location client are set up. Each fix is cached, and
 * when online a delayed area search puts pile markers on the map. Map drags that end while
 * isMapMove is false repeat that area search, and CharginPileFlag decides whether the shared
 * search method sends bounds or a name. Tapping a marker fills the shared popup and stores the
 * chosen pile in searchInfo, which the navigate, detail and favourite branches of onClick then
 * read.
 */
package com.calterel.chargingpile.myActivity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.config.InternetUtil;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.SearchInfo;
import com.calterel.chargingpile.javabean.User;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.OverlayManager;
import com.calterel.chargingpile.utils.PermissionHelper;
import com.calterel.chargingpile.utils.PoiOverlay;
import com.calterel.chargingpile.utils.ScreenUtil;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.LoadingDialog;
import com.calterel.chargingpile.view.PublishPopwindow;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the POI search listener and is passed to PublishPopwindow as its second argument.
 * onClick handles the go, detail, comment and search-pile view ids.
 */
public class SearchActivity extends BaseActivity implements OnGetPoiSearchResultListener, View.OnClickListener{
    public static final String TAG = SearchActivity.class.getSimpleName();
    private BaiduMap mBaiduMap;
    private MapView mapView;
    /**
     * Last map status update built here, reused for each recentre: first fix, place tap and name
     * search result.
     */
    private MapStatusUpdate u;
    /**
     * Screen-to-map projection, taken again on every location fix. initDoublePoint needs it, so
     * bounds can only be computed after a fix has arrived.
     */
    private Projection projection;
    /**
     * Position of the marker being added in the current result loop.
     */
    private LatLng toPoint;
    private PublishPopwindow publishPopwindow;
    private BitmapDescriptor  bitmapOk ;
    private BitmapDescriptor  bitmapBusy;
    private BitmapDescriptor bitmapBad;
    private BitmapDescriptor bitmapSearch;
    BitmapDescriptor mCurrentMarker;
    private boolean isLogin;
    /**
     * Search rectangle written by initDoublePoint. The start values hold the smaller latitude or
     * longitude and the end values the larger, each padded by 0.05 degrees. All four are 0 until
     * the first successful call.
     */
    private double startLat;
    private double endLat;
    private double startLng;
    private double endLng;
    private InputMethodManager inputMethodManager;
    /**
     * Pile that the popup buttons act on. The marker loop sets it, so it ends as the last result,
     * and a tapped marker replaces it with the pile that marker carries.
     */
    private SearchInfo searchInfo;

    private TextView right_button;

    /**
     * Screen pixel (0,0). rtPoint is (width,height). Both are rebuilt on every initDoublePoint
     * call.
     */
    private Point lbPoint;

    private Point rtPoint;

    /**
     * Navigation destination, taken from the last tapped pile marker.
     */
    private LatLng goToPoint;
    /**
     * Coordinates of the last fix, used as the navigation start point.
     */
    private double latitudeLocal;
    private double longitudeLocal;
    private String searchContent;
    private ImageView returnbtn;
    private LinearLayout titleLayout;
    private ImageButton placeSearchBtn;
    private ImageButton pileSearchBtn;
    private String returnName;
    /**
     * Read once in onCreate from the app key-value store, with an empty string if absent, and sent
     * with favourite uploads.
     */
    private String cons_no;
    private LoadingDialog loadingDialog;
    /**
     * City of the last fix. Place searches use it, so before the first fix that carries a city it
     * is still null.
     */
    private String city;
    // 定位相关
    private LocationClient mLocClient;
    private boolean isFirstLoc = true; // 是否首次定位
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private EditText editTextSearch;
    private Button auto_location;
    private PoiSearch mPoiSearch;

    private RoutePlanSearch routePlanSearch;
    RouteLine route = null;
    OverlayManager routeOverlay = null;

    /**
     * 1 means area (and place) mode and 2 means name search. searchChargingPile reads it to choose
     * its parameters, and a successful response resets it to 1.
     */
    private int CharginPileFlag =1;
    private boolean isRequest=false;
    /**
     * Never changes in this class, so every place search asks for page 0.
     */
    private int load_Index=0;
    /**
     * True while a programmatic search or recentre is pending, which keeps onMapStatusChangeFinish
     * from starting an extra area search. A pile search clears it when results or an empty list
     * come back, or when the request fails.
     */
    private boolean isMapMove=false;
    /**
     * Status label passed to ChargingDeatail. Each pile marker tap sets it to the online or
     * offline label.
     */
    private String chargePileStauts="正常";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_search);
        // Registered under TAG so that removeActivity(TAG) can serve as the exit path used by the
        // back button and the permission failure branch.
        MyApplication.getAppManager().putActivity(TAG, this);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        cons_no = MyApplication.kv.getString("cons_no", "");
        // Runs first because it creates mPoiSearch, the popup and the views that the listeners
        // below use.
        iniUI();
        //权限申请
        if (PermissionHelper.requestPermissionDialog(SearchActivity.this, "android.permission.ACCESS_COARSE_LOCATION", HttpConfig.LocaltionRequestCode)) {

            // setListener must follow setBaiduMapConfig because it installs a status listener on
            // mBaiduMap, which exists only after configuration. When the helper returns false,
            // both calls wait for onRequestPermissionsResult.
            setBaiduMapConfig();         //地图设置
            setListener();
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean PermissionRes =true;
        switch (requestCode) {
            case HttpConfig.LocaltionRequestCode:
                // Only the first result is read, as one permission is requested under this code.
                PermissionRes = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (PermissionRes) {
                    setBaiduMapConfig();     //地图设置
                    setListener();
                } else {
                    //用户选择了彻底拒绝提示后的情况，二次提示申请权限
                    boolean permission = PermissionHelper.twiceShowRequestPermission(SearchActivity.this, "android.permission.ACCESS_COARSE_LOCATION");
                    // A true result from the helper shows a failure toast and removes this
                    // activity from the app manager. False keeps the screen open and tells the
                    // user to grant the permission in system settings, naming the app label.
                    if (permission == true) {
                        ToastFactory.toast(this, "权限申请失败，部分功能无法使用！", "failed");
                        MyApplication.getAppManager().removeActivity(TAG);
                    } else {
                        ToastFactory.toast(this, String.format("权限申请失败，请到设置->应用->%s 进行手动更改", getPackageManager().getApplicationLabel(getApplicationInfo())), "");
                    }
                }
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reread each time the screen becomes visible, so a login done in LoginActivty (opened
        // from comment_tv) takes effect on return.
        isLogin = MyApplication.ISLOGN;
        if(!StringUtil.empty(returnName)){
            // Only the message "114" is discarded; any other event message is kept.
            if(returnName.equals("114")){
                returnName=null;
            }
        }
    }
    /**
     * Stores the message of each DataEvent posted on EventBus while this activity is registered,
     * that is, between onCreate and onDestroy.
     */
    @Subscribe
    public void onEventMainThread(DataEvent event) {
        returnName = event.getMsg();
    }


   private void iniUI() {
        // Place search results come back to this activity through onGetPoiResult.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        routePlanSearch = RoutePlanSearch.newInstance();
        editTextSearch = (EditText) findViewById(R.id.editText_search_content);
        auto_location = (Button) findViewById(R.id.auto_location);
        titleLayout = (LinearLayout) findViewById(R.id.titles_layout);
        placeSearchBtn = (ImageButton) findViewById(R.id.place_search_btn);
        pileSearchBtn = (ImageButton) findViewById(R.id.pile_search_btn);
        publishPopwindow = new PublishPopwindow(SearchActivity.this, this);        //弹窗设置

        returnbtn = (ImageView) findViewById(R.id.left_img);

       //图标
       bitmapOk  = BitmapDescriptorFactory.fromResource(R.drawable.rout_ok);
       bitmapBusy = BitmapDescriptorFactory.fromResource(R.drawable.rout_slow);
       bitmapBad = BitmapDescriptorFactory.fromResource(R.drawable.road_crowd);
       bitmapSearch = BitmapDescriptorFactory.fromResource(R.drawable.road_search);
       //提示加载对话框
       loadingDialog = new LoadingDialog(this);
       loadingDialog.setLoadText(R.string.loading);
       // Stays up until a pile search response, or the back button, dismisses it.
       loadingDialog.show();

    }



    private void setListener(){
        returnbtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
        auto_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a fresh fix. The location listener then schedules an area search.
                requestLocation();
            }
        });
        placeSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str=editTextSearch.getText().toString().trim();
                if(!StringUtil.empty(str)){
                    // Set before searching so the later move does not start an area search. The
                    // place result path never clears it, so drag searches stay off until the next
                    // pile search response.
                    isMapMove=true;
                    mPoiSearch.searchInCity(new PoiCitySearchOption()
                            .city(city)
                            .keyword(editTextSearch.getText().toString())
                            .pageNum(load_Index));
                    inputMethodManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                    // Puts the keyboard search back into place mode.
                    CharginPileFlag=1;
                }else{
                    ToastFactory.toast(SearchActivity.this,"请输入搜索内容","");
                }
            }
        });
        pileSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str=editTextSearch.getText().toString().trim();
                if(!StringUtil.empty(str)){
                    if (InternetUtil.isNetWorking(SearchActivity.this)) {
                        Log.i("----执行-", "-zhixing2--");
                        loadingDialog.show();
                        // Flag 2 makes searchChargingPile send the name instead of bounds and
                        // recentre on the first match.
                        CharginPileFlag = 2;
                        searchChargingPile(str);
                        inputMethodManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                    }
                }else{
                    ToastFactory.toast(SearchActivity.this,"请输入搜索内容","");
                }
            }
        });
        //软键盘搜索
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME search action and a hardware Enter key. The event is null
                // for plain IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchContent=editTextSearch.getText().toString().trim();
                    // The keyboard repeats whichever mode the buttons last set: 1 runs a place
                    // search, 2 runs a pile name search.
                    if(CharginPileFlag ==1){
                        isMapMove=true;
                        mPoiSearch.searchInCity(new PoiCitySearchOption()
                                .city(city)
                                .keyword(editTextSearch.getText().toString())
                                .pageNum(load_Index));
                        inputMethodManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                    }else if(CharginPileFlag ==2){
                        String keyword=editTextSearch.getText().toString().trim();
                        if(!StringUtil.empty(keyword)){
                            if (InternetUtil.isNetWorking(SearchActivity.this)) {
                                isMapMove=true;
                                loadingDialog.show();
                                searchChargingPile(keyword);
                                inputMethodManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                            }
                        }else{
                            ToastFactory.toast(SearchActivity.this,"请输入搜索内容","");
                        }
                    }
                    // Returning true consumes the action so the editor does not handle it further.
                    return true;
                }
                return false;

            }
        });
        //地图拖动状态切换监听
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status){
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason){
            }

            @Override
            public void onMapStatusChange(MapStatus status){
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // Only moves made while isMapMove is false refresh the area. Example: dragging the
                // map with the flag false recomputes the bounds and searches with an empty name,
                // which area mode ignores.
                if(!isMapMove){
                    initDoublePoint();            //获取分辨对应的经纬度范围
                    Log.i("---------执行第一次手动定位-----","--为执行次数2");
                    searchChargingPile("");       //更新周围充电桩信息
                    Log.i("-----动态变---","--地图动态变化--------");
                }
            }
        });
    }

    /**    百度地图配置       */
    private void setBaiduMapConfig(){
        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        mapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mapView.getMap();
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);    //普通地图
        // Zooms in five levels from the map's starting zoom.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomBy(5));
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(MyApplication.mApp);
        LocationClientOption option = new LocationClientOption();
        // High accuracy mode with GPS, bd09ll coordinates matching the map, and an address request
        // so getCity and getAddrStr are filled.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        mLocClient.setLocOption(option);
        // Fixes arrive in MyLocationListenner, which drives the first recentre and the area
        // searches.
        mLocClient.registerLocationListener(new MyLocationListenner());
        mLocClient.start();
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        // Other error codes fall through with no message. On success the map is cleared, so pile
        // markers disappear, and the overlay becomes the marker click handler until the next pile
        // search installs its own.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            mBaiduMap.clear();
            PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result);
            overlay.addToMap();
            overlay.zoomToSpan();
            return;
        }
    }
    /**
     * Place result overlay. A tap shows the popup in place mode, offering the search-pile button
     * in place of navigate, state and comment.
     */
    private class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            // Detail results go to onGetPoiDetailResult, which does nothing with them.
            mPoiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poi.uid));
            publishPopwindow.setGoTvGone();
            publishPopwindow.setPile_stateGone();
            publishPopwindow.setCommentGone();
            publishPopwindow.setSearchPileBtnShow();
            publishPopwindow.setpilePlace(poi.address);
            publishPopwindow.setpileName(poi.name);
            publishPopwindow.showAtLocation(returnbtn, Gravity.BOTTOM, 0, 0);
            u = MapStatusUpdateFactory.newLatLng(poi.location);
            // Bounds are taken from the view before the animation. The search-pile button
            // recomputes them before it searches.
            initDoublePoint();             //坐标范围
            mBaiduMap.animateMapStatus(u); //移动
            return true;
        }
    }
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
       
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_tv:
                // Starts from the last fix and ends at goToPoint, the last pile marker tapped.
                LatLng fromLat = new LatLng(latitudeLocal,longitudeLocal);
                NaviParaOption para = new NaviParaOption().startPoint(fromLat).endPoint(goToPoint);
                try {
                    BaiduMapNavigation.openBaiduMapNavi(para, this);
                } catch (BaiduMapAppNotSupportNaviException e) {
                    e.printStackTrace();
                    // Raised when navigation cannot be opened in the map app. The dialog then
                    // offers to install the app.
                    showDialog();
                }

                break;

            case R.id.search_pile_btn:
                 // Searches piles around the current view, for example after a place tap has
                 // recentred it. isMapMove is set so a move finishing during the request does not
                 // search a second time.
                 if (InternetUtil.isNetWorking(SearchActivity.this)) {
                     loadingDialog.show();
                     isMapMove = true;
                     initDoublePoint();
                     searchChargingPile("");
                }
                break;

            case R.id.detail_tv:
                Intent intent = new Intent(this, ChargingDeatail.class);
                // The detail screen opens even with no selected pile. Extras are added only when
                // searchInfo has a name.
                if(searchInfo != null && !StringUtil.empty(searchInfo.name)){
                    intent.putExtra("pur_price", searchInfo.pur_price);
                    intent.putExtra("address", searchInfo.address);
                    intent.putExtra("name", searchInfo.name);
                    intent.putExtra("sal_price",searchInfo.sal_price);
                    intent.putExtra("county",searchInfo.county);
                    intent.putExtra("chargePileStauts",chargePileStauts);
                    intent.putExtra("rtu_id", searchInfo.rtu_id);
                }
                startActivity(intent);
                break;
            case R.id.comment_tv:
                // Missing network and not being logged in both lead to the login screen, opened
                // with tag comment_tv. Otherwise the current searchInfo is uploaded as a
                // favourite.
                if(InternetUtil.isNetWorking(SearchActivity.this) && isLogin==true){
                    upLoadPile(searchInfo,cons_no);
                }else{
                    Intent searchIntent  = new Intent(this,LoginActivty.class);
                    searchIntent.putExtra("tag","comment_tv");
                    startActivity(searchIntent);
                }
             break;
        }
    }

    /**
     * Receives each fix from the location client started in setBaiduMapConfig.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location != null && mapView != null) {
                MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
                int result= location.getLocType();
                Log.i("--location.)-","--"+result);
                mBaiduMap.setMyLocationData(locData);
                // Only the first fix animates the map to the user's position.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    Log.i("---------定位次数为null-----","--为null");
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                }
                if (!StringUtil.empty(location.getAddrStr())) {
                    // The city is stored under cityStr only when an address string came with the
                    // fix.
                    MyApplication.kv.put("cityStr", "" + location.getCity());
                }
                if (!StringUtil.empty(location.getLatitude() + "")) {
                    latitudeLocal=location.getLatitude();
                    Log.i("----latitudeLocal-","-latitudeLocal-"+latitudeLocal);
                    // Persisted as strings in the app key-value store. The commit below writes all
                    // the keys put during this fix.
                    MyApplication.kv.put("latitude", "" + latitudeLocal);
                }
               if(!StringUtil.empty(location.getLongitude()+"")){
                   longitudeLocal=location.getLongitude();
                    Log.i("----longitudeLocal-","-longitudeLocal-"+longitudeLocal);
                    MyApplication.kv.put("longitude", "" + longitudeLocal);
                }
                if(!StringUtil.empty(location.getCity())){
                    city=location.getCity();
                    Log.i("-------city---","-定位-"+city);
                    MyApplication.kv.put("city", city);
                }
                MyApplication.kv.commit();
                //初始化地图信息
                projection = mBaiduMap.getProjection();
                if (InternetUtil.isNetWorking(SearchActivity.this)&&null!=projection) {
                    // Every fix received while online schedules an area search. It runs one second
                    // later, after the first-fix recentre has had that long to run. isMapMove is
                    // set so the move-finish handler does not search as well.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isMapMove=true;
                            initDoublePoint();
                            Log.i("---------执行第一次手动定位-----","--为执行次数2");
                            searchChargingPile("");
                        }
                    },1000 );
                }
            } else {
                Log.i("---------是否为null-----","--为null");
            }
        }
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    /**
     * Converts the two screen corners to map coordinates and stores an ordered, padded rectangle
     * in the start and end fields. Example: corner latitudes 31.30 and 31.20 give startLat 31.15
     * and endLat 31.35. Longitudes are handled the same way.
     */
    private void initDoublePoint(){
        int x= ScreenUtil.getScreenWidth(SearchActivity.this);
        int y= ScreenUtil.getScreenHeight(SearchActivity.this);
        lbPoint = new Point(0, 0);
        rtPoint = new Point(x, y);
        Log.i("-xy3-","-x-"+x+"-y-"+y);
        try {
            LatLng lbLatLng = projection.fromScreenLocation(lbPoint);
            LatLng rtLatLng = projection.fromScreenLocation(rtPoint);
            // Each comparison orders the two corners, whichever one maps to the larger value.
            if(lbLatLng.latitude > rtLatLng.latitude ){
                startLat=rtLatLng.latitude-0.05;
                endLat=lbLatLng.latitude+0.05;
            }else {
                startLat=lbLatLng.latitude-0.05;
                endLat=rtLatLng.latitude+0.05;
            }
            if(lbLatLng.longitude > rtLatLng.longitude ){
                startLng=rtLatLng.longitude-0.05;
                endLng=lbLatLng.longitude+0.05;
            }else {
                startLng=lbLatLng.longitude-0.05;
                endLng=rtLatLng.longitude+0.05;
            }
        } catch (NullPointerException e) {
            // A null projection, meaning no fix yet, lands here. The previous rectangle values
            // stay and are still sent by the next search.
            ToastFactory.toast(SearchActivity.this,"请重新定位","error");
        }
        Log.i("-----xy-----","-endLat--" + endLat + "-startLat-" + startLat);
        Log.i("-----xy1-----","-startLng--" + startLng + "-endLng-" + endLng);
    }

    public void requestLocation() {
        isRequest = true;
        // Skipped when location was never set up, that is, before the permission was granted.
        if (mLocClient != null && mLocClient.isStarted()) {
            ToastFactory.toast(SearchActivity.this, "正在定位......", "");
            mLocClient.requestLocation();
            // Resets to area mode so the search that follows the fix uses bounds.
            CharginPileFlag = 1;
        } else
            Log.d("log", "locClient is null or not started");
    }

    /**
     * Posts a pile search and redraws the markers from the reply. Flag 2 sends only the name; any
     * other value sends the current rectangle, and the name is then ignored.
     */
    private void searchChargingPile(String name) {
        String url="https://203.0.113.8/SearchAction.do";
        RequestParams params = new RequestParams();
        if(CharginPileFlag == 2){
            params.put("name",name);
        }else {
            params.put("startLng", startLng);
            params.put("startLat", startLat);
            params.put("endLng", endLng);
            params.put("endLat", endLat);
            Log.i("--dizhi-", "----"+url+"?startLng=" + startLng + "&startLat=" + startLat + "&endLng=" + endLng + "&endLat=" + endLat);
        }
        // These two parameters are also sent with the favourite upload.
        params.put("phone_type", "1");
        params.put("apptype", "apptype");

        AndroidAsyncHttpHelper.getInstance().post(SearchActivity.this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes != null) {
                    Log.i("--dizhi-", "----" + new String(bytes));
                    // jsonParse returns null for a body it cannot read, which is handled like an
                    // empty list.
                    ArrayList<SearchInfo> searchInfos = jsonParse(bytes);
                    // The map is cleared before the list is checked, so an empty reply also
                    // removes earlier markers and any place overlay.
                    mBaiduMap.clear();
                    publishPopwindow.dismiss();
                    if(searchInfos == null || searchInfos.size()<=0){
                        isMapMove = false;
                    }else if (!(searchInfos == null || searchInfos.toString() == "[]")) {
                        // In name mode the view recentres on the first match only. If that match
                        // lacks coordinates, the view stays where it is.
                        if(CharginPileFlag ==2){
                            SearchInfo searchInfo = searchInfos.get(0);
                            String searchLatitude = searchInfo.latitude;
                            String searchLong = searchInfo.longitude;
                            if(!StringUtil.empty(searchLatitude) && !StringUtil.empty(searchLong)){
                                u = MapStatusUpdateFactory.newLatLng(new LatLng(Double.parseDouble(searchLatitude), Double.parseDouble(searchLong)));
                                initDoublePoint();
                                mBaiduMap.animateMapStatus(u);
                            }
                        }
                        isMapMove = false;
                        // Items lacking either coordinate get no marker. online equal to "1" gets
                        // the ok icon; anything else, including a missing value, gets the search
                        // icon. Each marker carries its SearchInfo under "info".
                        for (int index = 0; index < searchInfos.size(); index++) {
                            // Writes the field, so after the loop searchInfo holds the last item
                            // until a marker tap replaces it.
                            searchInfo = searchInfos.get(index);
                            String searchLatitude = searchInfo.latitude;
                            String searchLong = searchInfo.longitude;
                            if(!StringUtil.empty(searchLatitude) && !StringUtil.empty(searchLong)){
                                toPoint = new LatLng(Double.parseDouble(searchLatitude), Double.parseDouble(searchLong));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("info", searchInfo);
                            String online = searchInfo.online;
                            String err  = searchInfo.err;
                            String busy = searchInfo.busy;
                            if(!StringUtil.empty(online) && online.equals("1")){
                                OverlayOptions option = new MarkerOptions().position(toPoint).icon(bitmapOk).extraInfo(bundle);
                                mBaiduMap.addOverlay(option);
                            }else{
                                OverlayOptions option = new MarkerOptions().position(toPoint).icon(bitmapSearch).extraInfo(bundle);
                                mBaiduMap.addOverlay(option);
                            }
                            }
                            // The same listener is installed on each pass, and the last one stays.
                            // It serves every marker because it reads the pile from the tapped
                            // marker's bundle.
                            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    searchInfo = (SearchInfo) marker.getExtraInfo().get("info");
                                    if (searchInfo != null) {
                                        goToPoint = marker.getPosition();
                                        publishPopwindow.setGoTvShow();
                                        String online = searchInfo.online;
                                        String err = searchInfo.err;
                                        String busy = searchInfo.busy;
                                        // Sets both the popup text and chargePileStauts, which is
                                        // passed on to the detail screen.
                                        if (!StringUtil.empty(online) && online.equals("1")) {
                                            chargePileStauts="在线";
                                            publishPopwindow.setPileStateTv("在线");
                                        }else{
                                            chargePileStauts="不在线";
                                            publishPopwindow.setPileStateTv("不在线");
                                        }
                                        publishPopwindow.setGoTvShow();
                                        publishPopwindow.setCommentShow();
                                        publishPopwindow.setPile_stateShow();
                                        publishPopwindow.setSearchPileBtnGone();
                                        publishPopwindow.setpilePlace(searchInfo.address);
                                        publishPopwindow.setpileName(searchInfo.name);
                                        publishPopwindow.showAtLocation(returnbtn, Gravity.BOTTOM, 0, 0);
                                    }
                                    // Returning false leaves the click unconsumed, so the map's
                                    // default handling also runs.
                                    return false;
                                }
                            });
                        }
                    }
                }
                // Runs even when the body was null, so the loading dialog closes after any
                // successful response.
                if(loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // Reset after every success so later drag and location searches use bounds. A
                // failure leaves the mode unchanged.
                CharginPileFlag = 1;
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if(loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // Cleared so the next user drag searches again.
                isMapMove=false;
                ToastFactory.toast(SearchActivity.this, "服务器异常,请稍后重试", "error");
            }
        });
    }
    /**
     * Drops the first five characters and the last character of the body, then reads the rest as a
     * JSON array of SearchInfo. A body shorter than six characters throws inside the try, so the
     * toast shows and null is returned.
     */
    private ArrayList<SearchInfo> jsonParse(byte[] bytes) {
        ArrayList<SearchInfo> holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<ArrayList<SearchInfo>>() {
            }.getType();
            String str = new String(bytes);
            str = str.substring(5, str.length() - 1);
            holder = gson.fromJson(str, objectType);
        } catch (Exception e) {
            ToastFactory.toast(this, "服务器访问异常", "error");
        }
        return holder;
    }
    /**
     * Asks whether to install the map app. Confirm opens its download through OpenClientUtil;
     * cancel only closes the dialog.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(SearchActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        if (mapView != null) {
            // mapView stays null until the permission-gated setup has run.
            mapView.onResume();
        }
        super.onResume();

    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        if (mapView != null) {
            mapView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null) {
            // Stopped first so no more fixes are delivered during teardown.
            mLocClient.stop();
        }
        BaiduMapNavigation.finish(this);
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
        if (mapView != null) {
            // 关闭定位图层
            mBaiduMap.setMyLocationEnabled(false);
            // mPoiSearch is released only in this branch, that is, when the map was set up.
            mPoiSearch.destroy();
            mapView.onDestroy();
            // Nulling mapView also makes MyLocationListenner ignore any fix that still arrives.
            mapView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Posts a favourite record for the pile's ip_id under the user's cons_no and reports the
     * server's answer with a toast.
     */
    private void upLoadPile(SearchInfo searchInfo,String cons_no) {
        String url="https://203.0.113.8/RecordAction.do";
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "insertCollect");
        requestParams.put("cons_no", cons_no);
        Log.i("---cons_no--","---cons_no--"+cons_no);
        Log.i("--ip_id--","----ip_id--"+searchInfo.ip_id);
        requestParams.put("ip_id", searchInfo.ip_id);
        requestParams.put("phone_type","1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(SearchActivity.this, url, requestParams, new AsyncHttpResponseHandler() {
            private JsonHolder holder;

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.i("-----response成功Body---","--responseBody--------"+(bytes != null ? new String(bytes) : null));
                if (bytes != null) {
                    holder = upLoadParse(bytes);
                    if (holder != null && !StringUtil.empty(holder.state)) {
                        // State "101" is shown as success, with msg appended to the favourite
                        // label. Any other non-empty state shows msg as a failure. A null holder
                        // or empty state shows nothing.
                        if ("101".equals(holder.state)) {
                            ToastFactory.toast(SearchActivity.this, "收藏"+holder.msg, "success");
                        } else {
                            ToastFactory.toast(SearchActivity.this, holder.msg, "failed");
                        }
                    }
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastFactory.toast(SearchActivity.this, "服务器访问异常", "error");
            }
        });
    }
    /**
     * Unlike jsonParse, the whole body is parsed as one JsonHolder object. A parse error shows a
     * toast and returns null.
     */
    private JsonHolder upLoadParse(byte[] bytes) {
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder<User>>() {
            }.getType();
            holder = gson.fromJson(new String(bytes), objectType);
        } catch (Exception e) {
            ToastFactory.toast(this, "服务器访问异常", "error");
        }
        return holder;
    }
}
