/*
 * Shows a live line chart of a float data provider's channels, next to a column of checkboxes with
 * one checkbox per channel description. setDataProvider builds one limited trace and one checkbox
 * per description, and both are indexed by position. update() appends each channel's scaled value
 * to its trace at a shared x counter and writes the raw value into the checkbox text. Toggling a
 * checkbox writes its state to GlobalSettings under the traces section and puts only the checked
 * traces back on the chart. Hidden traces keep collecting points.
 */
package wellerix.udpdebug;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.util.Range;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import wellerix.udpdebug.interfaces.FloatDataProvider;

import zennotra.tb2basics.GlobalSettings;

public class UdpGraphPanel extends JPanel {

    private FloatDataProvider dataProvider;
    /**
     * One trace per description, in description order, so a TraceSelector's position indexes
     * straight into this list.
     */
    private final List<ITrace2D> traces = new ArrayList<>();
    /**
     * Checkboxes in the same order as traces; update() writes their text by the same index.
     */
    private final List<TraceSelector> labels = new ArrayList<>();
    /**
     * Each trace keeps at most this many points, one per update() call, so the chart shows about
     * the last 500 updates.
     */
    private static final int defaultTraceLength = 500;
    /**
     * Colors are picked by position modulo the array length, so with 26 entries index 26 reuses
     * the first color. The same index colors both the trace and its checkbox text.
     */
    private static final Color[] traceColors = new Color[]{
        new Color(0x0000ff),
        new Color(0xff00ff),
        new Color(0xdddddd),
        new Color(0xbbbbbb),
        new Color(0xff0000),
        new Color(0xffff00),
        new Color(0x00ff00),
        new Color(0x00ffff),
        new Color(0x999999),
        new Color(0x777777),
        new Color(0x555555),
        new Color(0x559955),
        new Color(0xffff80),
        new Color(0x80ffff),
        new Color(0xffffff),
        new Color(0x8080ff),
        new Color(0xff8080),
        new Color(0x80ff80),
        new Color(0xffff80),
        new Color(0xff80ff),
        new Color(0x80ffff),
        new Color(0xff8080),
        new Color(0x80ff80),
        new Color(0xffa0a0),
        new Color(0xa0ffa0),
        new Color(0x8080ff)
    };

    private static final String TRACE_SECTION = "[traces]";

    /**
     * Creates new form UdpGraphPanel
     */
    public UdpGraphPanel() {
        initComponents();
        // The fixed Y viewport of -50..50 puts scaled values outside that band off the visible
        // area.
        initChart(chart, new Range(-50,50));
    }

    public FloatDataProvider getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(FloatDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        initDataProvider();
    }

    private TraceSelector createLabel(int i, String info) {
        // Looks up a boolean under the traces section, keyed by the description text, so channels
        // that share a description share one setting. The cast expects a Boolean back.
        boolean selected = loadSelection(info);
        TraceSelector lbl = new TraceSelector(i, info);
        lbl.setForeground(traceColors[i % traceColors.length]);
        lbl.setBackground(Color.black);
        lbl.setOpaque(true);
        lbl.setSelected(selected);
        lbl.addActionListener(lblAction);
        return lbl;
    }

    private boolean loadSelection(String info) {
        return (boolean)GlobalSettings.getValue(TRACE_SECTION, info, true);
    }

    private void saveSelection(int position, boolean selected) {
        // Does nothing without a provider or for a position outside the provider's value count.
        if (dataProvider == null || position < 0 || position >= dataProvider.getNumberOfValues()) {
            return;
        }
        String info = dataProvider.getDataDescriptions().get(position);
        GlobalSettings.setValue(TRACE_SECTION, info, selected);
    }

    private ActionListener lblAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof TraceSelector) {
                TraceSelector ts = (TraceSelector)e.getSource();
                saveSelection(ts.getPosition(), ts.isSelected());
                updateTraces();
            }
        }
    };

    private void updateTraces() {
        // Clearing everything and then adding the checked traces back in checkbox order keeps the
        // drawing order the same, whichever box was toggled.
        chart.removeAllTraces();
        for (TraceSelector ts: labels) {
            if (ts.isSelected()) {
                chart.addTrace(traces.get(ts.getPosition()));
            }
        }
    }

    private ITrace2D createTrace(int i, String info) {
        ITrace2D trace = new Trace2DLtd(defaultTraceLength);
        trace.setColor(traceColors[i % traceColors.length]);
        trace.setName(info);
        return trace;
    }

    private void initDataProvider() {
        selectPanel.removeAll();
        chart.removeAllTraces();
        traces.clear();
        labels.clear();
        if (dataProvider != null) {
            int i = 0;
            // Position i links description, trace, checkbox and settings key. Traces for unchecked
            // boxes are still created, so they can be shown later without a rebuild.
            for (String info: dataProvider.getDataDescriptions()) {
                ITrace2D trace = createTrace(i, info);
                TraceSelector label = createLabel(i, info);
                labels.add(label);
                selectPanel.add(label);
                traces.add(trace);
                if (label.isSelected()) {
                    chart.addTrace(trace);
                }
                ++i;
            }
        }
    }

    /**
     * Shared x coordinate for all traces. It counts update() calls since construction and is not
     * reset when the provider changes.
     */
    private int updateCounter = 0;

    /**
     * Expects the provider's descriptions to match those seen at the last setDataProvider call,
     * because labels and traces are read by position. Example: on the 10th call, a channel with
     * raw 3.0 and scaled 12.0 gets text "name: 3.0" and the point (10, 12.0).
     */
    public void update() {
        if (dataProvider != null) {
            updateCounter++;
            int i = 0;
            for (String info: dataProvider.getDataDescriptions()) {
                float value = dataProvider.getDataValue(i);
                float scaled = dataProvider.getScaledValue(i);
                labels.get(i).setText(info + ": " + value);
                traces.get(i).addPoint(new TracePoint2D(updateCounter, scaled));
                ++i;
            }
        }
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
        // Overrides the earlier setPaintScale(true), so the Y axis keeps its grid lines but paints
        // no scale values.
        chart.getAxisY().setPaintScale(false);
        chart.setPaintLabels(true);
    }

    /**
     * Checkbox that remembers its channel position, used to find its trace and settings key when
     * it is toggled.
     */
    private static class TraceSelector extends JCheckBox {
        private final int position;

        public TraceSelector(int position, String text) {
            super(text);
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    private void initComponents() {
        chart = new Chart2D();
        selectPanel = new JPanel();
        setLayout(new BorderLayout());

        GroupLayout chartLayout = new GroupLayout(chart);
        chart.setLayout(chartLayout);
        chartLayout.setHorizontalGroup(chartLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
        chartLayout.setVerticalGroup(chartLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
        add(chart, BorderLayout.CENTER);

        // Zero rows with one column gives a single column with as many rows as checkboxes.
        selectPanel.setLayout(new GridLayout(0, 1, 2, 0));
        add(selectPanel, BorderLayout.WEST);
    }

    private Chart2D chart;
    private JPanel selectPanel;
}
