/*
 * A ListView with a pull-down header that fires a refresh callback. initView measures the header
 * and hides it with a top padding of minus its height. onScroll and onScrollStateChanged record
 * the first visible item and the scroll state, which onTouchEvent checks before a pull starts.
 * onTouchEvent moves an int state among 0 (header following the finger), 1 (past the threshold), 2
 * (refreshing) and 3 (collapsed), and updateHeader redraws the header for each new state.
 * Releasing in state 1 calls listener.perform(), and the header stays in state 2 until
 * completeRefresh is called.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalveren.mahjong.R;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private RotateAnimation rotateUp = null;
    private RotateAnimation rotateDown = null;
    private LayoutInflater inflater = null;
    /**
     * Set on entering state 1, when the arrow turns up, so that dropping back to state 0 plays the
     * reverse turn once.
     */
    private boolean arrowFlipped;
    private boolean pulling;
    private LinearLayout headerView = null;
    private ImageView arrowImage = null;
    private ProgressBar progressBar = null;
    private TextView stateText = null;
    private TextView lastUpdateText = null;
    /**
     * The layout's own top padding, saved before initView overwrites it and restored for the
     * refreshing header.
     */
    private int headerPaddingTop = 0;
    private int headerWidth = 0;
    private int headerHeight = 0;
    private int state;
    private int touchStartY = 0;
    private int firstVisibleItem = 0;
    /**
     * The crossing from state 0 to state 1 only counts while this is SCROLL_STATE_TOUCH_SCROLL.
     */
    private int scrollState = 0;
    public Action listener;

    public PullToRefreshListView(Context context) {
        super(context);
        initView(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Both animations turn the arrow 180 degrees about its centre in 100 ms, and fillAfter
        // holds the end angle afterwards.
        rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setInterpolator(new LinearInterpolator());
        rotateUp.setDuration(100);
        rotateUp.setFillAfter(true);

        rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setInterpolator(new LinearInterpolator());
        rotateDown.setDuration(100);
        rotateDown.setFillAfter(true);

        inflater = LayoutInflater.from(context);
        // Inflating with a null root leaves no layout params, so the fallback below uses
        // match-parent width and wrap-content height.
        headerView = (LinearLayout) inflater.inflate(R.layout.head, null);
        arrowImage = (ImageView) headerView.findViewById(R.id.head_arrow);
        arrowImage.setMinimumHeight(50);
        arrowImage.setMinimumWidth(50);
        progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        stateText = (TextView) headerView.findViewById(R.id.head_pull_state);
        lastUpdateText = (TextView) headerView.findViewById(R.id.head_lastUpdate);
        headerPaddingTop = headerView.getPaddingTop();
        View header = headerView;
        ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int lpWidth = layoutParams.width;
        // The header is measured by hand because it has not been laid out, yet its height is
        // needed now to hide it and to scale pull offsets. A positive fixed height is measured
        // exactly; otherwise the content decides.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, lpWidth);
        int lpHeight = layoutParams.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        header.measure(childWidthSpec, childHeightSpec);
        headerWidth = headerView.getMeasuredWidth();
        headerHeight = headerView.getMeasuredHeight();
        // Padding of minus the header height pushes it fully above the first row, the same
        // collapsed look that state 3 restores.
        headerView.setPadding(headerView.getPaddingLeft(), -1 * headerHeight,
                headerView.getPaddingRight(), headerView.getPaddingBottom());
        headerView.invalidate();
        addHeaderView(headerView);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull only starts while position 0, the header, is the first visible item.
                if (firstVisibleItem == 0 && !pulling) {
                    touchStartY = (int) event.getY();
                    pulling = true;
                }
            // ACTION_DOWN has no break and falls into this case, so a down event at the top of the
            // list runs the move logic with a distance of zero, which sends state 0 or 1 to 3.
            case MotionEvent.ACTION_MOVE:
                final int curY = (int) event.getY();
                if (!pulling && firstVisibleItem == 0) {
                    pulling = true;
                    touchStartY = curY;
                }
                if (state != 2 && pulling) {
                    if (state == 1) {
                        // The finger distance is divided by 3 so the header moves at a third of
                        // the finger's speed. With headerHeight 60 the threshold is 70, reached at
                        // a 210-pixel drag, while 209 gives 69 under integer division.
                        if (((curY - touchStartY) / 3 < headerHeight + 10) && (curY - touchStartY > 0)) {
                            state = 0;
                            updateHeader();
                        } else if (curY - touchStartY <= 0) {
                            state = 3;
                            updateHeader();
                        }
                    } else if (state == 0) {
                        if (((curY - touchStartY) / 3 >= headerHeight + 10) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                            state = 1;
                            arrowFlipped = true;
                            updateHeader();
                        } else if (curY - touchStartY <= 0) {
                            state = 3;
                            updateHeader();
                        }
                    } else if (state == 3) {
                        if ((curY - touchStartY) > 0) {
                            state = 0;
                            updateHeader();
                        }
                    }
                    if (state == 0) {
                        // With headerHeight 60, a 90-pixel drag gives -30, showing half the
                        // header.
                        int topPadding = (-1 * headerHeight) + (curY - touchStartY) / 3;
                        headerView.setPadding(
                                headerView.getPaddingLeft(), topPadding,
                                headerView.getPaddingRight(),
                                headerView.getPaddingBottom());
                        headerView.invalidate();
                    }
                    if (state == 1) {
                        // This is the same offset as in state 0; past the threshold it is at least
                        // 10, so space opens above the header content.
                        int topPadding = (curY - touchStartY) / 3 - headerHeight;
                        headerView.setPadding(
                                headerView.getPaddingLeft(), topPadding,
                                headerView.getPaddingRight(),
                                headerView.getPaddingBottom());
                        headerView.invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release while refreshing or collapsed changes no state, but the pull flags are
                // still reset below.
                if (state == 2 || state == 3) {

                } else if (state == 0) {
                    state = 3;
                    updateHeader();
                } else if (state == 1) {
                    state = 2;
                    updateHeader();
                    // Scrolls to the first row so the expanded header is in view during the
                    // refresh, then notifies the listener if one is set.
                    setSelection(0);
                    state = 2;
                    updateHeader();
                    if (listener != null)
                        listener.perform();
                }
                pulling = false;
                arrowFlipped = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture hides a partly pulled header without refreshing.
                if (state == 0 || state == 1) {
                    state = 3;
                    updateHeader();
                }
                pulling = false;
                arrowFlipped = false;
                break;
        }
        // Every event still reaches ListView, so ordinary scrolling and clicks work alongside the
        // pull.
        return super.onTouchEvent(event);
    }

    public final void setOnRefreshListener(Action Action) {
        listener = Action;
    }

    /**
     * Ends a refresh: puts the given text in the last-update label and collapses the header to
     * state 3.
     */
    public final void completeRefresh(String refreshTime) {
        lastUpdateText.setText(refreshTime);
        state = 3;
        updateHeader();
    }

    /**
     * Shows the refreshing header without a gesture; the listener is not called.
     */
    public final void startRefresh() {
        state = 2;
        updateHeader();
    }

    private void updateHeader() {
        switch (state) {
            case 0:
                progressBar.setVisibility(View.GONE);
                stateText.setVisibility(View.VISIBLE);
                lastUpdateText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);
                if (arrowFlipped) {
                    arrowFlipped = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateDown);
                }
                stateText.setText(R.string.pull_to_refresh_pull_label);
                break;
            case 1:
                arrowImage.setVisibility(View.VISIBLE);
                stateText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                lastUpdateText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUp);
                stateText.setText(R.string.pull_to_refresh_release_label);
                break;
            case 2:
                // The layout's top padding brings the whole header into view, with the progress
                // bar replacing the arrow.
                headerView.setPadding(
                        headerView.getPaddingLeft(),
                        headerPaddingTop,
                        headerView.getPaddingRight(),
                        headerView.getPaddingBottom());
                headerView.invalidate();
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                stateText.setText(R.string.pull_to_refresh_refreshing_label);
                lastUpdateText.setVisibility(View.GONE);
                break;

            case 3:
                headerView.setPadding(
                        headerView.getPaddingLeft(),
                        -1 * headerHeight,
                        headerView.getPaddingRight(),
                        headerView.getPaddingBottom());
                headerView.invalidate();
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setBackgroundResource(R.drawable.app_arrow_down);
                stateText.setText(R.string.pull_to_refresh_pull_label);
                lastUpdateText.setVisibility(View.VISIBLE);
                break;
        }
    }
}
