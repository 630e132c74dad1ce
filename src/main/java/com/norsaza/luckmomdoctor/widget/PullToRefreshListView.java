/*
 * Keeps the pull header hidden above the list with a negative top padding equal to the header's
 * own height. onTouchEvent tracks a drag that starts at the top and moves the header down at half
 * the finger distance. It switches among the four state constants, and setState() keeps the arrow,
 * spinner, label and padding in step with the state. Releasing past the header height enters
 * REFRESHING and calls the listener, and the header stays open until onRefreshComplete().
 */
package com.norsaza.luckmomdoctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsaza.luckmomdoctor.R;

/**
 * 下拉刷新的ListView：在列表顶部下拉头部，松开后调用OnRefreshListener.onRefresh()，
 * 数据加载完后由调用者执行onRefreshComplete(String)收起头部。
 * 使用者若设置了自己的OnScrollListener，需要在其中转调onScroll/onScrollStateChanged。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离与头部移动距离的比例 */
	private static final int RATIO = 2;

	/**
	 * DONE hides the header, PULL_TO_REFRESH and RELEASE_TO_REFRESH follow the drag, and
	 * REFRESHING keeps the header fully shown.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout mLayHead;
	private ImageView mImgViewArrow;
	private ProgressBar mProgressBar;
	private TextView mTxtTips;
	private TextView mTxtLastUpdated;
	private int mIntHeadHeight;

	private int mFirstVisibleItem;
	private int mIntState = DONE;
	/** 手指按下并在顶部时的位置，-1表示没有在拖动头部 */
	private float mStartY = -1;

	private OnRefreshListener mRefreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayHead = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		mImgViewArrow = (ImageView) mLayHead.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mLayHead.findViewById(R.id.head_progressBar);
		mTxtTips = (TextView) mLayHead.findViewById(R.id.head_tipsTextView);
		mTxtLastUpdated = (TextView) mLayHead.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured once, unconstrained, so its natural height is known before it is
		// hidden; this stored height is not recomputed later.
		mLayHead.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mIntHeadHeight = mLayHead.getMeasuredHeight();
		setHeadPadding(-mIntHeadHeight);
		// Added as a header row that carries no data and cannot be selected.
		addHeaderView(mLayHead, null, false);
		setOnScrollListener(this);
	}

	public View getHeadView() {
		return mLayHead;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position 0 is the header itself, so this is 0 only while the header row is at least
		// partly on screen.
		mFirstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press arms the drag only when the header row is the first visible one; otherwise
			// -1 marks that no drag is tracked.
			mStartY = mFirstVisibleItem == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Arms the drag during the gesture if the list scrolls back to the top while the
			// finger is still down.
			if (mStartY < 0 && mFirstVisibleItem == 0) {
				mStartY = event.getY();
			}
			if (mStartY >= 0 && mIntState != REFRESHING) {
				// Finger travel is divided by RATIO. With a 120px header, moving 300px gives 150,
				// which reaches 120, so the state becomes RELEASE_TO_REFRESH and the top padding
				// becomes 30.
				int lDistance = (int) (event.getY() - mStartY) / RATIO;
				if (lDistance > 0) {
					setState(lDistance >= mIntHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					setHeadPadding(lDistance - mIntHeadHeight);
					// Keeps the list pinned at the top so the header, not the rows, takes up the
					// drag.
					setSelection(0);
				} else if (mIntState != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing short of the threshold collapses the header, and a refresh already in
			// progress is left untouched.
			if (mIntState == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mIntState == PULL_TO_REFRESH) {
				setState(DONE);
			}
			mStartY = -1;
			break;
		}
		// The event is always passed on, so normal list scrolling and clicks still work.
		return super.onTouchEvent(event);
	}

	/**
	 * 刷新完成，收起头部
	 * @param update 显示的更新时间
	 */
	public void onRefreshComplete(String update) {
		mTxtLastUpdated.setText(update);
		// Entering DONE hides the header again through the negative padding set in setState.
		setState(DONE);
	}

	private void setState(int state) {
		mIntState = state;
		mProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mImgViewArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow turns 180 degrees once the pull passes the release threshold.
		mImgViewArrow.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		switch (state) {
		case PULL_TO_REFRESH:
			mTxtTips.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			mTxtTips.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			mTxtTips.setText(R.string.pull_to_refresh_refreshing_label);
			setHeadPadding(0);
			break;
		// DONE and any other value collapse the header.
		default:
			mTxtTips.setText(R.string.pull_to_refresh_pull_label);
			setHeadPadding(-mIntHeadHeight);
			break;
		}
	}

	private void setHeadPadding(int top) {
		mLayHead.setPadding(0, top, 0, 0);
	}
}
