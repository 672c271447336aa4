/*
 * A FrameLayout that inflates an audio controller layout and drives a MediaPlayerControl:
 * play/pause, 15-second skips and a seekbar scaled 0–1000. Buttons, seekbar and listeners are
 * created only in setMediaPlayer, so until then their fields are null. Progress updates are a
 * self-rescheduling SHOW_PROGRESS message on mHandler that stops when playback pauses or the user
 * drags. A drag stops updates at touch start, seeks on each user change and restarts updates on
 * release.
 */
package com.lanterix.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanterix.android.R;

import java.util.Formatter;
import java.util.Locale;

/** 音频控制器，内部绑定了MediaPlayer的逻辑部分(播放进度、暂停等) */
public class IMediaPlayController extends FrameLayout {

	private MediaController.MediaPlayerControl mPlayer;
	private Context mContext;
	private View mLayout;
	private SeekBar mSeekbar;
	private TextView mEndTime, mCurrentTime;
	private boolean mDragging;
	// 播放/暂停、快进、快退按钮
	private ImageButton mPauseButton, mFfwdButton, mRewButton;

	private static final int SEEKBAR_MAX = 1000;

	private static final String DEFAULT_TIME = "00:00";

	public IMediaPlayController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		// Every constructor inflates the same layout and adds it with MATCH_PARENT width and
		// WRAP_CONTENT height.
		initLayout(null);
	}

	public IMediaPlayController(Context context) {
		super(context);
		this.mContext = context;
		initLayout(null);
	}

	public IMediaPlayController(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initLayout(null);
	}

	/** 初始化控制器的逻辑部分 */
	private void initListener() {
		// 定义监听事件
		mPauseListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) {
					return;
				}
				if (mPlayer.isPlaying()) {
					// The icon shows the next action: the play icon while paused, the pause icon
					// while playing.
					mPauseButton.setImageResource(R.drawable.wkt_media_controller_play);
					mPlayer.pause();
					stopRefreshProgress();
				} else {
					mPauseButton.setImageResource(R.drawable.wkt_media_controller_pause);
					mPlayer.start();
					startRefreshProgress();
				}
			}
		};
		mFfwdListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) {
					return;
				}
				int pos = mPlayer.getCurrentPosition();
				// The new position is passed to the player without being limited to the duration
				// here, and the rewind below can go below zero.
				pos += 15000; // milliseconds
				mPlayer.seekTo(pos);
				setProgress();
			}
		};
		mRewListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) {
					return;
				}
				int pos = mPlayer.getCurrentPosition();
				pos -= 15000; // milliseconds
				mPlayer.seekTo(pos);
				setProgress();
			}
		};
		mSeekListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				if (mPlayer == null) {
					return;
				}
				// mDragging makes setProgress skip updates and stops the handler from
				// rescheduling, so the thumb stays under the finger.
				mDragging = true;
				mHandler.removeMessages(SHOW_PROGRESS);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromuser) {
				if (!fromuser || mPlayer == null) {
					return;
				}
				int duration = mPlayer.getDuration();
				// Maps per-mille progress to milliseconds, for example duration 200,000 and
				// progress 250 give 50,000; the long product avoids int overflow.
				long newposition = ((long) duration * progress) / 1000L;
				// Every user change seeks immediately, not only the final position on release.
				mPlayer.seekTo((int) newposition);
				if (mCurrentTime != null) {
					mCurrentTime.setText(stringForTime((int) newposition));
				}

			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				if (mPlayer == null) {
					return;
				}
				mDragging = false;
				setProgress();
				// Restarts the update loop, which continues only if the player is playing.
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
			}

		};
	}

	/** 切换播放按钮状态 */
	public void changePlayBtnState(boolean play) {
		int imgResource = play ? R.drawable.wkt_media_controller_pause
				: R.drawable.wkt_media_controller_play;
		// mPauseButton is null until setMediaPlayer has run.
		mPauseButton.setImageResource(imgResource);
	}

	/** 初始化播放器的控制部分 */
	public void setMediaPlayer(MediaController.MediaPlayerControl player) {
		if (player != null) {
			this.mPlayer = player;
			// Listeners are created before initControllerView attaches them; in the other order,
			// null listeners would be set.
			initListener();
			initControllerView();
		}
	}

	/** 开始更新进度条 */
	public void startRefreshProgress() {
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	/** 停止更新进度条 */
	public void stopRefreshProgress() {
		mHandler.removeMessages(SHOW_PROGRESS);
	}

	/** 重置进度条 */
	public void clearProgress() {
		mSeekbar.setProgress(0);
		mCurrentTime.setText(DEFAULT_TIME);
		mEndTime.setText(DEFAULT_TIME);
	}

	/** 初始化layout */
	private void initLayout(ViewGroup vg) {
		// With a null root the inflated view is returned unattached, and addView below attaches it
		// with explicit parameters.
		mLayout = LayoutInflater.from(mContext).inflate(
				R.layout.wkt_media_play_controller, vg);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		addView(mLayout, frameParams);
	}

	/** 播放按钮的监听事件 */
	private OnClickListener mPauseListener, mFfwdListener, mRewListener;
	/** 拖动条的监听事件 */
	private SeekBar.OnSeekBarChangeListener mSeekListener;

	/** 初始化音频的控制器 */
	private void initControllerView() {
		mPauseButton = (ImageButton) mLayout.findViewById(R.id.media_controller_play);
		if (mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}

		mFfwdButton = (ImageButton) mLayout.findViewById(R.id.media_controller_ffwd);
		if (mFfwdButton != null) {
			mFfwdButton.setOnClickListener(mFfwdListener);
		}

		mRewButton = (ImageButton) mLayout.findViewById(R.id.media_controller_rew);
		if (mRewButton != null) {
			mRewButton.setOnClickListener(mRewListener);
		}

		mSeekbar = (SeekBar) mLayout.findViewById(R.id.media_controller_seekbar);
		if (mSeekbar != null) {
			mSeekbar.setOnSeekBarChangeListener(mSeekListener);
			// 进度按千分比表示
			mSeekbar.setMax(SEEKBAR_MAX);
		}

		// 显示终点时间
		mEndTime = (TextView) mLayout.findViewById(R.id.media_controller_endtime);
		// 显示当前进度
		mCurrentTime = (TextView) mLayout.findViewById(R.id.media_controller_currenttime);

	}

	private StringBuilder mFormatBuilder = new StringBuilder();
	/**
	 * The Formatter appends into mFormatBuilder, which stringForTime empties before each use.
	 */
	private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	private static final int SHOW_PROGRESS = 2;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mPlayer == null) {
				return;
			}

			switch (msg.what) {
			case SHOW_PROGRESS:
				int pos = setProgress();
				if (!mDragging && mPlayer.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					// The delay aligns the next update with the next whole second of playback:
					// position 12,340 ms gives a 660 ms delay.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			default:
				break;
			}
		}
	};

	/** set progress of seekbar, textViews */
	private int setProgress() {
		// Returns 0 while dragging or before a player is set, and leaves the views unchanged.
		if (mPlayer == null || mDragging) {
			return 0;
		}
		int position = mPlayer.getCurrentPosition(); // 当前播放的位置
		int duration = mPlayer.getDuration(); // 播放文件的总时间

		if (mSeekbar != null) {
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mSeekbar.setProgress((int) pos);
			}
		}

		if (mEndTime != null) {
			mEndTime.setText(stringForTime(duration));
		}
		if (mCurrentTime != null) {
			mCurrentTime.setText(stringForTime(position));
		}
		return position;
	}

	/** 将毫秒数格式化为 时:分:秒 或 分:秒 */
	private String stringForTime(int timeMs) {
		// For example 3,725,000 ms is 3725 s, giving "1:02:05", and 65,000 ms gives "01:05".
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter
					.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}
}
