/*
 * Holds the views of one list row so QuickAdapter can rebind a recycled row without searching its
 * view tree again. QuickAdapter creates one helper per inflated row, stores it as the row's tag
 * and updates its position before each convert. The setters resolve a view id through getView and
 * then apply a text, image, colour, visibility or click listener to it.
 */
package com.dravitro.louxia.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.louxia.util.ImageLoaderHelper;

/**
 * View holder of one row of a QuickAdapter: kept as the row view's tag, it caches the row's views
 * by id and knows the position it is bound to.
 */
public class BaseAdapterHelper {

    private final View convertView;

    private final SparseArray<View> views = new SparseArray<View>();

    private int position;

    BaseAdapterHelper(View convertView) {
        this.convertView = convertView;
    }

    View getConvertView() {
        return convertView;
    }

    /**
     * QuickAdapter calls this before every convert, because one recycled row is bound to many
     * positions over its life.
     */
    void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The first lookup of an id searches the row's view tree and caches the result. A null
        // result is cached too, so an id missing from the row is searched again on every call.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: an id whose view has the wrong type fails with ClassCastException
        // where the caller assigns the result, for example when setText is given an ImageView id.
        return (T) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
    }

    public void setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
    }

    public void setBackgroundRes(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
    }

    public void setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
    }

    /** VISIBLE when show, otherwise GONE. */
    public void setBooleanVisibility(boolean show, int viewId) {
        getView(viewId).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBooleanText(boolean condition, int viewId, String textIfTrue, String textIfFalse) {
        setText(viewId, condition ? textIfTrue : textIfFalse);
    }

    public void setBooleanImage(boolean condition, int viewId, int resIfTrue, int resIfFalse) {
        setImageResource(viewId, condition ? resIfTrue : resIfFalse);
    }

    /** Loads the image at url into the ImageView; a null or empty url clears it. */
    public void setImageNet(int viewId, String url) {
        ImageView view = getView(viewId);
        ImageLoaderHelper.displayImage(url, view);
    }

    /** Also tags the view with this row's position (an Integer), for the listener to read. */
    public void setViewOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        // This replaces any other tag on the view. convert runs on every bind, so the tag moves
        // with the row when it is recycled to a new position.
        view.setTag(position);
    }

}
