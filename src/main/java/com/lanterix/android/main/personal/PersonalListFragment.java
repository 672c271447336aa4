/*
 * Builds the personal menu list for the user's own page or for someone else's page. onAttach reads
 * from the launching intent whether another user is shown and picks the user id either from the
 * app's user holder or from the intent's "id" extra. onActivityCreated then fills a ListView with
 * PersonalModel rows: six entries for one's own page, three for another's. Each row carries a
 * click listener that starts the matching activity, and most of these pass userId along.
 * PersonalAdpter binds each row's icon, title, listener and marker.
 */
package com.lanterix.android.main.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.main.personal.course.PersonalCourseActivity;
import com.lanterix.android.main.personal.discuss.PersonalDiscussActivity;
import com.lanterix.android.main.personal.friend.FriendActivity;
import com.lanterix.android.main.personal.message.PersonalMessageActivity;
import com.lanterix.android.main.personal.settings.SettingsActivity;
import com.lanterix.android.main.personal.signup.SignupActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Personal List Fragment
 */
public class PersonalListFragment extends BaseFragment {

    /**
     * Both fields are set in onAttach, before onActivityCreated builds the menu; the listeners
     * read userId at click time.
     */
    private boolean isOthers;
    private int userId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isOthers = activity.getIntent().getBooleanExtra(PersonalActivity.ISFRIENDS, false);
        if (!isOthers) {
            userId = StuApp.getUserDataHolder().getId();
        } else {
            // A missing "id" extra yields 0.
            userId = activity.getIntent().getIntExtra("id", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wkt_personal_main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化主界面
        List<PersonalModel> list = new ArrayList<PersonalModel>();
        // Insertion order is display order; messages, signup and settings appear only on one's own
        // page.
        if (!isOthers) {
            list.add(new PersonalModel("我的关注", R.drawable.wkt_personal_btn_course, false, clickCourse));
            list.add(new PersonalModel("我的消息", R.drawable.wkt_personal_btn_msg, false, clickMsg));
            list.add(new PersonalModel("我的报名", R.drawable.wkt_personal_btn_signup, false, clickSignup));
            list.add(new PersonalModel("我发起的", R.drawable.wkt_personal_btn_topic, false, clickTopic));
            list.add(new PersonalModel("我的好友", R.drawable.wkt_personal_btn_friend, false, clickFriend));
            list.add(new PersonalModel("设置", R.drawable.wkt_personal_btn_settings, false, clickSettings));
        } else {
            list.add(new PersonalModel("他的关注", R.drawable.wkt_personal_btn_course, false, clickCourse));
            list.add(new PersonalModel("他发起的", R.drawable.wkt_personal_btn_topic, false, clickTopic));
            list.add(new PersonalModel("他的好友", R.drawable.wkt_personal_btn_friend, false, clickFriend));
        }
        ListView lv = (ListView) getView().findViewById(R.id.personal_list);

        PersonalAdpter adp = new PersonalAdpter(getActivity(), list);
        lv.setAdapter(adp);
    }

    /**
     * getView is overridden, so the row layout and title id passed to super matter only to
     * ArrayAdapter's own bookkeeping.
     */
    class PersonalAdpter extends ArrayAdapter<PersonalModel> {
        private LayoutInflater inf;

        public PersonalAdpter(Context context, List<PersonalModel> data) {
            super(context, R.layout.wkt_personal_listitem, R.id.personal_title, data);
            inf = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every view below is set on each call to clear state
            // left by the row's previous item.
            if (convertView == null) {
                convertView = inf.inflate(R.layout.wkt_personal_listitem, parent, false);
            }
            PersonalModel sm = getItem(position);
            // set img
            ImageButton image = (ImageButton) convertView.findViewById(R.id.personal_image);
            image.setImageResource(sm.getResourseId());
            // set title
            TextView text = (TextView) convertView.findViewById(R.id.personal_title);
            text.setText(sm.getName());
            // set click
            convertView.setOnClickListener(sm.getTo());
            // set data
            convertView.setTag(sm);
            // set light
            ImageView star = (ImageView) convertView.findViewById(R.id.personal_light);
            // Every model built in this fragment passes light as false, so the marker is hidden on
            // all rows.
            if (sm.isLight()) {
                star.setVisibility(View.VISIBLE);
            } else {
                star.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    //点击监听
    //我的消息
    private View.OnClickListener clickMsg = new View.OnClickListener() {
        // Opens messages for userId; this entry is offered only on one's own page.
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("id", userId);
            intent.setClass(getActivity(), PersonalMessageActivity.class);
            getActivity().startActivity(intent);
        }
    };

    //我的报名
    private View.OnClickListener clickSignup = new View.OnClickListener() {
        // Sends a fixed title and the "donelist" url extra but no user id, so it always refers to
        // the signed-in user.
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("title", "我的报名");
            intent.putExtra("url", "donelist");
            intent.setClass(getActivity(), SignupActivity.class);
            getActivity().startActivity(intent);
        }
    };

    //我发起的
    private View.OnClickListener clickTopic = new View.OnClickListener() {
        // Passing userId lets the same listener open either one's own topics or the viewed user's.
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("id", userId);
            intent.setClass(getActivity(), PersonalDiscussActivity.class);
            getActivity().startActivity(intent);

        }
    };

    //我的好友
    private View.OnClickListener clickFriend = new View.OnClickListener() {
        // Opens the friend list of userId, own or viewed.
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("id", userId);
            intent.setClass(getActivity(), FriendActivity.class);
            getActivity().startActivity(intent);

        }
    };

    // 我的关注
    private View.OnClickListener clickCourse = new View.OnClickListener() {
        // Opens the followed-courses screen for userId, own or viewed.
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), PersonalCourseActivity.class);
            i.putExtra("id", userId);
            getActivity().startActivity(i);
        }
    };

    // 设置
    private View.OnClickListener clickSettings = new View.OnClickListener() {
        // Starts settings with no extras.
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SettingsActivity.class);
            getActivity().startActivity(intent);
        }
    };


    //model 用来定义每一个条目
    class PersonalModel {
        //名字
        private String name;
        //点击跳转监听
        private View.OnClickListener to;
        //图片资源ID
        private int resourseId;
        //是否显示右侧的标记
        private boolean light;

        /**
         * Parameter order (name, icon, light, listener) differs from field order; icon is an
         * Android drawable resource id.
         */
        protected PersonalModel(String name, int resourceId,
                                boolean light, View.OnClickListener to) {
            this.name = name;
            this.resourseId = resourceId;
            this.light = light;
            this.to = to;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getResourseId() {
            return resourseId;
        }

        public void setResourseId(int resourseId) {
            this.resourseId = resourseId;
        }

        public boolean isLight() {
            return light;
        }

        public void setLight(boolean light) {
            this.light = light;
        }

        public View.OnClickListener getTo() {
            return to;
        }

        public void setTo(View.OnClickListener to) {
            this.to = to;
        }
    }
}
