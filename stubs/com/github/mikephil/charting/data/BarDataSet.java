// Stand-in for MPAndroidChart: bar entries with their stack colours (values and labels are not drawn).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> entries;
    private List<Integer> colors = new ArrayList<>();

    /**
     * The label is dropped here; MPAndroidChart keeps it for the legend.
     */
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        colors.add(Color.GRAY);
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /**
     * Ignored here, while MPAndroidChart stores them.
     */
    public void setStackLabels(String[] labels) {
    }

    public void setDrawValues(boolean enabled) {
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
