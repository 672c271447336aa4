/*
 * Static helpers that need a Context or activity: dp and pixel conversion, an emulator check based
 * on the device id, a thin divider view, low-memory bitmap decoding from a raw resource, and
 * copying text to the clipboard.
 */
package com.lanterix.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;

import java.io.InputStream;

/** 一些关于 context 的帮助方法 */
public class ContextUtil {

    /** 将dip或dp值转换为px值，保证尺寸大小不变 */
    public static int dipTopx(DisplayMetrics metrics, float dpValue) {
        final float scale = metrics.density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 1.5 is 15.0 + 0.5, which gives 15.
        return (int) (dpValue * scale + 0.5f);
    }

    /** dp转换成px */
    public static int dipToPixels(Context context, float dip) {
        // The cast truncates instead of rounding, so 0.7 dp at density 1.5 gives 1.05 and then 1.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
        return (int) px;
    }

    /** 将dip或dp值转换为px值，保证尺寸大小不变 */
    public static int dipTopx(BaseActivity context, float dpValue) {
        // Uses the same rounding as the DisplayMetrics overload, with the density read from the
        // activity's resources.
        final float scale = context.getSuperResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** 将px值转换为dip或dp值，保证尺寸大小不变 */
    public static int pxTodip(DisplayMetrics metrics, float pxValue) {
        final float scale = metrics.density;
        // Inverse of dipTopx: 15 px at density 1.5 gives 10.0 + 0.5, which gives 10.
        return (int) (pxValue / scale + 0.5f);
    }

    /** 判断是否为模拟器 */
    public static boolean isEmulator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // Returns false only for a non-null id that differs from the constant string; a null id
        // also counts as an emulator.
        if (imei != null && !imei.equals("000000000000000")) {
            return false;
        }
        return true;
    }

    public static View createLine(BaseActivity activity) {
        View view = new View(activity);
        // A 0.7 dp line rounds to 1 px at density 1 (0.7 + 0.5) and still 1 px at density 2 (1.4 +
        // 0.5 = 1.9).
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ContextUtil.dipTopx(activity, 0.7f)));
        view.setBackgroundResource(R.color.wkt_divider);
        return view;
    }

    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /** 实现文本复制功能 */
    @SuppressWarnings("deprecation")
    public static void copy(String content, Context context) {
        try {
            // 得到剪贴板管理器
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The text is trimmed before copying, and any exception, including one from null
            // content, is only printed.
            cmb.setText(content.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
