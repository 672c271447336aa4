/*
 * Shows the given province names in order as simple_list_item_1 rows, so position 0 is the
 * province with id 1.
 */
package com.lanterix.android.widegt;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 省份列表，按给定顺序显示(位置+1即省份id)
 */
public class ProvinceAdapter extends ArrayAdapter<String> {

	public ProvinceAdapter(Context context, List<String> provinces) {
		super(context, android.R.layout.simple_list_item_1, provinces);
	}
}
