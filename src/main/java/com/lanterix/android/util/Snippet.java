/*
 * Joins strings, other objects and SpliceModel pieces into one SpannableString, and styles each
 * SpliceModel's range with its click span, colour, style, size and background. The first pass
 * builds the text and records each model's start and end in the model itself. The second pass
 * applies the spans over those ranges. The TextView variant also enables link movement and, when
 * the view's context is an Activity, uses it for a default text colour.
 */
package com.lanterix.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.lanterix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Android拼接文本类
 * 拼接之后即可设置点击事件
 * 
 *  可以和SpannableStringBuilder配合使用
 *
 */
public class Snippet {

	public static void splice(TextView target, Object... snippets) {

		Activity activity = null;
		// The context is used only when it is an Activity; otherwise no default colour is applied.
		if(target != null && target.getContext() instanceof Activity){
			activity = (Activity) target.getContext();
		}
		SpannableString spannableString = createSpannableString(activity, snippets);
		target.setText(spannableString);
		// LinkMovementMethod makes ClickableSpans in the text receive taps.
		target.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 
	 * 拼接文本，不设置到TextView
	 * @param snippets
	 * @return
	 */
	public static SpannableString splice(Object... snippets) {
		return createSpannableString(null, snippets);
	}

	private static SpannableString createSpannableString(Activity activity,
			Object... snippets) {
		StringBuffer sb = new StringBuffer();
		List<SpliceModel> models = new ArrayList<SpliceModel>();

		for (Object snippet : snippets) {
			if (snippet != null) {
				// Any piece whose toString is empty adds nothing and gets no spans.
				if (snippet.toString().length() == 0) {
					continue;
				}
				if (snippet instanceof String) {
					sb.append(snippet);
				} else if (snippet instanceof SpliceModel) {
					SpliceModel model = (SpliceModel) snippet;
					if (model.getContent() == null
							|| model.getContent().length() == 0) {
						continue;
					}
					// The range is written into the caller's model, so a model reused in another
					// call has its range overwritten.
					model.setStart(sb.length());
					sb.append(model.getContent());
					model.setEnd(sb.length());
					models.add(model);
				} else {
					// Other objects are appended in their string form, so an Integer 5 becomes
					// "5".
					sb.append(String.valueOf(snippet));
				}
			}
		}

		SpannableString spannableString = new SpannableString(sb);
		for (SpliceModel model : models) {
			if (model.getClickableSpan() != null) {
				spannableString.setSpan(model.getClickableSpan(),
						model.getStart(), model.getEnd(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// 0 means unset for every attribute here, so a colour of exactly 0 cannot be
			// requested.
			if (model.getTextColor() != 0) {
				spannableString.setSpan(new ForegroundColorSpan(
						model.getTextColor()), model.getStart(),
						model.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// With no Activity no colour span is set, so the text keeps the view's own colour (a
				// colour of 0 would be transparent).
				int color = 0;
				if(activity != null) {
					color = activity.getResources().getColor(R.color.wkt_text_title);
					// The default colour is stored back into the model, so a later call with the
					// same model sets it explicitly.
					model.setTextColor(color);
					spannableString.setSpan(new ForegroundColorSpan(
							model.getTextColor()), model.getStart(),
							model.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			if (model.getTextStyle() != 0) {

				spannableString.setSpan(
						new StyleSpan(model.getTextStyle()), 
						model.getStart(),
						model.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			if(model.getTextSize() != 0) {
				// AbsoluteSizeSpan(int) takes the size in pixels.
				spannableString.setSpan(new AbsoluteSizeSpan(model.getTextSize()),model.getStart(),model.getEnd(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if(model.getBackgroundColor() != 0) {
				spannableString.setSpan(new BackgroundColorSpan(model.getBackgroundColor()),model.getStart(),model.getEnd(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}


	/**
	 * 拼接模型
	 *  
	 */
	public static class SpliceModel {
		private String content;
		/**
		 * start and end are filled in by createSpannableString, not by callers, and end is
		 * exclusive.
		 */
		private int start;
		private int end;
		private int textColor = 0;
		/**
		 * Only a NoLineClickSpan is accepted here, so clickable pieces are drawn without an
		 * underline.
		 */
		private NoLineClickSpan clickableSpan;
		private int textStyle = 0;
		private int backgroundColor;
		private int textSize;

		public SpliceModel() {

		}

		public SpliceModel(String content, NoLineClickSpan clickableSpan) {
			this.content = content;
			this.clickableSpan = clickableSpan;
		}

		public int getTextStyle() {
			return textStyle;
		}

		/**
		 * @param textStyle (e.g. Typeface.BOLD)
		 */
		public void setTextStyle(int textStyle) {
			this.textStyle = textStyle;
		}

		public NoLineClickSpan getClickableSpan() {
			return clickableSpan;
		}

		public void setClickableSpan(NoLineClickSpan clickableSpan) {
			this.clickableSpan = clickableSpan;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getStart() {
			return start;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public int getEnd() {
			return end;
		}

		public void setEnd(int end) {
			this.end = end;
		}


		public void setTextColor(int textColor) {
			this.textColor = textColor;
		}

		public int getTextColor() {
			return textColor;
		}

		public void setTextSize(int textSize) {
			this.textSize = textSize;
		}

		public int getTextSize() {
			return textSize;
		}

		public void setBackgroundColor(int backgroundColor) {
			this.backgroundColor = backgroundColor;
		}

		public int getBackgroundColor() {
			return backgroundColor;
		}
	}
	/**
	 * 连接点击类
	 * 
	 *  
	 */
	@SuppressLint("ParcelCreator")
	public static class NoLineClickSpan extends ClickableSpan {
		private int id;

		public NoLineClickSpan(int id) {
			setId(id);
		}

		public NoLineClickSpan() {

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Does not call the superclass, so the default link colour is not applied either; the
			// text colour comes from the ForegroundColorSpan set in createSpannableString.
			ds.setUnderlineText(false);// 去掉下划线
		}

		/**
		 * Taps do nothing unless a subclass overrides this method.
		 */
		@Override
		public void onClick(View widget) {

		}

		public void setId(int id) {
			this.id = id;
		}

		@Override
		public int getId() {
			return id;
		}
	}
}
