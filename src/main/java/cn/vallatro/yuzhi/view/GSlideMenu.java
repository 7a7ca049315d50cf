package cn.vallatro.yuzhi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单
 * 
 * 第一个子View是左边的菜单，第二个是内容。菜单摆在内容左边的屏幕外，打开时整体向右滚动菜单的宽度。
 * 从左边缘向右拖动打开（setEnabled(false)时不能拖开），向左拖动或打开时点内容关闭。
 */
public class GSlideMenu extends ViewGroup {
	private Scroller mScroller;
	private int mMenuWidth;
	private int mEdgeWidth;
	private int mTouchSlop;
	private boolean isOpen = false;
	private boolean isDragging = false;
	private float mDownX, mDownY, mLastX;

	public GSlideMenu(Context context) {
		this(context, null);
	}

	public GSlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdgeWidth = (int) (30 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// 菜单占屏幕宽度的五分之四
		mMenuWidth = width * 4 / 5;
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (getChildCount() > 0) {
			getChildAt(0).measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY), h);
		}
		if (getChildCount() > 1) {
			getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() > 0) {
			getChildAt(0).layout(-mMenuWidth, 0, 0, b - t);
		}
		if (getChildCount() > 1) {
			getChildAt(1).layout(0, 0, r - l, b - t);
		}
		// 在量出宽度之前打开的菜单，这里补上位置
		if (mScroller.isFinished() && !isDragging) {
			scrollTo(isOpen ? -mMenuWidth : 0, 0);
		}
	}

	public void showLeftMenu() {
		isOpen = true;
		smoothScrollTo(-mMenuWidth);
	}

	public void close() {
		isOpen = false;
		smoothScrollTo(0);
	}

	public boolean isOpen() {
		return isOpen;
	}

	private void smoothScrollTo(int x) {
		mScroller.abortAnimation();
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			isDragging = false;
			// 打开时点在内容上，由本View接过来关闭菜单
			return isOpen && mDownX >= mMenuWidth;
		case MotionEvent.ACTION_MOVE:
			return checkDragging(ev);
		}
		return false;
	}

	/**
	 * 横向拖动超过一定距离时开始拖动：关着时只从左边缘向右，开着时向左
	 */
	private boolean checkDragging(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (!isDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
				&& (isOpen ? dx < 0 : (dx > 0 && mDownX < mEdgeWidth && isEnabled()))) {
			isDragging = true;
			mLastX = ev.getX();
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkDragging(ev)) {
				int x = (int) (getScrollX() - (ev.getX() - mLastX));
				scrollTo(Math.max(-mMenuWidth, Math.min(0, x)), 0);
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				if (getScrollX() < -mMenuWidth / 2) {
					showLeftMenu();
				} else {
					close();
				}
			} else if (isOpen && mDownX >= mMenuWidth) {
				close();
			}
			isDragging = false;
			break;
		}
		return true;
	}
}
