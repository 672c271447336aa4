/*
 * Holds the editor for a discussion post: the text field, a smiley panel, an attached picture and
 * a list of @-mentioned users, which the hosting activity reads through getRescourse and getAtIds.
 * The layout is inflated in onCreateView. onViewCreated then looks up the views and wires click
 * handlers before init sets up the picture helper, the smiley buttons and a text watcher. Picture
 * picks and friend picks both come back through onActivityResult: request and result code 3 carry
 * a chosen friend, and any other result is handed to the picture helper. The visibility of the
 * picture and @ containers doubles as the state that decides whether their contents are submitted.
 */
package com.lanterix.android.main.course.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.HideTips;
import com.lanterix.android.util.InputMethodHelper;
import com.lanterix.android.util.InputMethodUtil;
import com.lanterix.android.util.SmileyParser;

import java.io.File;
import java.util.ArrayList;

/**
 * 讨论输入界面
 */
public class DiscussFormFragment extends BaseFragment {

	LinearLayout facelines;

	RelativeLayout face;
	RelativeLayout atrl;
	RelativeLayout pictureContainer;

	TextView content;
	
	TextView atContent;
	TextView tips;
	/**
	 * Recreated when absent or no longer running, then given the remaining character count on each
	 * edit.
	 */
	private HideTips ht;
	ImageView picture;
	ImageButton imageButton;
	private InputMethodHelper inputMethodHelper;
	private SmileyParser sp;

	private String[] mSmileyTexts;
	/**
	 * Last picture returned by the picture helper. It is reported only while the picture container
	 * is visible, so hiding the container drops it without clearing this field.
	 */
	private File resource;

	/**
	 * Mentioned user ids in selection order. addAt keeps them free of duplicates, and hideAt
	 * clears them when it hides the @ row.
	 */
	private ArrayList<Integer> ids = new ArrayList<Integer>();

	/**
	 * Set by setRememberContent; once true, every text change is stored as the user's unposted
	 * draft.
	 */
	private boolean rememberContent = false;
	/**
	 * Root view returned from onCreateView; findViewById returns null until it is set.
	 */
	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void init_(Bundle savedInstanceState) {
	}

	/**
	 * Runs from onViewCreated, after contentView_ exists. The lookups must come before init, which
	 * uses these fields.
	 */
	private void afterSetContentView_() {
		face = (RelativeLayout) findViewById(R.id.wkt_discuss_img_container);
		atContent = (TextView) findViewById(R.id.wkt_discuss_at_content);
		pictureContainer = (RelativeLayout) findViewById(R.id.wkt_discuss_picture_container);
		atrl = (RelativeLayout) findViewById(R.id.wkt_discuss_at_container);
		picture = (ImageView) findViewById(R.id.wkt_discuss_picture);
		imageButton = (ImageButton) findViewById(R.id.wkt_discuss_btn_picture);
		facelines = (LinearLayout) findViewById(R.id.wkt_smiley_icon_list);
		content = (TextView) findViewById(R.id.wkt_discuss_content);
		tips = (TextView) findViewById(R.id.wkt_discuss_tips);
		findViewById(R.id.wkt_discuss_btn_at).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						toAt(view);
					}
				});
		findViewById(R.id.chatting_img_display_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						hideFace();
					}
				});
		findViewById(R.id.wkt_discuss_at_display_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						hideAt();
					}
				});
		findViewById(R.id.wkt_discuss_btn_face).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						showFace();
					}
				});
		findViewById(R.id.wkt_discuss_picture_display_cancel)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						hidePicture();
					}
				});
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view from the base class takes priority; the form layout is inflated only when that
		// returns null.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.wkt_discuss_form,
					container, false);
		}
		return contentView_;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		afterSetContentView_();
	}

	/**
	 * Searches only this fragment's own view tree, not the activity's.
	 */
	public View findViewById(int id) {
		return contentView_ == null ? null : contentView_.findViewById(id);
	}

	void init() {
		inputMethodHelper = new InputMethodHelper(getActivity());
		inputMethodHelper.setImageView(imageButton,this);
		pictureContainer.setVisibility(View.GONE);
		tips.setVisibility(View.GONE);
		sp = new SmileyParser(getActivity());
		// Smiley strings are indexed in the same order as the buttons numbered below.
		mSmileyTexts = sp.getSmileyTexts();
		face.setVisibility(View.GONE);
		int linesCount = facelines.getChildCount();
		// position counts smiley buttons across all lines and skips children that are not
		// RelativeLayout. For example, with lines of 7 buttons, the second button of the second
		// line gets index 8.
		for (int i = 0, position = 0; i < linesCount; i++) {

			LinearLayout line = (LinearLayout) facelines.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++) {
				View vw = line.getChildAt(j);
				if (vw instanceof RelativeLayout) {
					// Each cell's first child must be the ImageButton.
					ImageButton iv = (ImageButton) ((RelativeLayout) vw)
							.getChildAt(0);
					// Copied into a final local so each listener keeps its own index.
					final int index = position++;
					iv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							addFace(index);
						}
					});
				}
			}
		}

		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining characters out of 180. For example, 200 characters gives -20, which is
				// passed on to the tips helper.
				int limit = 180;
				int num = s.length();
				int left = limit - num;
				if (ht == null || !ht.isRunning()) {
					ht = new HideTips(getActivity(), tips);
				}
				ht.startCheck(left);
				// Drafts are saved only after setRememberContent has been called.
				if(rememberContent) {
					StuApp.getUserDataHolder().setUserUnpostContent(s.toString());
				}
				
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picture helper sees every result first, friend picks included.
		inputMethodHelper.setOnActivityResult(requestCode, resultCode, data);
		// Code 3 as both request and result marks a friend pick started by toAt. For example,
		// request 3 with result 0 falls to the picture branch instead.
		if (requestCode == resultCode && resultCode == 3) {
			String uName = null;
			int id = 0;
			// Null data or missing extras are caught; id stays 0 and nothing is added.
			try {
				uName = data.getExtras().getString("name");
				id = data.getExtras().getInt("id");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (id > 0 && uName != null && uName.trim().length() != 0) {

				addAt(id, uName.trim());
			}
		} else {
			// Any other result replaces the stored picture. If it is null, the preview and the
			// container keep their current state.
			resource = inputMethodHelper.getImageResource();
			if (resource != null) {
				picture.setImageBitmap(inputMethodHelper.getImageSmall());
				pictureContainer.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	void showFace() {
		face.setVisibility(View.VISIBLE);
	}

	void hideFace() {
		face.setVisibility(View.GONE);
	}

	/**
	 * Hiding the container is what removes the attachment, because getRescourse checks this
	 * visibility.
	 */
	void hidePicture() {
		pictureContainer.setVisibility(View.GONE);
	}

	void hideAt() {
		atrl.setVisibility(View.GONE);
		// Clearing ids keeps them in step with the mention text, which getAtContent ignores while
		// the row is hidden.
		ids.clear();
	}

	void showAt() {
		atrl.setVisibility(View.VISIBLE);
	}

	void toAt(View v) {
		InputMethodUtil.hideInputMethod(getActivity(), v);
		hideFace();
		// Opens the friend list with request code 3, which onActivityResult matches.
		ToActivity.appFriendList(this, 3);

	}

	private void addFace(int index) {
		hideFace();
		// Out-of-range indices, such as more buttons than smiley texts, are ignored.
		if (mSmileyTexts != null && index >= 0 && index < mSmileyTexts.length) {
			String text = mSmileyTexts[index];
			// Appends the parsed smiley at the end of the text, not at the cursor.
			content.append(sp.replace(text));
		}
	}

	public File getRescourse() {
		return pictureContainer.getVisibility() == View.VISIBLE ? resource
				: null;
	}

	/**
	 * Must run after the view is created, because it uses content and sp, which init sets up.
	 */
	public void setRememberContent(String cont) {
		rememberContent = true;
		content.setText(sp.replace(cont));
		move2Last(content);
	}

	public void addAt(int id, String name) {
		// Duplicates are refused with a toast, so each id appears only once.
		if (ids.contains(id)) {
			Toast.makeText(getActivity(), "所选联系人已存在", Toast.LENGTH_SHORT).show();
		} else {

			// Extends the current text only while the row is visible, so after hideAt the list
			// starts over. For example, "@A " becomes "@A @B ".
			atContent.setText(getAtContent() + "@" + name + " ");
			ids.add(id);
			showAt();
		}
	}

	private CharSequence getAtContent() {
		return atrl.getVisibility() == View.VISIBLE ? atContent.getText() : "";
	}

	/**
	 * Joins the ids with commas, so [5, 9] gives "5,9". Returns "" when the row is hidden or
	 * empty.
	 */
	public String getAtIds() {
		if (atrl.getVisibility() != View.VISIBLE)
			return "";
		if (ids.size() == 0)
			return "";
		StringBuffer sb = new StringBuffer();

		for (int id : ids) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		return sb.toString();
	}
	
	/**
	 * Places the cursor at the end. Text that is not Spannable is left as it is, and errors are
	 * swallowed.
	 */
	private void move2Last(TextView editText) {
		try {
			CharSequence text = editText.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		} catch (Exception e) {
		}
	}

}
