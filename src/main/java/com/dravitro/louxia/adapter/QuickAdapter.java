/*
 * A reusable list adapter: subclasses supply only convert, and getView handles inflating,
 * recycling and the BaseAdapterHelper held as each row's tag. Items are kept in a private
 * ArrayList. The add, addAll, clearAll, remove and update methods change that list and call
 * notifyDataSetChanged. getList exposes the same list for in-place edits.
 */
package com.dravitro.louxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of items, each shown in a row inflated from one layout and filled by
 * convert. The list holds the callers' own objects, which they may change in place and then call
 * notifyDataSetChanged. Every change made through the adapter notifies by itself.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    private final Context context;

    private final int layoutResId;

    private final List<T> data = new ArrayList<T>();

    public QuickAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    /**
     * The flag is accepted for the caller that passes it and changes nothing.
     */
    public QuickAdapter(Context context, int layoutResId, boolean flag) {
        this(context, layoutResId);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ids are positions, so they are not stable and shift after any add or remove in the
        // middle of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper;
        // A new row is inflated only when ListView has no recycled row to offer. The helper is
        // stored as the row's tag, so the else branch can recover it without another findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            helper = new BaseAdapterHelper(convertView);
            convertView.setTag(helper);
        } else {
            helper = (BaseAdapterHelper) convertView.getTag();
        }
        // The position must be set before convert runs, so that setViewOnClickListener tags the
        // view with the row's new position and not the one it was recycled from.
        helper.setPosition(position);
        convert(helper, getItem(position));
        return helper.getConvertView();
    }

    /**
     * Fills the row of item; helper.getPosition() is its position.
     */
    protected abstract void convert(BaseAdapterHelper helper, T item);

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void clearAll() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * The int argument selects List.remove by index; an index outside 0..size-1 throws
     * IndexOutOfBoundsException before the notify call.
     */
    public void remove(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public void update(int position, T item) {
        data.set(position, item);
        notifyDataSetChanged();
    }

    /**
     * The adapter's own list, not a copy.
     */
    public List<T> getList() {
        return data;
    }

}
