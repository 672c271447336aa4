/*
 * Backs a private-letter compose panel where the user types text, inserts smileys from a grid of
 * buttons, and attaches a picture returned through an activity result. onCreateView must set the
 * root view before onViewCreated runs, because every lookup goes through it; afterSetContentView_
 * then binds the views and calls init, which needs those fields. Sending hands the text and any
 * shown picture to the host activity when it implements PrivateLetterSender, after clearing the
 * input and hiding both panels. onActivityResult stores the picture and shows its preview, and
 * getRescourse returns that picture only while the preview is visible.
 */
package com.lanterix.android.main.personal.message.pervateletter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.util.InputMethodHelper;
import com.lanterix.android.util.InputMethodUtil;
import com.lanterix.android.util.SmileyParser;

import java.io.File;

public class PrivateLetterBoardFragment extends BaseFragment {

    /**
     * Root view for all lookups; stays null until onCreateView runs.
     */
    private View contentView_;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    ImageButton imageButton;
    private InputMethodHelper inputMethodHelper;
    /**
     * Last picked file; it is not cleared when the preview is dismissed or a letter is sent.
     */
    private File resource;
    RelativeLayout face;
    LinearLayout facelines;
    TextView content;
    ImageView picture;
    private SmileyParser smileyParser;
    private String[] mSmileyTexts;
    RelativeLayout pictureContainer;

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
        imageButton = (ImageButton)findViewById(R.id.wkt_discuss_btn_picture);
        facelines = (LinearLayout) findViewById(R.id.wkt_smiley_icon_list);
        content = (TextView) findViewById(R.id.wkt_discuss_content);
        face = (RelativeLayout) findViewById(R.id.wkt_discuss_img_container);
        picture = (ImageView)findViewById(R.id.wkt_discuss_picture);
        pictureContainer =(RelativeLayout) findViewById(R.id.wkt_discuss_picture_container);

        // Hiding the preview is enough to drop the picture from the next send, since getRescourse
        // checks visibility.
        findViewById(R.id.wkt_discuss_picture_display_cancel).setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		pictureContainer.setVisibility(View.GONE);
        	}
        });
        findViewById(R.id.wkt_discuss_btn_face).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						face.setVisibility(View.VISIBLE);
					}
				});
        findViewById(R.id.btn_discuss_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send(v);
			}
		});
        findViewById(R.id.chatting_img_display_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				face.setVisibility(View.GONE);
			}
		});
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the default layout only when BaseFragment supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.wkt_privateletter_board, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Searches contentView_ rather than the activity, so it returns null before onCreateView.
     */
    public View findViewById(int id) {
        return ((contentView_ == null)? null : contentView_.findViewById(id));
    }
    
    void init()
	{
    	inputMethodHelper = new InputMethodHelper(getActivity());
    	inputMethodHelper.setImageView(imageButton, this);
    	pictureContainer.setVisibility(View.GONE);
    	smileyParser = new SmileyParser(getActivity());
		mSmileyTexts = smileyParser.getSmileyTexts();
		face.setVisibility(View.GONE);
		// Counts smiley buttons across lines in row-major order: with two lines of seven cells,
		// the second line's first cell gets index 7. Children that are not RelativeLayout get no
		// index.
		int position = 0;
		int linesCount = facelines.getChildCount();
		for (int i = 0; i < linesCount; i++) {
			LinearLayout line = (LinearLayout) facelines.getChildAt(i);
			for (int iLine = 0; iLine < line.getChildCount(); iLine++) {
				View v = line.getChildAt(iLine);
				if(v instanceof RelativeLayout)
				{
					// Expects each cell's first child to be the ImageButton.
					ImageButton iv = (ImageButton)((RelativeLayout)v).getChildAt(0);
					// A final copy gives each listener its own index instead of the shared
					// counter.
					final int index = position;
					position++;
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							addFace(index);
						}
					});
				}
			}
		}
	
	}
    
    @Override
    public void onActivityResult(int requestCode , int resultCode , Intent data)
    {
    	// The helper handles the result first, so the picked file and thumbnail are read from it
    	// afterward.
    	inputMethodHelper.setOnActivityResult(requestCode, resultCode, data);
    	File picked = inputMethodHelper.getImageResource();
    	// A null resource, such as a cancelled pick, leaves the picture and its preview as they were.
    	if(picked != null)
    	{
    		resource = picked;
    		picture.setImageBitmap(inputMethodHelper.getImageSmall());
    		pictureContainer.setVisibility(View.VISIBLE);
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    void send(View v)
	{
    	final Activity act = getActivity();
    	if(act instanceof PrivateLetterSender)
    	{
	    	final PrivateLetterSender sender = (PrivateLetterSender)act;
			final String con = String.valueOf(content.getText());
			File resource = getRescourse();
			// Whitespace-only text with no picture shows a toast and stops; a picture with empty
			// text still sends.
			if(resource == null && (con == null || con.trim().length() == 0))
			{
				act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(act, "请输入内容", Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			// The text was read into con beforehand, so clearing the field does not change what is
			// sent.
			content.setText("");
			InputMethodUtil.hideInputMethod(act, v);
			pictureContainer.setVisibility(View.GONE);
			face.setVisibility(View.GONE);
			sender.send(content, con, resource);
    	}
	}
    
    private void addFace(int position)
	{
		face.setVisibility(View.GONE);
		// Ignores buttons whose index has no smiley text.
		if (mSmileyTexts != null && position >= 0 && position < mSmileyTexts.length) {
			final String text = mSmileyTexts[position];
			content.append(smileyParser.small(text));
		}
	}
    
    // The picked picture only counts while its preview is shown
    public  File getRescourse()
    {
    	
    	return pictureContainer.getVisibility() == View.VISIBLE?resource:null;
    }
}
