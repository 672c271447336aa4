/*
 * Pinch-zooms and drags an ImageView's picture by rewriting its image matrix from touch events.
 * The constructor registers itself as the view's touch listener and, on the first layout pass,
 * records the view and drawable sizes and stretches the image to fill the view. The first finger
 * down saves the matrix, touch point and translation. While two fingers move, the image scales
 * about their midpoint. When one of them lifts, afterZoom refills and clamps the image and sets
 * the current size and the drag flags. A one-finger drag moves the image only after a zoom has
 * left it larger than the view, and each edge is clamped so the view stays covered.
 */
package com.lanterix.android.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 图像放大器
 */
public class ImageZoomer implements View.OnTouchListener{
	
	// These matrices will be used to scale points of the image  
	private ImageView imgview;//目标显示视图
	/**
	 * Captured once in the first layout callback; the image sizes come from the drawable bounds
	 * before any scaling.
	 */
	private int viewWidth,viewHeight,imageWidth,imageHeight;//视图宽高,图像宽高
	/**
	 * Set only by afterZoom, and zero before it first runs; the drag code reads them only once
	 * moveable is true, which happens only in afterZoom.
	 */
	private int currWidth,currHeight;//图片根据缩放倍数正确显示之后的宽高
	private Matrix matrix = new Matrix();  
	private Matrix savedMatrix = new Matrix();  

	// The 3 states (events) which the user is trying to perform

	static final int NONE = 0;  
	static final int DRAG = 1;  
	static final int ZOOM = 2;  
	/**
	 * DRAG is set on the first finger down and ZOOM on a second finger more than 10px away;
	 * lifting a pointer resets it to NONE.
	 */
	int mode = NONE;  

	// these PointF objects are used to record the point(s) the user is touching  
	PointF start = new PointF();  
	PointF mid = new PointF(); 
	PointF savedPoint = new PointF(); 
	/**
	 * Finger spacing when zoom began; the zoom factor is the current spacing divided by this.
	 */
	float oldDist = 1f;
	/**
	 * True only while the zoomed image is larger than the view in some dimension; fixCenter clears
	 * it.
	 */
	private boolean moveable = false;//当前状态下是否可以移动
	
	/**
	 * Requires the view to have a drawable by its first layout, since the callback reads its
	 * bounds. MATRIX scale type is needed or setImageMatrix has no visible effect.
	 */
	public ImageZoomer(ImageView imageView){
		imgview = imageView;
		imgview.setOnTouchListener(this);
		imgview.setScaleType(ImageView.ScaleType.MATRIX);  
		//获得视图,图像长宽
		ViewTreeObserver vto = imgview.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    public void onGlobalLayout() {
		        // The listener removes itself so sizes are captured and the image fitted only
		        // once.
		        imgview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        viewWidth = imgview.getWidth();
		        viewHeight = imgview.getHeight();
		        imageWidth =imgview.getDrawable().getBounds().width();
		        imageHeight = imgview.getDrawable().getBounds().height();
		        fixCenter();
		    } 
		});  
	}

	//触摸事件  
	public boolean onTouch(View v, MotionEvent event) {  
		switch (event.getActionMasked()) {  
		case MotionEvent.ACTION_DOWN: 
			// Starts from the view's current matrix, so changes made elsewhere, such as by
			// fixCenter, are kept.
			matrix.set(imgview.getImageMatrix());  
			savedMatrix.set(matrix);  
			start.set(event.getX(), event.getY());  
			// Saves the translation at touch-down; drag clamping compares the proposed offset
			// against it.
			setPoint(savedMatrix,savedPoint);
			mode = DRAG;  
			break;  
		case MotionEvent.ACTION_POINTER_DOWN:  
			oldDist = spacing(event);  
			// Ignores a second finger closer than 10px, where the distance ratio would swing too
			// sharply.
			if (oldDist > 10f) {  
				savedMatrix.set(matrix);  
				midPoint(mid, event);  
				mode = ZOOM;  
			}  
			break;  
		case MotionEvent.ACTION_POINTER_UP:  
			mode = NONE;  
			afterZoom();  
			break;  
		case MotionEvent.ACTION_MOVE:  
			if (mode == DRAG) {  
				if(moveable){
					// Each move restarts from the saved matrix and applies the total offset since
					// touch-down, so deltas never accumulate.
					matrix.set(savedMatrix);
					float newleft = event.getX() - start.x;
					float newtop = event.getY() - start.y;
					// Negative size means the image is wider than the view, and its x translation
					// must stay in [size, 0]. For example, view 500 and image 800 give size -300;
					// with saved x -100 and a drag of -250, x would be -350, so the offset becomes
					// -200 and canright turns false.
					float size = viewWidth - currWidth;
					if(size > 0){
						newleft = 0;
					}else{
						float right = 0,left = size;
						float newrightleft = savedPoint.x + newleft;
						if(newrightleft < left){
							newleft = left - savedPoint.x;
							canright = false;
						}else if(newrightleft > right){
							newleft = right - savedPoint.x;
							canleft = false;
						}else {
							canleft = true;
							canright = true;
						}
					}
					// Same clamp vertically: an image no taller than the view cannot move,
					// otherwise y stays in [viewHeight - currHeight, 0]; no flags are set here.
					size = viewHeight - currHeight;
					if(size > 0){
						newtop = 0;
					}else{
						float top = 0,bottom = size;
						float newbottomtop = savedPoint.y + newtop;
						if(newbottomtop < bottom){
							newtop = bottom - savedPoint.y;
						}else if(newbottomtop > top){
							newtop = top - savedPoint.y;
						}
					}
					matrix.postTranslate(newleft, newtop);  
				}
			} else if (mode == ZOOM) {  
				float newDist = spacing(event);  
				if (newDist > 10f) {  
					matrix.set(savedMatrix);  
					// For example, fingers 100px apart that spread to 150px give scale 1.5 about
					// the saved midpoint.
					float scale = (newDist / oldDist);  
					matrix.postScale(scale, scale, mid.x, mid.y); // 縮放  
				}  
			} 
			imgview.setImageMatrix(matrix);  
			break;  
		}  
		// Returning false lets the view still receive click events: it clicks itself on the finger-up
		// of a tap.
		return false; // 此处返回false以允许触发单击事件
	}
	
	/**是否可以向左滑动*/
	public boolean canLeft(){
		// Cleared when dragging hits the positive-x bound or by fixCenter, and set again by
		// afterZoom or an unclamped drag.
		return canleft;
	}
	/**是否可以向右滑动*/
	public boolean canRight(){
		return canright;
	}
	private boolean canleft = false,canright = false;
	/**设置图片填满视图*/
	public void fixCenter(){
		// Stretches each axis independently so the image exactly fills the view, then moves it to
		// the origin. For example, a 500x500 image at scale 1 in a 1000x600 view is scaled by 2
		// and 1.2.
		boolean isDo = false;
		matrix.set(imgview.getImageMatrix());  
		//获取缩放比例  
        float[] f = new float[9];  
        matrix.getValues(f);  
        float scaleX = f[0];  
        float scaleY = f[4];  
        // 计算出缩放后图片的宽高  
        float w = imageWidth * scaleX;  
        float h = imageHeight * scaleY;
		float ratioWidth = (float)viewWidth / w; 
		float ratioHeight = (float)viewHeight / h; 
		//图片尺寸与视图尺寸不同
		if(ratioWidth != 1 || ratioHeight != 1){ 
			w *= ratioWidth; 
			h *= ratioHeight;  
            // postScale without a pivot scales about the origin, which also scales the
            // translation, so the values are reread before the translation is reset.
            matrix.postScale(ratioWidth, ratioHeight);  
            matrix.getValues(f);
            isDo = true;  
		} 
		float translateY = f[Matrix.MTRANS_Y];  
        float translateX = f[Matrix.MTRANS_X];  
        float left = 0;
        float top = 0;
        if (left != translateX || top != translateY){  
	        matrix.postTranslate(left - translateX, top - translateY);
	        isDo = true;
        }
        if(isDo){
        	imgview.setImageMatrix(matrix); 
        }
        // A fitted image cannot be dragged; canMove stays false until a zoom enlarges it.
        canleft = moveable = false;
        canright = false;
	}
	/**
	 * Runs when a pointer lifts. It stretches the image back to fill the view if either dimension
	 * shrank below it, then clamps the translation into [view - size, 0] on each axis. For
	 * example, w 1200 in a 1000 view turns x 50 into 0 and x -300 into -200.
	 */
	private void afterZoom() {  
		boolean isDo = false;
		matrix.set(imgview.getImageMatrix());  
		//获取缩放比例  
        float[] f = new float[9];  
        matrix.getValues(f);  
        float scaleX = f[0];  
        float scaleY = f[4];  
        // 计算出缩放后图片的宽高  
        float w = imageWidth * scaleX;  
        float h = imageHeight * scaleY;
        // 缩放后的图片宽度/高度小于视图宽度/高度  
		if ( w < viewWidth || h < viewHeight){ 
			float ratioWidth = (float)viewWidth / w; 
			float ratioHeight = (float)viewHeight / h; 
				w *= ratioWidth; 
				h *= ratioHeight;
	            matrix.postScale(ratioWidth, ratioHeight);  
	            matrix.getValues(f); 
	            isDo = true; 
		}  
		float translateY = f[Matrix.MTRANS_Y];  
        float translateX = f[Matrix.MTRANS_X];  
        float left = translateX;//限制向左移动
        float top = translateY;//限制向上移动
        if(translateX > 0){
        	left = 0;
        }else if(translateX < viewWidth-w){
        	left = viewWidth - w;
        }
        if(translateY > 0){
        	top = 0;
        }else if (translateY < viewHeight-h){
        	top = viewHeight - h;
        }
        if (left != translateX || top != translateY){  
	        matrix.postTranslate(left - translateX, top - translateY);
	        isDo = true;
        } 
        if(isDo){
        	imgview.setImageMatrix(matrix); 
        }
        // These rounded sizes bound later drags until the next zoom or fixCenter.
        currHeight = Math.round(h);
        currWidth = Math.round(w);
        // Both edge flags start true because the clamp has just left the image covering the view.
        canleft = canright = moveable = currHeight > viewHeight || currWidth > viewWidth;
	}
	
	//缓存点
	private void setPoint(Matrix m,PointF p){
		float[] f = new float[9];  
        m.getValues(f);  
		float translateY = f[Matrix.MTRANS_Y];  
        float translateX = f[Matrix.MTRANS_X];
        p.x = translateX;
        p.y = translateY;
	}

	// 取图像缩放点间距离  
	private float spacing(MotionEvent event) { 
		// Uses only pointers 0 and 1, so a third finger does not affect the zoom.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1); 
		return (float) Math.sqrt(x * x + y * y); 
	}  

	// calculate the mid point of the first and second events  
	private void midPoint(PointF point, MotionEvent event) { 
		float x = event.getX(0) + event.getX(1); 
		float y = event.getY(0) + event.getY(1); 
		point.set(x / 2, y / 2);  
	}

	//判断是否可以移动显示
	public boolean canMove(){
		// True only when neither horizontal edge was reached during the last drag, and false after
		// fixCenter.
		return canleft && canright;
	}



}
