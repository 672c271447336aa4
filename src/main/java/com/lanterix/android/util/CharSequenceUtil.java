/*
 * Builds the displayed text of a topic from an optional leading SpliceModel, the content, and a
 * coloured clickable "@name " per mentioned user. Snippet.splice joins these pieces into one
 * SpannableString, and SmileyParser then replaces emoticon text before setText. When there are
 * mentions, getSpliceModels also installs the view's link movement method so the mention spans
 * react to taps.
 */
package com.lanterix.android.util;

import android.text.SpannableString;
import android.view.View;

import com.lanterix.android.R;
import com.lanterix.android.app.model.User;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.widegt.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

public class CharSequenceUtil {
    public static void topicTextFormat(final TextViewFixTouchConsume textView, String content, List<User> atUsers) {
        topicTextFormat(textView, content, atUsers, null);
    }

    public static void topicTextFormat(final TextViewFixTouchConsume textView, String content,
                                       List<User> atUsers, Snippet.SpliceModel objModel) {
        // A null view or null content leaves the view unchanged.
        if (textView == null || content == null) {
            return;
        }
        List<Object> objects = new ArrayList<>(1);
        // The optional model is added first so it appears before the content.
        if (objModel != null) {
            objects.add(objModel);
        }
        objects.addAll(getSpliceModels(textView, content, atUsers));
        SpannableString ss = Snippet.splice(objects.toArray());
        SmileyParser sp = new SmileyParser(textView.getContext());
        CharSequence sequence = sp.replace(ss);
        textView.setText(sequence);
    }

    private static List<Object> getSpliceModels(final TextViewFixTouchConsume textView, CharSequence content, List<User> atUsers) {
        List<Object> listObjects = new ArrayList<>(1);
        if (atUsers == null || atUsers.isEmpty()) {
            listObjects.add(content);
        } else {
            // A newline separates the body from the mention list, and with no mentions the content
            // is added unchanged.
            listObjects.add(content + "\n");
            for (int i = 0; i < atUsers.size(); i++) {
                Snippet.SpliceModel model = new Snippet.SpliceModel("@" + atUsers.get(i).getName() + " ",
                        new Snippet.NoLineClickSpan(atUsers.get(i).getId()) {
                            @Override
                            public void onClick(View widget) {
                                ToActivity.toPersonalInfo(textView.getContext(), getId());
                            }
                        });
                model.setTextColor(textView.getContext().getResources().getColor(R.color.wkt_text_title));
                listObjects.add(model);
            }
            // Set only when mentions exist, since only then are there clickable spans that need
            // touch handling.
            textView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        }
        return listObjects;
    }
}
