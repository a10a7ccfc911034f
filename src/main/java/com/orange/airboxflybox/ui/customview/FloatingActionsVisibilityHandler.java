/*
 * Slides a floating actions menu down out of view as a list scrolls toward later items, and back
 * up as it scrolls toward earlier ones. attachToListView makes this the list's scroll listener;
 * each onScroll compares the first visible position and its top offset with those saved on the
 * previous call, then calls hideButton or showButton. Both check mHidden so repeated calls do
 * nothing, collapse the menu, and animate translationY with this as the animator listener, which
 * lets a new animation cancel one still running.
 */
package com.orange.airboxflybox.ui.customview;

import android.animation.Animator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;

public class FloatingActionsVisibilityHandler implements AbsListView.OnScrollListener,
        Animator.AnimatorListener {

    private AddFloatingActionButton mAddFloatingActionButton;
    private FloatingActionsMenu mFloatingActionsMenu;
    private Animator mAnimation;
    private boolean mEnabled = true;
    private boolean mHidden = false;
    private int mFirstVisibleItem;
    private int mLastSavedTop;

    /**
     * Constructor
     * @param floatingActionsMenu menu to show and hide
     */
    public FloatingActionsVisibilityHandler(FloatingActionsMenu floatingActionsMenu) {
        mFloatingActionsMenu = floatingActionsMenu;
        // Keeps the first AddFloatingActionButton child; its height is how far hideButton moves
        // the menu.
        int count = mFloatingActionsMenu.getChildCount();
        for (int i = 0; i < count; i++) {
            View subview = mFloatingActionsMenu.getChildAt(i);
            if (subview instanceof AddFloatingActionButton) {
                mAddFloatingActionButton = (AddFloatingActionButton) subview;
                break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing to do
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // With scroll handling disabled or an empty list, the saved position and offset are left
        // as they were.
        if (!mEnabled || totalItemCount == 0) {
            return;
        }
        View firstVisibleView = view.getChildAt(0);
        if (firstVisibleView == null) {
            return;
        }

        int top = firstVisibleView.getTop();
        // When the first item is the same, only pixel movement past half an item's height counts.
        // With a 100px item the threshold is 50: saved top 0 and new top -60 hides the menu, while
        // -30 does nothing and keeps 0 saved, so small moves add up.
        if (mFirstVisibleItem == firstVisibleItem) {

            float threshold = mFloatingActionsMenu.getContext().getResources()
                    .getDimension(R.dimen.file_list_item_size) / 2;

            if (Math.abs(mLastSavedTop - top) > threshold) {
                if (mLastSavedTop > top) {
                    hideButton();
                } else {
                    showButton();
                }
                mLastSavedTop = top;
            }
        } else if (mFirstVisibleItem > firstVisibleItem) {
            showButton();
            mLastSavedTop = top;
        } else {
            hideButton();
            mLastSavedTop = top;
        }
        mFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Held so showButton and hideButton can cancel a running slide before starting the
        // opposite one.
        mAnimation = animation;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mAnimation = null;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Nothing to do
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Nothing to do
    }

    /**
     * Attach to a ListView
     * @param listView listView
     */
    public void attachToListView(ListView listView) {
        listView.setOnScrollListener(this);
    }

    /**
     * Show the floating actions menu
     */
    public void showButton() {
        if (mHidden) {
            mHidden = false;
            if (mAnimation != null) {
                mAnimation.cancel();
            }
            // Collapsing first closes any expanded actions before the menu moves.
            mFloatingActionsMenu.collapse();
            int y = 0;
            int duration = getAnimationDuration();
            mFloatingActionsMenu.animate().translationY(y).setDuration(duration).setListener(this)
                    .start();
        }
    }

    /**
     * Hide the floating actions menu
     */
    public void hideButton() {
        if (!mHidden) {
            mHidden = true;
            if (mAnimation != null) {
                mAnimation.cancel();
            }
            mFloatingActionsMenu.collapse();
            int y = mAddFloatingActionButton.getHeight();
            int duration = getAnimationDuration();
            mFloatingActionsMenu.animate().translationY(y).setDuration(duration).setListener(this)
                    .start();
        }
    }

    /**
     * @return Animation duration
     */
    private static int getAnimationDuration() {
        // Duration comes from the application's resources rather than the menu's context.
        return BoxApp.getInstance().getResources().getInteger(R.integer.animation_duration);
    }

    /**
     * @return true if scrolling shows and hides the menu
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Enable or disable showing and hiding the menu on scroll
     * @param enabled true to react to scrolling
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

}
