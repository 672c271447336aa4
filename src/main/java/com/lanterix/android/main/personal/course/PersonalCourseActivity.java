/*
 * Hosts a single PersonalCourseFragment, handed to the base single-fragment activity through
 * getFragment.
 */
package com.lanterix.android.main.personal.course;

import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.main.BaseSingleFragmentActivity;

public class PersonalCourseActivity extends BaseSingleFragmentActivity {

	@Override
	public BaseFragment getFragment() {
		return new PersonalCourseFragment();
	}

}
