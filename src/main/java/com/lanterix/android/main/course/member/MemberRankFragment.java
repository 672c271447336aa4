/*
 * Shows a paged ranking of a course's members, with the current user's own rank in a header row
 * above the list. The course id comes from the host activity's intent. Once the view exists, the
 * header views are looked up and a ListPagerFragment child is installed with an adapter and a
 * PagePuller. Each page fetch asks the course service for that page's rankings, posts the user's
 * rank to the header, and reports the total record count to the host activity. Adp draws each row:
 * a medal for ranks 1–3, a number for higher ranks, and nothing for zero or below, plus a name and
 * a progress bar.
 */
package com.lanterix.android.main.course.member;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.UserRole;
import com.lanterix.android.app.globaldata.UserInfoDataHolder;
import com.lanterix.android.main.course.CourseDetailActivity;
import com.lanterix.android.main.course.ListPagerFragment;
import com.lanterix.android.main.course.NotifyTopFragment;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.MemberRank;
import com.lanterix.android.service.course.course.model.MemberRankModel;
import com.lanterix.android.widegt.HeadView;
import com.lanterix.android.widegt.ListEmptyView;

import java.util.ArrayList;
import java.util.List;

public class MemberRankFragment extends BaseFragment {
	/**
	 * Stays -1 only until initData runs. After that it holds the intent extra, or 0 when the extra
	 * is absent.
	 */
	int courseId = -1;
	/**
	 * A value of zero or below is shown as the no-rank text by setMyRankTV.
	 */
	private int myRank = -1;

	TextView myRankTV;
	HeadView headMeIV;
	View myRankRL;

	private View contentView_;
	private List<MemberRankModel> data = new ArrayList<MemberRankModel>();
	private CourseService gs = CourseServiceImpl.getInstance();
	private Adp adp;
	private Handler handler_ = new Handler();
	/**
	 * Called by the list pager with a page number. When the service returns null, the pager gets
	 * null and neither the header nor the top count is touched.
	 */
	private ListPagerFragment.PagePuller pp = new ListPagerFragment.PagePuller() {
		@Override
		public List getData(int page) {
			MemberRank mr = gs.getMembers(courseId, page);
			List<MemberRankModel> list = null;
			if (mr != null) {
				list = mr.getRankings();
				// Goes through the handler, so the header TextView is not changed directly from
				// inside getData.
				setMyRankTV(mr.getMyRanking());
				// notifyTop is set only when the host activity implements NotifyTop; otherwise this
				// throws NullPointerException once a page loads.
				notifyTop.updateTopCount(CourseDetailActivity.MYGROUP_TAB_MENBER, mr.getRecordCount());
			}
			return list;
		}
	};
	private ListPagerFragment listFrag;
	private Resources res;
	private NotifyTopFragment.NotifyTop notifyTop;

	void initData() {
		res = this.getResources();
		// The default 0 replaces the field's initial -1 when the intent has no "id" extra.
		courseId = this.getActivity().getIntent().getIntExtra("id", 0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities that do not implement NotifyTop leave notifyTop null.
		if (this.getActivity() instanceof NotifyTopFragment.NotifyTop) {
			notifyTop = (NotifyTopFragment.NotifyTop) this.getActivity();
		}
	}

	void initView() {
		initTitleV();
		initListView();
		// Before any page loads, myRank is still -1, so the header starts with the no-rank text.
		setMyRankTV(myRank);
	}

	private void initTitleV() {
		UserInfoDataHolder userInfo = StuApp.getUserDataHolder();
		if (userInfo != null) {
			headMeIV.setHeadView(userInfo.getUser());
			// Students get a tinted header row. Every other role hides the whole row. With no user
			// data, the row keeps its layout defaults.
			if (UserRole.STUDENT.equals(userInfo.getRole())) {
				myRankRL.setBackgroundColor(res
						.getColor(R.color.wkt_course_bg_memberlist_myrank_titlerl));
			} else {
				myRankRL.setVisibility(View.GONE);
			}
		}
	}

	private void initListView() {
		adp = new Adp(getActivity(), data);
		// The adapter wraps the same data list this fragment owns. The pager is placed into
		// list_content_fl as a child fragment.
		listFrag = ListPagerFragment.instantiate(adp, pp).setEmptyView(
				getEmptyView());
		getChildFragmentManager().beginTransaction()
				.replace(R.id.list_content_fl, listFrag).commit();
	}

	private View getEmptyView() {
		ListEmptyView emptyView = new ListEmptyView(getActivity());
		emptyView.setTitle("暂无成员");
		emptyView.setImgSrc(R.drawable.wkt_nodata_course_member);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return emptyView;
	}

	/**
	 * Stores the rank and, if the TextView's own visibility flag is VISIBLE, shows it. For
	 * example, 0 or -1 shows the no-rank text and 5 shows "5".
	 */
	public void setMyRankTV(final int rank) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				myRank = rank;
				if (MemberRankFragment.this.myRankTV.getVisibility() == View.VISIBLE) {
					MemberRankFragment.this.myRankTV
							.setText(MemberRankFragment.this.myRank <= 0 ? "暂无排名"
									: "" + MemberRankFragment.this.myRank);
				}
			}
		});
	}

	private interface SkinRes {
		int icon_dra_rank1 = R.drawable.wkt_course_member_medal1;
		int icon_dra_rank2 = R.drawable.wkt_course_member_medal2;
		int icon_dra_rank3 = R.drawable.wkt_course_member_medal3;
	}

	private class Adp extends ArrayAdapter<MemberRankModel> {
		private LayoutInflater inf;

		public Adp(Context context, List<MemberRankModel> objects) {
			// The resource id 0 is never used for text binding, because getView is overridden and
			// fills every view itself.
			super(context, R.layout.wkt_course_memberrank_listitem, 0, objects);
			inf = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Styling is applied only to freshly inflated rows. Recycled rows already carry it.
			if (convertView == null) {
				convertView = inf.inflate(R.layout.wkt_course_memberrank_listitem, parent, false);
				initSkin(convertView);
			}

			MemberRankModel m = getItem(position);
			setHead(convertView, m, position);
			setName(convertView, m);
			setProgress(convertView, m);
			return convertView;
		}

		@SuppressWarnings("deprecation")
		private void initSkin(View convertView) {
			TextView rankTV = (TextView) convertView.findViewById(R.id.rank_tv);
			rankTV.setBackgroundDrawable(res
					.getDrawable(R.drawable.wkt_icon_tip_round_blue));
			rankTV.setTextColor(res.getColor(R.color.wkt_text_white));
		}

		@SuppressWarnings("deprecation")
		private void setHead(View convertView, MemberRankModel m, int position) {
			HeadView headIV = (HeadView) convertView
					.findViewById(R.id.wkt_circle_head_iv);
			headIV.setHeadView(m);

			ImageView rankIV = (ImageView) convertView.findViewById(R.id.rank_iv);
			TextView rankTV = (TextView) convertView.findViewById(R.id.rank_tv);

			// For example, rank 2 shows the second medal with the number hidden. Rank 7 clears the
			// icon and keeps its space, then shows "7". Rank 0 or a negative rank removes both
			// views.
			int ranking = m.getRanking();
			// Visibility is reset on every bind because a recycled row may still show another
			// row's state.
			rankIV.setVisibility(View.VISIBLE);
			rankTV.setVisibility(View.INVISIBLE);
			if (ranking == 1) {
				rankIV.setImageDrawable(res
						.getDrawable(SkinRes.icon_dra_rank1));
			} else if (ranking == 2) {
				rankIV.setImageDrawable(res
						.getDrawable(SkinRes.icon_dra_rank2));
			} else if (ranking == 3) {
				rankIV.setImageDrawable(res
						.getDrawable(SkinRes.icon_dra_rank3));
			} else if (ranking == 0) {
				rankIV.setVisibility(View.GONE);
				rankTV.setVisibility(View.GONE);
			} else if (ranking < 0) {
				rankIV.setVisibility(View.GONE);
				rankTV.setVisibility(View.GONE);
			} else {
				rankIV.setImageDrawable(null);
				rankIV.setVisibility(View.INVISIBLE);
				rankTV.setVisibility(View.VISIBLE);
				rankTV.setText(ranking + "");
			}
		}

		private void setName(View convertView, MemberRankModel m) {
			setText("姓名: ", m.getName(),
					(TextView) convertView.findViewById(R.id.wkt_circle_name_tv));
		}

		private void setProgress(View convertView, MemberRankModel m) {
			// The text and bar get the value before the visibility check, so a negative value is
			// still written but hidden.
			int p = m.getProgress();
			TextView tv = (TextView) convertView.findViewById(R.id.percent_tv);
			tv.setText(p + "%");

			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			bar.setProgress(p);

			// For example, p = 45 shows "45%", the bar and the title. Any negative value hides all
			// three with INVISIBLE, so the row keeps its height.
			if (p >= 0 && p != -999) {
				tv.setVisibility(View.VISIBLE);
				bar.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.progress_title_tv)
						.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.INVISIBLE);
				bar.setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.progress_title_tv)
						.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * The bold span covers only the title, since it is set before the content is appended.
		 * SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended text from taking on the style.
		 */
		private void setText(String title, String content, TextView tv) {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			if (title != null && title.length() > 0) {
				ssb.append(title);
				StyleSpan ss = new StyleSpan(android.graphics.Typeface.BOLD);
				ssb.setSpan(ss, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			ssb.append(content);

			tv.setText(ssb);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData runs before super.onCreate. This works because the fragment is already
		// attached, so getActivity and getResources are available.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class may supply a view. Only when it returns null is the member-rank layout
		// inflated here.
		contentView_ = super.onCreateView(inflater, container,
				savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(
					R.layout.wkt_course_memberrank_fragment, container, false);
		}
		return contentView_;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// View lookups depend on contentView_, which onCreateView has already set by this point.
		afterSetContentView_();
	}

	private void init_(Bundle savedInstanceState) {
		initData();
	}

	private void afterSetContentView_() {
		myRankTV = (TextView) findViewById(R.id.myrank_tv);
		headMeIV = (HeadView) findViewById(R.id.head_me_iv);
		myRankRL = findViewById(R.id.myrank_title_rl);
		initView();
	}

	/**
	 * Searches only this fragment's content view. Returns null if called before onCreateView.
	 */
	public View findViewById(int id) {
		return this.contentView_ == null ? null : this.contentView_
				.findViewById(id);
	}

}
