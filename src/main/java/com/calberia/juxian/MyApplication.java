/*
 * Runs the app's process-wide startup and keeps a few shared objects in static fields. onCreate
 * builds the disk cache, starts the video-editing SDK with a storage folder, and registers
 * MiPushClient only in the main process. It then sets up RongIM with this class as its message
 * listener, swaps the IM kit's default extension module for SealExtensionModule, and sends push
 * SDK logging to Log.e. Last, it creates the shared DemoHandler, initializes the image loader,
 * xUtils and the map SDK, and records the app context, a Handler and the main thread id.
 * DemoHandler messages refresh the HomeActivity registered through setMainActivity, and
 * onTerminate stops location and kills background processes.
 */
package com.calberia.juxian;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rd.ve.demo.SdkHandler;
import com.rd.veuisdk.SdkEntry;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.module.SealExtensionModule;
import com.calberia.juxian.service.MyLocationService;
import com.calberia.juxian.util.ACache;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.List;

import org.xutils.x;

/**
 * 自定义Application类
 */
public class MyApplication extends MultiDexApplication implements io.rong.imlib.RongIMClient.OnReceiveMessageListener {
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    /**
     * Set once in onCreate, so getAcache returns null if it is called before the Application is
     * created.
     */
    private static ACache mAcache;
    public static final String TAG = "MyApplication";
    public static final String SV_APP_KEY= "YOUR_SV_APP_KEY";
    public static final String SV_APP_SECRET = "YOUR_SV_APP_SECRET";

    private static DemoHandler sHandler = null;
    /**
     * Set only through setMainActivity; DemoHandler skips the refresh while it is null.
     */
    private static HomeActivity sMainActivity = null;
    private String mStrCustomPath;
    @Override
    public void onCreate() {
        super.onCreate();
        mAcache = ACache.get(this);
        // Runs first, so the video SDK has its storage path before any other SDK is set up.
        this.initializeSdk();
		//小米推送
        if (shouldInit()) {
            MiPushClient.registerPush(MyApplication.this, APP_ID, APP_KEY);
        }
		//融云
        RongIM.init(this);
        //融云接收消息监听
        RongIM.setOnReceiveMessageListener(this);
        // Reads the extension modules present at this point, so it comes after RongIM.init.
        setInputProvider();

        // Routes every push SDK log line to Log.e under TAG, with or without a throwable; the tag
        // the SDK passes in is dropped.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.e(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.e(TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);

        if (sHandler==null)
        {
            // Handler's context-free constructor binds to the current thread's looper, which is
            // the main looper here, so handleMessage runs on the UI thread; getHandler returns
            // null until this line has run.
            sHandler = new DemoHandler(getApplicationContext());
        }
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration .createDefault(this);
        ImageLoader.getInstance().init(configuration); // 全局初始化此配置
        x.Ext.init(this);
        /***地图SDK初始化***/
        SDKInitializer.initialize(getApplicationContext());


        // These statics back getContext and getMainThreadId; the thread id is taken inside
        // onCreate, so it is the main thread's id.
        context = getApplicationContext();
        handler = new Handler();
        mainThreadId = android.os.Process.myTid();
    }

    public static ACache getAcache(){
        return mAcache;
    }
    public void initializeSdk() {
        SdkEntry.enableDebugLog(false);
        //mStrCustomPath 为SDK的资源文件存储路径
        mStrCustomPath = getExternalFilesDirEx(this, "juyun").getAbsolutePath();

        SdkEntry.initialize(this, mStrCustomPath, SV_APP_KEY, SV_APP_SECRET,new SdkHandler().getCallBack());
    }
    private static Context context;

    //返回全局context
    public static Context getContext() {
        return context;
    }

    private static Handler handler;

    private static int mainThreadId;

    public static int getMainThreadId() {
        return mainThreadId;
    }

    private boolean shouldInit() {
        // Returns true only when one running process has both this pid and a name equal to the
        // package name, which is the default main process.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static DemoHandler getHandler()
    {
        return sHandler;
    }

    public static void setMainActivity(HomeActivity mainactivity)
    {
        sMainActivity = mainactivity;
    }

    public static class DemoHandler extends Handler
    {
        private Context context;
        public DemoHandler(Context context)
        {
            this.context = context;
        }

        @Override
        public void handleMessage(android.os.Message msg)
        {
            // Senders must put a String or null in obj, or the cast throws ClassCastException.
            String info = (String)msg.obj;
            if(sMainActivity != null) {
                // The refresh runs whenever an activity is registered, whatever the message
                // carries.
                sMainActivity.refreshLogInfo();
            }
            if(!TextUtils.isEmpty(info))
            {

            }


        }
    }
    /**
     * 收到消息的处理
     * */
    @Override
    public boolean onReceived(Message message, int left) {
        message.getContent();
        return false;
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops location first and then kills background processes for this package.
        MyLocationService.stop(this); //停止定位
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses(getPackageName());
    }

    private void setInputProvider() {
        IExtensionModule defaultModule = null;
        // Only the first DefaultExtensionModule is replaced. If the list is null or holds no such
        // module, SealExtensionModule is never registered.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        if (moduleList != null) {

            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
			/*
				创建自定义模块，并添加进SDK，集成自定义Provider功能
			 */
                RongExtensionManager.getInstance().registerExtensionModule(new SealExtensionModule());
            }
        }
    }
    private java.io.File getExternalFilesDirEx(Context context, String type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File path = Environment.getExternalStoragePublicDirectory(type);
            if(path != null && path.isDirectory()) {
                return path;
            }
            else
            {
                return new File(Environment.getExternalStorageDirectory(), type);
            }
        }

        return new File(Environment.getExternalStorageDirectory(), type);
    }

}
