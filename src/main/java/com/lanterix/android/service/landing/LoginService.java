/*
 * Declares the user account calls: login into a holder, landing page lookup, password reset using
 * a code sent beforehand, push channel registration and sign-up.
 */
package com.lanterix.android.service.landing;

import com.lanterix.android.app.globaldata.UserInfoDataHolder;

public interface LoginService {
	
	/**
	 * 登录
	 */
	public String login(String userName,String pw,UserInfoDataHolder uid);
	
	public String getLandingPage(int w,int h);
	
	/**
	 * 发送重置密码验证码
	 */
	public String sendCode(String loginname);
	
	/**
	 * 重置密码
	 */
	public String resetPassword(String loginname,String newPassword,String code);
	
	public int pushRegist(String userId,String channelId);
	
	public String reg(String username,String pwd,String email);
	
}
