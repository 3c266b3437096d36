/*
 * Sets up process-wide services when the app starts and keeps app-wide values in static fields
 * that other classes read through static getters. attachBaseContext installs MultiDex first.
 * onCreate then installs the crash handler, initializes LitePal, stores the application context,
 * reads the channel and device id, and starts Umeng and Bugly with that channel. The static
 * helpers for version info and status bar height use the stored context, so they work only after
 * onCreate has run. The user and switch fields keep their start values until code elsewhere calls
 * their setters.
 */
package com.lanrilia.ppt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import androidx.multidex.MultiDex;

import com.lanrilia.ppt.tools.DeviceIdUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.commonsdk.UMConfigure;
import com.wanjian.cockroach.Cockroach;

import org.litepal.LitePal;

public class MyApplication extends Application {

    private String TAG = MyApplication.class.getSimpleName();
    /**
     * Set in onCreate and null before that. getContext returns it, and getVersionName,
     * getVersionCode and getStatusBarHeight dereference it.
     */
    private static Context context;
    /**
     * Assigned only from a non-null channel in onCreate, so getChannel returns either "" or a real
     * channel, never null.
     */
    private static String channel = "";//渠道
    private static String deviceUniqueCode = "";//设备唯一编码号
    private static String memberFlag = "";//会员等级
    private static String userName = "";//用户名称
    private static String vipExpirationTime = "";//到期时间
    private static String phonenumber = "";//用户手机号
    private static final String UMENG_KEY = "YOUR_UMENG_APP_KEY";
    //微信
    private static final String WXKEY = "";
    //Bugly
    private String buglyID = "YOUR_BUGLY_APP_ID";
    /**
     * Switch values are strings that start as "0" and change only through their setters.
     */
    private static String paySwitch = "0";//支付开关
    private static String advertisingSwitch = "0";//广告开关
    private static String appCode = "ppt_course";//app编码号
    private static String advertisingAbbreviation = "chuanshanjia";//广告渠道

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before any class in a secondary dex file is loaded.
        super.attachBaseContext(base);
        //方法数超过64K解决
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //防崩溃
        installCrashGuard();

        LitePal.initialize(this);//初始化数据库

        context = getApplicationContext();

        //获取渠道
        String channels = AnalyticsConfig.getChannel(this);
        // The null check keeps channel at its empty start value when AnalyticsConfig reports no
        // channel, and that empty value is then passed to UMConfigure.init.
        if (channels != null) {
            channel = channels;
            Log.i(TAG, "渠道: >>>" + channels);
        }

        //设备唯一编码号
        deviceUniqueCode = DeviceIdUtil.getDeviceId(getApplicationContext());

        // Runs after the channel is read, so Umeng gets the same value that getChannel returns.
        // Umeng logging is then turned off.
        UMConfigure.init(this, UMENG_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false);

        //bugly
        CrashReport.initCrashReport(getApplicationContext(), buglyID, false);

        // From N on, a VmPolicy built with no detections enabled replaces the default one.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

    }

    public static String getPaySwitch() {
        return paySwitch;
    }

    public static void setPaySwitch(String paySwitch) {
        MyApplication.paySwitch = paySwitch;
    }

    public static String getAdvertisingSwitch() {
        return advertisingSwitch;
    }

    public static void setAdvertisingSwitch(String advertisingSwitch) {
        MyApplication.advertisingSwitch = advertisingSwitch;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        MyApplication.userName = userName;
    }

    public static String getMemberFlag() {
        return memberFlag;
    }

    public static void setMemberFlag(String memberFlag) {
        MyApplication.memberFlag = memberFlag;
    }

    public static String getVipExpirationTime() {
        return vipExpirationTime;
    }

    public static void setVipExpirationTime(String vipExpirationTime) {
        MyApplication.vipExpirationTime = vipExpirationTime;
    }

    public static String getPhonenumber() {
        return phonenumber;
    }

    public static void setPhonenumber(String phonenumber) {
        MyApplication.phonenumber = phonenumber;
    }

    public static String getAppCode() {
        return appCode;
    }

    public static Context getContext() {
        //得到上下文方法
        return context;
    }

    /**
     * 设置状态栏字体图标颜色
     *
     * @param activity
     * @param darkIcon
     */
    public static void changStatusIconCollor(Activity activity, boolean darkIcon) {
        // The light-status-bar flag exists from M on, and on older versions the method does
        // nothing. Only that one bit changes and the other visibility bits are kept: with vis 0
        // and darkIcon true the result is 0x2000, and false clears that bit again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            if (decor != null) {
                int vis = decor.getSystemUiVisibility();
                if (darkIcon) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * 获取App版本名称
     */
    public static String getVersionName() {

        // Returns "" if the package lookup throws.
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取App版本号
     */
    public static String getVersionCode() {

        // versionCode is read as an int and turned into a string with + "". On
        // NameNotFoundException the result is "0".
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode + "";
    }

    /**
     * 获取设备唯一编码号
     */
    public static String getDeviceUniqueCode() {
        return deviceUniqueCode;
    }

    /**
     * 获取渠道
     */
    public static String getChannel() {
        return channel;
    }

    /**
     * 获取广告渠道标识
     */
    public static String getAdvertisingAbbreviation() {
        return advertisingAbbreviation;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        Resources resources = MyApplication.getContext().getResources();
        // getIdentifier returns 0 when the platform has no dimen of this name, and
        // getDimensionPixelSize then throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        return resources .getDimensionPixelSize(resourceId);
    }


    /** 崩溃后软件不会随着崩溃
     */
    private void installCrashGuard(){
        // Exceptions that Cockroach hands to this handler are only logged, together with their
        // thread, under the AndroidRuntime tag.
        Cockroach.install((t, e) -> {
            Log.e("AndroidRuntime", "--->CockroachException:" + t + "<---", e);
        });
    }


    /**
     * 获取微信的key
     */
    public static String getWXKEY() {
        //微信
        return WXKEY;
    }


}
