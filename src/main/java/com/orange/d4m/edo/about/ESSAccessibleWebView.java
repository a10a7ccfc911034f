/*
 * WebView that always reports itself as focused, whatever its real focus state.
 */
package com.orange.d4m.edo.about;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.webkit.WebView;

public class ESSAccessibleWebView extends WebView {

    public ESSAccessibleWebView(Context context) {
        super(context);
    }

    public ESSAccessibleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ESSAccessibleWebView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both focus queries return true, so anything asking this view about focus sees it as focused.
     */
    @Override
    @ViewDebug.ExportedProperty(category = "focus")
    public boolean isFocused() {
        return true;
    }

    @Override
    public boolean hasFocus() {
        return true;
    }

}
