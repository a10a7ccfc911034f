/*
 * Shows one page of an About section inside a parent fragment, either as HTML in a WebView or,
 * when the page URL is the marker "CUSTOM", as a custom layout holding a switch whose state lives
 * in shared preferences. onCreateView inflates the layout under the About menu's theme.
 * onActivityCreated resolves the preferences name, asks the parent for this page's index, finds
 * the views, wires the switch and configures the WebView, so it must run before onStart, which
 * gets that index's URL from the About menu and loads it. HTML is read from a raw resource or an
 * app-private file, has one stylesheet reference rewritten, and is passed to the WebView as a
 * string. Link clicks and switch changes go to the container listener, and the WebView is
 * destroyed in onDestroyView.
 */
package com.orange.d4m.edo.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fragment that display WebViews
 *
 */
public class ESSWebViewFragment extends Fragment implements ESSIAboutNavigation {

    /**
     * The logger
     */
    private final Logger logger = Logger.getLogger(ESSWebViewFragment.class.getName());

    /**
     * Listener interface that must be implemented by the parent fragment
     */
    public interface WebViewFragmentListener {
        /**
         * Action to perform when a new fragment is created
         *
         * @return the index of the page created
         */
        int onWebviewFragmentCreated();
    }

    /**
     * The index of the current page
     */
    private int pageIndex;

    /**
     * The activity
     */
    private Activity mActivity;

    /**
     * The main view
     */
    private ViewGroup mMainView;
    /**
     * The WebView
     */
    private WebView mWebView;

    /**
     * The custom view to replace the webview if needed
     */
    private LinearLayout mCustomView;

    /**
     * The custom toggle button to replace the webview if needed
     */
    private SwitchCompat mCustomToggleButton;

    /**
     * The listener for call back
     */
    private ESSContainerFragment.ContainerFragmentListener listener;
    /**
     * The preferences name for About
     */
    private String prefsName = "OrangeCommonSettings";

    /**
     * Instantiates a new eSS web view fragment.
     */
    public ESSWebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context is wrapped with the About menu's theme, so the layout is
        // inflated with that theme whatever the hosting activity's own theme is.
        Context mContext = getActivity().getApplicationContext();

        ESSAboutMenu menu = ESSAboutMenu.getInstance(mContext);
        Context contextThemeWrapper = new ContextThemeWrapper(mContext, menu.getTheme());
        // clone the inflater using the ContextThemeWrapper
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return localInflater.inflate(R.layout.webviewfragment, container, false);
    }

    /**
     * Sets the link click listener.
     *
     * @param listener the new link click listener
     */
    public void setLinkClickListener(final ESSContainerFragment.ContainerFragmentListener listener) {
        // The listener gets clicked link URLs and switch states; it may be null, and every caller
        // checks for that.
        this.listener = listener;
    }

    /**
     * Create webview
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void createWebView() {

        // Requires mWebView to have been found already, which onActivityCreated does just before
        // calling this.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // setDisplayZoomControls only exists from API 11, so it is guarded; pinch zoom stays on
        // but the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        webSettings.setUseWideViewPort(false);

        // Returning true from shouldOverrideUrlLoading cancels every navigation inside the
        // WebView; the URL is handed to the listener instead, so a clicked link never replaces the
        // shown page.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) listener.linkClicked(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Load errors are forwarded to onNavigatError, whose body in this class is empty.
                onNavigatError(errorCode, description, failingUrl);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            // show the page after a short delay
            public void onPageFinished(WebView view, String url) {
                // The Handler is bound to the thread running onPageFinished, so the delayed
                // Runnable may touch the view; 70 ms later the WebView is shown and built-in zoom
                // is switched off.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.setVisibility(View.VISIBLE);
                        mWebView.getSettings().setBuiltInZoomControls(false);
                    }

                }, 70);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = this.getActivity();
        // The resource value replaces the field's default, so a name given through setPrefsName
        // before this point is overwritten.
        prefsName = mActivity.getResources().getString(R.string.About_preferences_name);

        Fragment parentFragment = getParentFragment();

        // When the parent does not implement the listener, pageIndex keeps its default of 0 and
        // the first menu page is shown.
        if (parentFragment instanceof WebViewFragmentListener) {
            pageIndex = ((WebViewFragmentListener) parentFragment).onWebviewFragmentCreated();
        }

        // Views are looked up in the fragment's own view, as other pages in the activity use the
        // same ids.
        mMainView = (RelativeLayout)
                getView().findViewById(R.id.about_webviewfragment_main);
        mWebView = (WebView)
                getView().findViewById(R.id.about_webviewfragment_webview);
        mCustomView = (LinearLayout)
                getView().findViewById(R.id.layout_improvement);
        mCustomToggleButton = (SwitchCompat)
                getView().findViewById(R.id.improvementCustomToggleButton);

        // Both branches register a listener with the same steps: persist the new state, re-read it
        // into the switch, then notify the listener.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            mCustomToggleButton.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // commit writes synchronously before the
                            // switch is refreshed from storage.
                            SharedPreferences settings = mActivity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // The key comes from a string resource; invalidateButton reads the
                            // same key with false as default, so both sides must keep using it.
                            editor.putBoolean(mActivity.getResources().getString(R.string.About_improvement_setting), isChecked);
                            editor.commit();

                            //update value
                            invalidateButton();

                            // The listener is notified only after the value is committed and
                            // re-read.
                            if (listener != null) {
                                listener.onSwitchButtonClicked(isChecked);
                            }
                        }

                    }
            );
        } else {
            mCustomToggleButton.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            SharedPreferences settings = mActivity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean(mActivity.getResources().getString(R.string.About_improvement_setting), isChecked);
                            editor.commit();

                            //update value
                            invalidateButton();

                            // Same notification as in the other branch, after commit and refresh.
                            if (listener != null) {
                                listener.onSwitchButtonClicked(isChecked);
                            }
                        }
                    }
            );
        }

        // The change listener is already attached here, so if the stored value is true the switch
        // flips from false and onCheckedChanged runs once, writing true back and notifying the
        // listener if one is set.
        invalidateButton();
        createWebView();
    }

    /**
     * Invalidate button.
     */
    private void invalidateButton() {
        // Reads the flag, false when never stored; setChecked only fires the change listener when
        // the state differs, so calling this from onCheckedChanged does not loop, because the
        // value just committed already matches the switch.
        SharedPreferences settings = mActivity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean isChecked = settings.getBoolean(mActivity.getResources().getString(
                R.string.About_improvement_setting), false);
        mCustomToggleButton.setChecked(isChecked);
    }

    @Override
    public void onStart() {
        // onStart runs on every return to the foreground, so the page source is read and loaded
        // again each time.
        super.onStart();
        // determine what to show
        String url = ESSAboutMenu.getInstance(mActivity).getMenuItemPageUrl(pageIndex);
        // load content
        loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is detached from its parent and destroyed after the base class has torn down
        // the view.
        destroyWebView();
    }

    /**
     * method to load a web page with mention URL
     *
     * @param url The URL to open up
     */
    public void loadUrl(String url) {
        // url must be non-null; the literal "CUSTOM" selects the switch layout and hides the
        // WebView.
        if (url.equals("CUSTOM")) {
            mCustomView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);

        } else {
            mCustomView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);

            String html = replaceCSSInHTML(url, "styles_dark.css", "file:///android_asset/styles_lollipop.css");
            mWebView.requestFocus(View.FOCUS_DOWN);
            // The page is loaded from the string rather than its original location, which is why
            // the stylesheet reference was made absolute above.
            mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

        }

    }

    /**
     * Replace string in the specified HTML file
     *
     * @param fileURL    the HTML file url
     * @param cssSource  the source content
     * @param cssDest    the destination content
     * @return the new content
     */
    private String replaceCSSInHTML(String fileURL, String cssSource, String cssDest) {
        String contentHTML;

        // URLs containing "/raw/" are read as raw resources; any other value is treated as the
        // name of a file in app-private storage.
        if (fileURL.contains("/raw/")) //raw HTML Page
        {
            String webPageId = fileURL.replace("file:///android_res/raw/", "").replace(".html", "");
            InputStream rawStream = mActivity.getResources().
                    openRawResource(mActivity.getResources().
                            getIdentifier("raw/" + webPageId, "raw", mActivity.getPackageName()));
            contentHTML = convertStreamToString(rawStream);

            //replace css
            contentHTML = contentHTML.replace(cssSource, cssDest);
        } else   //Downloaded HTML page
        {
            try {
                // openFileInput accepts only a bare file name with no path separators, so a
                // downloaded page's URL must be just that name.
                FileInputStream filestream = mActivity.openFileInput(fileURL);
                BufferedReader reader = new BufferedReader(new InputStreamReader(filestream));
                StringBuilder total = new StringBuilder();
                String line;
                // readLine strips line breaks and this loop does not add them back, so a
                // downloaded page becomes one line, whereas raw pages keep "\n" through
                // convertStreamToString.
                while ((line = reader.readLine()) != null) {
                    total.append(line);
                }
                contentHTML = total.toString();

                //replace css
                contentHTML = contentHTML.replace(cssSource, cssDest);

                filestream.close();
                reader.close();
            } catch (final FileNotFoundException e) {
                // A missing or unreadable file yields an empty string, so the WebView shows a
                // blank page.
                contentHTML = "";
            } catch (final IOException e) {
                contentHTML = "";
            }
        }

        return contentHTML;
    }

    /**
     * Method to convert stream into String
     *
     * @param is the stream to convert
     * @return the string
     */
    private String convertStreamToString(InputStream is) {
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // A newline is appended after every line, so the result ends with "\n" even when
                // the source did not.
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            // On a read error the text read so far is kept, plus one newline.
            sb.append("\n");
        } finally {
            try {
                reader.close();
                inputStreamReader.close();
                is.close();
            } catch (IOException e) {
                // Close failures are only logged at CONFIG level and do not change the returned
                // text.
                logger.log(Level.CONFIG, e.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * Destroy webview
     */
    private void destroyWebView() {

        // The null checks cover onDestroyView running before onActivityCreated has looked up the
        // views.
        if (mMainView != null) {
            if (mWebView != null) {
                mMainView.removeView(mWebView);
            }
        }

        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * Empty, so errors forwarded by the WebView client have no effect on this page.
     */
    @Override
    public void onNavigatError(int errorCode, String description,
                               String failingUrl) {
    }

    /**
     * @return the prefsName
     */
    public String getPrefsName() {
        return prefsName;
    }

    /**
     * @param prefsName the prefsName to set
     */
    public void setPrefsName(String prefsName) {
        // Only later preference reads see this name, and onActivityCreated replaces it with the
        // resource value.
        this.prefsName = prefsName;
    }
}
