package com.orange.airboxflybox.ui.generic;

import android.support.v4.app.Fragment;

import com.orange.airboxflybox.application.BoxApp;

public class GenericTabFragment extends Fragment
{
    /**
     * While this is true, refreshAllDatas ignores calls. Subclasses must clear it with
     * setRefreshing(false) when a refresh ends, or no further refresh will start.
     */
    private boolean mIsRefreshing = false;

    @Override
    public void onResume()
    {
        super.onResume();
        // Events are received only while the fragment is resumed. They are unregistered in
        // onPause.
        BoxApp.getBus().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        BoxApp.getBus().unregister(this);
    }

    /**
     * Calls the box refreshData method while internal mIsRefreshing flag is not set
     */
    protected void refreshAllDatas()
    {
        if (mIsRefreshing)
            return;
        // The flag is set before the call, so a re-entrant call during refreshData is ignored.
        mIsRefreshing = true;
        BoxApp.getBox().refreshData();
    }

    /**
     * Setter for internal mIsRefreshing flag
     *
     * @param isRefreshing the state of internal flag
     */
    protected void setRefreshing(boolean isRefreshing)
    {
        mIsRefreshing = isRefreshing;
    }

    /**
     * Getter for internal mIsRefreshing flag
     *
     * @return the state of internal flag
     */
    protected boolean isRefreshing()
    {
        return mIsRefreshing;
    }
}
