/*
 * Application subclass that sets up process-wide services when the app starts: the map SDK, a
 * static self-reference, the KV store, the image loader and push messaging. Its static fields
 * (ISLOGN, the two amounts, oldTime, mApp, kv) act as global state for the rest of the app.
 * getAppManager hands out one shared ActivityTaskManager, which activities register into. When a
 * custom push message arrives, the push handler uses that manager to close every tracked activity
 * except the main one, then offers a login screen.
 */
package com.calterel.chargingpile.myApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.calterel.chargingpile.MainActivity;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.utils.ActivityTaskManager;
import com.calterel.chargingpile.utils.FileUtil;
import com.calterel.chargingpile.utils.KV;
import com.calterel.chargingpile.utils.ScreenUtil;

import java.io.File;

/**
 * 全局Application
 */
public class MyApplication extends Application {

    private static final String TAG = MyApplication.class.getName();
    /**
     * Global login flag; the custom push handler sets it to false.
     */
    public static Boolean ISLOGN = false;
    public static double Auth_amount = 0;
    public static double Nopay_amount = 0;
    public static long oldTime;
    /**
     * Null until onCreate runs; after that it points to this instance.
     */
    public static MyApplication mApp;
    public static KV kv;
    public ScreenUtil.ScreenTypes screenTypes = ScreenUtil.ScreenTypes.LEVEL_TWO;
    public LocationClient mLocationClient = null;

    private static ActivityTaskManager mAppManager = null;
    private ActivityTaskManager activityTaskManager;

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(this);
        // mApp must be assigned before initImageLoader, which builds its configuration from mApp
        // rather than from this.
        mApp = this;
        kv = new KV(this);
        activityTaskManager = ActivityTaskManager.getInstance();

        initImageLoader();//UniversalImageLoader初始化
        //推送
        mPushAgent = PushAgent.getInstance(this);

        // Both callbacks only log; the device token is not stored here.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i("--deviceToken---","-deviceToken---"+deviceToken);
            }
            @Override
            public void onFailure(String s, String s1) {
                Log.i("--deviceToken---","-onFailure---"+s+"---"+s1);
            }
        });
        PushAgent.getInstance(this).onAppStart();
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            private Context mContext;
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                RemoteViews myNotificationView  = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                myNotificationView .setTextViewText(R.id.notification_title, msg.title);
                myNotificationView .setTextViewText(R.id.notification_text, msg.text);
                builder.setContent(myNotificationView ).setSmallIcon(getSmallIconId(context, msg)).setTicker(msg.ticker).setAutoCancel(true);
                return builder.build();
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                super.dealWithCustomMessage(context, uMessage);
                ISLOGN=false;
                mContext=context;
                getAppManager().closeAllActivityExceptOne(MainActivity.TAG);
                final Activity curActivity=getAppManager().getActivity(MainActivity.TAG);
                if (curActivity == null || curActivity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(curActivity)
                        .setTitle("提示")
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage("你的账号在另一台设备登录")
                        .setPositiveButton("重新登录",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(curActivity, LoginActivty.class);
                                curActivity.startActivity(intent);
                            }
                        })
                        .setNegativeButton("退出", null)
                        .show();

            }

        };
        mPushAgent.setMessageHandler(messageHandler);
    }


    /**
     * Does nothing for a tag the manager does not hold.
     */
    public static void exitActivity(String curActivityTag) {
        if (getAppManager().containsName(curActivityTag)) {
            getAppManager().removeActivity(curActivityTag);//此处调用的是在自己封装的Activity管理器类中实现的。
        }
    }


    public void initImageLoader() {
        // The SD-card folder is created if missing and becomes the disk cache location.
        File cache = new File(FileUtil.getSDPath());
        if (!cache.exists()) {
            cache.mkdirs();
        }
        // Three loader threads run at two steps below normal priority and take tasks in FIFO
        // order. The memory cache is an LRU of 2 * 1024 * 1024 = 2,097,152 bytes. The disk size
        // limit is 5 * 1024 * 1024 = 5,242,880 bytes, with a limit of 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mApp)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheFileCount(100)
                .diskCacheSize(5 * 1024 * 1024)// 设置SD卡上缓存图片的最大容量
                .diskCache(new UnlimitedDiskCache(cache))
                .build();
        ImageLoader.getInstance().init(config);
    }


    /**
     * On the first call, fetches ActivityTaskManager.getInstance() and caches it in mAppManager;
     * later calls return the cached reference.
     */
    public static ActivityTaskManager getAppManager() {
        if (mAppManager == null) {
            mAppManager = ActivityTaskManager.getInstance();
        }
        return mAppManager;
    }

    private PushAgent mPushAgent;

    private LocationClientOption option;
}
