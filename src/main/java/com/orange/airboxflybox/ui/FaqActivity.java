/*
 * Shows FAQ content in two modes on one screen: a menu of three topics, or the text of one chosen
 * topic. mShowMenu holds the mode, and clicking a topic loads its text and title and switches to
 * text mode. In text mode, back or home returns to the menu; in menu mode they finish the
 * activity. refreshLayout applies the mode to both panes after each change.
 */
package com.orange.airboxflybox.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.ui.generic.GenericActivity;

public class FaqActivity extends GenericActivity implements View.OnClickListener {

    private View mFaqMenuView;
    private View mFaqTextView;
    private ScrollView mScrollView;
    private TextView mAirboxTextView;
    private TextView mAirboxAutoTextView;
    private TextView mFlyboxTextView;
    private TextView mFaqText;
    /**
     * True for the topic menu, false while a topic's text is shown; starts in menu mode.
     */
    private boolean mShowMenu = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAirboxTextView = (TextView) findViewById(R.id.faq_tv_airbox);
        mAirboxTextView.setOnClickListener(this);
        mAirboxAutoTextView = (TextView) findViewById(R.id.faq_tv_airbox_auto);
        mAirboxAutoTextView.setOnClickListener(this);
        mFlyboxTextView = (TextView) findViewById(R.id.faq_tv_flybox);
        mFlyboxTextView.setOnClickListener(this);
        mFaqMenuView = findViewById(R.id.faq_menu_view);
        mFaqTextView = findViewById(R.id.faq_text_view);
        mFaqText = (TextView) findViewById(R.id.faq_tv_text);
        mScrollView = (ScrollView) findViewById(R.id.faq_scroll_view);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the current mode to the views, so the matching pane is visible when the screen
        // resumes.
        refreshLayout();
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackAction();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    private void onBackAction() {
        if (mShowMenu) {
            finish();
        } else {
            mShowMenu = true;
            refreshLayout();
        }
    }

    private void refreshLayout() {
        mFaqMenuView.setVisibility(mShowMenu ? View.VISIBLE : View.GONE);
        mFaqTextView.setVisibility(mShowMenu ? View.GONE : View.VISIBLE);
        // Only menu mode sets the title here; in text mode the title set by showText is kept.
        if (mShowMenu) {
            setTitle(R.string.option_faq);
        }
        // Scrolls back to the top so a newly shown page does not open at the previous scroll
        // position.
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void onClick(View v) {
        // Views without one of the three topic ids are ignored.
        switch (v.getId()) {
            case R.id.faq_tv_airbox: {
                showText(R.string.faq_airbox, R.string.faq_airbox_title);
                break;
            }
            case R.id.faq_tv_airbox_auto: {
                showText(R.string.faq_airbox_auto, R.string.faq_airbox_auto_title);
                break;
            }
            case R.id.faq_tv_flybox: {
                showText(R.string.faq_flybox, R.string.faq_flybox_title);
                break;
            }
        }
    }

    private void showText(int textId, int titleId) {
        // Text is set before refreshLayout so the pane is already filled when it becomes visible.
        mFaqText.setText(textId);
        setTitle(titleId);
        mShowMenu = false;
        refreshLayout();
    }

}
