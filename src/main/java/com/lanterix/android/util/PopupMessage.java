/*
 * Wraps one AlertDialog and two PopupWindows for an Activity. The setShowDialog overloads show or
 * close the dialog with a default loading layout, a custom message or a caller's view.
 * showPopupWindowDown only installs a click listener on a button. The menu PopupWindow is built on
 * the first click, reused afterwards, and opened or closed by later clicks. The bindCopyPopup
 * methods and showPopup share a second popup of text items, built on first use and placed just
 * above a touch point on the bound view.
 */
package com.lanterix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanterix.android.R;

public class PopupMessage {
	/**
	 * Created once in the constructor and reused by every setShowDialog overload, so listeners set
	 * through setOnDialogDismiss and setOnDlgCancle apply to all of them.
	 */
	private AlertDialog dialog;

	private PopupWindow mPop;
	private Activity mActivity;
	private View popupWindowView;

	/**
	 * Time of the last dismissal of the menu popup, or 0. A click within 500 ms of it is taken as
	 * the touch that closed the popup, not as a request to reopen it.
	 */
	private long tempPopTime = 0;
	private boolean isShowPopupWindow;
	/**
	 * One-shot request: set by setScroll2Bottom and cleared after the next opening of the menu
	 * popup.
	 */
	private boolean scroll2Bottom;

	private LinearLayout copyPopupView;
	private PopupWindow copyPopupWindow;
	/**
	 * Static, so the copy text and touch point are shared by all instances; the last long-pressed
	 * TextView and the last touch anywhere decide what is copied and where the popup appears.
	 */
	private static String copyContent;
	/**
	 * Touch coordinates are relative to the TextView. They are recorded on every touch and read
	 * when a long press places the copy popup.
	 */
	private static float copyX;
	private static float copyY;

	public PopupMessage(Activity activity) {
		this.mActivity = activity;
		dialog = new AlertDialog.Builder(activity).create();
	}

	/**
	 * 创建默认Dialog内容
	 */
	private View createDialogContetView(ViewGroup vg) {
		// A non-null parent would receive the layout as a child and be returned in its place;
		// every caller here passes null.
		View alertDlgView = LayoutInflater.from(mActivity).inflate(
				R.layout.wkt_login_alertdialog, vg);
		TextView dialogMsg = (TextView) alertDlgView
				.findViewById(R.id.text_login_alertdialog);
		dialogMsg.setText("加载中...");
		return alertDlgView;
	}

	/**
	 * 当溢出或者取消时，对话框自动关闭
	 */
	public void setShowDialog(boolean isShow) {
		setShowDialog(isShow, true);
	}

	/**
	 * 当溢出或者取消时，对话框自动关闭
	 * 
	 */
	public void setShowDialog(boolean isShow, boolean isCanceledOnTouchOutside) {
		// Every exception from showing, resizing or dismissing is caught and ignored, so a failure
		// leaves the dialog in whatever state it reached.
		try {
			if (isShow) {
				// Unlike the other overloads, a dialog already on screen is left as it is and
				// keeps its current content.
				if (dialog.isShowing() == false) {
					dialog.show();
					dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
					// Content is replaced after show(), so each new opening gets a fresh copy of
					// the default loading layout.
					dialog.setContentView(createDialogContetView(null));
				}
			} else {
				// dismiss() closes without calling the cancel listener, unlike the cancel() used
				// by the other overloads.
				dialog.dismiss();
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * 
	 * 创建自定义Dialog
	 * 
	 * @param isShow
	 * @param text
	 */
	public void setShowDialog(boolean isShow, String text) {
		setShowDialog(isShow, text, true);
	}

	/**
	 * 
	 * 创建自定义Dialog
	 * 
	 * @param isShow
	 * @param text
	 * @param isCanceledOnTouchOutside
	 *            当溢出或者取消时，对话框自动关闭
	 */
	public void setShowDialog(boolean isShow, String text,
			boolean isCanceledOnTouchOutside) {
		try {
			if (isShow) {
				// This shows the dialog even if it is already visible, so calling again while it
				// is open replaces the message in place.
				dialog.show();
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				View alertDlgView = createDialogContetView(null);
				// Null or empty text keeps the default loading message set by
				// createDialogContetView.
				if (text != null && !text.equals("")) {

					TextView dialogMsg = (TextView) alertDlgView
							.findViewById(R.id.text_login_alertdialog);
					dialogMsg.setText(text);
				}
				dialog.setContentView(alertDlgView);
				dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

			} else {
				// cancel() runs the cancel listener and then the dismiss listener.
				dialog.cancel();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 
	 * 创建自定义Dialog
	 * 
	 * @param isShow
	 * @param view
	 * @param isCanceledOnTouchOutside
	 */
	public void setShowDialog(boolean isShow, View view,
			boolean isCanceledOnTouchOutside) {
		try {
			if (isShow) {
				dialog.show();
				dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
			} else {
				dialog.cancel();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * A non-zero Gravity opens the popup at that gravity in the window through showAtLocation. A
	 * value of 0 falls back to a drop-down under the button.
	 */
	public void showPopupWindowDown(View viewButton, View view,
			int Gravity, int xoff, int yoff) {
		showPopupWindow(viewButton, view, Gravity, xoff, yoff, null);
	}
	
	/**
	 * instead of
	 * 
	 * PopupWindow.showAsDropDown(View anchor, int xoff, int yoff)
	 * 
	 * @param viewButton
	 *            按钮
	 * @param view
	 *            显示的View
	 * @param xoff
	 *            x偏移
	 * @param yoff
	 *            y偏移
	 */
	public void showPopupWindowDown(View viewButton, View view, int xoff,
			int yoff) {
		showPopupWindow(viewButton, view, 0, xoff, yoff, null);
	}
	
	/**
	 * 
	 * instead of
	 * PopupWindow.showAsDropDown(View view)
	 * 
	 * 设置弹出框的大小
	 * @param viewButton
	 * @param view
	 * @param params
	 */
	public void showPopupWindowDown(View viewButton, View view,
			LayoutParams params) {
		// Only the width and height of params are used, and only if this click creates the
		// instance's first popup, since mPop is reused after that.
		showPopupWindow(viewButton, view, 0, 0, 0, params);
	}

	private void showPopupWindow(View button, final View view, final int location,
			final int xoff,final int yoff,final LayoutParams params) {
		// Nothing is shown now; the popup opens on later clicks of the button. A new call replaces
		// the button's click listener.
		if (button != null && view != null) {
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The latest view passed becomes the popup content; an equal view leaves it
					// unchanged.
					if (popupWindowView == null) {
						popupWindowView = view;
					} else if (popupWindowView.equals(view) == false) {
						popupWindowView = view;
					}

					// The popup and its size are created on the first click only. Later clicks
					// swap the content and call update(), keeping the first size.
					if (mPop == null) {
						if(params!=null){
							mPop = new PopupWindow(popupWindowView, params.width,params.height);
						}else{
							mPop = new PopupWindow(popupWindowView,
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						}
						// A background drawable, here fully transparent, together with
						// outside-touchable lets touches outside the popup dismiss it.
						ColorDrawable dw = new ColorDrawable(0x00000000);
						mPop.setBackgroundDrawable(dw);
						mPop.setOutsideTouchable(true);
						mPop.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss() {
								isShowPopupWindow = false;
								tempPopTime = System.currentTimeMillis();
							}
						});
					} else {
						mPop.setContentView(popupWindowView);
						mPop.update();
					}

					// While the popup is open, tapping the button first counts as an outside
					// touch, which dismisses it and stamps tempPopTime. The click that follows
					// within 500 ms takes the dismiss branch, so the popup stays closed. Example:
					// dismissal at t=1000 and a click at t=1200 give 200 <= 500, so the popup is
					// not reopened. A click at t=2000 gives 1000, so tempPopTime resets to 0 and
					// the popup opens.
					if (System.currentTimeMillis() - tempPopTime <= 500) {
						tempPopTime = System.currentTimeMillis();
						isShowPopupWindow = true;
					} else {
						tempPopTime = 0;
						isShowPopupWindow = false;
					}

					if (!isShowPopupWindow) {
						// A location of 0 is the drop-down default passed by the four-argument and
						// LayoutParams overloads.
						if(location == 0){
							mPop.showAsDropDown(v, xoff, yoff);
						}else{
							mPop.showAtLocation(v, location, xoff, yoff);
						}
						isShowPopupWindow = true;

						if (scroll2Bottom) {
							// The ScrollView is looked up by a fixed id in the view passed to this
							// call. Views without it skip scrolling but still clear the flag.
							final ScrollView sv = (ScrollView) view.findViewById(R.id.wkt_titlebar_popup_list_scroll);
							if (sv != null) {
								// The scroll is posted so that it runs after the popup content has
								// been laid out.
								sv.post(new Runnable() {
									public void run() {
										sv.fullScroll(ScrollView.FOCUS_DOWN);
									}
								});
							}
							scroll2Bottom = false;
						}
					} else {
						// Reached for a click within 500 ms of the last dismissal, so the popup
						// ends closed.
						mPop.dismiss();
					}
				}
			});
		}
	}

	/**
	 * 绑定Dialog消失的事件
	 * 
	 * @param listener
	 */
	public void setOnDialogDismiss(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	/**
	 * 绑定Dialog取消事件
	 * 
	 * @param listener
	 */
	public void setOnDlgCancle(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}

	/**
	 * 隐藏Popupwindow
	 */
	public void dismissPopupWindow() {
		// Does nothing before the first button click has created the popup.
		if(mPop != null)mPop.dismiss();
	}

	/**
	 * Long-pressing the TextView shows a single 复制 item above the touch point. Tapping the item
	 * copies the text of the last long-pressed view and closes the popup. The popup view and
	 * window are shared with the other bindCopyPopup and with showPopup, and whichever method
	 * builds the window first decides whether it is focusable.
	 */
	public void bindCopyPopup(final TextView textView, ViewGroup vg) {
		// The text is taken again at each long press, so the pressed view's current text is copied.
		copyContent = textView.getText().toString();
		if (copyPopupView == null) {
			copyPopupView = (LinearLayout) LayoutInflater
					.from(textView.getContext()).inflate(
							R.layout.wkt_popup_window, vg, false);
            copyPopupView.setBackgroundResource(R.drawable.wkt_popup_bg);
		}
		if (copyPopupWindow == null) {
			copyPopupWindow = new PopupWindow(copyPopupView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			copyPopupWindow.setFocusable(true);
			copyPopupWindow.setOutsideTouchable(true);
			// A non-null background lets the outside-touchable setting dismiss the popup on
			// outside touches.
			copyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Items are rebuilt on every call, so the popup shows only the copy item even if the other
		// bindCopyPopup set different ones.
		createPopupItem(copyPopupView, new String[]{"复制"}, new OnClickListener[]{new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Reads the static copyContent, so the text comes from whichever bound
					// TextView was long-pressed last.
					ContextUtil.copy(copyContent,
							textView.getContext());
					copyPopupWindow.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}});
		textView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				copyX = event.getX();
				copyY = event.getY();
				// Returning false lets the TextView keep handling the touch, which is how the long
				// press below is still detected.
				return false;
			}
		});
		textView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyContent = textView.getText().toString();
				int w = ContextUtil.dipToPixels(mActivity, 16);
				int h = ContextUtil.dipToPixels(mActivity, 16) + 18;

				// Centres the popup on the touch x. Before the popup is measured its width is 0,
				// so w + 12 is used as an estimate. Example: a touch at x=200 with a measured
				// width of 100 gives X = 200 - 50 = 150.
				int X = (int) copyX - (copyPopupView.getWidth() == 0 ? w + 12 : copyPopupView.getWidth())/2;
				// showAsDropDown places the popup below the view's bottom edge. An offset of -Y
				// puts the popup's top at copyY - popupHeight - 20, leaving its bottom 20 px above
				// the touch. Example: view height 120, touch y 80 and popup height 40 give Y = 120
				// - 80 + 40 + 20 = 100, so the top lands at 120 - 100 = 20.
				int Y = textView.getHeight() - (int) copyY + (copyPopupView.getHeight() != 0 ? copyPopupView.getHeight() : h) + 20;

				copyPopupWindow.showAsDropDown(v, X, -Y);

				return false;
			}
		});
	}

	/**
	 * Replaces all children of view with one white 16 sp TextView per name, each wired to the
	 * listener at the same index, so listeners must be at least as long as names. Items after the
	 * first get a 10 px left margin.
	 */
	private void createPopupItem(LinearLayout view, String[] names,
			OnClickListener[] listeners) {
		view.removeAllViews();
		for (int i = 0; i < names.length; i++) {
			TextView tv = new TextView(view.getContext());
			tv.setText(names[i]);
			tv.setTextColor(view.getResources().getColor(android.R.color.white));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setOnClickListener(listeners[i]);
			if (i > 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 0, 0, 0);
				tv.setLayoutParams(params);
			}
			view.addView(tv);
		}
	}
	
	/**
	 * Shares the popup view and window with the TextView variant, but builds a non-focusable
	 * window if it runs first. Null listeners keep the existing items. The window is returned so
	 * the caller can dismiss it, and showPopup positions it.
	 */
	public PopupWindow bindCopyPopup(View bindView, String[] names, OnClickListener[] listeners, ViewGroup vg) {
		if (copyPopupView == null) {
			copyPopupView = (LinearLayout) LayoutInflater
					.from(bindView.getContext()).inflate(
							R.layout.wkt_popup_window, vg, false);
            copyPopupView.setBackgroundResource(R.drawable.wkt_popup_bg);
		}
		if (copyPopupWindow == null) {
			copyPopupWindow = new PopupWindow(copyPopupView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			copyPopupWindow.setFocusable(false);
			copyPopupWindow.setOutsideTouchable(true);
			copyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		if(listeners != null) {
			createPopupItem(copyPopupView, names, listeners);
		}
		return copyPopupWindow;
	}
	
	/**
	 * Positions the shared popup like the long-press variant, but at coordinates the caller gives
	 * relative to bindView. One of the bindCopyPopup methods must have built the popup first.
	 * itemSzie scales the width estimate used before the popup is measured.
	 */
	public void showPopup(View bindView, float x, float y, int itemSzie) {
		int w = ContextUtil.dipToPixels(mActivity, 16);
		int h = ContextUtil.dipToPixels(mActivity, 16) + 18;

		int X = (int) x - (copyPopupView.getWidth() == 0 ? w*itemSzie + 12 : copyPopupView.getWidth())/2;
		// Unlike the long-press variant, the 20 px gap is added only to a measured height; the
		// unmeasured estimate h is used as is.
		int Y = bindView.getHeight() - (int) y + (copyPopupView.getHeight() != 0 ? copyPopupView.getHeight() + 20 : h);

		copyPopupWindow.showAsDropDown(bindView, X, -Y);
	}

	public void setScroll2Bottom(boolean b){
		scroll2Bottom = b;
	}
}
