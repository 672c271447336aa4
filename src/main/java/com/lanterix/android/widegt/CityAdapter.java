/*
 * Shows the given city names in their given order, one built-in simple_list_item_1 row each, so a
 * list position is also the index into cities.
 */
package com.lanterix.android.widegt;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 城市列表，按给定顺序显示(位置即AdministrativeAreaUtil.getCityCode的position)
 */
public class CityAdapter extends ArrayAdapter<String> {

	public CityAdapter(Context context, List<String> cities) {
		super(context, android.R.layout.simple_list_item_1, cities);
	}
}
