/*
 * Shows and edits one user's basic profile (phone, gender, city, birthday) inside a parent
 * PersonalFragment that owns the loaded HomePage. onActivityCreated binds the views and listeners,
 * measures the three edit rows after a short delay and then collapses them. It then starts a
 * background thread that waits for the parent's HomePage and fills the views on the UI thread,
 * hiding the base section when privacy settings forbid viewing. The province and city dialogs
 * share one item listener that keeps pro_id_new and cityCodeNew in step with the labels. showEdit
 * and hideEdit animate the rows open and shut, and submit gathers gender tag, city code and
 * birthday.
 */
package com.lanterix.android.main.personal;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.service.personal.model.HomePage;
import com.lanterix.android.service.personal.model.Privacy;
import com.lanterix.android.util.AdministrativeAreaUtil;
import com.lanterix.android.widegt.CityAdapter;
import com.lanterix.android.widegt.ProvinceAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Personal Info Fragment
 */
public class PersonalInfoFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the parent fragment, so this fragment must be nested in a
     * PersonalFragment or the cast throws; every HomePage read and the isOthers check go through
     * it.
     */
    private PersonalFragment mainFragment;

    private ListView city_listView;// 城市
    private ListView pro_listView;// 省份
    private List<String> cityList;
    // 适配器引用
    private CityAdapter cityAdapter;
    private ProvinceAdapter provinceAdapter;
    // 对话框引用
    private Dialog province_dialog;
    private Dialog city_dialog;
    // 显示性别
    private TextView sexTv;
    private TextView phoneTv;
    // 获取修改后的基本信息(性别，省份，城市，年份)操作变量
    private TextView et_province_tv;
    private TextView et_city_tv;
    private TextView et_birthdate_tv;
    /**
     * Birthday currently in the picker; mMonth is zero-based like Calendar.MONTH, so
     * updateDateDisplay adds 1 before formatting.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private TextView birthay;
    private TextView province;
    /**
     * Starts as the loaded profile's city code, is replaced by each province or city pick, and is
     * what submit returns as the area value.
     */
    private String cityCodeNew;// 根据城市选择查询城市代码
    /**
     * One-based province id: list position 0 maps to id 1. initView sets it from the profile and
     * the city dialog uses it to load that province's cities.
     */
    private int pro_id_new;// 根据省份选择查询省代码

    private LinearLayout et_province_ll;
    private LinearLayout et_birthday_ll;
    private LinearLayout base_ll;
    private LinearLayout phone_ll;
    /**
     * Full heights of the three edit rows, captured once in the delayed runnable before
     * collapsing; showEdit animates back to these values, so a zero captured before layout would
     * leave a row closed.
     */
    int sexH;
    int provinceH;
    int birthdayH;
    private TextView prompt;

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // 得到父Fragment
        mainFragment = (PersonalFragment) this.getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wkt_personal_info_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 初始化界面
        ((TextView) getView().findViewById(R.id.wkt_personal_base_phone_tv)).setText("手机：");
        ((TextView) getView().findViewById(R.id.wkt_personal_base_sex_tv)).setText("性别：");
        ((TextView) getView().findViewById(R.id.wkt_personal_base_province_tv))
                .setText("城市：");
        ((TextView) getView().findViewById(R.id.wkt_personal_base_birthday_tv))
                .setText("生日：");
        et_province_ll = (LinearLayout) getView().findViewById(R.id.wkt_personal_base_province_ll);
        et_birthday_ll = (LinearLayout) getView().findViewById(R.id.wkt_personal_base_birthday_ll);
        prompt = (TextView) getView().findViewById(R.id.wkt_personal_base_hide_prompt);
        base_ll = (LinearLayout) getView().findViewById(R.id.wkt_personal_base_ll);

        sexTv = (TextView) getView().findViewById(R.id.wkt_personal_base_sex);
        phoneTv = (TextView) getView().findViewById(R.id.wkt_personal_base_phone);
        phone_ll = (LinearLayout) getView().findViewById(R.id.wkt_personal_phone_ll);
        et_sexGroup = (RadioGroup) getView().findViewById(
                R.id.wkt_personal_base_sex_radio_group);
        et_sexGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // 为了取得当前性别选项的值
                        View radioButton = group
                                .findViewById(checkedId);
                        // The checked button's tag is parsed as an integer; 2 means female and any
                        // other value male, matching the gender code read in initView.
                        if (Integer.valueOf(radioButton.getTag().toString()) == 2) {
                            sexTv.setText("女");
                        } else {
                            sexTv.setText("男");
                        }
                    }
                });

        birthay = (TextView) getView().findViewById(R.id.wkt_personal_base_birthday);

        province = (TextView) getView().findViewById(R.id.wkt_personal_base_province);

        // Waits 50 ms so the rows have been laid out and getHeight returns real sizes, then
        // hideEdit collapses them so the screen opens in view mode.
        getView().postDelayed(new Runnable() {

            public void run() {
                sexH = et_sexGroup.getHeight();
                provinceH = et_province_ll.getHeight();
                birthdayH = et_birthday_ll.getHeight();
                hideEdit();
            }

        }, 50);

        et_birthdate_tv = (TextView) getView().findViewById(
                R.id.wkt_personal_base_year_et);
        // Seeds the picker with today minus 18 years until the profile's birthday arrives.
        setDateTime("");
        // 出生年月日
        et_birthdate_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(),
                        mDateSetListener, mYear, mMonth, mDay).show();
            }
        });

        // 更改省份城市的点击监听事件
        et_province_tv = (TextView) getView().findViewById(
                R.id.wkt_personal_base_province_et);
        et_city_tv = (TextView) getView().findViewById(
                R.id.wkt_personal_base_city_et);
        // 选择省份按钮的点击监听事件
        et_province_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The province dialog is built once and reused, since the province list never
                // changes.
                if (province_dialog == null) {
                    province_dialog = new Dialog(getActivity(), R.style.NoTitleDialog);
                    province_dialog.setContentView(R.layout.wkt_dialog_province_selector);
                    pro_listView = (ListView) province_dialog.findViewById(R.id.wkt_province_list);
                    provinceAdapter = new ProvinceAdapter(getActivity(),
                            AdministrativeAreaUtil.getProvinceSet(getActivity()));
                    pro_listView.setAdapter(provinceAdapter);
                    pro_listView.setOnItemClickListener(itemClickListener);
                }
                province_dialog.show();
            }
        });
        // 选择城市按钮的点击监听事件
        et_city_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 实例化dialog选择框
                city_dialog = new Dialog(getActivity(), R.style.NoTitleDialog);
                city_dialog.setContentView(R.layout.wkt_dialog_city_selector);
                city_listView = (ListView) city_dialog.findViewById(R.id.wkt_city_list);
                cityList = AdministrativeAreaUtil.getCitySet(getActivity(), pro_id_new);
                cityAdapter = new CityAdapter(getActivity(), cityList);
                city_listView.setAdapter(cityAdapter);
                city_listView.setOnItemClickListener(itemClickListener);
                city_dialog.show();
            }
        });

        // 等待父Fragment取得数据后填充界面
        new Thread() {
            public void run() {
                final HomePage homePage = getParentHomePage();
                // A screen left meanwhile has no activity to fill in.
                final Activity activity = getActivity();
                if (homePage == null || activity == null)
                    return;
                // Stored before posting to the UI thread so submit has a city code even if the
                // user never picks one.
                cityCodeNew = homePage.getUserArea().getCityCode();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        initView(homePage);
                        // 判断是否是查看他人页面，若是 进行隐私判断
                        if (mainFragment.isOthers()) {
                            Privacy privacy = homePage.getPrivacy();
                            // canDisplayProfile 0 hides the section from everyone, 2 hides it from
                            // non-friends, and any other value shows it; one's own page skips this
                            // check.
                            boolean isFriend = (homePage.getIsFriend() == 1) ? true : false;
                            if (privacy.getCanDisplayProfile() == 0) {
                                hideBase("该用户未公开信息");
                            } else if (privacy.getCanDisplayProfile() == 2 && !isFriend) {
                                hideBase("只有好友可见");
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Polls the parent every 500 ms until it returns a HomePage, with no time limit; an interrupt
     * or other exception during sleep returns null, which the caller treats as a reason to stop.
     */
    private HomePage getParentHomePage() {
        HomePage homePage = mainFragment.getHomePage();
        while (homePage == null) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                return homePage;
            }
            homePage = mainFragment.getHomePage();
        }
        return homePage;
    }

    private RadioGroup et_sexGroup;// 性别
    /**
     * One listener serves both dialogs and tells them apart by the id of the ListView that was
     * tapped.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            if (parent.getId() == R.id.wkt_province_list) {
                if (position >= 0) {
                    // Position is zero-based, so the third row (position 2) becomes province id 3;
                    // city index 0 then selects that province's first city, so a province change
                    // never keeps a city from the old province.
                    pro_id_new = position + 1;
                    cityCodeNew = AdministrativeAreaUtil.getCityCode(
                            getActivity(), pro_id_new, 0);
                    et_province_tv.setText(AdministrativeAreaUtil
                            .getProvinceName(getActivity(), pro_id_new));
                    et_city_tv.setText(AdministrativeAreaUtil.getCityName(
                            getActivity(), cityCodeNew));
                    province.setText(AdministrativeAreaUtil.getCityName(
                            getActivity(), cityCodeNew));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // cityList is null until the city dialog has been opened once, so this
                            // refresh only runs after that.
                            if (cityList != null) {
                                cityList.clear();
                                cityList = AdministrativeAreaUtil.getCitySet(
                                        getActivity(), pro_id_new);
                                cityAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                province_dialog.dismiss();
            } else if (parent.getId() == R.id.wkt_city_list) {
                // Here position indexes the cities of the province in pro_id_new, the same list
                // the dialog was built from.
                cityCodeNew = AdministrativeAreaUtil.getCityCode(getActivity(),
                        pro_id_new, position);
                et_city_tv.setText(AdministrativeAreaUtil.getCityName(
                        getActivity(), cityCodeNew));
                province.setText(AdministrativeAreaUtil.getCityName(
                        getActivity(), cityCodeNew));
                city_dialog.dismiss();
            }

        }
    };
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Keeping the picked date in the fields makes the next picker open at it.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };

    /**
     * Fills every label, the radio selection, the date fields and pro_id_new from the profile;
     * hideEdit calls it again so edited labels return to the stored values.
     */
    private void initView(HomePage homePage) {
        birthay.setText(homePage.getBirthdate());
        // A null or empty birthday leaves the date fields as they were.
        if (homePage.getBirthdate() != null && homePage.getBirthdate().length() > 0) {
            setDateTime(homePage.getBirthdate());
        }
        sexTv.setText((homePage.getGender() == 2) ? "女" : "男");
        if (homePage.getGender() == 2) {
            ((RadioButton) et_sexGroup.findViewById(R.id.wkt_personal_base_sex_radio_female)).setChecked(true);
        } else {
            ((RadioButton) et_sexGroup.findViewById(R.id.wkt_personal_base_sex_radio_male)).setChecked(true);
        }
        province.setText(homePage.getUserArea().getCityName());
        et_province_tv.setText(homePage.getUserArea().getProvinceName());
        et_city_tv.setText(homePage.getUserArea().getCityName());
        pro_id_new = homePage.getUserArea().getProvinceId();
        // The phone row is shown only when a non-empty number exists.
        if (homePage.getPhone() != null && homePage.getPhone().length() > 0) {
            phoneTv.setText(homePage.getPhone());
            phone_ll.setVisibility(View.VISIBLE);
        } else {
            phone_ll.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the section's space in the layout while the prompt shows the message; a null
     * message leaves the prompt's existing text.
     */
    private void hideBase(String msg) {
        prompt = (TextView) getView().findViewById(R.id.wkt_personal_base_hide_prompt);
        base_ll.setVisibility(View.INVISIBLE);
        prompt.setVisibility(View.VISIBLE);
        if (msg != null) {
            prompt.setText(msg);
        }

    }

    /**
     * Writes the same zero-padded yyyy-MM-dd text to the edit field and the display label, e.g.
     * mYear 1990, mMonth 2, mDay 5 gives "1990-03-05".
     */
    private void updateDateDisplay() {
        et_birthdate_tv.setText(
                new StringBuilder().append(mYear).append("-")
                        .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                        .append((mDay < 10) ? "0" + mDay : (mDay)));
        birthay.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                .append((mDay < 10) ? "0" + mDay : (mDay)));
    }

    /**
     * Parses yyyy-MM-dd; for "1995-07-20" it sets 1995, 6, 20, while an empty or unparsable string
     * falls back to today minus 18 years.
     */
    private void setDateTime(String dateStr) {
        Calendar c = Calendar.getInstance();
        if (dateStr != null && dateStr.length() > 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date curDate = null;
            try {
                curDate = formatter.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (curDate != null) {
                c.setTime(curDate);
            } else {
                c.add(Calendar.YEAR, -18);
            }
        } else {
            c.add(Calendar.YEAR, -18);
        }
        mYear = c.get(Calendar.YEAR); // 获取年份
        mMonth = c.get(Calendar.MONTH);// 获取月份
        mDay = c.get(Calendar.DAY_OF_MONTH);// 获取月份的日期号码
        updateDateDisplay();
    }

    /**
     * Grows each row from its current height to the height captured at startup over 400 ms.
     */
    public void showEdit() {
        ObjectAnimator
                .ofInt(new AnimHeight(et_sexGroup), "height", sexH)
                .setDuration(400)
                .start();
        ObjectAnimator
                .ofInt(new AnimHeight(et_province_ll), "height", provinceH)
                .setDuration(400)
                .start();
        ObjectAnimator
                .ofInt(new AnimHeight(et_birthday_ll), "height", birthdayH)
                .setDuration(400)
                .start();
    }

    /**
     * Shrinks the rows to zero over 200 ms and, if the profile is loaded, restores the shown
     * values from it.
     */
    public void hideEdit() {
        ObjectAnimator.ofInt(new AnimHeight(et_sexGroup), "height", 0).setDuration(200).start();
        ObjectAnimator.ofInt(new AnimHeight(et_province_ll), "height", 0).setDuration(200).start();
        ObjectAnimator.ofInt(new AnimHeight(et_birthday_ll), "height", 0).setDuration(200).start();
        HomePage homePage = mainFragment.getHomePage();
        if (homePage != null) {
            initView(homePage);
        }
    }

    /**
     * Exposes a "height" property that ObjectAnimator drives through setHeight and getHeight.
     */
    public class AnimHeight {
        View view;

        public AnimHeight(View view) {
            this.view = view;
        }

        public void setHeight(int height) {
            // Replaces the layout params with new LinearLayout ones at the current width, so the
            // view must sit in a LinearLayout, and margins or weight set in the layout file are
            // dropped.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(view.getWidth(), height);
            view.setLayoutParams(lp);
            view.invalidate();
        }

        public int getHeight() {
            return view.getHeight();
        }
    }

    /**
     * Returns {gender tag, cityCodeNew, birthday text}; it relies on a checked radio button, which
     * initView sets, and reads the birthday from the label that updateDateDisplay keeps current.
     */
    public String[] submit() {
        RadioButton rb = (RadioButton) getView().findViewById(et_sexGroup.getCheckedRadioButtonId());
        String sexSubmit = rb.getTag().toString();
        String provinceSubmit = cityCodeNew;
        String birthdaySubmit = birthay.getText().toString();
        return new String[]{sexSubmit, provinceSubmit, birthdaySubmit};
    }
}
