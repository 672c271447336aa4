/*
 * Shows a profile screen, either the user's own or another user's, chosen in onAttach from an
 * intent flag. onActivityCreated builds a two-page ViewPager (list, then info), wires the title
 * bar and loads the HomePage on a background thread, then fills the header on the UI thread. The
 * title bar's right button then becomes either an edit button for the own profile or an add/remove
 * friend button for others. In edit mode the icon picks or shoots a picture, which is cropped into
 * the personal picture file and uploaded on submit; hideEdit deletes that file. homePage and
 * isFriend are written on worker threads and read on the UI thread.
 */
package com.lanterix.android.main.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.lanterix.android.R;
import com.lanterix.android.app.AppFileDir;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.service.friend.FriendService;
import com.lanterix.android.service.friend.impl.FriendServiceImpl;
import com.lanterix.android.service.personal.PersonalService;
import com.lanterix.android.service.personal.impl.PersonalServiceImpl;
import com.lanterix.android.service.personal.model.HomePage;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.widegt.HeadView;
import com.lanterix.android.widegt.Titlebar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 个人信息界面
 */
public class PersonalFragment extends BaseFragment {
	/**
	 * Request code for the crop result, started by cropPicture and read back in onActivityResult.
	 */
	private static final int RET_PICTURE_CROP = 103;
	/** 返回按钮 */
	private ImageButton back;
	private Titlebar titlebar;

	/** 头像 */
	private HeadView icon;

	/** 滑动管理 */
	private ViewPager vPager;
	/** 资料页面 */
	private PersonalInfoFragment infoFragment;
	/** 列表页面 */
	private PersonalListFragment listFragment;
	/** 顶部主布局 */
	private RelativeLayout topRL;
	/**
	 * Height in pixels of the top layout, taken at the first pre-draw where it is positive and
	 * never changed after; it is 0 until the layout is measured.
	 */
	private int topRLH;

	/** 是否是好友 */
	private boolean isFriend, isBeinvite;
	/**
	 * Child fragment manager set in onAttach; both the pager adapter and the re-attach
	 * transactions in onActivityCreated use it.
	 */
	private FragmentManager manager;


	/** 右侧 */
	private ImageView arrow_right;
	/** 右边按钮 */
	private ImageButton reghtBtn;
	/**
	 * Edit mode flag: set by the first click on the edit button, cleared by hideEdit and on every
	 * resume; the icon click reads it to choose between picking a picture and zooming.
	 */
	private boolean isEdit;
	/**
	 * Shows or hides the loading dialog around the background load and save.
	 */
	private PopupMessage popupMessage;

	/**
	 * Request code for the gallery pick started from addPersonalImage.
	 */
	private int RET_SELECT_PICTURE = 101;

	/**
	 * Request code for the camera capture, which writes straight into the personal picture file.
	 */
	private int RET_IMAGE_CAPTURE = 102;

	/**
	 * Id of the shown profile: the logged-in user's id, or the "id" intent extra for another user,
	 * which gives 0 if that extra is absent.
	 */
	private int userId;

	/**
	 * Last picked, scaled or cropped picture, held only in memory.
	 */
	private Bitmap tempBm;

	/**
	 * Property animated on the arrow by rotateStart and rotateEnd.
	 */
	private String ANIM_ROTATIONY = "rotationY";
	/** 判断是自己还是其他人 true为其他人 */
	private boolean isOthers;
	private PersonalService personalService = PersonalServiceImpl.getInstance();
	/**
	 * Profile for userId, null until a load returns one; kept across view rebuilds and reloaded
	 * after a successful save.
	 */
	private HomePage homePage;

	public boolean isFriend() {
		return isFriend;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public RelativeLayout getTopRL() {
		return topRL;
	}

	public boolean isOthers() {
		return isOthers;
	}

	/**
	 * Null until the background load in onActivityCreated has returned a profile.
	 */
	public HomePage getHomePage() {
		return homePage;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		manager = getChildFragmentManager();
		popupMessage = new PopupMessage(getActivity());
		// With the flag absent, isOthers is false and the logged-in user's id is used.
		isOthers = activity.getIntent()
				.getBooleanExtra(PersonalActivity.ISFRIENDS, false);
		if (!isOthers) {
			userId = StuApp.getUserDataHolder().getId();
		} else {
			userId = activity.getIntent().getIntExtra("id", 0);
		}
		// The resolved id and flag are written back so any later reader of the intent sees the
		// same values as this fragment.
		activity.getIntent().putExtra("id", userId);
		activity.getIntent().putExtra(PersonalActivity.ISFRIENDS, isOthers);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wkt_personal_fragment, container,
				false);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume clears the flag, though the button's tag and icon are reset only by
		// hideEdit.
		isEdit = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// When the fields already hold pages from an earlier view, those pages are attached again
		// through a transaction instead of being created anew.
		if (listFragment == null) {
			listFragment = new PersonalListFragment();
		}else{
			manager.beginTransaction().attach(listFragment).commit();
		}
		if (infoFragment == null) {
			infoFragment = new PersonalInfoFragment();
		}else{
			manager.beginTransaction().attach(infoFragment).commit();
		}
		icon = (HeadView) getView().findViewById(R.id.wkt_personal_main_icon);
		vPager = (ViewPager) getView().findViewById(R.id.wkt_personal_main_vp);
		final TextView name = (TextView) getView().findViewById(
				R.id.wkt_personal_main_name);
		final TextView myClass = (TextView) getView().findViewById(
				R.id.wkt_personal_main_class);
		final TextView school = (TextView) getView().findViewById(
				R.id.wkt_personal_main_school);
		topRL = (RelativeLayout) getView().findViewById(
				R.id.wkt_personal_main_top_rl);
		// The height is unknown until layout, so it is caught on a pre-draw pass. The listener
		// stays registered and returns true so drawing always goes on.
		topRL.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (topRL.getHeight() > 0 && topRLH == 0) {
							topRLH = topRL.getHeight();
						}
						return true;
					}
				});
		 titlebar = (Titlebar) getView().findViewById(R.id.bar);
		arrow_right = (ImageView) getView().findViewById(
				R.id.wkt_personal_main_arrow_right);

		vPager.setAdapter(new FragmentPagerAdapter(manager) {

			@Override
			public int getCount() {
				// Page 0 is the list and page 1 the info page; the other listeners in this class
				// rely on this order.
				return 2;
			}

			@Override
			public Fragment getItem(int position) {

				return position == 0 ? listFragment : infoFragment;
			}

			// After the activity is recreated the pager shows the pages restored under its tags,
			// not the ones getItem gives: the fields follow what it shows.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment page = (Fragment) super.instantiateItem(container, position);
				if (position == 0)
					listFragment = (PersonalListFragment) page;
				else
					infoFragment = (PersonalInfoFragment) page;
				return page;
			}
		});
		vPager.setOnPageChangeListener(onPageChangeListener);

		 back = titlebar.getBackBtn();
		 reghtBtn=titlebar.getReghtBtn();
		 // The tag holds the edit state as a Boolean, which editOnClickListener casts, so it must
		 // be set before any click.
		 reghtBtn.setTag(false);
		 // Hidden until the profile has loaded and initReghtBtn gives the button its role.
		 reghtBtn.setVisibility(View.GONE);
		 back.setVisibility(View.INVISIBLE);
		 back.setOnClickListener(backOnClickListener);
		// Another user's screen always shows back, so the screen can be closed from page 0.
		if (isOthers)
			back.setVisibility(View.VISIBLE);
		icon.setOnClickListener(iconOnClickListener);
		titlebar.setTitleName("个人");

		topRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The page-change listener also sets back and the title, so these lines repeat
				// that work at once on a tap.
				if (vPager.getCurrentItem() == 0) {
					vPager.setCurrentItem(1);
					back.setVisibility(View.VISIBLE);
					titlebar.setTitleName("个人资料");
				} else {
					if (!isOthers) {
						back.setVisibility(View.GONE);
						titlebar.setTitleName("个人");
					}
					vPager.setCurrentItem(0);
				}
			}
		});

		// The dialog is shown only when a load is needed; with a cached profile the header
		// refreshes at once.
		if (homePage == null)
			popupMessage.setShowDialog(true);
		new Thread() {
			public void run() {
				if (homePage == null)
					homePage = personalService.getHomePage(userId);
				// A screen left meanwhile has no activity, and nothing to show the profile on.
				final Activity activity = getActivity();
				if (homePage != null && activity != null) {
					// isFriend is true only for the value 1, and isBeinvite is true when
					// CanBeInvite is 0.
					isFriend = homePage.getIsFriend() == 1 ? true : false;
					isBeinvite = homePage.getPrivacy().getCanBeInvite() == 0 ? true
							: false;
					activity.runOnUiThread(new Runnable() {
						public void run() {

							initReghtBtn();
							setIcon(homePage);
							name.setText(homePage.getName());
							myClass.setText(homePage.getClassName());
							school.setText(homePage.getSchoolName());
						}
					});
				}
				// Hidden whether or not the load returned a profile.
				popupMessage.setShowDialog(false);
			}
		}.start();

	}

	/** 顶部旋转动画开始 */
	private void rotateStart() {
		// Turns the arrow half a turn about its vertical axis over 500 ms when page 1 opens;
		// rotateEnd turns it back.
		ObjectAnimator anim = ObjectAnimator.ofFloat(arrow_right, ANIM_ROTATIONY,
				0.0f, 180.0f);
		anim.setDuration(500);
		anim.start();
	}

	/** 顶部旋转动画结束 */
	private void rotateEnd() {

		ObjectAnimator anim = ObjectAnimator.ofFloat(arrow_right, ANIM_ROTATIONY,
				180.0f, 0.0f);
		anim.setDuration(500);
		anim.start();
	}

	/**返回按钮*/
	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// On the info page back returns to the list. On the list, another user's screen
			// finishes the activity and the own profile just hides the button.
			if (vPager.getCurrentItem() == 1) {
				vPager.setCurrentItem(0);
			} else {
				if (isOthers){
                    getActivity().finish();
                }
				v.setVisibility(View.INVISIBLE);
			}
			// For the own profile every back click also leaves edit mode, which throws away
			// unsaved edits and the picture file.
			if (!isOthers) {
				v.setVisibility(View.INVISIBLE);
				hideEdit();
			}
		}
	};
	/** 头像点击事件 */
	View.OnClickListener iconOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new picture can be chosen only for the user's own profile in edit mode; otherwise
			// the large image is opened, once the profile has loaded.
			if (homePage == null && !isEdit())
				return;
			// Other users' pictures are only ever zoomed.
			if (isOthers)
				ToActivity.zoomImageViewActivity(getActivity(),
					 homePage.getBigUrl());
			else if (isEdit())
				addPersonalImage();
			else
				ToActivity.zoomImageViewActivity(getActivity(),
						 homePage.getBigUrl());
		}
	};
	/** PageChangeListener */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			if (position == 0) {
				if (!isOthers) {
					back.setVisibility(View.INVISIBLE);
					titlebar.setTitleName("个人");
				}
				rotateEnd();
			} else {
				back.setVisibility(View.VISIBLE);
				titlebar.setTitleName("个人资料");
				rotateStart();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	/** 好友添加或解除 */
	private View.OnClickListener addFirendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {


			final FriendService friendService = new FriendServiceImpl();
			// Removing asks for confirmation first; adding sends the request straight away.
			if (isFriend) {

				Dialog alertDialog = new AlertDialog.Builder(
						getActivity())
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("提示").setMessage("是否解除好友关系？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new Thread(){
									@Override
									public void run() {
										// A null message means success; any other string is shown
										// as an error toast.
										final String msg = friendService.deleteFriend(userId);
										if (getActivity() == null)
											return; // 界面已离开
										getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if (msg != null) {
													Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
												} else{
													// Only the flag and icon change and the listener
													// stays, so the next click takes the add path.
													isFriend = false;
													((ImageButton)v).setImageResource(R.drawable.wkt_titlebar_friend_add);
												}
											}
										});
									}}.start();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				alertDialog.show();
			} else {
				new Thread() {
					public void run() {
						final String msg = friendService.addFriend(userId);
						if (getActivity() == null)
							return; // 界面已离开
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String m;
								if (msg==null){
									m="好友请求已经发送";
									// On success the button is hidden so the request can't be sent
									// twice from this screen.
									reghtBtn.setVisibility(View.GONE);
								}else{
									m=msg;
								}
								Toast.makeText(getActivity(), m, Toast.LENGTH_SHORT).show();
							}
						});

					};
				}.start();
			}
		}
	};

	/** 编辑资料：第一次点击进入编辑，再次点击提交（tag 记录是否在编辑） */
	private View.OnClickListener editOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// First click enters edit mode, moves to the info page and opens its editor; the next
			// click submits.
			if (!(Boolean) reghtBtn.getTag()) {
				isEdit = true;
				reghtBtn.setTag(true);
				reghtBtn.setImageResource(R.drawable.wkt_titlebar_ok);
				vPager.setCurrentItem(1);
				infoFragment.showEdit();
				return;
			}
			// The values go to updateProfile in the order 0, 2, 1, and info[0] must be an integer
			// string.
			final String[] info = infoFragment.submit();
			final File file = AppFileDir.getPersonalperFile(getActivity());
			popupMessage.setShowDialog(true);
			new Thread() {
				public void run() {
					final boolean ok = personalService.updateProfile(Integer.parseInt(info[0]), info[2], info[1],
							file.exists() ? file : null);
					// Reloading after a save lets hideEdit show the new icon from the fresh
					// profile.
					if (ok)
						homePage = personalService.getHomePage(userId);
					popupMessage.setShowDialog(false);
					if (getActivity() == null)
						return; // 界面已离开
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), ok ? "资料已保存" : "保存失败，请稍后再试", Toast.LENGTH_SHORT).show();
							if (ok)
								hideEdit();
						}
					});
				}
			}.start();
		}
	};

	/**
	 * Own profile: the edit button. Other user: delete icon if already friends, add icon if
	 * invitable; otherwise it keeps its earlier visibility.
	 */
	public void initReghtBtn() {
		if (isOthers) {
			if (isFriend) {
				reghtBtn.setVisibility(View.VISIBLE);
				reghtBtn.setImageResource(R.drawable.wkt_titlebar_friend_del);
			} else if (isBeinvite) {
				reghtBtn.setVisibility(View.VISIBLE);
				reghtBtn.setImageResource(R.drawable.wkt_titlebar_friend_add);
			}
			// The friend listener is set even when neither case made the button visible.
			reghtBtn.setOnClickListener(addFirendOnClickListener);
		} else {
			reghtBtn.setVisibility(View.VISIBLE);
			reghtBtn.setImageResource(R.drawable.wkt_titlebar_modify);
			reghtBtn.setOnClickListener(editOnClickListener);
		}
	}

	/** 添加头像 */
	private void addPersonalImage() {
		new AlertDialog.Builder(getActivity()).setItems(new String[] { "图库", "拍照" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// The gallery choice lets any image picker return a content Uri in the
						// result data.
						case 0:
							try {
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								PersonalFragment.this.startActivityForResult(
										Intent.createChooser(intent, "选择图片"),
										RET_SELECT_PICTURE);

							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						// The camera writes into the personal picture file instead of returning
						// data, so the result is read from that file.
						case 1:
							try {

								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);

								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(AppFileDir
												.getPersonalperFile(getActivity())));

								PersonalFragment.this.startActivityForResult(
										intent, RET_IMAGE_CAPTURE);

							} catch (Exception e) {
								e.printStackTrace();
							}
							break;

						}
					}
				}).show();
	}

	/** 处理选图、拍照和裁剪的结果 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancel changes nothing and skips the super call.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RET_SELECT_PICTURE) {
				if (data == null) {
					Toast.makeText(getActivity(), "获取失败，请尝试其他方式。", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Uri uri = data.getData();

				// On API level 14 the image is scaled here instead of cropped: each side goes to
				// 150 pixels, so a 300x600 picture gets factors 0.5 and 0.25 and becomes 150x150,
				// without keeping its aspect ratio.
				if (Integer.parseInt(Build.VERSION.SDK) == 14) {
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(
								getActivity().getContentResolver(), uri);
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						// 计算缩放比例
						Matrix matrix = new Matrix();
						float scaleWidht = (float) 150 / (float) w;
						float scaleHeight = (float) 150 / (float) h;
						matrix.postScale(scaleWidht, scaleHeight);
						// 产生缩放后的Bitmap对象
						Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h,
								matrix, true);
						tempBm = newbmp;

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {

					// Other levels hand the picked image to the crop activity, which writes into
					// the personal picture file.
					cropPicture(uri);
				}

			} else if (requestCode == RET_IMAGE_CAPTURE) {

				if (Integer.parseInt(Build.VERSION.SDK) == 14) {
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(
								getActivity().getContentResolver(),
								Uri.fromFile(AppFileDir
										.getPersonalperFile(getActivity())));
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						// 计算缩放比例
						Matrix matrix = new Matrix();
						// Camera pictures scale to 640x640 the same way; 1280x960 gives factors
						// 0.5 and about 0.667.
						float scaleWidht = (float) 640 / (float) w;
						float scaleHeight = (float) 640 / (float) h;
						matrix.postScale(scaleWidht, scaleHeight);
						// 产生缩放后的Bitmap对象
						Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h,
								matrix, true);
						tempBm = newbmp;

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// The captured file is cropped and written back to the same file.
					cropPicture(Uri.fromFile(AppFileDir
							.getPersonalperFile(getActivity())));
				}

			} else if (requestCode == RET_PICTURE_CROP) {

				Bitmap bmp;
				try {
					// The cropped JPEG is decoded from the personal picture file, the same file
					// submit later uploads.
					bmp = BitmapFactory.decodeStream(getActivity()
							.getContentResolver().openInputStream(
									Uri.fromFile(AppFileDir
											.getPersonalperFile(getActivity()))));

					tempBm = bmp;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// If decoding failed, the icon shows whatever tempBm held before.
				icon.setImageBitmap(tempBm);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 剪切图片 */
	private void cropPicture(Uri uri) {

		// Asks for a square 640x640 crop, written to the personal picture file as JPEG rather than
		// returned in the intent.
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setDataAndType(uri, "image/*");

		i.putExtra("noFaceDetection", false);
		i.putExtra("crop", "true");
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("outputX", 640);
		i.putExtra("outputY", 640);
		i.putExtra("return-data", false);
		i.putExtra("output",
				Uri.fromFile(AppFileDir.getPersonalperFile(getActivity())));
		i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(i, RET_PICTURE_CROP);
	}

	/** 取消编辑 */
	private void hideEdit() {
		// Returns to view mode: tag false, edit icon back, info page read-only, icon reset from
		// the loaded profile.
		isEdit = false;
		reghtBtn.setTag(false);
		reghtBtn.setImageResource(R.drawable.wkt_titlebar_modify);
		infoFragment.hideEdit();
		if (homePage != null)
			setIcon(homePage);
		// Deleting the picture file keeps a later submit from uploading a stale image.
		File file = AppFileDir.getPersonalperFile(getActivity());
		if (file.exists())
			file.delete();
	}

	private void setIcon(HomePage homePage) {
		if (homePage != null) {
			icon.setHeadView(homePage);
		}
	}

    /** 获取顶部的高度 */
	public int getTopRLH() {
		// Returns 0 until a pre-draw has seen a measured height.
		return topRLH;
	}

}
