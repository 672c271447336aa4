/*
 * Main screen with four fragment tabs held in a FragmentTabHost: square, course, circle and
 * personal, each using its title text as the tab id. On create it records itself in StuApp, reads
 * the starting tab from the intent and starts a background check for news. onResume then applies
 * any pending tab switch. When the check reports new course items, a badge appears on the course
 * tab, and selecting a tab hides its badge. Each tab's badge is made once and kept in that tab
 * view's tag.
 */
package com.lanterix.android.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.main.circle.CircleFragment;
import com.lanterix.android.main.course.CourseFragment;
import com.lanterix.android.main.personal.PersonalFragment;
import com.lanterix.android.main.square.SquareFragment;
import com.lanterix.android.service.news.NewsService;
import com.lanterix.android.service.news.impl.NewsServiceImpl;
import com.lanterix.android.service.news.model.HasNew;
import com.lanterix.android.to.ToActivity;

import java.util.ArrayList;
import java.util.List;

public class HomePageActivity extends BaseActivity implements TabHost.OnTabChangeListener{
	private FragmentTabHost tabhost;
	private List<TabItem> tabItems;
	/**
	 * Starts at the tab the intent names (0 without one), so the first onResume switches to it;
	 * after that, -1 means no tab switch is pending.
	 */
	private int index;
	private NewsService ns=NewsServiceImpl.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_main_activity);
		StuApp.homePageActivity=this;
		index = getIntent().getIntExtra(ToActivity.ExtraKey.tabIndex, 0);
		tabhost = (FragmentTabHost) findViewById(R.id.wkt_main_tabhost);
		tabItems = new ArrayList<HomePageActivity.TabItem>(5);
		tabItems.add(new TabItem(getResources().getString(R.string.wkt_maintab_homepage),
				R.drawable.wkt_maintab_homepage_switchable, SquareFragment.class, null));
		tabItems.add(new TabItem(getResources().getString(R.string.wkt_maintab_course),
						R.drawable.wkt_maintab_course_switchable, CourseFragment.class, null));
		tabItems.add(new TabItem(getResources().getString(R.string.wkt_maintab_circle),
				R.drawable.wkt_maintab_circle_switchable, CircleFragment.class, null));
		tabItems.add(new TabItem(getResources().getString(R.string.wkt_maintab_personal),
				R.drawable.wkt_maintab_personal_switchable, PersonalFragment.class, null));
		pullPoint();
		tabhost.setup(this, getSupportFragmentManager(), R.id.wkt_main_contentframe);
		tabhost.setOnTabChangedListener(this);
		for (int i = 0; i < tabItems.size(); i++) {
			TabItem it = tabItems.get(i);
			// The title doubles as the tab id, which onTabChanged matches back to a list index.
			tabhost.addTab(tabhost.newTabSpec(it.title).setIndicator(createTabIndicator(it, null)), it.fragment, it.args);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Resetting after the switch stops later resumes from overriding the tab the user chose.
		if (index != -1) {
			tabhost.setCurrentTab(index);
			index = -1;
		}
	}
	
	private void pullPoint(){
		new Thread(){
			public void run() {
				// Runs off the UI thread; a positive course count marks position 1, the course
				// tab, which is second in tabItems.
				HasNew hn=ns.getHasNew();
				if (hn != null) {
					if(hn.getCourse()>0){
						setUpdatePoint(1, true);
					}
				}
			}
		}.start();
	}
	
	/**
	 * 在tab上显示或隐藏新消息提示
	 * @param pos
	 * @param show 显示消息还是隐藏
	 */
	private void setUpdatePoint(final int pos, final boolean show){
		// Tab views must be touched on the UI thread, so the background news check reaches them
		// through runOnUiThread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				View tabV= tabhost.getTabWidget().getChildTabViewAt(pos);
				// The tag caches the tab's BadgeView; hiding a tab that never got one does
				// nothing.
				Object o= tabV.getTag();
				if(show){
					if(o instanceof BadgeView){
						((BadgeView)o).show();
					}else{
						BadgeView bv=createTipView(pos);
						tabV.setTag(bv);
						bv.show();
					}
				}else{
					if(o instanceof BadgeView){
						((BadgeView)o).hide();
					}
				}
			}
		});
	}
	
	private BadgeView createTipView(int pos){
		BadgeView b=new BadgeView(this,tabhost.getTabWidget(),pos);
		b.setBackgroundDrawable(getResources().getDrawable(R.drawable.wkt_icon_update_tip_22));
		// Background color 0 leaves the drawable set above as the visible dot, sized 12 by 12 at
		// the tab's top right.
		b.setBadgeBackgroundColor(0);
		b.setPadding(0, 0, 0, 0);
		b.setWidthShow(12);
		b.setHeightShow(12);
		b.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		return b;
	}
	
	private View createTabIndicator(TabItem it, ViewGroup view) {
		View v = LayoutInflater.from(this).inflate(R.layout.wkt_main_tab, view, false);
		ImageView imgv = (ImageView) v.findViewById(R.id.img);
		imgv.setImageDrawable(getResources().getDrawable(it.imgRes));
		TextView txtv = (TextView) v.findViewById(R.id.text);
		txtv.setText(it.title);
		
		return v;
	}
	
	/**
	 * Only stores the index; the switch takes effect at the next onResume, unlike setCurrentTab,
	 * which switches at once.
	 */
	public void setCurrentIndex(int index) {
		this.index = index;
	}
	
	public void setCurrentTab(int i){
		tabhost.setCurrentTab(i);
	}

	class TabItem {
		String title;
		int imgRes;
		Class<?> fragment;
		Bundle args;

		TabItem(String t, int res, Class<?> frag, Bundle arg) {
			title = t;
			imgRes = res;
			fragment = frag;
			args = arg;
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId != null) {
			int s=tabItems.size();
			for (int i = 0; i < s; i++) {
				// Tab ids are titles, so the first title match gives the position whose badge is
				// hidden.
				if(tabId.equals(tabItems.get(i).title)){
					setUpdatePoint(i, false);
					break;
				}
			}
		}
	}
}
