/*
 * Binds a list of widget preview items into RecyclerView rows that show an image and a label.
 * Every row forwards its tap to the single callback given at construction.
 */
package com.obralix.weather.radar.widget.widget_guide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.weather.widget.alert.R;

import java.util.List;

/**
 * The widget previews; a tap on any of them opens the guide.
 */
public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<AppWidgetPreviewAdapter.Holder> {
    public interface OnPreviewClickListener {
        void onGuideItemClick();
    }

    private final Context context;
    private final List<WidgetPreviewItem> items;
    private final OnPreviewClickListener listener;

    public AppWidgetPreviewAdapter(Context context, List<WidgetPreviewItem> items, OnPreviewClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent so the row gets its layout params, but does not attach it,
        // because RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_widget_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WidgetPreviewItem item = items.get(position);
        holder.preview.setImageResource(item.drawableRes);
        holder.label.setText(item.label);
        // The lambda ignores the position, so every row leads to the same guide; it is set again
        // on each bind because rows are recycled.
        holder.itemView.setOnClickListener(v -> listener.onGuideItemClick());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the row's two views once, at creation, so binding only sets their content.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView label;

        Holder(View view) {
            super(view);
            preview = (ImageView) view.findViewById(R.id.iv_widget_preview);
            label = (TextView) view.findViewById(R.id.tv_widget_label);
        }
    }
}
