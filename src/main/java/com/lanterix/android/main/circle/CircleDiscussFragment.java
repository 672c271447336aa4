/*
 * Discussion list used inside a circle: isCircle reports true, and yourTurn hides each row's
 * wkt_discuss_from_tv label.
 */
package com.lanterix.android.main.circle;

import android.view.View;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.main.course.discuss.DiscussFragment;
import com.lanterix.android.service.circle.model.Topic;

/**
 *	圈子讨论的fragment实现
 */
class CircleDiscussFragment extends DiscussFragment {

	@Override
	public void yourTurn(int position, Topic t, View v) {
		TextView tv = (TextView) v.findViewById(R.id.wkt_discuss_from_tv);
		tv.setVisibility(View.GONE);
	}

	@Override
	public boolean isCircle() {
		return true;
	}
}
