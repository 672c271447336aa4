/*
 * Builds human-readable device reports as lines of the form KEY: [value]. getOsInfo reads static
 * Build fields, and getPhoneInfo reads TelephonyManager identifiers obtained through a Context.
 */
package com.lanterix.android.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 手机信息工具类
 */
public class Telephone {

	public static String getOsInfo() {
		String infomation = "OS VERSION: [" + ObjectUtil.trim(Build.VERSION.RELEASE);
		infomation += "]\nPRODUCT: [" + ObjectUtil.trim(Build.PRODUCT);
		// MODEL, and CPU_ABI below, are appended as they are, without ObjectUtil.trim.
		infomation += "]\nMODEL: [" + Build.MODEL;
		infomation += "]\nID: [" + ObjectUtil.trim(Build.ID);
		infomation += "]\nCPU_ABI: [" + Build.CPU_ABI;
		infomation += "]\nCPU_ABI2: [" + ObjectUtil.trim(Build.CPU_ABI2);
		infomation += "]\nTAGS: [" + ObjectUtil.trim(Build.TAGS);
		infomation += "]\nSDK: [" + ObjectUtil.trim(Build.VERSION.SDK);
		infomation += "]\nDEVICE: [" + ObjectUtil.trim(Build.DEVICE);
		infomation += "]\nDISPLAY: [" + ObjectUtil.trim(Build.DISPLAY);
		infomation += "]\nBRAND: [" + ObjectUtil.trim(Build.BRAND);
		infomation += "]\nBOARD: [" + ObjectUtil.trim(Build.BOARD);
		infomation += "]\nFINGERPRINT: [" + ObjectUtil.trim(Build.FINGERPRINT);
		infomation += "]\nMANUFACTURER: [" + ObjectUtil.trim(Build.MANUFACTURER);
		// Here the closing bracket and the final newline are joined to Build.USER before the
		// ObjectUtil.trim call, so they pass through it together with the value.
		infomation += "]\nUSER: [" + ObjectUtil.trim(Build.USER + "]\n");
		return infomation;
	}
	
	public static String getPhoneInfo(Context context) {
		// The service is looked up on the given context, so a null context throws. Each value goes
		// through ObjectUtil.trim, and the report ends with a newline.
		TelephonyManager telephonemanage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String info = "MIEI: [" + ObjectUtil.trim(telephonemanage.getDeviceId());
		info += "]\nNUMBER: [" + ObjectUtil.trim(telephonemanage.getLine1Number());
		info += "]\nSERIAL: [" + ObjectUtil.trim(telephonemanage.getSimSerialNumber());
		info += "]\n";
		return info;
	}
}
