/*
 * Shows goods logos in a horizontal RecyclerView. Each item view is inflated from one layout and
 * sized from the screen width. Its logo is loaded from the url at the same index, and a tap is
 * forwarded to the listener with the item's current adapter position.
 */
package com.dravitro.louxia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravitro.louxia.R;
import com.dravitro.louxia.util.DensityUtils;
import com.dravitro.louxia.util.ImageLoaderHelper;

import java.util.List;

/**
 * Goods logos in a horizontal RecyclerView, each 63/360 of the screen width wide. A tap on a logo
 * is reported to the OnItemClickListener.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater inflater;
    private final Context context;
    private final List<String> urls;
    /**
     * This field is read only when a tap happens, so setOnItemClickListener must be called before
     * the first item can be tapped.
     */
    private OnItemClickListener onItemClickListener;

    public GalleryAdapter(Context context, List<String> urls) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.urls = urls;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.order_sure_goods_image, parent, false);
        // The multiplication is done first so integer division truncates only once. A width of
        // 1000 px gives 63000 / 360 = 175, whereas 1000 / 360 * 63 would give 2 * 63 = 126.
        view.getLayoutParams().width = DensityUtils.getScreenWidth(context) * 63 / 360;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ImageLoaderHelper.displayImage(urls.get(position), holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, not the position captured at bind time,
                // because items can move after binding; it is -1 (NO_POSITION) if the item has
                // been removed.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.order_sure_goods_icon);
        }
    }
}
