/*
 * Hosts a single fragment: onCreate sets a layout with one container and replaces its contents
 * with whatever getFragment returns.
 */
package com.lanterix.android.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.BaseFragment;

/**
 * 显示一个fragment的activity。
 * 继承这个类
 * 去返回fragment显示的实例。
 *
 */
public abstract class BaseSingleFragmentActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_single_fragment_activity);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.wkt_single_fragment, getFragment());
		ft.commit();
	}
	
	/**
	 * Called on each onCreate, so every creation of the activity commits a newly returned
	 * fragment.
	 */
	public abstract BaseFragment getFragment();
}
