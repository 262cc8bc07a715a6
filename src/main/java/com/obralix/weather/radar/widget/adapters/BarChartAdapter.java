/*
 * Binds BarChartItem values to bar rows, computing each bar's pixel height from that day's high
 * relative to the shared minimum. The list is held by reference, so the caller's changes appear
 * once the adapter is notified.
 */
package com.obralix.weather.radar.widget.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.models.BarChartItem;
import com.utility.UtilsLib;

import java.util.ArrayList;

/**
 * One bar per day under the day columns, on the scale HomeWeatherFragment shares between them:
 * the bar rises to the day's high (progressMax units span the highs), with the high above it and
 * the low below.
 */
public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarHolder> {
  private final Context context;
  private final ArrayList<BarChartItem> items;

  public BarChartAdapter(Context context, ArrayList<BarChartItem> items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public BarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new BarHolder(LayoutInflater.from(context).inflate(R.layout.homepage_item_bar, parent, false));
  }

  @Override
  public void onBindViewHolder(BarHolder holder, int position) {
    BarChartItem item = items.get(position);
    holder.max.setText(item.dayMax + "°");
    holder.min.setText(item.dayMin + "°");
    // Height is 80 dp in pixels × (dayMax − min + 1) / progressMax, in integer arithmetic with the
    // multiplication first. With 80 dp = 240 px, min 10, dayMax 19 and progressMax 20, that is 240
    // × 10 / 20 = 120 px. progressMax must be non-zero and dayMax at least min − 1.
    holder.bar.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 80) * (item.dayMax - item.min + 1) / item.progressMax;
    // Needed because editing the existing params object does not schedule a new layout by itself.
    holder.bar.requestLayout();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  static class BarHolder extends RecyclerView.ViewHolder {
    final TextView max, min;
    final View bar;

    BarHolder(View view) {
      super(view);
      max = view.findViewById(R.id.tv_bar_max);
      min = view.findViewById(R.id.tv_bar_min);
      bar = view.findViewById(R.id.v_bar);
    }
  }
}
