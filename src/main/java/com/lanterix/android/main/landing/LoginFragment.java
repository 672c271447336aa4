/*
 * Login screen of the landing flow. It checks that the phone and password fields are non-blank,
 * then sends them to the login service on a worker thread while a progress dialog shows. A
 * non-null result from the service is an error message, shown as a toast. Null means success:
 * MainActivity opens the home page, marks the user logged in and starts background sync. The
 * register button hides this fragment with a back-stack entry, so the registration fragment
 * sharing the container becomes visible and Back restores login.
 */
package com.lanterix.android.main.landing;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.globaldata.UserInfoDataHolder;
import com.lanterix.android.service.landing.LoginService;
import com.lanterix.android.service.landing.impl.LoginServiceImpl;
import com.lanterix.android.util.InputMethodUtil;
import com.lanterix.android.util.ObjectUtil;
import com.lanterix.android.util.PopupMessage;
import com.umeng.analytics.MobclickAgent;

public class LoginFragment extends BaseFragment{
	
	private PopupMessage popupMessage;//消息弹层
	private EditText et_login_pwd;//登录界面输入密码
	private EditText et_login_phone;//登录界面的手机号码
	private Button button_login;//登录按钮
	private Button button_reg;//注册
	private MainActivity mainActivity; //主的Activity
	private LoginService loginService;//登录业务的服务
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// As in the other landing fragments, only MainActivity may host this one; the cast throws
		// otherwise.
		this.mainActivity=(MainActivity) getActivity();
		this.popupMessage=new PopupMessage(getActivity());
		// The shared service instance from getInstance is used, unlike RegFragment, which creates
		// its own.
		this.loginService=LoginServiceImpl.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wkt_landing_login, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		button_reg = (Button) getView().findViewById(
				R.id.wkt_login_button_reg);
		button_reg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				FragmentManager fragmentManager=getFragmentManager();
				FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.level_switch_in, R.anim.level_switch_left_out);
				// Looks the login fragment up by the tag MainActivity gave it when adding it to
				// the container.
				fragmentTransaction.hide(fragmentManager.findFragmentByTag(MainActivity.loginTag));
				// Unnamed back-stack entry: pressing Back, or RegFragment popping the stack after
				// a successful registration, reverses the hide and shows login again.
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
		
		this.button_login = (Button) getView().findViewById(
				R.id.wkt_login_button_login);
		 this.et_login_phone= (EditText) getView().findViewById(R.id.wkt_login_username);
		 this.et_login_pwd= (EditText) getView().findViewById(R.id.wkt_login_password);
	
		// The fields are bound before the listener is installed, because the listener reads
		// et_login_phone and et_login_pwd.
		button_login.setOnClickListener(this.login_onClickListener);
	}

	View.OnClickListener login_onClickListener=new View.OnClickListener() {
		
		public void onClick(View v) {
			// Hiding the keyboard and logging the "click_login" analytics event both happen before
			// validation, so they occur even when a field is blank.
			InputMethodUtil.hideInputMethod(mainActivity, v);
			MobclickAgent.onEvent(mainActivity, "click_login");
			// && short-circuits: with both fields blank, only the phone toast appears.
			if(check_login_phone(et_login_phone)&&check_login_pwd(et_login_pwd)){
				popupMessage.setShowDialog(true, "登录中...");
				new Thread(){
					public void run() {
						UserInfoDataHolder user = StuApp.getUserDataHolder();
						final String userName = LoginFragment.this.et_login_phone.getText().toString();
						final String pw = LoginFragment.this.et_login_pwd.getText().toString();
						// A blocking call made on this worker thread, passed the shared user data
						// holder. It returns null on success, or a message to show to the user.
						final String result = loginService.login(userName, pw, user);
						if(result!=null){
							mainActivity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(mainActivity, result, Toast.LENGTH_SHORT).show();
									popupMessage.setShowDialog(false);
								}
							});
						}else{
							// enterMainActivity starts the home page and finishes the activity.
							// initLoginData sets the login flag and starts another thread for push
							// setup and sync. Only the dialog dismissal is posted to the UI
							// thread.
							mainActivity.enterMainActivity();
							mainActivity.initLoginData();
							mainActivity.runOnUiThread(new Runnable() {
								public void run() {
									popupMessage.setShowDialog(false);
								}
							});
						}
					};
				}.start();
			}
		}
	};
	
	/**
	 * 检查登录界面的密码
	 */
	private boolean check_login_pwd(EditText pwd){
		// A trimmed length of zero counts as blank, so "   " fails. The toast is the fixed prompt
		// prefix followed by the field's hint text.
		boolean pass = false;
		if(ObjectUtil.trim(pwd.getText().toString()).length()==0){
			Toast.makeText(mainActivity, "请输入"+pwd.getHint(), Toast.LENGTH_SHORT).show();
		}else{
			pass = true;
		}
		return pass;
	}
	
	/**
	 * 判断登录界面的手机号码
	 */
	private boolean check_login_phone(EditText phone){
		// Same blank rule as the password check, with the phone field's hint in the toast.
		boolean pass = false;
		if(ObjectUtil.trim(phone.getText().toString()).length()==0){
			Toast.makeText(mainActivity, "请输入"+phone.getHint(), Toast.LENGTH_SHORT).show();
		}else{
			pass = true;
		}
		
		return pass;
		
	}
}
