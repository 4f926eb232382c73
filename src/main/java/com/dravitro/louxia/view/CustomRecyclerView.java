/*
 * Behaves exactly like RecyclerView; the two-argument constructor is what lets a layout file
 * inflate it by this class name.
 */
package com.dravitro.louxia.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The horizontal strip of goods logos on the order confirm screen: a plain RecyclerView.
 */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
