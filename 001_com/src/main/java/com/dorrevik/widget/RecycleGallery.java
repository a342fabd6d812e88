package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class RecycleGallery extends Gallery{
	Camera mCamera = new Camera();
	Matrix mMatrix = new Matrix(); 
	
	/**
	 * @param context
	 */
	public RecycleGallery(Context context) {
		super(context);
		
		// On API 15 and below the effect is applied through static transformations. Above that,
		// drawChild applies it, and the two paths are exclusive.
		if (Build.VERSION.SDK_INT <= 15) {
			setStaticTransformationsEnabled(true);
		}
	}
	
	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public RecycleGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (Build.VERSION.SDK_INT <= 15) {
			setStaticTransformationsEnabled(true);
		}
	}
	
	/**
	 * @param context
	 * @param attrs
	 */
	public RecycleGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (Build.VERSION.SDK_INT <= 15) {
			setStaticTransformationsEnabled(true);
		}
	}
	

	
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		if (Build.VERSION.SDK_INT > 15) {
			return false;
		}
		
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		float rate = calculateOffsetOfCenter(child);

		transformViewRoom(child, t, rate);	
		return true;
	}
	
	/**
	 * Get the horizontal center of this Gallery.
	 * @return
	 */
	protected int getCenterOfCoverflow() {
		return ((getWidth() - getPaddingLeft() - getPaddingRight()) >> 1)
				+ getPaddingLeft();
	}

	/**
	 * Get the horizontal center of the child.
	 * @param child
	 * @return
	 */
	protected int getCenterOfView(View child) {
		return child.getLeft() + child.getWidth() / 2;
	}
	
	/**
	 * @param child
	 * @return offset of center. This value is between -1.0 and 1.0.
	 */
	protected float calculateOffsetOfCenter(View child) {
		// Calculate the offset of center and normalize to [-1.0, 1.0].

		// Center of this Gallery.
		final int galleryCenter = getCenterOfCoverflow();
		// Center of the child.
		final int childCenter = getCenterOfView(child);
		// For example, a 600 px wide gallery with no padding has its centre at 300. A child
		// centred at 450 gives 0.5, and one at 900 is clamped to 1.0.
		float rate = (childCenter - galleryCenter)
				/ (galleryCenter * 1.0f);
		rate = Math.max(Math.min(rate, 1.0f), -1.0f);
		
		return rate;
	}

	 /*
	  * Shifts and pushes back the child by its offset from center and fades it.
	  */
	void transformViewRoom(View child, Transformation t, float rate) {  
		Camera camera = new Camera();
		camera.save();
		final Matrix matrix = t.getMatrix();
		int CIENTERY = child.getMeasuredHeight()>>1;  
		int CIENTERX = child.getMeasuredWidth()>>1;  
		// The child is shifted by -rate*50 along x and pushed back by |rate|*200 along z. The pre-
		// and post-translate make this happen about the child's centre.
		camera.translate(-rate * 50.0f, 0.0f, Math.abs(rate) * 200.0f);
		camera.getMatrix(matrix);
		matrix.preTranslate(-CIENTERX, -CIENTERY);
		matrix.postTranslate(CIENTERX, CIENTERY);
		camera.restore();
		// Fades with distance from centre. At rate ±1 the alpha is 2/3.
		t.setAlpha(1 - Math.abs(rate) / 3f);
	}
	
	// Used on API levels above 15, where static transformations are not enabled
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{		
		if (Build.VERSION.SDK_INT > 15) {
			getTransformationMatrix(child, calculateOffsetOfCenter(child));
			// Saving and restoring keeps this child's matrix from affecting the next child drawn.
			int saveCount = canvas.save();
			canvas.concat(mMatrix);
			boolean more = super.drawChild(canvas, child, drawingTime);
			canvas.restoreToCount(saveCount);
			return more;
		}
		
		return super.drawChild(canvas, child, drawingTime);
	} 	

    void getTransformationMatrix(View view, float rate) {
    	// The canvas in drawChild is in gallery coordinates, so the pivot adds the child's left
    	// edge. The static transformation matrix is in child coordinates and needs no offset.
    	int CIENTERX = view.getLeft()+(view.getMeasuredWidth()>>1);  
		int CIENTERY = (view.getMeasuredHeight()>>1);  
        mCamera.save(); 
        mCamera.translate(-rate * 50.0f, 0.0f, Math.abs(rate) * 200.0f);
        mCamera.getMatrix(mMatrix); 
        mCamera.restore();  
        mMatrix.preTranslate(-CIENTERX, -CIENTERY);  
        mMatrix.postTranslate(CIENTERX, CIENTERY); 
    }
}
