package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Stand-in (own code, written from this app's callers) for the pull-to-refresh library, which no
 * registry serves as a jar that loads on the JVM. It holds a list or grid (the refreshable view)
 * and calls OnRefreshListener2 when the user pulls down at the top of it (onPullDownToRefresh) or,
 * in Mode.BOTH, up at its bottom (onPullUpToRefresh); a "loading" line shows until
 * onRefreshComplete. No pull animation.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mLoadingTv;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownY;
	/** 1 pulling down at the top, -1 pulling up at the bottom, 0 no pull */
	private int mPull;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mLoadingTv = new TextView(context);
		mLoadingTv.setGravity(Gravity.CENTER);
		mLoadingTv.setText("正在加载…");
		mLoadingTv.setVisibility(View.GONE);
		addLoadingView(mLoadingTv);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the loading line above the refreshable view. */
	protected void addLoadingView(View loadingView) {
		addView(loadingView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mLoadingTv.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return true;
	}

	/** Follows one gesture; true once it is a pull, which this view then takes from the list. */
	private boolean track(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPull == 0 && !mRefreshing) {
				if (dy > mTouchSlop && isAtStart()) {
					mPull = 1;
				} else if (-dy > mTouchSlop && mMode == Mode.BOTH && isAtEnd()) {
					mPull = -1;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPull != 0 && dy * mPull > mTouchSlop) {
				refresh(mPull > 0);
			}
			mPull = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			mPull = 0;
			break;
		}
		return mPull != 0;
	}

	private void refresh(boolean fromStart) {
		mRefreshing = true;
		mLoadingTv.setVisibility(View.VISIBLE);
		if (mListener != null) {
			if (fromStart) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	private boolean isAtStart() {
		T v = mRefreshableView;
		return v.getChildCount() == 0 || v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
	}

	private boolean isAtEnd() {
		T v = mRefreshableView;
		int n = v.getChildCount();
		return n == 0 || v.getLastVisiblePosition() == v.getCount() - 1
				&& v.getChildAt(n - 1).getBottom() <= v.getHeight() - v.getPaddingBottom();
	}
}
