/*
 * Builds a fixed dashboard of device state views from one shared StateUpdate source. The top row
 * holds three vertical columns: temperature, state and metadata on the left; HD-SDI input and
 * output, sync, focus and alignment in the centre; version, color and depth on the right. A single
 * error view sits below them. While the views are added, the constructor adds up their reported
 * sizes, and the totals become this panel's initial bounds.
 */
package galvavan.panels;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.panels.state.State_Align;
import zennotra.tb2gui.panels.state.State_Color;
import zennotra.tb2gui.panels.state.State_Depth;
import zennotra.tb2gui.panels.state.State_Error;
import zennotra.tb2gui.panels.state.State_Focus;
import zennotra.tb2gui.panels.state.State_HDSDI_In;
import zennotra.tb2gui.panels.state.State_HDSDI_Out;
import zennotra.tb2gui.panels.state.State_Metadata;
import zennotra.tb2gui.panels.state.State_State;
import zennotra.tb2gui.panels.state.State_Sync;
import zennotra.tb2gui.panels.state.State_Temp;
import zennotra.tb2gui.panels.state.State_VersInf;

public class State_Web_Panel extends JPanel {

  /**
   * Every child view gets the same StateUpdate instance. Sizes use whatever getWidth and getHeight
   * return right after each view is built, before any layout pass has run.
   */
  public State_Web_Panel(StateUpdate su) {

    int contentPanelW = 0, contentPanelH = 0;

    JPanel contpane = this;
    // The GridBagLayout has two rows in one column: the three-column north panel at gridy 0 and
    // the error panel at gridy 1.
    contpane.setLayout(new GridBagLayout());

    int northPanelW = 0, northPanelH = 0;

    // first create a panel for the northern part of the gui
    GridBagConstraints northPanelConstraints = new GridBagConstraints();
    northPanelConstraints.gridx = 0;
    northPanelConstraints.gridy = 0;
    northPanelConstraints.weightx = 1;
    // The north row has weighty 1 and the south row has 0.3, so spare height is shared about 10 to
    // 3. For example, 130 extra pixels would give 100 to the top row and 30 to the error row.
    northPanelConstraints.weighty = 1;
    northPanelConstraints.fill = GridBagConstraints.BOTH;
    northPanelConstraints.anchor = GridBagConstraints.NORTH;
    JPanel northPanel = new JPanel();
    // GridLayout(1, 3) gives all three columns the same width whatever widths are computed below.
    // The sums therefore affect only the overall bounds, not the column split.
    northPanel.setLayout(new java.awt.GridLayout(1, 3));
    // Light gray 5-pixel bars go on the left and right edges only.
    northPanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 5, Color.LIGHT_GRAY));

    {
      int leftPanelW = 0, leftPanelH = 0;

      JPanel left = new JPanel();
      // The views stack top to bottom. The column is as wide as its widest view and as tall as all
      // of its views together.
      left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));

      //State_Temp
      State_Temp stt = new State_Temp(su, true, false);
      left.add(stt);
      // The same pattern repeats for every view: keep the largest width seen so far and add each
      // height to the running total.
      if (stt.getWidth() > leftPanelW) {
        leftPanelW = stt.getWidth();
      }
      leftPanelH += stt.getHeight();
      //State_State
      State_State st = new State_State(su, false, false);
      left.add(st);
      if (st.getWidth() > leftPanelW) {
        leftPanelW = st.getWidth();
      }
      leftPanelH += st.getHeight();

      //State_Metadata
      State_Metadata stm = new State_Metadata(su, false, false);
      left.add(stm);
      if (stm.getWidth() > leftPanelW) {
        leftPanelW = stm.getWidth();
      }
      leftPanelH += stm.getHeight();


      northPanel.add(left);

      // The top row's height is that of its tallest column, and its width is the sum of the three
      // column widths.
      if (leftPanelH > northPanelH) {
        northPanelH = leftPanelH;
      }
      northPanelW += leftPanelW;
    }

    {
      int centerPanelW = 0, centerPanelH = 0;

      JPanel center = new JPanel();
      center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
      // The centre column's own side borders act as dividers between it and the two outer columns.
      center.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 5, Color.LIGHT_GRAY));

      //hd
      State_HDSDI_In hd = new State_HDSDI_In(su, false, false);
      center.add(hd);
      if (hd.getWidth() > centerPanelW) {
        centerPanelW = hd.getWidth();
      }
      centerPanelH += hd.getHeight();
      //hdout
      State_HDSDI_Out hdout = new State_HDSDI_Out(su, false, false);
      center.add(hdout);
      if (hdout.getWidth() > centerPanelW) {
        centerPanelW = hdout.getWidth();
      }
      centerPanelH += hdout.getHeight();

      //State_Sync
      State_Sync sts = new State_Sync(su, false, false);
      center.add(sts);
      if (sts.getWidth() > centerPanelW) {
        centerPanelW = sts.getWidth();
      }
      centerPanelH += sts.getHeight();

      //State_Focus
      State_Focus sf = new State_Focus(su, false, false);
      center.add(sf);
      if (sf.getWidth() > centerPanelW) {
        centerPanelW = sf.getWidth();
      }
      centerPanelH += sf.getHeight();

      //State_Align
      State_Align sa = new State_Align(su, false, false);
      center.add(sa);
      if (sa.getWidth() > centerPanelW) {
        centerPanelW = sa.getWidth();
      }
      centerPanelH += sa.getHeight();


      northPanel.add(center);

      if (centerPanelH > northPanelH) {
        northPanelH = centerPanelH;
      }
      northPanelW += centerPanelW;
    }

    {
      int rightPanelW = 0, rightPanelH = 0;

      JPanel right = new JPanel();
      right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));

      //sv
      State_VersInf sv = new State_VersInf(su, false, false);
      right.add(sv);
      if (sv.getWidth() > rightPanelW) {
        rightPanelW = sv.getWidth();
      }
      rightPanelH += sv.getHeight();

      //sc
      State_Color sc = new State_Color(su, false, false);
      right.add(sc);
      if (sc.getWidth() > rightPanelW) {
        rightPanelW = sc.getWidth();
      }
      rightPanelH += sc.getHeight();

      //sd
      State_Depth sd = new State_Depth(su, false, false);
      right.add(sd);
      if (sd.getWidth() > rightPanelW) {
        rightPanelW = sd.getWidth();
      }
      rightPanelH += sd.getHeight();

      northPanel.add(right);

      if (rightPanelH > northPanelH) {
        northPanelH = rightPanelH;
      }
      northPanelW += rightPanelW;
    }

    contpane.add(northPanel, northPanelConstraints);

    // The whole content is as wide as the wider of the two rows and as tall as both rows stacked.
    if (northPanelW > contentPanelW) {
      contentPanelW = northPanelW;
    }
    contentPanelH += northPanelH;

    int southPanelW = 0, southPanelH = 0;

    //Last create a panel for southern part of the gui.
    GridBagConstraints southPanelConstraints = new GridBagConstraints();
    southPanelConstraints.gridx = 0;
    southPanelConstraints.gridy = 1;
    southPanelConstraints.weightx = 1.0;
    southPanelConstraints.weighty = 0.3;
    southPanelConstraints.fill = GridBagConstraints.BOTH;
    southPanelConstraints.anchor = GridBagConstraints.NORTH;
    JPanel southPanel = new JPanel();
    // The error view alone fills the bottom row through a 1 by 1 grid.
    southPanel.setLayout(new GridLayout(1, 1));
    State_Error se = new State_Error(su, false, false);
    southPanel.add(se);
    if (se.getWidth() > southPanelW) {
      southPanelW = se.getWidth();
    }
    southPanelH += se.getHeight();
    contpane.add(southPanel, southPanelConstraints);

    if (southPanelW > contentPanelW) {
      contentPanelW = southPanelW;
    }
    contentPanelH += southPanelH;

    // For example, columns of 300x500, 320x650 and 280x400 give a top row of 900x650. With a
    // 900x120 error row the bounds become 900 wide and 770 high.
    setBounds(0, 0, contentPanelW, contentPanelH);
  }
}
