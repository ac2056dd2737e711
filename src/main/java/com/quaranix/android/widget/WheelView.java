/*
 * Turns vertical drags into a current-item index plus a pixel offset below one item height, and
 * draws the rows around the current one shifted by that offset. On release, the leftover offset is
 * rounded to a whole item and a fling amount from the velocity tracker is added, then the result
 * goes through setCurrentItem, which wraps or clamps it. setCurrentItem and getText share the
 * adapter's item count and the cyclic flag.
 */
package com.quaranix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * Vertical picker: shows visibleItems items of its adapter with the current one in the middle
 * band. Dragging moves the current item one step per item height; on release it snaps to a whole
 * item, moving further in proportion to the fling speed.
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	/**
	 * Sets both the measured height and how many rows onDraw paints.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	private int currentItem;
	/** Drag distance not yet turned into whole items, in pixels. */
	private float offset;
	private float lastY;
	private VelocityTracker velocityTracker;
	/**
	 * 40 dp in pixels, e.g. 80 px at density 2; all drag and snap arithmetic is in these units.
	 */
	private final int itemHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0x3033B5E5);
	}

	/**
	 * Height depends on the count, so layout is requested, not just a redraw.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Re-applies the current index so it is wrapped or clamped to the new adapter's range.
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Wraps index when cyclic, else stops it at the ends.
	 */
	public void setCurrentItem(int index) {
		// Needs a non-null adapter; setAdapter must come first.
		int count = adapter.getItemsCount();
		if (cyclic && count > 0) {
			// Cyclic wrap keeps negatives in range: count 10, index -3 gives (-3 + 10) % 10 = 7.
			currentItem = (index % count + count) % count;
		} else {
			// Clamps to the ends: count 10, index 12 gives 9; an empty adapter gives 0.
			currentItem = Math.max(0, Math.min(index, count - 1));
		}
		// Clears any partial drag; onTouchEvent sets offset again after calling this.
		offset = 0;
		invalidate();
	}

	private String getText(int index) {
		int count = adapter.getItemsCount();
		if (cyclic && count > 0) {
			// Outside cyclic mode, indexes before 0 or past the end reach the adapter unchanged;
			// onDraw skips rows whose text is null.
			index = (index % count + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred height is one row per visible item, e.g. 5 × 80 = 400 px, subject to the
		// parent's spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float top = (getHeight() - itemHeight) / 2f;
		canvas.drawRect(0, top, getWidth(), top + itemHeight, bandPaint);
		if (adapter == null) {
			return;
		}
		// Moves the baseline so the text's vertical middle sits on the band's middle.
		float baseline = top + itemHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		// One extra row beyond each edge, e.g. 5 visible gives rows -3 to 3, so rows sliding in
		// with the offset are drawn.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getText(currentItem + i);
			if (text != null) {
				textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(text, getWidth() / 2f, baseline + i * itemHeight + offset, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Adds the new movement to the leftover offset, so small moves accumulate into whole
			// steps.
			float dragged = offset + event.getY() - lastY;
			lastY = event.getY();
			// Truncates toward zero: with 80 px rows, 170 px gives 2 steps and 10 px left; -90 px
			// gives -1 step and -10 px left.
			int steps = (int) (dragged / itemHeight);
			setCurrentItem(currentItem - steps);
			// Set after setCurrentItem because that call zeroes offset.
			offset = dragged - steps * itemHeight;
			// At either end of a non-cyclic list the leftover is dropped, so the rows don't pull
			// past the first or last item.
			if (!cyclic && (currentItem == 0 && offset > 0
					|| currentItem == adapter.getItemsCount() - 1 && offset < 0)) {
				offset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			// Velocity is in px per second; 2000 px/s × 0.2 / 80 px gives 5 extra items.
			int fling = (int) (velocityTracker.getYVelocity() * 0.2f / itemHeight);
			// The leftover offset rounds to the nearest item, e.g. 50 of 80 px moves one item
			// further.
			setCurrentItem(currentItem - Math.round(offset / itemHeight) - fling);
			// The tracker is recycled and nulled so the next ACTION_DOWN obtains a fresh one.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
