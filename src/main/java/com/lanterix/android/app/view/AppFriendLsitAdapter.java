/*
 * Renders each FriendModel as a row with an avatar and a name, and shows the letter header only on
 * the first row of each section, as reported by the indexer that setIndexer supplies. Recycled row
 * views keep their child views in a Holder stored as the plain tag. The row's model is stored
 * under the layout id as the tag key, which the activity's item click reads back.
 */
package com.lanterix.android.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanterix.android.R;
import com.lanterix.android.app.UserRole;
import com.lanterix.android.app.model.User;
import com.lanterix.android.service.friend.model.FriendModel;
import com.lanterix.android.widegt.HeadView;

import java.util.List;

public class AppFriendLsitAdapter extends ArrayAdapter<FriendModel> {
	private int resource;
	/**
	 * Null until setIndexer is called; the activity replaces it after every reload.
	 */
	private SectionIndexer mIndexer;

	public AppFriendLsitAdapter(Context context, int textViewResourceId, List<FriendModel> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendModel contact = getItem(position);
		Holder holder = null;
		
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(getContext()).inflate(resource, null);
			holder = new Holder();
			holder.icon = (HeadView)convertView.findViewById(R.id.app_friends_list_icon);
			holder.name = (TextView)convertView.findViewById(R.id.app_friends_list_name);
			holder.sortKey = (TextView)convertView.findViewById(R.id.app_friends_list_sort_key);
			holder.sortKeyLayout = (LinearLayout) convertView.findViewById(R.id.app_friends_list_sort_key_layout);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Set on every bind because a recycled view would otherwise still carry the previous row's
		// model.
		convertView.setTag(resource,contact);
		holder.name.setText(contact.getName());
		HeadView headView = holder.icon;
		headView.setHeadView(new User(contact.getId(), contact.getName(), contact.getUrl(), 
						UserRole.transformType(contact.getType()), contact.getGender()));
		try {
			// Gets the start of this row's own section. For rows Adams, Allen, Baker, rows 0 and 1
			// are in section A, which starts at 0, so only row 0 shows "A"; row 2 starts B and
			// shows "B".
			int section = mIndexer.getSectionForPosition(position);
			int nextSecPosition = mIndexer.getPositionForSection(section);
			if(position == nextSecPosition){
				holder.sortKey.setText(contact.getSortKey());
				holder.sortKeyLayout.setVisibility(View.VISIBLE);
			}else{
				holder.sortKeyLayout.setVisibility(View.GONE);
			}
			convertView.setTag(R.id.app_friends_list_icon, contact.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void setIndexer(SectionIndexer indexer) {
		mIndexer = indexer;
	}

	static class Holder{
		HeadView icon;
		TextView name;
		TextView sortKey;
		LinearLayout sortKeyLayout;

	}

}
