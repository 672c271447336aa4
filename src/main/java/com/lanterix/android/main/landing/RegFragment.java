/*
 * Registration screen. It checks that username, password and confirmation are non-blank and that
 * password and confirmation match. It then sends username, password and email to the login service
 * on a worker thread behind a progress dialog. Null from the service means success: a toast is
 * posted and the back stack is popped, undoing the hide LoginFragment recorded so login shows
 * again. A non-null result is shown as a toast and the form stays.
 */
package com.lanterix.android.main.landing;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.service.landing.LoginService;
import com.lanterix.android.service.landing.impl.LoginServiceImpl;
import com.lanterix.android.util.ObjectUtil;
import com.lanterix.android.util.PopupMessage;

public class RegFragment extends BaseFragment{
	
	private PopupMessage popupMessage;//信息提示弹层
	MainActivity mainActivity; //主的Activity
	private LoginService loginService;//登录业务的服务

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mainActivity=(MainActivity) getActivity();
		this.popupMessage=new PopupMessage(mainActivity);
		// Creates its own LoginServiceImpl instance rather than the shared one LoginFragment gets
		// from getInstance.
		this.loginService=new LoginServiceImpl();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wkt_landing_reg, container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button submit=(Button) getView().findViewById(R.id.button_reg_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				reging();
			}
		});
	}
	private void reging(){
		// The fields are looked up and checked in order, so only the first blank one gets a toast.
		// The email field is never checked and may be empty.
		EditText et_reg_username = (EditText) getView().findViewById(R.id.et_reg_username);
		
		if(checkBlank(et_reg_username)){
			final EditText et_reg_pwd=(EditText) getView().findViewById(R.id.et_reg_pwd);
			if(checkBlank(et_reg_pwd)){
				final EditText et_reg_confirm_pwd=(EditText) getView().findViewById(R.id.et_reg_confirm_pwd);
				if(checkBlank(et_reg_confirm_pwd)){
					

					// 比较密码和确认密码
					final String pwd=et_reg_pwd.getText().toString();
					final String cpwd=et_reg_confirm_pwd.getText().toString();
					// Password and confirmation are compared as typed, while the blank checks
					// trim, so "abc " and "abc" count as different.
					if(!checkEquals(pwd, cpwd)){
						Toast.makeText(mainActivity, "确认密码和密码不一致", Toast.LENGTH_SHORT).show();
												
					}else{
						
						// Username and email are trimmed before sending; the password is sent as
						// typed.
						final String username = ObjectUtil.trim(et_reg_username.getText().toString());
					    final EditText et_reg_email=(EditText) getView().findViewById(R.id.et_reg_email);
					    
						final String email = ObjectUtil.trim(et_reg_email.getText().toString());
						popupMessage.setShowDialog(true, "注册中...");
						new Thread(){
							public void run() {
								
								final String msg = loginService.reg(username,pwd,email);
								
								if(msg!=null){
									mainActivity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
										}
									});
								}else
								{
									mainActivity.runOnUiThread(new Runnable() {
										
										public void run() {
											Toast.makeText(mainActivity, "注册成功", Toast.LENGTH_SHORT).show();
										}
									});
									//注册成功，返回登录界面
									FragmentManager fragmentManager=getFragmentManager();
									// Popping reverses LoginFragment's hide transaction, showing
									// the login screen again.
									fragmentManager.popBackStack();
								}
								// The progress dialog is dismissed after either outcome.
								popupMessage.setShowDialog(false);
							}

						}.start();
					}
				}
			}
		}
	}
	


	private boolean checkBlank(EditText et){
		boolean pass=false;
		if(ObjectUtil.trim(et.getText().toString()).length()==0){
			Toast.makeText(mainActivity, "请输入"+et.getHint(), Toast.LENGTH_SHORT).show();
		}else{
			pass=true;
		}
		return pass;
		
	}
	/**
	 * Null-aware equality: two nulls are equal, and a non-null str compared with a null str1 gives
	 * false through equals.
	 */
	private boolean checkEquals(String str,String str1){
		if(str==null){
			return str1==null;
		}else{
			return str.equals(str1);
		}
	}

}
