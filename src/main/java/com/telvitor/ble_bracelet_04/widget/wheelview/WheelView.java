package com.telvitor.ble_bracelet_04.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker. It draws the adapter's rows stacked around its middle, moves them with the
 * finger or a fling and then settles so that one row (the current item) sits between the two
 * lines in the middle. Listeners hear when a scroll starts and when the wheel has settled.
 */
public class WheelView extends View {

	/**
	 * Milliseconds the snap to the nearest row takes.
	 */
	private static final int SETTLE_DURATION = 200;
	private static final int LINE_COLOR = 0xFFCCCCCC;

	private AbstractWheelTextAdapter adapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	/** How far the rows have moved past currentItem, in pixels; positive is toward later items. */
	private float offset = 0;
	private int itemHeight = 0;

	private boolean scrolling = false;
	private boolean flinging = false;
	private int lastScrollerY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Paint linePaint;
	/** Never shown: only lends the rows inflated by the adapter their layout params. */
	private LinearLayout rowsParent;

	/** Row views, reused from draw to draw (one per drawn position). */
	private final List<View> rows = new ArrayList<View>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
		rowsParent = new LinearLayout(context);
		rowsParent.setOrientation(LinearLayout.VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		// Cached rows came from the old adapter and may use another layout.
		rows.clear();
		currentItem = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	/** How many rows the wheel is tall when its height is not fixed by the layout. */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Shows item index in the middle at once; an index outside the items goes to the nearest end. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Stops a running fling or snap so that it cannot move the wheel away from index. No
		// listener is told.
		scroller.forceFinished(true);
		flinging = false;
		// With 10 items, 12 becomes 9 and -3 becomes 0.
		currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		offset = 0;
		invalidate();
	}

	private View getRow(int position, int index) {
		// Rows are kept by drawn position, not by item index. Slot 0 is also the one onMeasure
		// measures.
		View cached = position < rows.size() ? rows.get(position) : null;
		View row = adapter.getItem(index, cached, rowsParent);
		if (position < rows.size()) {
			rows.set(position, row);
		} else {
			rows.add(row);
		}
		return row;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int rowWidth = 0;
		if (adapter != null && adapter.getItemsCount() > 0) {
			// The first row decides the row height: its layout height when fixed, else its content.
			View row = getRow(0, 0);
			int rowWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
					? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
					: MeasureSpec.makeMeasureSpec(widthSize, widthMode);
			ViewGroup.LayoutParams params = row.getLayoutParams();
			// Only a fixed pixel height counts. MATCH_PARENT and WRAP_CONTENT are negative, so
			// they fall back to the content's height.
			int rowHeightSpec = params != null && params.height > 0
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			row.measure(rowWidthSpec, rowHeightSpec);
			rowWidth = row.getMeasuredWidth();
			itemHeight = row.getMeasuredHeight();
		}
		// The wheel is visibleItems rows tall unless the layout fixes its height: 5 rows of 40 px
		// ask for 200.
		setMeasuredDimension(resolveSize(rowWidth, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With itemHeight at 0, the reach below would divide by zero.
		if (adapter == null || itemHeight == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int width = getWidth();
		int center = getHeight() / 2;
		// Height 200 and itemHeight 40 give center 100 and reach 3, so items currentItem-3..+3 are
		// drawn. That is one more on each side than fits, for rows shown only while offset moves.
		int reach = center / itemHeight + 1;
		int position = 0;
		for (int i = currentItem - reach; i <= currentItem + reach; i++) {
			// Items outside the adapter are skipped without taking a slot, so the slots stay
			// packed from 0.
			if (i < 0 || i >= count) {
				continue;
			}
			View row = getRow(position++, i);
			row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			row.layout(0, 0, width, itemHeight);
			canvas.save();
			// Row top example: center 100, itemHeight 40, offset 10, item currentItem+1 gives 100
			// - 20 + 40 - 10 = 110.
			canvas.translate(0, center - itemHeight / 2f + (i - currentItem) * itemHeight - offset);
			row.draw(canvas);
			canvas.restore();
		}
		// Lines above and below the selected row.
		float top = center - itemHeight / 2f;
		float bottom = center + itemHeight / 2f;
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, bottom, width, bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed, even when there is nothing to scroll.
		if (adapter == null || itemHeight == 0) {
			return true;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A touch stops a fling or snap where it is. Lifting the finger then snaps from that
			// point.
			scroller.forceFinished(true);
			flinging = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		// This must run before the check below. onFling is called while the detector handles
		// ACTION_UP and sets flinging, so a fling is not also snapped here.
		gestureDetector.onTouchEvent(event);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
			settle();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			scrollBy(distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			flinging = true;
			// The scroller counts from 0 for each fling, and computeScroll passes scrollBy only
			// the change since lastScrollerY. The wide bounds leave it to scrollBy, at the first
			// or last item, to stop a fling.
			lastScrollerY = 0;
			// A finger moving down (positive velocity) brings earlier items in.
			scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			invalidate();
			return true;
		}
	};

	/**
	 * Moves the rows by dy pixels, stepping currentItem whenever another row is nearer the middle.
	 * Returns true when an end of the items stopped the move.
	 */
	private boolean scrollBy(float dy) {
		int count = adapter.getItemsCount();
		offset += dy;
		// Half a row is the switch point: itemHeight 40 and offset 25 give currentItem+1 and
		// offset -15.
		while (offset > itemHeight / 2f && currentItem < count - 1) {
			currentItem++;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f && currentItem > 0) {
			currentItem--;
			offset += itemHeight;
		}
		// Past the first or last item the rows stay put instead of overshooting.
		boolean atEnd = (currentItem == 0 && offset < 0) || (currentItem == count - 1 && offset > 0);
		if (atEnd) {
			offset = 0;
		}
		invalidate();
		return atEnd;
	}

	@Override
	public void computeScroll() {
		if (adapter == null || !scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		// atEnd ends a fling at once when it hits the first or last item.
		boolean atEnd = scrollBy(y - lastScrollerY);
		lastScrollerY = y;
		if (scroller.isFinished() || atEnd) {
			scroller.forceFinished(true);
			// A fling is followed by a snap, and a finished snap ends the scroll.
			if (flinging) {
				flinging = false;
				settle();
			} else {
				// Clears the remainder of under half a pixel that settle rounded away.
				offset = 0;
				finishScrolling();
			}
		} else {
			invalidate();
		}
	}

	/** Moves the nearest row exactly into the middle; the scroll is finished once it is there. */
	private void settle() {
		// Rounded to whole pixels because the scroller works in ints: offset 12.4 gives -12,
		// leaving 0.4 for computeScroll to clear.
		int distance = Math.round(-offset);
		if (distance == 0) {
			offset = 0;
			finishScrolling();
			return;
		}
		// The scroller starts from 0 again, matching lastScrollerY.
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
		invalidate();
	}

	private void startScrolling() {
		// Several drags or flings within one scroll report the start only once.
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		invalidate();
		// A scroll is reported finished only if its start was reported.
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
