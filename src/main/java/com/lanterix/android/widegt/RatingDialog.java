/*
 * A star-rating popup that the static show builds and displays; the private constructor leaves
 * that method as the only way to get one.
 */
package com.lanterix.android.widegt;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.lanterix.android.R;
import com.lanterix.android.util.PopupMessage;

public class RatingDialog {
	private PopupMessage popupMessage;
	private RatingListener lis;
	private RatingDialog() {
	}
	public static RatingDialog show(Activity con,RatingListener lis){
		RatingDialog d = new RatingDialog();
		d.lis=lis;
		d.popupMessage=new PopupMessage(con);
		// The view is inflated before setShowDialog runs, and its buttons are bound to this
		// instance's popup.
		d.popupMessage.setShowDialog(true, d.createView(con,null), true);
		return d;
	}
	
	private View createView(Context con,ViewGroup parent){
		View v = LayoutInflater.from(con).inflate(R.layout.wkt_star, parent,
				false);
		final RatingBar ratingbar=(RatingBar)v.findViewById(R.id.wkt_star_ratingbar);
		ImageView ok = (ImageView) v.findViewById(R.id.wkt_star_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(lis!=null){
				// The rating is cut to an int, so 3.5 stars reports 3, together with the bar's
				// maximum; the popup closes whether or not a listener is set.
				lis.onRating((int)ratingbar.getRating(),ratingbar.getMax());
				}
				popupMessage.setShowDialog(false);
			}
		});
		
		ImageView colse = (ImageView) v.findViewById(R.id.wkt_star_colse);
		colse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing this way calls no listener.
				popupMessage.setShowDialog(false);
			}
		});

		return v;
	}
	
	public interface RatingListener{
		abstract void onRating(int rating,int max);
	}
}
