/*
 * Builds the views a wheel shows: each data row is inflated from one layout, and the subclass's
 * getItemText fills its text view. Every text view filled this way is remembered so callers can
 * restyle the shown rows later. Cached views passed in by the wheel are refilled rather than
 * inflated again. Blank rows reuse the same layout with their text cleared.
 */
package com.dravitro.louxia.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本滚轮适配器: each item is itemResource with getItemText(index) in its text view. Every text
 * view handed out is kept in getTextViews(), so the caller can restyle the shown items.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final LayoutInflater inflater;
    private final int itemResource;
    /**
     * Not final: setItemTextResource can change which child holds the text, and later lookups in
     * getTextView use the new id.
     */
    private int itemTextResource;
    /**
     * Fixed at construction, so the larger size goes to whichever index was current then, not to
     * the wheel's later position.
     */
    private final int currentItem;
    private final int maxTextSize;
    private final int minTextSize;
    /**
     * Never cleared here, so it holds every distinct text view this adapter has ever filled.
     */
    private final ArrayList<View> textViews = new ArrayList<>();
    private final List<DataSetObserver> observers = new ArrayList<>();

    /**
     * itemTextResource 0 means the item layout's root is the TextView. A newly inflated item gets
     * maxTextSize (sp) when its index is currentItem, else minTextSize.
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentItem, int maxTextSize, int minTextSize) {
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentItem = currentItem;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** The text views of the items this adapter has filled (reused views are listed once). */
    public ArrayList<View> getTextViews() {
        return textViews;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = cachedView;
        TextView textView;
        // Only a newly inflated view gets a text size; a reused view keeps the size it already
        // had, whatever index it now shows.
        if (view == null) {
            view = inflater.inflate(itemResource, parent, false);
            textView = getTextView(view);
            textView.setTextSize(index == currentItem ? maxTextSize : minTextSize);
        } else {
            textView = getTextView(view);
        }
        textView.setText(getItemText(index));
        // Views compare by identity, so a reused text view is listed only once.
        if (!textViews.contains(textView)) {
            textViews.add(textView);
        }
        return view;
    }

    /** A blank item of the same layout, so the wheel keeps its rows the same height. */
    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView : inflater.inflate(itemResource, parent, false);
        // Clearing matters when cachedView last showed a real item.
        getTextView(view).setText("");
        return view;
    }

    private TextView getTextView(View view) {
        // With itemTextResource 0 the inflated root itself must be a TextView, or this cast
        // throws.
        return (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // A plain list: registering the same observer twice stores it twice, and unregistering
        // removes one copy.
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
