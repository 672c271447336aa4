/*
 * Shows a list of named, optionally iconed menu items in a borderless AlertDialog and reports the
 * tapped item to a callback. The constructor builds the dialog and its list once, so show(true)
 * and show(false) only open and close that same dialog. A tap closes the dialog first and then
 * passes the row's position and item to the OnItemClick given at construction.
 */
package com.lanterix.android.widegt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanterix.android.R;

import java.util.List;

public class AlertMenu {
	private Context con;
	private LayoutInflater inf;
	private AlertDialog dlg;
	private List<MenuItem> mList;
	private OnItemClick onClick;
	private Resources res;
	/**
	 * The dialog is dismissed even when no callback is set; position indexes mList, which is the
	 * same list the adapter draws from.
	 */
	private AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dlg.dismiss();
			if(onClick!=null){
				onClick.onClick(position,mList.get(position));
			}
		}};
	
	public AlertMenu(Activity act,List<MenuItem> list,
			OnItemClick onClick) {
		super();
		mList=list;
		this.con=act;
		this.onClick=onClick;
		res=act.getResources();
		inf=LayoutInflater.from(act);
		// init needs con and inf, so it must run after both are set.
		init();
	}
	
	private void init() {
		AlertDialog.Builder ab = new AlertDialog.Builder(con);
		dlg=ab.create();
		// Zero padding on all four sides lets the inflated list fill the dialog.
		dlg.setView(createContentView(null), 0, 0, 0, 0);
	}
	private View createContentView(ViewGroup vg) {
		View v = inf.inflate(R.layout.wkt_widegt_alertlist_mcampus, vg, false);
		ListView lv = (ListView) v.findViewById(R.id.listview);
		lv.setSelector(android.R.color.transparent);
		lv.setAdapter(new Adp());
		lv.setOnItemClickListener(click);
		return v;
	}
	
	public void show(boolean show){
		if(show)
			dlg.show();
		else
			dlg.dismiss();
	}
	

	//适配器
	private class Adp extends ArrayAdapter<MenuItem>{
		/**
		 * Shares mList with the outer class; the layout and text view ids passed here only serve
		 * ArrayAdapter's defaults, because getView inflates the same row layout itself.
		 */
		public Adp() {
			super(con, R.layout.wkt_widegt_alertlist_item_mcampus,R.id.wkt_circle_name_tv,mList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a passed-in row is reused, so every field is set again below.
			if (convertView == null) {
				convertView = inf.inflate(
						R.layout.wkt_widegt_alertlist_item_mcampus, parent,
						false);
			}
			MenuItem mi = getItem(position);
			((TextView)convertView.findViewById(R.id.wkt_circle_name_tv)).setText(mi.name);
			ImageView iv = ((ImageView)convertView.findViewById(R.id.icon_iv));
			// An icon id of zero or less means no icon, and the icon view is hidden; a missing
			// drawable leaves the icon image as it was.
			if(mi.iconRes>0){
				iv.setVisibility(View.VISIBLE);
				try {
					iv.setImageDrawable(res.getDrawable(mi.iconRes));
				} catch (Resources.NotFoundException e) {
				}
			}else{
				// A recycled row that later has an icon is shown again above.
				iv.setVisibility(View.GONE);
			}			
			return convertView;
		}
	}

	
	public static class MenuItem{
		public String name;
		public int iconRes;
		private MenuItem() {
		}
		
		public static MenuItem create(String name,int iconRes){
			MenuItem mi = new MenuItem();
			mi.name=name;
			mi.iconRes=iconRes;
			return mi;
		}
	}
	
	public interface OnItemClick{
		abstract void onClick(int position,MenuItem menu);
	}
}
