package com.telvitor.ble_bracelet_04.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;

/**
 * A ListView with a pull-to-refresh row on top (R.layout.view_header). Pulling the top of the list
 * down uncovers the row; releasing it once it is fully shown calls OnRefreshListener.onRefresh()
 * and keeps the row showing a spinner until onRefreshComplete(). The row counts as list position
 * 0, so the adapter's items start at position 1.
 */
public class RefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** The finger moves this many pixels for each pixel the row moves. */
	private static final int PULL_RATIO = 2;

	private View headerView;
	private ImageView iv_arrow;
	private ProgressBar progressBar;
	private TextView tv_tip;
	private int headerHeight;

	private int state = STATE_DONE;
	private boolean tracking = false;
	private float startY;
	private OnRefreshListener onRefreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = LayoutInflater.from(context).inflate(R.layout.view_header, null);
		iv_arrow = (ImageView) headerView.findViewById(R.id.header_iv_arrow);
		progressBar = (ProgressBar) headerView.findViewById(R.id.header_progressbar_refreshing);
		tv_tip = (TextView) headerView.findViewById(R.id.header_tv_tip);
		// Measured unbounded in the constructor because the row has no layout height yet; that
		// height sets how far it hides.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		// Not selectable, and it takes list position 0.
		addHeaderView(headerView, null, false);
		setState(STATE_DONE);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Hides the header row again after a refresh. */
	public void onRefreshComplete() {
		setState(STATE_DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A pull starts only when the top of the list is showing at the press.
			tracking = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			// Moves are ignored while refreshing, so the row stays fully shown.
			if (state == STATE_REFRESHING) {
				break;
			}
			if (!tracking && getFirstVisiblePosition() == 0) {
				// The list reached its top during this move: the pull counts from here.
				tracking = true;
				startY = ev.getY();
			}
			if (tracking) {
				// The cast applies before the integer division. A 120 px drag moves the row 60 px;
				// with an 80 px row the top padding is -20 and the state is PULL.
				int pull = (int) (ev.getY() - startY) / PULL_RATIO;
				if (pull > 0) {
					headerView.setPadding(0, pull - headerHeight, 0, 0);
					setState(pull >= headerHeight ? STATE_RELEASE : STATE_PULL);
				} else if (state != STATE_DONE) {
					setState(STATE_DONE);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		// CANCEL ends the gesture the same way UP does.
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (state == STATE_RELEASE) {
				setState(STATE_REFRESHING);
				if (onRefreshListener != null) {
					// Called on the UI thread. The row keeps its spinner until the listener calls
					// onRefreshComplete.
					onRefreshListener.onRefresh();
				}
			} else if (state == STATE_PULL) {
				setState(STATE_DONE);
			}
			break;
		}
		// super always gets the event, so the list keeps its normal scrolling during a pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case STATE_DONE:
			// A negative top padding equal to the row's height hides the row while it stays at
			// position 0.
			headerView.setPadding(0, -headerHeight, 0, 0);
			iv_arrow.setVisibility(View.VISIBLE);
			iv_arrow.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText(R.string.scan_pull_to_refresh);
			break;

		// The padding for a partial pull is set in onTouchEvent, not here.
		case STATE_PULL:
			iv_arrow.setRotation(0);
			tv_tip.setText(R.string.scan_pull_to_refresh);
			break;

		case STATE_RELEASE:
			// The arrow turns to point up: letting go now refreshes.
			iv_arrow.setRotation(180);
			tv_tip.setText(R.string.scan_release_to_refresh);
			break;

		case STATE_REFRESHING:
			headerView.setPadding(0, 0, 0, 0);
			iv_arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the tip's space, so the row height does not change while refreshing.
			tv_tip.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
