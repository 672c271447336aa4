/*
 * Hosts the user's messages as three tabs: topic replies, circle replies and private letters. The
 * tab fragments report their totals back through the update methods, which rewrite the matching
 * tab's title.
 */
package com.lanterix.android.main.personal.message;

import android.os.Bundle;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.main.personal.message.pervateletter.PrivateLetterMasterListFragment;
import com.lanterix.android.widegt.TabView;
import com.lanterix.android.widegt.Titlebar;

public class PersonalMessageActivity extends BaseActivity {
    
    private TabView tab;
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.wkt_base_tab_view);
	Titlebar titlebar = (Titlebar) findViewById(R.id.bar);
	titlebar.getBackBtn();
	titlebar.setTitleName("我的消息");
	
	tab = (TabView)findViewById(R.id.tab);
	// Tab order fixes the indices used below: 0 is the topic (course) tab, 1 the circle tab and 2
	// the private letters.
	tab.addTab(R.string.wkt_personal_message_course, new PersonalMessageTopicFragment());
	tab.addTab(R.string.wkt_personal_message_circle, new PersonalMessageCircleFragment());
	tab.addTab(R.string.wkt_personal_message_letter, new PrivateLetterMasterListFragment());
	tab.show(getSupportFragmentManager());
    }
    
    /**
     * Each update appends the count in parentheses to the base string, so a count of 3 gives the
     * course title followed by "(3)". The title is rebuilt from the resource each time, so
     * repeated calls never stack counts.
     */
    public void updateTopicCount(int count){
	tab.setTabTitle(0, getResources().getString(R.string.wkt_personal_message_course)+"("+count+")" );
    }
    public void updateCircleCount(int count){
	tab.setTabTitle(1, getResources().getString(R.string.wkt_personal_message_circle)+"("+count+")" );
    }
    public void updateLetterCount(int count){
	tab.setTabTitle(2, getResources().getString(R.string.wkt_personal_message_letter)+"("+count+")" );
    }
}
