/*
 * Shows the students who answered one homework and opens a chosen student's answers. The course
 * id, homework id, type and title arrive as intent extras, defaulting to 0 or null, and are kept
 * in fields so that both the paging callback and the click handler can reuse them. The
 * pull-to-refresh list asks the callback for each page from the course service. The adapter binds
 * each user into a row and tags the row with that user. A tap forwards the same four extras plus
 * the user's id to WorkViewAcivity.
 */
package com.lanterix.android.main.course.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.model.User;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.widegt.HeadView;
import com.lanterix.android.widegt.Titlebar;
import com.lanterix.android.widegt.WjPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HomeworkUsersActivity extends BaseActivity {

    /**
     * 课程ID
     */
    protected static final String HU_CID = "homeworkuser_cid";
    /**
     * 作业ID
     */
    protected static final String HU_HWID = "homeworkuser_hwid";
    /**
     * 作业类型
     */
    protected static final String HU_HWT = "homeworkuser_hwt";
    /**
     * 标题
     */
    protected static final String HU_TITLE = "homeworkuser_title";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_list_invite_list_mcampus);

        Titlebar tb = (Titlebar) findViewById(R.id.bar);
        tb.setTitleName("答题学员列表");
        tb.getBackBtn();

        cid = this.getIntent().getIntExtra(HU_CID, 0);
        hwid = this.getIntent().getIntExtra(HU_HWID, 0);
        hwt = this.getIntent().getIntExtra(HU_HWT, 0);
        title = this.getIntent().getStringExtra(HU_TITLE);

        WjPullToRefreshListView listView = (WjPullToRefreshListView) findViewById(R.id.friends_invite_list);
        // PULL_FROM_END allows only a pull past the last row, so there is no pull-down gesture on
        // this screen.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        inflater = LayoutInflater.from(this);

        findViewById(R.id.search).setVisibility(View.GONE);
        listView.setShowIndicator(false);

        final CourseService gs = CourseServiceImpl.getInstance();

        List<User> listTemp = new ArrayList<User>();

        final Madapter adp = new Madapter(listTemp);
        // The adapter and the list view get the same listTemp instance, so the rows show whatever
        // that list holds; the adapter keeps a reference, not a copy.
        listView.setAdapter(adp, listTemp);
        listView.BindRefreshEvent(new WjPullToRefreshListView.IbindData() {

            @Override
            public List<?> getData(int page) {
                // The list view supplies the page number, and the service's result for the current
                // cid, hwid and hwt is returned unchanged.
                return gs.getHomeworkUsers(cid, hwid, hwt, page);
            }
        });
        listView.initLoadData(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The user is read from the row's keyed tag set in getView, not looked up by
                // position. Any header offset in position therefore does not matter, and getItem,
                // which returns only the position, is not needed.
                User user = (User) view.getTag(R.layout.friends_list_class_item_mcampus);
                Intent intent = new Intent();
                intent.putExtra(HU_HWID, hwid);
                intent.putExtra(HU_CID, cid);
                // The other four extras are passed on under the same keys they arrived with; only
                // the user id uses a literal key.
                intent.putExtra("userId", user.getId());
                intent.putExtra(HU_HWT, hwt);
                intent.putExtra(HU_TITLE, title);
                intent.setClass(HomeworkUsersActivity.this,
                        WorkViewAcivity.class);
                HomeworkUsersActivity.this.startActivity(intent);
            }
        });
    }

    private String title;

    private int cid;

    private int hwid;

    private int hwt;

    private LayoutInflater inflater;

    /**
     * Caches a row's name and avatar views so that recycled rows skip findViewById.
     */
    static class Holder {
        TextView name;
        HeadView head;
    }

    class Madapter extends BaseAdapter {

        List<User> list;

        public Madapter(List<User> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the User; rows are identified through
            // their tag instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(
                        R.layout.friends_list_class_item_mcampus, null, false);
                holder.name = (TextView) convertView
                        .findViewById(R.id.friends_list_invite_item_name);
                holder.head = (HeadView) convertView.findViewById(R.id.app_friends_list_icon);
                // The invite icon in this row layout is hidden once per inflated view. Recycled
                // views keep it hidden, so the else branch need not repeat this.
                convertView.findViewById(R.id.friends_list_invite_item_icon).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            User user = list.get(position);
            // Set on every bind, not only on inflation, because a recycled view would otherwise
            // still carry the previous user and a tap would open the wrong student. The layout id
            // is used as the key, so this tag sits beside the holder stored with setTag(Object).
            convertView.setTag(R.layout.friends_list_class_item_mcampus, user);
            holder.name.setText(user.getName());
            holder.head.setHeadView(user);

            return convertView;
        }

    }

}
