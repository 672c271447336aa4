package com.lanterix.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.lanterix.android.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
	private final String[] mSmileyTexts;

	private Pattern mPattern;
	private HashMap<String, Integer> mSmileyToRes;
	// 各种表情
	private final int[] mSmileyIDs = { R.drawable.wkt_face_01, R.drawable.wkt_face_02, R.drawable.wkt_face_03,
			R.drawable.wkt_face_04, R.drawable.wkt_face_05, R.drawable.wkt_face_06,
			R.drawable.wkt_face_07, R.drawable.wkt_face_08, R.drawable.wkt_face_09,
			R.drawable.wkt_face_10, R.drawable.wkt_face_11, R.drawable.wkt_face_12, };

	private Context mContext;
	{
		// The order must match mSmileyIDs: an index maps a text to an image.
		mSmileyTexts = new String[] { "[微笑]", "[吐舌头]", "[色迷迷]", "[大笑]",
				"[哭泣]", "[喜欢]", "[闭嘴]", "[汗]", "[关注]", "[生气]", "[吃惊]",
				"[害怕]" };
	}

	public SmileyParser(Context context) {
		mContext = context;
		mPattern = buildPattern();
		mSmileyToRes = buildSmileyToRes();
	}

	private HashMap<String, Integer> buildSmileyToRes() {//表情与表情图片关联
		// Uses the shorter length, so extra texts would still match the pattern but get no
		// mapping.
		int len = Math.min(mSmileyIDs.length, mSmileyTexts.length);
		HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(len);
		for (int i = 0; i < len; i++) {
			smileyToRes.put(mSmileyTexts[i], mSmileyIDs[i]);
		}

		return smileyToRes;
	}

	/**
	 * Builds the regular expression we use to find smileys in the replace
	 * method.
	 */
	private Pattern buildPattern() {
		// Set the StringBuilder capacity with the assumption that the average
		// smiley is 3 characters long.
		StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);

		// Quote each smiley so characters like [ and ] are matched literally
		patternString.append('(');
		for (String s : mSmileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Replace the extra '|' with a ')'
		patternString.replace(patternString.length() - 1, patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}
	
	public String[] getSmileyTexts() {
		return mSmileyTexts;
	}

	/**
	 * Parses the specified text for smileys, returning a {@link CharSequence}
	 * with matching text replaced by smileys.
	 * 
	 * @param text
	 *            The text to parse.
	 * @return The parsed text.
	 */
	public CharSequence replace(CharSequence text) {
		return replace(text, 20);
	}
	
	/**
	 * Parses the specified text for smileys, returning a {@link CharSequence}
	 * with matching text replaced by smileys.
	 * 
	 * @param text
	 *            The text to parse.
	 * @return The parsed text.
	 */
	public CharSequence small(CharSequence text) {
		return replace(text, 20);
	}

	private CharSequence replace(CharSequence text, int dp) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		Matcher matcher = mPattern.matcher(text);//表情正则
		while (matcher.find()) {
			// Unboxes the map value; any text in the pattern without an image would throw a
			// NullPointerException here.
			int resId = mSmileyToRes.get(matcher.group());//获取表情图标资源id

			// Set the span
			ImageSpan is;
			// With dp > 0 every face is drawn as a square of that size in pixels; otherwise the
			// drawable's own size is used.
			if(dp > 0) {
				int w = ContextUtil.dipTopx(mContext.getResources().getDisplayMetrics(), dp);
				Drawable d = mContext.getResources().getDrawable(resId);
				d.setBounds(0, 0, w, w);
				is = new ImageSpan(d);
			}else {
				is = new ImageSpan(mContext, resId);
			}
			builder.setSpan(is, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}
}
