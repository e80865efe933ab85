/*
 * Draws a provider's histogram values as one green trace of (index, value) points over a fixed Y
 * viewport of 0..1000. Both setDataProvider and update() run updateTraces. That method rebuilds
 * the trace only when it is missing or its point count differs from the provider's value count,
 * and otherwise just replaces its points.
 */
package wellerix.udpdebug;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.util.Range;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

import wellerix.udpdebug.interfaces.HistoDataProvider;

public class UdpHistoPanel extends JPanel {

    private HistoDataProvider dataProvider;
    private Trace2DLtd trace;

    /**
     * Creates new form UdpHistoPanel
     */
    public UdpHistoPanel() {
        initComponents();
        // Values above 1000 or below 0 fall outside the visible area.
        initChart(chart, new Range(0,1000));
    }

    public HistoDataProvider getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(HistoDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        initDataProvider();
    }

    /* writes the data from source to chart */
    private void updateTraces() {
        // Without a provider the count is 0, and the chart is left without traces.
        int values = dataProvider == null ? 0 : dataProvider.getNumberOfValues();
        if (trace == null || trace.getSize() != values) {
            // (re)create trace if size has changed
            chart.removeAllTraces();
            if (dataProvider != null) {
                // Capacity equals the value count, so the limited trace holds one point per index.
                trace = new Trace2DLtd(values);
                trace.setColor(Color.GREEN);
                chart.addTrace(trace);
            }
        }

        if (dataProvider != null) {
            // refresh values
            trace.removeAllPoints();
            for (int idx = 0; idx < values; ++idx) {
                double value = dataProvider.getDataValue(idx);
                trace.addPoint(new TracePoint2D(idx, value));
            }
        }
    }

    private void initDataProvider() {
        updateTraces();
    }

    public void update() {
        updateTraces();
    }

    private static void initChart(Chart2D chart, Range yRangePolicy) {
        chart.setOpaque(true);

        chart.setGridColor(Color.GRAY);
        chart.setBackground(Color.BLACK);
        chart.setForeground(Color.WHITE);

        chart.getAxisX().setPaintScale(true);
        chart.getAxisX().setPaintGrid(true);
        chart.getAxisY().setPaintScale(true);
        chart.getAxisY().setPaintGrid(true);
        chart.getAxisY().getAxisTitle().setTitle("");
        chart.getAxisX().getAxisTitle().setTitle("");
        chart.getAxisY().setRangePolicy(new RangePolicyFixedViewport(yRangePolicy));
        // Overrides the earlier setPaintScale(true), leaving grid lines without Y scale values.
        // Trace labels are not turned on here.
        chart.getAxisY().setPaintScale(false);
    }

    private void initComponents() {
        chart = new Chart2D();
        setLayout(new BorderLayout());

        GroupLayout chartLayout = new GroupLayout(chart);
        chart.setLayout(chartLayout);
        chartLayout.setHorizontalGroup(chartLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
        chartLayout.setVerticalGroup(chartLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
        add(chart, BorderLayout.CENTER);
    }

    private Chart2D chart;
}
