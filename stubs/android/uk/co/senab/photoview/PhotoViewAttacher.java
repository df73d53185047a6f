/*
 * Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview), written for this project
 * from its caller (tools/showimage/ImageDetailFragment); not the library's code. Zoom on an
 * ImageView through its matrix: the image is fitted to the view, pinch zooms (1x to 3x),
 * double tap switches between 1x and 2x, a drag pans a zoomed image, and a single tap on the
 * image calls OnPhotoTapListener with the tap's place as fractions (0..1) of the image.
 * update() refits after the drawable changes; cleanup() lets the ImageView go.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	private ImageView mImageView;
	private OnPhotoTapListener mPhotoTapListener;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
						zoom(target / scale, detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mImageView == null || mScaleDetector.isInProgress()) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				boolean moved = apply(distanceX);
				// At the left or right edge the drag goes back to the parent (e.g. a ViewPager).
				ViewParent parent = mImageView.getParent();
				if (!moved && parent != null) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float target = scale < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
				zoom(target / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
					return true;
				}
				return false;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/** Fits the current drawable to the view again, back at 1x. */
	public void update() {
		if (mImageView == null) {
			return;
		}
		Drawable d = mImageView.getDrawable();
		int w = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int h = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}
		mSuppMatrix.reset();
		apply(0);
	}

	public void cleanup() {
		if (mImageView != null) {
			mImageView.setOnTouchListener(null);
			mImageView.removeOnLayoutChangeListener(this);
		}
		mImageView = null;
		mPhotoTapListener = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			// A zoomed image keeps the drag for itself.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f);
		}
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float focusX, float focusY) {
		if (mImageView == null) {
			return;
		}
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		apply(0);
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView == null ? null : mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Keeps the image inside the view (centred where smaller than it) and sets the matrix. Returns
	 * whether a horizontal move of distanceX was kept (false when an edge stopped it).
	 */
	private boolean apply(float distanceX) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return false;
		}
		int w = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int h = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		float dx = fit(rect.left, rect.right, w);
		float dy = fit(rect.top, rect.bottom, h);
		mSuppMatrix.postTranslate(dx, dy);
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
		return distanceX != 0 && Math.abs(dx) < Math.abs(distanceX);
	}

	private static float fit(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
