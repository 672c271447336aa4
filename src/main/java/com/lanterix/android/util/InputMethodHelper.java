/*
 * Lets a fragment obtain an image from the gallery or the camera, then hands back its path and a
 * scaled bitmap. setImageView attaches a click listener that shows a two-item dialog and starts
 * one of two requests through the fragment. The host must pass its activity result to
 * setOnActivityResult, which resolves the file path and loads smallBm. getImageResource then
 * returns the file once.
 */
package com.lanterix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.lanterix.android.app.AppFileDir;

import java.io.File;

public class InputMethodHelper{
	// 图片路径
	private String filePath;
	/**
	 * Request codes that setOnActivityResult matches on; results with any other code are ignored.
	 */
	private static int RET_SELECT_PICTURE = 101,RET_IMAGE_CAPTURE = 102;
	Activity context;
	Bitmap smallBm;

	public Bitmap getImageSmall(){
		return smallBm;
	}
	
	public InputMethodHelper(Activity activity){
		context = activity;
	}
	
	/**获取图片*/
	public void setImageView(View iv,final Fragment fragment){
	   // No listener is attached when the view or the activity is null.
	   if (iv != null){//onclick
		  if (context != null){
			 iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				   //图库 拍照
				   new AlertDialog.Builder(context)
					  .setItems(new String[]{"图库","拍照"}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// Index 0 is the first dialog item; any other index starts the camera.
							if(which == 0){//图库
							   try{
								  Intent pic = new Intent(Intent.ACTION_GET_CONTENT);
								  pic.setType("image/*");
								  // Started through the fragment, so the result arrives in the
								  // fragment's onActivityResult, which must forward it here.
								  fragment.startActivityForResult(Intent.createChooser(pic,"选择图片"),RET_SELECT_PICTURE);
								}catch (Exception e){
								   e.printStackTrace();
								}
							}else{//拍照
							   try{
								  Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								  File file = AppFileDir.getInputMethodHelperFile(InputMethodHelper.this.context);
								  // The camera writes the full picture to this file; the result
								  // branch rebuilds the same path and does not read the intent
								  // data.
								  camera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
								  fragment.startActivityForResult(camera, RET_IMAGE_CAPTURE);
								}catch (Exception e){
								   e.printStackTrace();
								}
							}
						   }
					   })
					   .show();//显示 
				}
			});
		 }
	  }
	}
	
	/*获取图像地址*/
	public File getImageResource(){
	   File file = null;
	   if(!StringUtil.isNullOrEmpty(filePath)){
		  file = new File(filePath);
		  // Clearing the path makes the next call return null until a new result arrives.
		  filePath = null;//filePath只能获取一次
		} 
	   return file;
	}
	
	/**ActivityResult*/
	public void setOnActivityResult(int requestCode,int resultCode,Intent data){
	   // A cancelled result keeps the previous filePath and smallBm.
	   if(resultCode == Activity.RESULT_OK){
		  if(requestCode == RET_SELECT_PICTURE){//图库
			 if (data != null && data.getData() != null){
				Uri thisUri = data.getData();
				// The non-standard URI lookup is tried first, and the standard lookup runs only
				// when it yields an empty path.
				String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(context,thisUri);
				if (TextUtils.isEmpty(thePath)){
				   filePath = ImageUtil.getAbsoluteImagePath(context, thisUri);
				 }else{
				   filePath = thePath;
				 }
			   smallBm = ImageUtil.getScaleBitmap(context, filePath);
			 }
		 }else if(requestCode == RET_IMAGE_CAPTURE){//拍照
		    File picture = AppFileDir.getInputMethodHelperFile(context);
		    filePath = picture.getPath();
		    smallBm = ImageUtil.getScaleBitmap(context, filePath);
		  }
	  }
	}

}
