/*
 * Shows a full-screen help image in a popup: once automatically the first time each help type is
 * set, and afterwards toggled by shaking the device. The constructor registers an accelerometer
 * listener and wraps an ImageView, which dismisses on tap, in the popup. setHelp chooses the image
 * from the persisted HelpStatus, auto-shows it when that type is still unseen and turns on shake
 * handling; noHelp turns shake handling off. Popup changes are posted with runOnUiThread.
 * disableSensor unregisters the listener and should be called when the activity no longer needs
 * it.
 */
package com.lanterix.android.app;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanterix.android.app.globaldata.BaseInfoDataHolder;
import com.lanterix.android.app.model.HelpStatus;
import com.lanterix.android.util.ContextUtil;

/**
 * 引导帮助页面
 * 利用传感器摇一摇显示欢迎页面
 */
public class Helper implements SensorEventListener {

    private SensorManager mSensorManager;//管理器
    private Sensor sensor;//传感器
    private Activity mActivity; //当前的Activity
    private PopupWindow popupWindow;
    private ImageView iv;
    private BaseInfoDataHolder base;
    /**
     * Time in milliseconds of the last shake toggle. It starts at 0, so the first qualifying shake
     * always passes the one-second gap.
     */
    private long time;
    /**
     * Gates onSensorChanged: shakes are ignored until setHelp finds a HelpStatus, and again after
     * noHelp.
     */
    private boolean isHelp = false;
    private float mLastX; //x轴加速度
    private float mLastY; //y轴加速度
    private float mLastZ; //z轴加速度
    /**
     * Threshold in m/s² for a single axis. Gravity alone gives about 9.8 on one axis, so a device
     * lying still stays below it.
     */
    int medumValue = 18;

    public Helper(Activity context) {
        mActivity = context;
        // Called before iv and popupWindow exist. Events arriving in between are harmless because
        // isHelp is still false.
        enableSensor();
        iv = new ImageView(mActivity);
        iv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The popup fills the screen and its only content is iv, so tapping anywhere closes it.
        popupWindow = new PopupWindow(
                iv,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
    }

    /**
     * 开启传感器
     */
    public void enableSensor() {
        try {
            // On emulators and API level 8 the method returns before any listener is registered.
            if (ContextUtil.isEmulator(mActivity) || Build.VERSION.SDK_INT == 8) {
                return;
            }
            mSensorManager = (SensorManager) mActivity.getSystemService(Activity.SENSOR_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 关闭传感器
     */
    public void disableSensor() {
        // The null check lets this be called more than once; clearing the field marks the listener
        // as gone.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor == null) {
            return;
        }

        if (isHelp && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mLastX = event.values[0];
            mLastY = event.values[1];
            mLastZ = event.values[2];

            // Any one axis is enough. Example: a reading of (3, 20, 9) triggers because |20| > 18,
            // while (9.8, 0, 0) does not.
            if (Math.abs(mLastX) > medumValue || Math.abs(mLastY) > medumValue || Math.abs(mLastZ) > medumValue) {

                // Allows at most one toggle per second. Example: shakes at 5000, 5600 and 6100 ms
                // toggle at 5000 and 6100 only.
                if (System.currentTimeMillis() - time > 1000) {
                    time = System.currentTimeMillis();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A shake shows the popup when hidden and hides it when shown.
                            if (!popupWindow.isShowing()) {
                                popupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
                                        Gravity.CENTER, 0, 0);
                            } else {
                                popupWindow.dismiss();
                            }
                        }
                    });
                }
            }
        }
    }

    private void show() {
        new Thread() {
            @Override
            public void run() {
                // A decor view width of 0 means the window has not been laid out yet. The thread
                // polls every 100 ms and exits without showing if sleep is interrupted.
                final View v = mActivity.getWindow().getDecorView();
                int width = v.getWidth();
                // 等待界面完成布局后再显示
                while (width <= 0) {
                    try {
                        sleep(100);
                        width = v.getWidth();
                    } catch (Exception e) {
                        return;
                    }
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the call if the popup became visible meanwhile, for example
                        // through a shake.
                        if (!popupWindow.isShowing()) {
                            popupWindow.showAtLocation(v,
                                    Gravity.CENTER, 0, 0);
                        }
                    }
                });
            }
        }.start();

    }

    /**
     * 设置帮助图片
     *
     * @param type 帮助的类型
     */
    public void setHelp(int type) {
        // Fetched lazily because StuApp sets the holder in its onCreate.
        if (base == null) {
            base = StuApp.getBaseDataHolder();
        }
        HelpStatus hs = base.getHelpStatus();
        if (hs != null) {
            // The image is set on every call, even when it is not auto-shown, so a later shake
            // shows the image for this type.
            int resId = hs.getResId(type);
            iv.setImageResource(resId);
            int status = hs.getStatus(type);
            // Status 0 means this type has not been shown. setStatus marks it and setHelpStatus
            // stores it, so the automatic show happens once per type.
            if (status == 0) {
                show();
                hs.setStatus(type);
                base.setHelpStatus(hs);
            }
            // Enabled even when the help was already seen. If hs is null, isHelp keeps its
            // previous value.
            isHelp = true;
        }
    }

    public void noHelp() {
        isHelp = false;
    }

}
