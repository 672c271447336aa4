/*
 * Hosts a single FriendListFragment, handed to the base single-fragment activity through
 * getFragment.
 */
package com.lanterix.android.main.personal.friend;

import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.main.BaseSingleFragmentActivity;

public class FriendActivity extends BaseSingleFragmentActivity {

	@Override
	public BaseFragment getFragment() {
		return new FriendListFragment();
	}

}
