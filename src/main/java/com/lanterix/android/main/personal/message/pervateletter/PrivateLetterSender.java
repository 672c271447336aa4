/*
 * Contract for sending a private letter's content with a File attachment and a TextView.
 */
package com.lanterix.android.main.personal.message.pervateletter;

import android.widget.TextView;

import java.io.File;

public interface PrivateLetterSender {
	void send(TextView sending,String content,File attach);
}
