/*
 * Abstract popup. When built from a content view it sets a transparent background and then runs
 * the subclass hooks initViews, initEvents and init in that order. findViewById searches that
 * content view, so the hooks can look views up by id.
 */
package com.dravitro.louxia.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base of the app's pop-up windows. The content-view constructor binds the views itself:
 * initViews(), initEvents() and init() have run when it returns (before the subclass's field
 * initialisers and constructor body).
 */
public abstract class BasePopupWindow extends PopupWindow {

    /**
     * None of the three hooks runs here; content and set-up are left to the caller.
     */
    public BasePopupWindow(Context context) {
        super(context);
    }

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        // A background is needed for touches outside the window to dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        initViews();
        initEvents();
        init();
    }

    public abstract void initViews();

    public abstract void initEvents();

    public abstract void init();

    public View findViewById(int id) {
        // Needs a content view to have been set.
        return getContentView().findViewById(id);
    }
}
