/*
 * Wraps an FzWebView in a plain View and forwards drawing, layout, focus, keys, touches and
 * input-method setup to it, so the web view is shown through this view. Each constructor links the
 * delegate back with setWrapper. After that, the delegate redraws or hides the wrapper through the
 * invalidateWrapper and setWrapperVisibility callbacks. When the view is taller than it is wide,
 * onMeasure stores the difference in offsetY and measures the delegate with its sides swapped.
 * onSizeChanged then turns the content by 90 degrees, using view properties on Honeycomb and
 * later, or a matrix pair on older platforms that onDraw and dispatchTouchEvent apply.
 */
package com.elravo.fzmobile.fzview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.elravo.fzmobile.webview.DelegateView;
import com.elravo.fzmobile.webview.FzWebView;

public class DelegatingView extends View implements DelegateView {

	/**
	 * This class does not add the delegate to a parent, so the delegate appears on screen only by
	 * being drawn in onDraw.
	 */
	private FzWebView delegate;
	
	/**
	 * Set only before Honeycomb when offsetY is positive: transform draws the delegate turned, and
	 * inverseTransform maps touches back into the delegate's coordinates. Both stay null
	 * otherwise.
	 */
	private Matrix transform = null;
	private Matrix inverseTransform = null;
	/**
	 * Height minus width from the last measure, clamped at zero; a positive value selects the
	 * turned layout.
	 */
	private int offsetY = 0;

	public DelegatingView(Context context) {
		super(context);
		delegate = new FzWebView(context);
		setUpDelegate();
	}
	
	public DelegatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		delegate = new FzWebView(context);
		setUpDelegate();
	}
	
	public DelegatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		delegate = new FzWebView(context);
		setUpDelegate();
	}
	
	/**
	 * The delegate's visibility is copied to this view first, so the copy back in setUpDelegate
	 * leaves both views the same.
	 */
	public DelegatingView(Context context, FzWebView delegate) {
		super(context);
		this.delegate = delegate;
		super.setVisibility(this.delegate.getVisibility());
		setUpDelegate();
	}
	
	/**
	 * Makes this view take focus and clicks in place of the delegate, and pushes this view's
	 * visibility, which may come from layout attributes, down to the delegate.
	 */
	private void setUpDelegate() {
		delegate.setWrapper(this);
		setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        delegate.setVisibility(this.getVisibility());
	}
	
	@Override
	public void invalidateWrapper() {
		invalidate();
	}
	
	@Override
	public void setWrapperVisibility(int visibility) {
		super.setVisibility(visibility);
	}
	
	@Override
	public void invalidateWrapper(int left, int top, int right, int bottom) {
		invalidate(left, top, right, bottom);
	}
	
	@Override
	public void invalidateWrapper(Rect area) {
		invalidate(area);
	}
	
	/**
	 * Returning true accepts any view as a proxy for this view's input connection, so the input
	 * method uses the connection the delegate creates.
	 */
	@Override
	public boolean checkInputConnectionProxy(View view) {
		return true;
	}
	
	@Override
	public void dispatchConfigurationChanged(Configuration newConfig) {
		super.dispatchConfigurationChanged(newConfig);
		delegate.dispatchConfigurationChanged(newConfig);
	}
	
	@Override
	public void dispatchDisplayHint(int hint) {
		super.dispatchDisplayHint(hint);
		delegate.dispatchDisplayHint(hint);
	}
	
	/**
	 * Keys go only to the delegate; this view's own key handling is skipped.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return delegate.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// The wrapper's own pre-IME handling still runs, but only the delegate's answer is
		// returned.
		super.dispatchKeyEventPreIme(event);
		return delegate.dispatchKeyEventPreIme(event);
	}
	
	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		super.dispatchKeyShortcutEvent(event);
		return delegate.dispatchKeyShortcutEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// With the matrix fallback active, the touch point is mapped through the inverse matrix
		// and written back into the same event, so the delegate receives points in its own
		// unturned coordinates.
		if (null != inverseTransform) {
			float[] points = new float[2];
			points[0] = event.getX();
			points[1] = event.getY();
			inverseTransform.mapPoints(points);
			event.setLocation(points[0], points[1]);
		}
		return delegate.dispatchTouchEvent(event);
	}

	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		super.dispatchWindowFocusChanged(hasFocus);
		delegate.dispatchWindowFocusChanged(hasFocus);
	}
	
	public FzWebView getDelegate() {
		return delegate;
	}
	
	@Override
	@ViewDebug.ExportedProperty(category = "focus")
	public boolean hasFocus() {
		// The null check covers calls made while View's constructor runs, before the delegate
		// field has been assigned.
		return (delegate == null) ? super.hasFocus() : (delegate.hasFocus());
	}

	@Override
	public boolean hasFocusable() {
		return delegate.hasFocusable();
	}
	
	@Override
	@ViewDebug.ExportedProperty(category = "focus")
	public boolean isFocused() {
		return (delegate == null) ? super.isFocused() : delegate.isFocused();
	}
	
	@Override
	public boolean onCheckIsTextEditor() {
		return delegate.onCheckIsTextEditor();
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return delegate.onCreateInputConnection(outAttrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// With a transform, the canvas matrix is replaced for this one draw and restored
		// afterwards, so drawing that follows is not turned.
		if (null != transform) {
			canvas.save();
			canvas.setMatrix(transform);
			delegate.draw(canvas);
			canvas.restore();
		} else {
			delegate.draw(canvas);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The delegate's top is pushed down by offsetY while its bottom stays at this view's
		// bottom.
		delegate.layout(left, top + offsetY, right, bottom);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: a spec 480 wide and 800 high gives offsetY 320. This view then measures with
		// the 800 spec for both sides, and the delegate gets 800 as its width and 480 as its
		// height, ready to be turned. A wide or square spec gives 0, and both views measure
		// normally.
		offsetY = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - MeasureSpec.getSize(widthMeasureSpec));
		if (offsetY > 0) {
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
			delegate.measure(heightMeasureSpec, widthMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			delegate.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both matrices are cleared first, so a change back to a wide size leaves no turn in
		// place.
		transform = null;
		inverseTransform = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On Honeycomb and later the view itself is rotated and shifted left by offsetY, so no
			// matrix is needed. With offsetY 0 this resets both the rotation and the shift.
			setRotation(offsetY <= 0 ? 0f : 90f);
			setTranslationX(- offsetY);
		} else if (offsetY > 0) {
			// Older platforms have no view rotation, so the turn is built as a matrix. It first
			// shifts by half the difference between the sides (using integer division) plus
			// offsetY, then rotates 90 degrees about the centre. The inverse is used to map
			// touches.
			transform = new Matrix();
			inverseTransform = new Matrix();
			transform.postTranslate((getHeight() - getWidth()) / 2, (getWidth() - getHeight()) / 2 + offsetY);
			transform.postRotate(90f, getWidth() / 2, getHeight() / 2);
			transform.invert(inverseTransform);
		}
	}
	
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// The wrapper requests focus too, but the result reported is the delegate's.
		super.requestFocus(direction, previouslyFocusedRect);
		return delegate.requestFocus(direction, previouslyFocusedRect);
	}

	@Override
	public void setVisibility(int visibility) {
		// Visibility set from outside goes only to the delegate; the wrapper's own visibility
		// changes through setWrapperVisibility.
		delegate.setVisibility(visibility);
	}
}
