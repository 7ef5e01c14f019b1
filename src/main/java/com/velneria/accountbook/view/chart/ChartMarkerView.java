/*
 * Fills a marker layout with the category name, money and percentage of the highlighted entry's
 * StatementListItem. setChartView lets the chart keep the marker within its bounds.
 */
package com.velneria.accountbook.view.chart;

import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.velneria.accountbook.model.StatementListItem;
import com.velneria.accountbook.util.MoneyFormatter;
import com.velneria.chaojiwudi.R;

/**
 * The marker of a statement chart: the highlighted row's name, total and share.
 */
public class ChartMarkerView extends MarkerView {
    public ChartMarkerView(Chart<?> chart) {
        super(chart.getContext(), R.layout.view_chart_marker);
        setChartView(chart);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Object data = e.getData();
        // An entry whose data is not a StatementListItem leaves the texts from the previous
        // highlight.
        if (data instanceof StatementListItem) {
            StatementListItem item = (StatementListItem) data;
            ((TextView) findViewById(R.id.tv_name)).setText(item.getCategoryName());
            ((TextView) findViewById(R.id.tv_money)).setText(MoneyFormatter.format(item.getMoneyOfCategory()));
            ((TextView) findViewById(R.id.tv_percentage)).setText(MoneyFormatter.format(item.getPercentage() * 100d) + "%");
        }
        // The base call measures and lays out the marker, so it must come after the texts change.
        super.refreshContent(e, highlight);
    }
}
