package com.lanterix.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**软键盘操作工具*/
public class InputMethodUtil{
	
	/**隐藏软键盘*/
	public static void hideInputMethod(Activity ctx,View v){
		InputMethodManager imm = null;
		if (ctx != null){
			try {
				imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	// Throws when v is null; the catch then hides the keyboard through the window.
		    	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
			} catch (Exception e) {
				e.printStackTrace();
				if (imm != null){//用窗口隐藏键盘
					imm.hideSoftInputFromWindow(ctx.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}
	
	/**隐藏软键盘*/
	public static void hideInputMethod(Activity ctx){
		InputMethodManager imm = null;
		if (ctx != null){
			try { 
				imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	// Throws when no view has focus; the catch then hides the keyboard through the window.
		    	imm.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
			} catch (Exception e) {
				e.printStackTrace();
				if (imm != null){//用窗口隐藏键盘
					imm.hideSoftInputFromWindow(ctx.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} 
		}
	}
	
	/**显示软键盘*/
	public static void showInputMethod(Activity ctx){
		InputMethodManager imm = null;
		try {
			imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles, so calling this while the keyboard is already shown hides it.
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
