/*
 * Boots the app and gives static access to shared services. onCreate stores the instance, prepares
 * the DBHelper singleton, sets up ImageLoader, and builds the four data holders over one
 * SharedPreferences file. It then copies the region database from a raw resource when missing,
 * registers a connectivity receiver, creates a shortcut, and on first run copies course files on a
 * background thread. Static getters then hand out these holders and build device and version
 * strings; getBaseDataHolder, getCourseDataHolder, getNotifyTimestampDataHolder and
 * getFileDirHolder return null before onCreate runs. A static list of activities lets exit finish
 * all of them before ending the process.
 */
package com.lanterix.android.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lanterix.android.R;
import com.lanterix.android.app.globaldata.BaseInfoDataHolder;
import com.lanterix.android.app.globaldata.CourseInfoDataHolder;
import com.lanterix.android.app.globaldata.GlobalDataHolderBase;
import com.lanterix.android.app.globaldata.GlobalDataHolderType;
import com.lanterix.android.app.globaldata.NotifyTimestampDataHolder;
import com.lanterix.android.app.globaldata.UserInfoDataHolder;
import com.lanterix.android.app.receiver.NetWorkChangeReceiver;
import com.lanterix.android.main.HomePageActivity;
import com.lanterix.android.util.IOUtil;
import com.lanterix.android.util.ShortcutUtil;
import com.lanterix.android.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * 学生端应用
 */
public final class StuApp extends Application {

    /**
     * Every data holder and getSharedPreferences() read and write this one private preferences
     * file.
     */
    private static final String SP_NAME = "com.lanterix.wkt";

    /**
     * Android 主线程 Handler
     */
    public static final Handler HANDLER_MAIN = new Handler();

    /**
     * 应用实例
     */
    private static StuApp instance;

    /**
     * UserInfoDataHolder
     */
    private static UserInfoDataHolder userDataHolder;

    /**
     * 基本信息holder
     */
    private static BaseInfoDataHolder baseDataHolder;

    /**
     * 时间戳holder
     */
    private static NotifyTimestampDataHolder notifyTimestampDataHolder;

    /**
     * 课程信息holder
     */
    private static CourseInfoDataHolder courseDataHolder;

    /**
     * 文件目录holder
     */
    private static AppFileDir fileDirHolder;

    /**
     * 存放所有Activity的容器
     */
    private static List<BaseActivity> activityList = new LinkedList<BaseActivity>();

    /**
     * 首页Activity引用
     */
    public static HomePageActivity homePageActivity = null;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code reached from the later steps can use instance().
        instance = this;
        initDB();
        initImageLoader();
        fileDirHolder = new AppFileDir(this);

        // getGlobalDataHolder builds a new object on each call, so these fields keep one holder
        // per type for the static getters.
        userDataHolder = ((UserInfoDataHolder) getGlobalDataHolder(GlobalDataHolderType.USER_INFO));
        baseDataHolder = ((BaseInfoDataHolder) getGlobalDataHolder(GlobalDataHolderType.BASE_INFO));
        notifyTimestampDataHolder = (NotifyTimestampDataHolder) getGlobalDataHolder(GlobalDataHolderType.TIME_STAMP);
        courseDataHolder = (CourseInfoDataHolder) getGlobalDataHolder(GlobalDataHolderType.COURSE_INFO);

//        首次运行时复制省份地区表
        this.copyDatabase();
//        注册广播
        new BroadcastRegister().regist();

//        创建快捷方式
        ShortcutUtil.createShortcutOnFirst();
//        初始化视频课件目录
        if (!getBaseDataHolder().IsCopy()) {
            new Thread() {
                public void run() {
                    getBaseDataHolder().setIsCopy(true);
                    try {
                        copyCourseWare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 移动课程目录
     */
    private void copyCourseWare() {
        // Source and destination come from StorageUtil: the "course" directory and the default
        // files directory.
        IOUtil.CopyDir copyDir = new IOUtil().getCopyDir();
        /* 获取from目录 */
        File fromfile = StorageUtil.getFilesDir(instance, "course");
        /* 获取to目录 */
        File tofile = StorageUtil.getFilesDir(instance);
        copyDir.setDirFrom(fromfile);
        copyDir.setDirTo(tofile);
        copyDir.listFileInDir(fromfile);
    }

    /**
     * 用户信息 holder
     *
     * @return UserInfoDataHolder
     */
    public static UserInfoDataHolder getUserDataHolder() {
        // Only this getter rebuilds its holder on demand, and only once instance is set.
        if (userDataHolder == null && instance != null) {
            userDataHolder = (UserInfoDataHolder) instance.getGlobalDataHolder(GlobalDataHolderType.USER_INFO);
        }
        return userDataHolder;
    }

    /**
     * 基本信息holder
     *
     * @return BaseInfoDataHolder
     */
    public static BaseInfoDataHolder getBaseDataHolder() {
        return baseDataHolder;
    }

    public static NotifyTimestampDataHolder getNotifyTimestampDataHolder() {
        return notifyTimestampDataHolder;
    }

    /**
     * 课程信息holder
     */
    public static CourseInfoDataHolder getCourseDataHolder() {
        return courseDataHolder;
    }

    private void initDB() {
        DBHelper.prepare(this);
    }

    /**
     * 初始化图片展示
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 1) // 设置线程的优先级
                .threadPoolSize(2) // 线程池的大小
                .memoryCache(new WeakMemoryCache()) // 设置内存的缓存
                .memoryCacheSize(1 * 1024 * 1024) // 设置总内存缓存的大小的上限
                .denyCacheImageMultipleSizesInMemory() //不在内存中缓存同一图片的多个尺寸
                .discCacheSize(20 * 1024 * 1024) //设置缓存图片的大小
                .tasksProcessingOrder(QueueProcessingType.LIFO) // 设置图片下载和显示的工作队列排序
                .writeDebugLogs() // 输出调试信息
                .build(); // 开始构建
        ImageLoader.getInstance().init(config);
    }

    public static StuApp instance() {
        return instance;
    }

    /**
     * 获取一个 全局数据载体
     * 根据type获取指定的 全局数据载体
     *
     * @param type GlobalDataHolderType枚举
     * @return 属于指定的全局数据载体的某类型的数据载体对象
     */
    public Object getGlobalDataHolder(GlobalDataHolderType type) {
        // A null type throws NullPointerException at the switch, so the default branch is reached
        // only by enum constants not listed here.
        GlobalDataHolderBase globalDataHolderBase;
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        switch (type) {
            case BASE_INFO:
                globalDataHolderBase = new BaseInfoDataHolder(sp);
                break;
            case USER_INFO:
                globalDataHolderBase = new UserInfoDataHolder(sp);
                break;
            case TIME_STAMP:
                globalDataHolderBase = new NotifyTimestampDataHolder(sp);
                break;
            case COURSE_INFO:
                globalDataHolderBase = new CourseInfoDataHolder(sp);
                break;
            default:
                throw new RuntimeException("没有这个服务" + (type != null ? type.toString() : null));
        }
        return globalDataHolderBase;
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(SP_NAME, MODE_PRIVATE);
    }

    /**
     * 地区表db文件不存在时从raw资源中复制
     */
    private void copyDatabase() {
        try {
            // Target is china_city.db in the app's private files directory.
            String databaseFilename = getBaseContext().getFileStreamPath("china_city.db").getPath();
            File f = new File(databaseFilename);
            // Copies only when the file is absent, so an existing file is never overwritten.
            if (!f.exists()) {
                InputStream is = getBaseContext().getResources().openRawResource(R.raw.china_city);
                FileOutputStream fos = new FileOutputStream(databaseFilename);
                byte[] buffer;
                try {
                    // If allocating 8 KB throws an Error such as OutOfMemoryError, the copy falls
                    // back to a 1 KB buffer.
                    buffer = new byte[8192];
                } catch (Error err) {
                    err.printStackTrace();
                    buffer = new byte[1024];
                }
                int count;
                // Copies chunk by chunk until read reports end of stream, flushing after every
                // chunk.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                    IOUtil.flush(fos);
                }
                IOUtil.release(is);
                IOUtil.release(fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AppFileDir getFileDirHolder() {
        return fileDirHolder;
    }

    public static String getMIEI() {
        if (instance == null) {
            return null;
        }
        TelephonyManager telephonemanage = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        // The two values are joined with "-". Java string concatenation writes a null part as the
        // text "null".
        String deviceId = telephonemanage.getDeviceId();
        String phoneName = telephonemanage.getLine1Number();
        return deviceId + "-" + phoneName;
    }

    /**
     * 获取客户端系统版本信息
     *
     * @return
     */
    public static String getVersion() {
        // Joins the platform release and SDK fields with "-" after an "Android" prefix.
        return "Android-" + android.os.Build.VERSION.RELEASE + "-" + android.os.Build.VERSION.SDK;
    }

    public static String getBrand() {
        return android.os.Build.MODEL + "-" + android.os.Build.BRAND;
    }

    // 应用版本
    private static int wktVersion = -1;

    public static int getWktVersion() {
        if (StuApp.wktVersion != -1) {
            return StuApp.wktVersion;
        } else {
            try {
                if (instance != null) {
                    // On failure or before onCreate the result stays -1 and is retried next call.
                    StuApp.wktVersion = instance.getPackageManager().getPackageInfo(instance.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS).versionCode;
                }
            } catch (Exception e) {
            }
            return StuApp.wktVersion;
        }
    }

    // 应用名 版本名即版本号
    private static String wktVersionName = null;

    public static String getWktVersionName() {

        if (StuApp.wktVersionName != null) {
            return StuApp.wktVersionName;
        } else {
            try {
                if (instance != null) {
                    StuApp.wktVersionName = instance.getPackageManager().getPackageInfo(instance.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS).versionName;
                }
            } catch (Exception e) {
                return "";
            }
            return StuApp.wktVersionName == null ? "" : StuApp.wktVersionName;
        }
    }

    public static final void addActivity(BaseActivity act) {
        activityList.add(act);
    }

    public static final void removeActivity(BaseActivity act) {
        activityList.remove(act);
    }

    public static final void exit() {
        // Each finish is wrapped on its own, so one failing activity does not stop the others.
        // System.exit(0) then ends the process.
        for (BaseActivity activity : activityList) {
            try {
                activity.finish();
            } catch (Exception e) {

            }
        }
        System.exit(0);
    }

    /**
     * 隐藏式的类 ，广播注册类
     */
    private class BroadcastRegister {
        private void regist() {
            netChange();
        };

        private void netChange() {
            // Registered on the application object with no matching unregister here, so it stays
            // active for the life of the process.
            registerReceiver(new NetWorkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }
}
