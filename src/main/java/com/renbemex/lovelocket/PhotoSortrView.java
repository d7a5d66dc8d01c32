package com.renbemex.lovelocket;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Holds the photos placed in the locket and draws them in the order added, the last on top. One
 * finger drags the topmost photo under it; two fingers pinch to scale it.
 */
public class PhotoSortrView extends View {

	/** A placed photo: its top-left in this view and its scale. */
	static class Photo {
		final Drawable drawable;
		/**
		 * x and y are in this view's coordinates; scale multiplies the intrinsic size, so 1 draws
		 * the drawable at its own size.
		 */
		float x, y, scale = 1;

		Photo(Drawable drawable, float x, float y) {
			this.drawable = drawable;
			this.x = x;
			this.y = y;
		}

		float right() {
			return x + drawable.getIntrinsicWidth() * scale;
		}

		float bottom() {
			return y + drawable.getIntrinsicHeight() * scale;
		}
	}

	final ArrayList<Photo> photos = new ArrayList<Photo>();

	private Photo touched;
	private float lastX, lastY, startSpan, startScale;

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds a photo at its own size with its top-left at the on-screen point (x, y).
	 */
	public void addImage(Context context, Drawable drawable, float x, float y) {
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		// Subtracting the view's screen position turns the screen point into view coordinates, so
		// the view must already be placed on screen.
		photos.add(new Photo(drawable, x - loc[0], y - loc[1]));
		invalidate();
	}

	public void removeLastImage() {
		if (!photos.isEmpty()) {
			photos.remove(photos.size() - 1);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Photo photo : photos) {
			// Bounds are truncated to whole pixels and set again on every draw, because x, y and
			// scale change between draws.
			photo.drawable.setBounds((int) photo.x, (int) photo.y, (int) photo.right(), (int) photo.bottom());
			photo.drawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = null;
			// Searches from the end so that the photo drawn on top wins; the right and bottom
			// edges are exclusive.
			for (int i = photos.size() - 1; i >= 0 && touched == null; i--) {
				Photo photo = photos.get(i);
				if (event.getX() >= photo.x && event.getX() < photo.right() && event.getY() >= photo.y
						&& event.getY() < photo.bottom()) {
					touched = photo;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (touched != null) {
				// The pinch is relative to the span and scale at the moment the second finger
				// lands.
				startSpan = span(event);
				startScale = touched.scale;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touched == null) {
				break;
			}
			if (event.getPointerCount() > 1) {
				// Two fingers on one point give a start span of 0, which would divide by zero. A
				// span going from 100 to 150 at scale 1 gives scale 1.5.
				if (startSpan > 0) {
					touched.scale = startScale * span(event) / startSpan;
				}
			} else {
				touched.x += event.getX() - lastX;
				touched.y += event.getY() - lastY;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where it is.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			// Returning here skips the update below, which reads pointer 0, and pointer 0 may be
			// the finger lifting.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touched = null;
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		// False on a down outside every photo lets the touch go to the views behind, and this view
		// then gets none of the rest of that gesture.
		return touched != null;
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
