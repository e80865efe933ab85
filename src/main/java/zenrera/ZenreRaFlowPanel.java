/*
 * Builds a fixed 1024 by 180 pixel flow diagram from custom shape components placed at absolute
 * positions on a black panel. The shapes are boxes, arrows, frame rectangles and line groups.
 * Pointing at a box lights that box and the frame or line group around it, and leaving clears
 * both. Clicking a box fires a property change on this panel whose name identifies the box and
 * whose new value is the clicked box, so outside code listens to the panel rather than to the
 * shapes. The only state the handlers share is each shape's highlight flag, set and cleared in
 * matching pairs. Because several shapes overlap, the order of the add calls in initComponents
 * decides which shape is drawn on top and which one receives the pointer.
 */
package zenrera;

public class ZenreRaFlowPanel extends javax.swing.JPanel {

    // Two lines or any other shapes (declares an instance of those shapes)
    private ZenreRaArrowShapes zenreRaArrowShapes1;
    /**
     * None of the arrow fields gets a mouse listener, so arrows are only drawn. Fourteen of them
     * are single arrows with stroke size 2. Four are double arrows that get a font and a short
     * name instead of a stroke size.
     */
    private ZenreRaArrowShapes zenreRaArrowShapes10;
    private ZenreRaArrowShapes zenreRaArrowShapes11;
    private ZenreRaArrowShapes zenreRaArrowShapes12;
    private ZenreRaArrowShapes zenreRaArrowShapes13;
    private ZenreRaArrowShapes zenreRaArrowShapes14;
    private ZenreRaArrowShapes zenreRaArrowShapes15;
    private ZenreRaArrowShapes zenreRaArrowShapes16;
    private ZenreRaArrowShapes zenreRaArrowShapes17;
    private ZenreRaArrowShapes zenreRaArrowShapes18;
    private ZenreRaArrowShapes zenreRaArrowShapes2;
    private ZenreRaArrowShapes zenreRaArrowShapes3;
    private ZenreRaArrowShapes zenreRaArrowShapes4;
    private ZenreRaArrowShapes zenreRaArrowShapes5;
    private ZenreRaArrowShapes zenreRaArrowShapes6;
    private ZenreRaArrowShapes zenreRaArrowShapes7;
    private ZenreRaArrowShapes zenreRaArrowShapes8;
    private ZenreRaArrowShapes zenreRaArrowShapes9;
    /**
     * Each of the fifteen box fields gets click, enter and exit listeners in initComponents. A
     * click fires a named property change, and hovering highlights the box together with its frame
     * or line group.
     */
    private ZenreRaBoxShapes zenreRaBoxShapes1; //Right HD SDI Input
    // Boxes (declares an instance of those shape)
    private ZenreRaBoxShapes zenreRaBoxShapes10;
    private ZenreRaBoxShapes zenreRaBoxShapes11;
    private ZenreRaBoxShapes zenreRaBoxShapes12;
    private ZenreRaBoxShapes zenreRaBoxShapes13;
    private ZenreRaBoxShapes zenreRaBoxShapes14;
    private ZenreRaBoxShapes zenreRaBoxShapes15;
    private ZenreRaBoxShapes zenreRaBoxShapes18;
    private ZenreRaBoxShapes zenreRaBoxShapes3;
    private ZenreRaBoxShapes zenreRaBoxShapes4;
    private ZenreRaBoxShapes zenreRaBoxShapes5;
    private ZenreRaBoxShapes zenreRaBoxShapes6;
    private ZenreRaBoxShapes zenreRaBoxShapes7;
    private ZenreRaBoxShapes zenreRaBoxShapes8;
    private ZenreRaBoxShapes zenreRaBoxShapes9;
    /**
     * Polygone1 through Polygone6 are lit and cleared as one set by the handlers of Polygone1,
     * Polygone3, the Frame Buffer box and the Pre Align box. Only Polygone1 and Polygone3 have
     * listeners of their own.
     */
    private ZenreRaGroupePolygone zenreRaGroupePolygone1;
    private ZenreRaGroupePolygone zenreRaGroupePolygone2;
    // Polygones : or just shapes which are a combination of lines (eg. triangle, octagon etc..)
    private ZenreRaGroupePolygone zenreRaGroupePolygone3;
    private ZenreRaGroupePolygone zenreRaGroupePolygone4;
    private ZenreRaGroupePolygone zenreRaGroupePolygone5;
    private ZenreRaGroupePolygone zenreRaGroupePolygone6;
    /**
     * The five frame rectangles only have enter and exit listeners, so clicking empty space inside
     * a frame fires nothing. Each frame is also lit from the hover handlers of the boxes inside
     * it.
     */
    private ZenreRaGroupeRect zenreRaGroupeRect1;
    private ZenreRaGroupeRect zenreRaGroupeRect2;
    private ZenreRaGroupeRect zenreRaGroupeRect3;
    private ZenreRaGroupeRect zenreRaGroupeRect4;
    private ZenreRaGroupeRect zenreRaGroupeRect5;
    /**
     * These fields have the polygone type but are never highlighted and get no listeners.
     * initComponents gives them a background colour, a stroke size and, for all but Shapes9, a
     * vertical orientation.
     */
    private ZenreRaGroupePolygone zenreRaGroupeShapes10;
    private ZenreRaGroupePolygone zenreRaGroupeShapes11;
    private ZenreRaGroupePolygone zenreRaGroupeShapes12;
    private ZenreRaGroupePolygone zenreRaGroupeShapes13;
    private ZenreRaGroupePolygone zenreRaGroupeShapes14;
    private ZenreRaGroupePolygone zenreRaGroupeShapes15;
    private ZenreRaGroupePolygone zenreRaGroupeShapes16;
    private ZenreRaGroupePolygone zenreRaGroupeShapes35;
    private ZenreRaGroupePolygone zenreRaGroupeShapes36;
    private ZenreRaGroupePolygone zenreRaGroupeShapes9;

    /**
     * All child shapes are created, configured and added here, so the panel is complete once the
     * constructor returns.
     */
    public ZenreRaFlowPanel() {
        // The layout must be built before the panel is shown, because every handler below
        // dereferences the shape fields that initComponents assigns.
        initComponents();

        new ZenreRaBoxShapes();
    }

    /**
     * Creates every shape, sets the panel properties, and then configures and adds each shape in
     * turn with its listeners, its own layout and absolute bounds. With a null layout, the order
     * of the add calls is the only thing that sets stacking: a component added earlier gets a
     * lower index, is painted above later siblings and is offered mouse events first. Moving an
     * add call can therefore hide a box behind its frame or take its hover events away.
     */
    private void initComponents() {

        // The order of construction does not matter. Only the later add order affects drawing and
        // event routing.
        zenreRaBoxShapes11 = new ZenreRaBoxShapes();
        zenreRaBoxShapes1 = new ZenreRaBoxShapes();
        zenreRaBoxShapes4 = new ZenreRaBoxShapes();
        zenreRaGroupeRect1 = new ZenreRaGroupeRect();
        zenreRaArrowShapes2 = new ZenreRaArrowShapes();
        zenreRaArrowShapes17 = new ZenreRaArrowShapes();
        zenreRaArrowShapes6 = new ZenreRaArrowShapes();
        zenreRaArrowShapes5 = new ZenreRaArrowShapes();
        zenreRaBoxShapes5 = new ZenreRaBoxShapes();
        zenreRaGroupeRect2 = new ZenreRaGroupeRect();
        zenreRaBoxShapes6 = new ZenreRaBoxShapes();
        zenreRaArrowShapes3 = new ZenreRaArrowShapes();
        zenreRaArrowShapes4 = new ZenreRaArrowShapes();
        zenreRaBoxShapes12 = new ZenreRaBoxShapes();
        zenreRaGroupePolygone1 = new ZenreRaGroupePolygone();
        zenreRaGroupePolygone2 = new ZenreRaGroupePolygone();
        zenreRaGroupePolygone3 = new ZenreRaGroupePolygone();
        zenreRaGroupePolygone4 = new ZenreRaGroupePolygone();
        zenreRaGroupePolygone5 = new ZenreRaGroupePolygone();
        zenreRaGroupePolygone6 = new ZenreRaGroupePolygone();
        zenreRaBoxShapes13 = new ZenreRaBoxShapes();
        zenreRaBoxShapes14 = new ZenreRaBoxShapes();
        zenreRaArrowShapes9 = new ZenreRaArrowShapes();
        zenreRaArrowShapes10 = new ZenreRaArrowShapes();
        zenreRaGroupeRect3 = new ZenreRaGroupeRect();
        zenreRaArrowShapes8 = new ZenreRaArrowShapes();
        zenreRaArrowShapes7 = new ZenreRaArrowShapes();
        zenreRaBoxShapes3 = new ZenreRaBoxShapes();
        zenreRaBoxShapes7 = new ZenreRaBoxShapes();
        zenreRaGroupeRect4 = new ZenreRaGroupeRect();
        zenreRaArrowShapes12 = new ZenreRaArrowShapes();
        zenreRaArrowShapes11 = new ZenreRaArrowShapes();
        zenreRaArrowShapes1 = new ZenreRaArrowShapes();
        zenreRaArrowShapes14 = new ZenreRaArrowShapes();
        zenreRaArrowShapes13 = new ZenreRaArrowShapes();
        zenreRaArrowShapes15 = new ZenreRaArrowShapes();
        zenreRaArrowShapes16 = new ZenreRaArrowShapes();
        zenreRaArrowShapes18 = new ZenreRaArrowShapes();
        zenreRaBoxShapes8 = new ZenreRaBoxShapes();
        zenreRaBoxShapes9 = new ZenreRaBoxShapes();
        zenreRaBoxShapes10 = new ZenreRaBoxShapes();
        zenreRaBoxShapes15 = new ZenreRaBoxShapes();
        zenreRaBoxShapes18 = new ZenreRaBoxShapes();
        zenreRaGroupeRect5 = new ZenreRaGroupeRect();
        zenreRaGroupeShapes9 = new ZenreRaGroupePolygone();
        zenreRaGroupeShapes12 = new ZenreRaGroupePolygone();
        zenreRaGroupeShapes13 = new ZenreRaGroupePolygone();
        zenreRaGroupeShapes14 = new ZenreRaGroupePolygone();
        zenreRaGroupeShapes15 = new ZenreRaGroupePolygone();
        zenreRaGroupeShapes16 = new ZenreRaGroupePolygone();
        zenreRaGroupeShapes10 = new ZenreRaGroupePolygone();
        zenreRaGroupeShapes11 = new ZenreRaGroupePolygone();
        zenreRaGroupeShapes35 = new ZenreRaGroupePolygone();
        zenreRaGroupeShapes36 = new ZenreRaGroupePolygone();

        // Black background for the whole diagram. The shapes draw in the light cyan RGB 128, 250,
        // 255 set on the arrows and line groups below.
        setBackground(new java.awt.Color(0, 0, 0));
        // Minimum and preferred size are both 1024 by 180, which matches the right-most
        // coordinates used below. For example, arrow1 ends at 945 + 77 = 1022.
        setMinimumSize(new java.awt.Dimension(1024, 180));
        setName("flowpanel"); // NOI18N
        setPreferredSize(new java.awt.Dimension(1024, 180));
        // A null layout means no layout manager moves the children. Each child sits exactly where
        // its setBounds call puts it, and the preferred sizes below do not affect placement.
        setLayout(null);

        // The component name is set with setName here. The property name fired on click is a
        // separate hard-coded string, "left_hdsdi", in the click handler.
        zenreRaBoxShapes11.setName("Left HDSDI"); // NOI18N
        // Each MouseAdapter only forwards to a private handler method. The panel therefore keeps
        // all hover and click logic in one place instead of inside the shape classes.
        zenreRaBoxShapes11.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes11MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes11MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes11MouseExited(evt);
            }
        });

        // The child gets a GroupLayout whose only content is a gap with minimum 0, preferred 120
        // by 30 and maximum Short.MAX_VALUE. That gives it a preferred size equal to its bounds
        // while leaving it free to be resized. The same pattern repeats for every shape below,
        // each with its own width and height.
        javax.swing.GroupLayout zenreRaBoxShapes11Layout = new javax.swing.GroupLayout(zenreRaBoxShapes11);
        zenreRaBoxShapes11.setLayout(zenreRaBoxShapes11Layout);
        zenreRaBoxShapes11Layout.setHorizontalGroup(
                zenreRaBoxShapes11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 120, Short.MAX_VALUE));
        zenreRaBoxShapes11Layout.setVerticalGroup(
                zenreRaBoxShapes11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 30, Short.MAX_VALUE));

        // This box is added before the Input frame (zenreRaGroupeRect1). That puts it above
        // the frame, so the pointer over the box reaches the box's listener rather than the
        // frame's.
        add(zenreRaBoxShapes11);
        // Box spans x 60 to 180 and y 20 to 50, inside the Input frame at x 54 to 268 and y 4 to
        // 104. Its right edge at 180 is where arrow5 starts.
        zenreRaBoxShapes11.setBounds(60, 20, 120, 30);

        // Second input box, with the same listeners as the first. Its click fires "right_hdsdi".
        zenreRaBoxShapes1.setName("Right HDSDI"); // NOI18N
        zenreRaBoxShapes1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes1MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes1MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes1MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes1Layout = new javax.swing.GroupLayout(zenreRaBoxShapes1);
        zenreRaBoxShapes1.setLayout(zenreRaBoxShapes1Layout);
        zenreRaBoxShapes1Layout.setHorizontalGroup(
                zenreRaBoxShapes1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 120, Short.MAX_VALUE));
        zenreRaBoxShapes1Layout.setVerticalGroup(
                zenreRaBoxShapes1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 30, Short.MAX_VALUE));

        // Added before the Input frame, like the left input box, so it lies above the frame and
        // gets its own enter and exit events.
        add(zenreRaBoxShapes1);
        // Placed 50 pixels below the left input box: y 70 to 100, after a 20 pixel gap under y 50.
        // Its right edge is also at 60 + 120 = 180.
        zenreRaBoxShapes1.setBounds(60, 70, 120, 30);

        // Sync box. Its click fires "sync", and hovering lights it together with the Input frame.
        zenreRaBoxShapes4.setName("Sync"); // NOI18N
        zenreRaBoxShapes4.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes4MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes4MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes4MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes4Layout = new javax.swing.GroupLayout(zenreRaBoxShapes4);
        zenreRaBoxShapes4.setLayout(zenreRaBoxShapes4Layout);
        zenreRaBoxShapes4Layout.setHorizontalGroup(
                zenreRaBoxShapes4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 70, Short.MAX_VALUE));
        zenreRaBoxShapes4Layout.setVerticalGroup(
                zenreRaBoxShapes4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 30, Short.MAX_VALUE));

        add(zenreRaBoxShapes4);
        // Spans x 190 to 260 and y 50 to 80, sitting vertically between the two input boxes.
        // Arrows 5 and 6 run along y 30 to 50 and 80 to 100, just above and below it.
        zenreRaBoxShapes4.setBounds(190, 50, 70, 30);

        // Input frame. It is added after the three boxes it encloses, so it is drawn beneath them
        // and only gets the pointer where no box covers it.
        zenreRaGroupeRect1.setName("Input"); // NOI18N
        // The frame has no click listener: only hover lights it.
        zenreRaGroupeRect1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaGroupeRect1MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaGroupeRect1MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaGroupeRect1Layout = new javax.swing.GroupLayout(zenreRaGroupeRect1);
        zenreRaGroupeRect1.setLayout(zenreRaGroupeRect1Layout);
        zenreRaGroupeRect1Layout.setHorizontalGroup(
                zenreRaGroupeRect1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 214, Short.MAX_VALUE));
        zenreRaGroupeRect1Layout.setVerticalGroup(
                zenreRaGroupeRect1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 100, Short.MAX_VALUE));

        add(zenreRaGroupeRect1);
        // Frame bounds x 54 to 268 and y 4 to 104 enclose the boxes at 60 to 180 and 190 to 260
        // with a 6 and an 8 pixel margin on the left and right.
        zenreRaGroupeRect1.setBounds(54, 4, 214, 100);

        // Double arrow with a font and the name "R". These four labelled arrows get no stroke
        // size, so they keep whatever default ZenreRaArrowShapes uses.
        zenreRaArrowShapes2.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes2.setDoubleArrow(true);
        zenreRaArrowShapes2.setFont(new java.awt.Font("Arial Black", 0, 12)); // NOI18N
        zenreRaArrowShapes2.setName("R"); // NOI18N

        javax.swing.GroupLayout zenreRaArrowShapes2Layout = new javax.swing.GroupLayout(zenreRaArrowShapes2);
        zenreRaArrowShapes2.setLayout(zenreRaArrowShapes2Layout);
        zenreRaArrowShapes2Layout.setHorizontalGroup(
                zenreRaArrowShapes2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 58, Short.MAX_VALUE));
        zenreRaArrowShapes2Layout.setVerticalGroup(
                zenreRaArrowShapes2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 40, Short.MAX_VALUE));

        add(zenreRaArrowShapes2);
        // Spans x 0 to 58, ending 2 pixels before the right input box at x 60, on that box's row y
        // 70 to 110.
        zenreRaArrowShapes2.setBounds(0, 70, 58, 40);

        // Same setup as arrow2 but named "L", and with double buffering switched on for this
        // component alone.
        zenreRaArrowShapes17.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes17.setDoubleArrow(true);
        zenreRaArrowShapes17.setDoubleBuffered(true);
        zenreRaArrowShapes17.setFont(new java.awt.Font("Arial Black", 0, 12)); // NOI18N
        zenreRaArrowShapes17.setName("L"); // NOI18N

        javax.swing.GroupLayout zenreRaArrowShapes17Layout = new javax.swing.GroupLayout(zenreRaArrowShapes17);
        zenreRaArrowShapes17.setLayout(zenreRaArrowShapes17Layout);
        zenreRaArrowShapes17Layout.setHorizontalGroup(
                zenreRaArrowShapes17Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 58, Short.MAX_VALUE));
        zenreRaArrowShapes17Layout.setVerticalGroup(
                zenreRaArrowShapes17Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 40, Short.MAX_VALUE));

        add(zenreRaArrowShapes17);
        // Spans x 0 to 58 and y 20 to 60, aligned with the top of the left input box at y 20.
        zenreRaArrowShapes17.setBounds(0, 20, 58, 40);

        // Single arrow with stroke size 2, in the cyan shared by all connectors.
        zenreRaArrowShapes6.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes6.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes6Layout = new javax.swing.GroupLayout(zenreRaArrowShapes6);
        zenreRaArrowShapes6.setLayout(zenreRaArrowShapes6Layout);
        zenreRaArrowShapes6Layout.setHorizontalGroup(
                zenreRaArrowShapes6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 124, Short.MAX_VALUE));
        zenreRaArrowShapes6Layout.setVerticalGroup(
                zenreRaArrowShapes6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 20, Short.MAX_VALUE));

        add(zenreRaArrowShapes6);
        // Starts at x 180, the right edge of both input boxes, and ends at 180 + 124 = 304, the
        // left edge of the Frame Buffer box, on the lower row y 80 to 100.
        zenreRaArrowShapes6.setBounds(180, 80, 124, 20);

        zenreRaArrowShapes5.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes5.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes5Layout = new javax.swing.GroupLayout(zenreRaArrowShapes5);
        zenreRaArrowShapes5.setLayout(zenreRaArrowShapes5Layout);
        zenreRaArrowShapes5Layout.setHorizontalGroup(
                zenreRaArrowShapes5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 124, Short.MAX_VALUE));
        zenreRaArrowShapes5Layout.setVerticalGroup(
                zenreRaArrowShapes5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 20, Short.MAX_VALUE));

        add(zenreRaArrowShapes5);
        // Same span as arrow6, x 180 to 304, on the upper row y 30 to 50. It is added after the
        // Sync box, so where the two touch, Sync is drawn on top.
        zenreRaArrowShapes5.setBounds(180, 30, 124, 20);

        // System box. Its click fires "system", and hovering lights the Overview frame as well.
        zenreRaBoxShapes5.setName("System"); // NOI18N
        zenreRaBoxShapes5.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes5MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes5MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes5MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes5Layout = new javax.swing.GroupLayout(zenreRaBoxShapes5);
        zenreRaBoxShapes5.setLayout(zenreRaBoxShapes5Layout);
        zenreRaBoxShapes5Layout.setHorizontalGroup(
                zenreRaBoxShapes5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 220, Short.MAX_VALUE));
        zenreRaBoxShapes5Layout.setVerticalGroup(
                zenreRaBoxShapes5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 40, Short.MAX_VALUE));

        add(zenreRaBoxShapes5);
        // This box is added before the Overview frame (zenreRaGroupeRect2) so it lies above it
        // and gets its own hover events.
        zenreRaBoxShapes5.setBounds(58, 125, 220, 40);

        // Overview frame, lit on hover like the Input frame. It has no click listener.
        zenreRaGroupeRect2.setName("Overview"); // NOI18N
        zenreRaGroupeRect2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaGroupeRect2MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaGroupeRect2MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaGroupeRect2Layout = new javax.swing.GroupLayout(zenreRaGroupeRect2);
        zenreRaGroupeRect2.setLayout(zenreRaGroupeRect2Layout);
        zenreRaGroupeRect2Layout.setHorizontalGroup(
                zenreRaGroupeRect2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 228, Short.MAX_VALUE));
        zenreRaGroupeRect2Layout.setVerticalGroup(
                zenreRaGroupeRect2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 57, Short.MAX_VALUE));

        add(zenreRaGroupeRect2);
        // Bounds x 54 to 282 and y 113 to 170 enclose the System box at x 58 to 278 and y 125 to
        // 165, with a 4 pixel margin on each side.
        zenreRaGroupeRect2.setBounds(54, 113, 228, 57);

        // The box text is one comma-separated string. How it is split or shown depends on
        // ZenreRaBoxShapes.
        zenreRaBoxShapes6.setBoxText("Freeze,Mirror,Testpattern,Align me,now");
        // Frame Buffer box. Its click fires "framebuffer", and hovering lights the whole Polygone
        // set rather than a rectangle frame.
        zenreRaBoxShapes6.setName("Frame Buffer"); // NOI18N
        zenreRaBoxShapes6.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes6MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes6MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes6MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes6Layout = new javax.swing.GroupLayout(zenreRaBoxShapes6);
        zenreRaBoxShapes6.setLayout(zenreRaBoxShapes6Layout);
        zenreRaBoxShapes6Layout.setHorizontalGroup(
                zenreRaBoxShapes6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 96, Short.MAX_VALUE));
        zenreRaBoxShapes6Layout.setVerticalGroup(
                zenreRaBoxShapes6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 152, Short.MAX_VALUE));

        add(zenreRaBoxShapes6);
        // The tallest box: x 304 to 400 and y 20 to 172. It is added before Polygone1 and
        // Polygone3, which overlap it, so it is drawn above them and gets the pointer there.
        zenreRaBoxShapes6.setBounds(304, 20, 96, 152);

        // Connector from the Frame Buffer box to the Pre Align box: the span x 400 to 440 runs
        // from 304 + 96 to the Pre Align left edge.
        zenreRaArrowShapes3.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes3.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes3Layout = new javax.swing.GroupLayout(zenreRaArrowShapes3);
        zenreRaArrowShapes3.setLayout(zenreRaArrowShapes3Layout);
        zenreRaArrowShapes3Layout.setHorizontalGroup(
                zenreRaArrowShapes3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 40, Short.MAX_VALUE));
        zenreRaArrowShapes3Layout.setVerticalGroup(
                zenreRaArrowShapes3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 10, Short.MAX_VALUE));

        add(zenreRaArrowShapes3);
        zenreRaArrowShapes3.setBounds(400, 30, 40, 10);

        // Second connector over the same x span, 20 pixels lower at y 50 to 60.
        zenreRaArrowShapes4.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes4.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes4Layout = new javax.swing.GroupLayout(zenreRaArrowShapes4);
        zenreRaArrowShapes4.setLayout(zenreRaArrowShapes4Layout);
        zenreRaArrowShapes4Layout.setHorizontalGroup(
                zenreRaArrowShapes4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 40, Short.MAX_VALUE));
        zenreRaArrowShapes4Layout.setVerticalGroup(
                zenreRaArrowShapes4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 10, Short.MAX_VALUE));

        add(zenreRaArrowShapes4);
        zenreRaArrowShapes4.setBounds(400, 50, 40, 10);

        // Pre Align box. Its click fires "pre_align", and hovering lights it along with the
        // Polygone set.
        zenreRaBoxShapes12.setName("Pre Align"); // NOI18N
        zenreRaBoxShapes12.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes12MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes12MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes12MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes12Layout = new javax.swing.GroupLayout(zenreRaBoxShapes12);
        zenreRaBoxShapes12.setLayout(zenreRaBoxShapes12Layout);
        zenreRaBoxShapes12Layout.setHorizontalGroup(
                zenreRaBoxShapes12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 70, Short.MAX_VALUE));
        zenreRaBoxShapes12Layout.setVerticalGroup(
                zenreRaBoxShapes12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 40, Short.MAX_VALUE));

        add(zenreRaBoxShapes12);
        // Spans x 440 to 510 and y 20 to 60. It is added before Polygone1, whose area x 291 to 520
        // and y 4 to 63 covers it, so the box stays on top.
        zenreRaBoxShapes12.setBounds(440, 20, 70, 40);

        // Polygone1 is one of the two Polygone members with listeners. Its enter and exit handlers
        // light or clear all six members at once.
        zenreRaGroupePolygone1.setName("Preprocessing"); // NOI18N
        zenreRaGroupePolygone1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaGroupePolygone1MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaGroupePolygone1MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaGroupePolygone1Layout = new javax.swing.GroupLayout(zenreRaGroupePolygone1);
        zenreRaGroupePolygone1.setLayout(zenreRaGroupePolygone1Layout);
        zenreRaGroupePolygone1Layout.setHorizontalGroup(
                zenreRaGroupePolygone1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 229, Short.MAX_VALUE));
        zenreRaGroupePolygone1Layout.setVerticalGroup(
                zenreRaGroupePolygone1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 59, Short.MAX_VALUE));

        add(zenreRaGroupePolygone1);
        // Bounds x 291 to 520 and y 4 to 63 form the top strip of the Polygone set. The strip also
        // overlaps Polygone3, which is added later and so lies beneath it.
        zenreRaGroupePolygone1.setBounds(291, 4, 229, 59);

        // Polygone2 has no listener of its own and is lit only through the set handlers.
        javax.swing.GroupLayout zenreRaGroupePolygone2Layout = new javax.swing.GroupLayout(zenreRaGroupePolygone2);
        zenreRaGroupePolygone2.setLayout(zenreRaGroupePolygone2Layout);
        zenreRaGroupePolygone2Layout.setHorizontalGroup(
                zenreRaGroupePolygone2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 113, Short.MAX_VALUE));
        zenreRaGroupePolygone2Layout.setVerticalGroup(
                zenreRaGroupePolygone2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 14, Short.MAX_VALUE));

        add(zenreRaGroupePolygone2);
        // Bottom strip of the set at y 169 to 183, spanning x 291 to 404.
        zenreRaGroupePolygone2.setBounds(291, 169, 113, 14);

        // Vertical member of the set with its own listener. Where it overlaps Polygone1, the
        // earlier-added Polygone1 receives the pointer, but both call the same highlight set, so
        // the result is the same.
        zenreRaGroupePolygone3.setIsHorizontal(false);
        zenreRaGroupePolygone3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaGroupePolygone3MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaGroupePolygone3MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaGroupePolygone3Layout = new javax.swing.GroupLayout(zenreRaGroupePolygone3);
        zenreRaGroupePolygone3.setLayout(zenreRaGroupePolygone3Layout);
        zenreRaGroupePolygone3Layout.setHorizontalGroup(
                zenreRaGroupePolygone3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 124, Short.MAX_VALUE));
        zenreRaGroupePolygone3Layout.setVerticalGroup(
                zenreRaGroupePolygone3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 175, Short.MAX_VALUE));

        add(zenreRaGroupePolygone3);
        // Bounds x 280 to 404 and y 4 to 179 make this the tall left side of the set, enclosing
        // the Frame Buffer box.
        zenreRaGroupePolygone3.setBounds(280, 4, 124, 175);

        // Polygone4 has no listener. It is horizontal, the default left by this code.
        javax.swing.GroupLayout zenreRaGroupePolygone4Layout = new javax.swing.GroupLayout(zenreRaGroupePolygone4);
        zenreRaGroupePolygone4.setLayout(zenreRaGroupePolygone4Layout);
        zenreRaGroupePolygone4Layout.setHorizontalGroup(
                zenreRaGroupePolygone4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 117, Short.MAX_VALUE));
        zenreRaGroupePolygone4Layout.setVerticalGroup(
                zenreRaGroupePolygone4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 14, Short.MAX_VALUE));

        add(zenreRaGroupePolygone4);
        // Spans x 403 to 520 at y 56 to 70, just under the Pre Align box.
        zenreRaGroupePolygone4.setBounds(403, 56, 117, 14);

        // Polygone5 is set vertical and has no listener.
        zenreRaGroupePolygone5.setIsHorizontal(false);

        javax.swing.GroupLayout zenreRaGroupePolygone5Layout = new javax.swing.GroupLayout(zenreRaGroupePolygone5);
        zenreRaGroupePolygone5.setLayout(zenreRaGroupePolygone5Layout);
        zenreRaGroupePolygone5Layout.setHorizontalGroup(
                zenreRaGroupePolygone5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 61, Short.MAX_VALUE));
        zenreRaGroupePolygone5Layout.setVerticalGroup(
                zenreRaGroupePolygone5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 14, Short.MAX_VALUE));

        add(zenreRaGroupePolygone5);
        // Spans x 509 to 570 at y 4 to 18. It is added before the Artristic Color frame at x 547
        // to 746, so it is drawn above that frame where they overlap.
        zenreRaGroupePolygone5.setBounds(509, 4, 61, 14);

        // Polygone6 is set vertical and has no listener.
        zenreRaGroupePolygone6.setIsHorizontal(false);

        javax.swing.GroupLayout zenreRaGroupePolygone6Layout = new javax.swing.GroupLayout(zenreRaGroupePolygone6);
        zenreRaGroupePolygone6.setLayout(zenreRaGroupePolygone6Layout);
        zenreRaGroupePolygone6Layout.setHorizontalGroup(
                zenreRaGroupePolygone6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 14, Short.MAX_VALUE));
        zenreRaGroupePolygone6Layout.setVerticalGroup(
                zenreRaGroupePolygone6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 121, Short.MAX_VALUE));

        add(zenreRaGroupePolygone6);
        // A 14 pixel wide vertical run at x 393 to 407 from y 57 to 178, along the right side of
        // the Frame Buffer box.
        zenreRaGroupePolygone6.setBounds(393, 57, 14, 121);

        // ColorMatch box. Its click fires "colormatch", which is a different property name from
        // the "color_match" fired by the Color Match box in the State row. Listeners must use the
        // exact string.
        zenreRaBoxShapes13.setName("ColorMatch"); // NOI18N
        zenreRaBoxShapes13.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes13MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes13MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes13MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes13Layout = new javax.swing.GroupLayout(zenreRaBoxShapes13);
        zenreRaBoxShapes13.setLayout(zenreRaBoxShapes13Layout);
        zenreRaBoxShapes13Layout.setHorizontalGroup(
                zenreRaBoxShapes13Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 70, Short.MAX_VALUE));
        zenreRaBoxShapes13Layout.setVerticalGroup(
                zenreRaBoxShapes13Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 40, Short.MAX_VALUE));

        add(zenreRaBoxShapes13);
        // Spans x 560 to 630 and y 20 to 60. Arrows 7 and 8 end at its left edge x 560, and arrows
        // 9 and 10 start at its right edge x 630.
        zenreRaBoxShapes13.setBounds(560, 20, 70, 40);

        // Art.Color box. Its click fires "artcolor", and hovering lights the Artristic Color frame
        // with it.
        zenreRaBoxShapes14.setName("Art.Color"); // NOI18N
        zenreRaBoxShapes14.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes14MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes14MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes14MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes14Layout = new javax.swing.GroupLayout(zenreRaBoxShapes14);
        zenreRaBoxShapes14.setLayout(zenreRaBoxShapes14Layout);
        zenreRaBoxShapes14Layout.setHorizontalGroup(
                zenreRaBoxShapes14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 70, Short.MAX_VALUE));
        zenreRaBoxShapes14Layout.setVerticalGroup(
                zenreRaBoxShapes14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 40, Short.MAX_VALUE));

        add(zenreRaBoxShapes14);
        // Spans x 670 to 740, placed 40 pixels right of the ColorMatch box so that arrows 9 and 10
        // fill the gap.
        zenreRaBoxShapes14.setBounds(670, 20, 70, 40);

        // Spans x 630 to 670 at y 30 to 40, joining the ColorMatch right edge to the Art.Color
        // left edge.
        zenreRaArrowShapes9.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes9.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes9Layout = new javax.swing.GroupLayout(zenreRaArrowShapes9);
        zenreRaArrowShapes9.setLayout(zenreRaArrowShapes9Layout);
        zenreRaArrowShapes9Layout.setHorizontalGroup(
                zenreRaArrowShapes9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 40, Short.MAX_VALUE));
        zenreRaArrowShapes9Layout.setVerticalGroup(
                zenreRaArrowShapes9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 10, Short.MAX_VALUE));

        add(zenreRaArrowShapes9);
        zenreRaArrowShapes9.setBounds(630, 30, 40, 10);

        // Same span as arrow9, 20 pixels lower at y 50 to 60.
        zenreRaArrowShapes10.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes10.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes10Layout = new javax.swing.GroupLayout(zenreRaArrowShapes10);
        zenreRaArrowShapes10.setLayout(zenreRaArrowShapes10Layout);
        zenreRaArrowShapes10Layout.setHorizontalGroup(
                zenreRaArrowShapes10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 40, Short.MAX_VALUE));
        zenreRaArrowShapes10Layout.setVerticalGroup(
                zenreRaArrowShapes10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 10, Short.MAX_VALUE));

        add(zenreRaArrowShapes10);
        zenreRaArrowShapes10.setBounds(630, 50, 40, 10);

        // Frame for the two color boxes, lit by its own hover and by either box's hover. The name
        // is kept as spelled.
        zenreRaGroupeRect3.setName("Artristic Color"); // NOI18N
        zenreRaGroupeRect3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaGroupeRect3MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaGroupeRect3MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaGroupeRect3Layout = new javax.swing.GroupLayout(zenreRaGroupeRect3);
        zenreRaGroupeRect3.setLayout(zenreRaGroupeRect3Layout);
        zenreRaGroupeRect3Layout.setHorizontalGroup(
                zenreRaGroupeRect3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 199, Short.MAX_VALUE));
        zenreRaGroupeRect3Layout.setVerticalGroup(
                zenreRaGroupeRect3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 60, Short.MAX_VALUE));

        add(zenreRaGroupeRect3);
        // Bounds x 547 to 746 and y 4 to 64 enclose ColorMatch at 560 to 630 and Art.Color at 670
        // to 740. It is added after both, so it lies under them.
        zenreRaGroupeRect3.setBounds(547, 4, 199, 60);

        // Spans x 510 to 560 at y 50 to 60, from the Pre Align right edge (440 + 70) to the
        // ColorMatch left edge.
        zenreRaArrowShapes8.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes8.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes8Layout = new javax.swing.GroupLayout(zenreRaArrowShapes8);
        zenreRaArrowShapes8.setLayout(zenreRaArrowShapes8Layout);
        zenreRaArrowShapes8Layout.setHorizontalGroup(
                zenreRaArrowShapes8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 50, Short.MAX_VALUE));
        zenreRaArrowShapes8Layout.setVerticalGroup(
                zenreRaArrowShapes8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 10, Short.MAX_VALUE));

        add(zenreRaArrowShapes8);
        zenreRaArrowShapes8.setBounds(510, 50, 50, 10);

        // Same span as arrow8 on the upper row, y 30 to 40.
        zenreRaArrowShapes7.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes7.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes7Layout = new javax.swing.GroupLayout(zenreRaArrowShapes7);
        zenreRaArrowShapes7.setLayout(zenreRaArrowShapes7Layout);
        zenreRaArrowShapes7Layout.setHorizontalGroup(
                zenreRaArrowShapes7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 50, Short.MAX_VALUE));
        zenreRaArrowShapes7Layout.setVerticalGroup(
                zenreRaArrowShapes7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 10, Short.MAX_VALUE));

        add(zenreRaArrowShapes7);
        zenreRaArrowShapes7.setBounds(510, 30, 50, 10);

        // HDSDI out box. Its click fires "hdsdi_out", and hovering lights the Output frame.
        zenreRaBoxShapes3.setName("HDSDI out"); // NOI18N
        zenreRaBoxShapes3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes3MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes3MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes3MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes3Layout = new javax.swing.GroupLayout(zenreRaBoxShapes3);
        zenreRaBoxShapes3.setLayout(zenreRaBoxShapes3Layout);
        zenreRaBoxShapes3Layout.setHorizontalGroup(
                zenreRaBoxShapes3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 83, Short.MAX_VALUE));
        zenreRaBoxShapes3Layout.setVerticalGroup(
                zenreRaBoxShapes3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 30, Short.MAX_VALUE));

        add(zenreRaBoxShapes3);
        // Spans x 865 to 948 and y 20 to 50. Arrows 11 and 12 end at its left edge x 865.
        zenreRaBoxShapes3.setBounds(865, 20, 83, 30);

        // MIX box. Its click fires "mix", and hovering lights the Output frame.
        zenreRaBoxShapes7.setName("MIX"); // NOI18N
        zenreRaBoxShapes7.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes7MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes7MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes7MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes7Layout = new javax.swing.GroupLayout(zenreRaBoxShapes7);
        zenreRaBoxShapes7.setLayout(zenreRaBoxShapes7Layout);
        zenreRaBoxShapes7Layout.setHorizontalGroup(
                zenreRaBoxShapes7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 116, Short.MAX_VALUE));
        zenreRaBoxShapes7Layout.setVerticalGroup(
                zenreRaBoxShapes7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 119, Short.MAX_VALUE));

        add(zenreRaBoxShapes7);
        // Spans x 832 to 948 and y 55 to 174, below HDSDI out. Arrows 16 and 18 end at x 833, one
        // pixel inside its left edge.
        zenreRaBoxShapes7.setBounds(832, 55, 116, 119);

        // Output frame. It is added after both output boxes, so it lies beneath them and only gets
        // the pointer in its margins.
        zenreRaGroupeRect4.setName("Output"); // NOI18N
        zenreRaGroupeRect4.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaGroupeRect4MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaGroupeRect4MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaGroupeRect4Layout = new javax.swing.GroupLayout(zenreRaGroupeRect4);
        zenreRaGroupeRect4.setLayout(zenreRaGroupeRect4Layout);
        zenreRaGroupeRect4Layout.setHorizontalGroup(
                zenreRaGroupeRect4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 127, Short.MAX_VALUE));
        zenreRaGroupeRect4Layout.setVerticalGroup(
                zenreRaGroupeRect4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 175, Short.MAX_VALUE));

        add(zenreRaGroupeRect4);
        // Bounds x 826 to 953 and y 4 to 179 enclose both output boxes, from the 832 and 865 left
        // edges to the 948 right edge.
        zenreRaGroupeRect4.setBounds(826, 4, 127, 175);

        // Spans x 740 to 865 at y 40 to 50, from the Art.Color right edge to the HDSDI out left
        // edge.
        zenreRaArrowShapes12.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes12.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes12Layout = new javax.swing.GroupLayout(zenreRaArrowShapes12);
        zenreRaArrowShapes12.setLayout(zenreRaArrowShapes12Layout);
        zenreRaArrowShapes12Layout.setHorizontalGroup(
                zenreRaArrowShapes12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 125, Short.MAX_VALUE));
        zenreRaArrowShapes12Layout.setVerticalGroup(
                zenreRaArrowShapes12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 10, Short.MAX_VALUE));

        add(zenreRaArrowShapes12);
        zenreRaArrowShapes12.setBounds(740, 40, 125, 10);

        // Same span as arrow12 at y 30 to 40. The pair is only 10 pixels apart vertically, closer
        // than the 20 pixel pairs earlier in the chain.
        zenreRaArrowShapes11.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes11.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes11Layout = new javax.swing.GroupLayout(zenreRaArrowShapes11);
        zenreRaArrowShapes11.setLayout(zenreRaArrowShapes11Layout);
        zenreRaArrowShapes11Layout.setHorizontalGroup(
                zenreRaArrowShapes11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 125, Short.MAX_VALUE));
        zenreRaArrowShapes11Layout.setVerticalGroup(
                zenreRaArrowShapes11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 10, Short.MAX_VALUE));

        add(zenreRaArrowShapes11);
        zenreRaArrowShapes11.setBounds(740, 30, 125, 10);

        // Spans x 945 to 1022 at y 29 to 39, running from just inside the HDSDI out right edge at
        // 948 to 2 pixels short of the panel's 1024 width.
        zenreRaArrowShapes1.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes1.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes1Layout = new javax.swing.GroupLayout(zenreRaArrowShapes1);
        zenreRaArrowShapes1.setLayout(zenreRaArrowShapes1Layout);
        zenreRaArrowShapes1Layout.setHorizontalGroup(
                zenreRaArrowShapes1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 77, Short.MAX_VALUE));
        zenreRaArrowShapes1Layout.setVerticalGroup(
                zenreRaArrowShapes1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 10, Short.MAX_VALUE));

        add(zenreRaArrowShapes1);
        zenreRaArrowShapes1.setBounds(945, 29, 77, 10);

        // Same span as arrow1 at y 39 to 49.
        zenreRaArrowShapes14.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes14.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes14Layout = new javax.swing.GroupLayout(zenreRaArrowShapes14);
        zenreRaArrowShapes14.setLayout(zenreRaArrowShapes14Layout);
        zenreRaArrowShapes14Layout.setHorizontalGroup(
                zenreRaArrowShapes14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 77, Short.MAX_VALUE));
        zenreRaArrowShapes14Layout.setVerticalGroup(
                zenreRaArrowShapes14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 10, Short.MAX_VALUE));

        add(zenreRaArrowShapes14);
        zenreRaArrowShapes14.setBounds(945, 39, 77, 10);

        // Labelled double arrow named "SDI" on the output side, spanning x 945 to 1021 at y 68 to
        // 108.
        zenreRaArrowShapes13.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes13.setDoubleArrow(true);
        zenreRaArrowShapes13.setFont(new java.awt.Font("Arial Black", 0, 12)); // NOI18N
        zenreRaArrowShapes13.setName("SDI"); // NOI18N

        javax.swing.GroupLayout zenreRaArrowShapes13Layout = new javax.swing.GroupLayout(zenreRaArrowShapes13);
        zenreRaArrowShapes13.setLayout(zenreRaArrowShapes13Layout);
        zenreRaArrowShapes13Layout.setHorizontalGroup(
                zenreRaArrowShapes13Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 76, Short.MAX_VALUE));
        zenreRaArrowShapes13Layout.setVerticalGroup(
                zenreRaArrowShapes13Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 40, Short.MAX_VALUE));

        add(zenreRaArrowShapes13);
        zenreRaArrowShapes13.setBounds(945, 68, 76, 40);

        // Labelled double arrow named "DVI" on the same x span as SDI, lower at y 129 to 169.
        zenreRaArrowShapes15.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes15.setDoubleArrow(true);
        zenreRaArrowShapes15.setFont(new java.awt.Font("Arial Black", 0, 12)); // NOI18N
        zenreRaArrowShapes15.setName("DVI"); // NOI18N

        javax.swing.GroupLayout zenreRaArrowShapes15Layout = new javax.swing.GroupLayout(zenreRaArrowShapes15);
        zenreRaArrowShapes15.setLayout(zenreRaArrowShapes15Layout);
        zenreRaArrowShapes15Layout.setHorizontalGroup(
                zenreRaArrowShapes15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 76, Short.MAX_VALUE));
        zenreRaArrowShapes15Layout.setVerticalGroup(
                zenreRaArrowShapes15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 40, Short.MAX_VALUE));

        add(zenreRaArrowShapes15);
        zenreRaArrowShapes15.setBounds(945, 129, 76, 40);

        // Short connector spanning x 799 to 833 at y 59 to 67, ending at the MIX box.
        zenreRaArrowShapes16.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes16.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes16Layout = new javax.swing.GroupLayout(zenreRaArrowShapes16);
        zenreRaArrowShapes16.setLayout(zenreRaArrowShapes16Layout);
        zenreRaArrowShapes16Layout.setHorizontalGroup(
                zenreRaArrowShapes16Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 34, Short.MAX_VALUE));
        zenreRaArrowShapes16Layout.setVerticalGroup(
                zenreRaArrowShapes16Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 8, Short.MAX_VALUE));

        add(zenreRaArrowShapes16);
        zenreRaArrowShapes16.setBounds(799, 59, 34, 8);

        // Short connector spanning x 787 to 833 at y 66 to 74, also ending at the MIX box.
        zenreRaArrowShapes18.setForeground(new java.awt.Color(128, 250, 255));
        zenreRaArrowShapes18.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaArrowShapes18Layout = new javax.swing.GroupLayout(zenreRaArrowShapes18);
        zenreRaArrowShapes18.setLayout(zenreRaArrowShapes18Layout);
        zenreRaArrowShapes18Layout.setHorizontalGroup(
                zenreRaArrowShapes18Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 46, Short.MAX_VALUE));
        zenreRaArrowShapes18Layout.setVerticalGroup(
                zenreRaArrowShapes18Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 8, Short.MAX_VALUE));

        add(zenreRaArrowShapes18);
        zenreRaArrowShapes18.setBounds(787, 66, 46, 8);

        // First of five equal State boxes, each 70 by 86 at y 88 and spaced 80 pixels apart. Its
        // click fires "alignment", and hovering lights the State frame.
        zenreRaBoxShapes8.setName("Alignment"); // NOI18N
        zenreRaBoxShapes8.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes8MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes8MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes8MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes8Layout = new javax.swing.GroupLayout(zenreRaBoxShapes8);
        zenreRaBoxShapes8.setLayout(zenreRaBoxShapes8Layout);
        zenreRaBoxShapes8Layout.setHorizontalGroup(
                zenreRaBoxShapes8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 70, Short.MAX_VALUE));
        zenreRaBoxShapes8Layout.setVerticalGroup(
                zenreRaBoxShapes8Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 86, Short.MAX_VALUE));

        add(zenreRaBoxShapes8);
        // x = 426, the first of 426, 506, 586, 666 and 746 (426 + 80 × k for k = 0 to 4), leaving
        // a 10 pixel gap between boxes.
        zenreRaBoxShapes8.setBounds(426, 88, 70, 86);

        // Depth box. Its click fires "depth".
        zenreRaBoxShapes9.setName("Depth"); // NOI18N
        zenreRaBoxShapes9.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes9MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes9MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes9MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes9Layout = new javax.swing.GroupLayout(zenreRaBoxShapes9);
        zenreRaBoxShapes9.setLayout(zenreRaBoxShapes9Layout);
        zenreRaBoxShapes9Layout.setHorizontalGroup(
                zenreRaBoxShapes9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 70, Short.MAX_VALUE));
        zenreRaBoxShapes9Layout.setVerticalGroup(
                zenreRaBoxShapes9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 86, Short.MAX_VALUE));

        add(zenreRaBoxShapes9);
        // Second slot: 426 + 80 = 506.
        zenreRaBoxShapes9.setBounds(506, 88, 70, 86);

        // Color Match box in the State row. Its click fires "color_match", not the "colormatch" of
        // the ColorMatch box in the top row.
        zenreRaBoxShapes10.setName("Color Match"); // NOI18N
        zenreRaBoxShapes10.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes10MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes10MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes10MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes10Layout = new javax.swing.GroupLayout(zenreRaBoxShapes10);
        zenreRaBoxShapes10.setLayout(zenreRaBoxShapes10Layout);
        zenreRaBoxShapes10Layout.setHorizontalGroup(
                zenreRaBoxShapes10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 70, Short.MAX_VALUE));
        zenreRaBoxShapes10Layout.setVerticalGroup(
                zenreRaBoxShapes10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 86, Short.MAX_VALUE));

        add(zenreRaBoxShapes10);
        // Third slot: 426 + 160 = 586.
        zenreRaBoxShapes10.setBounds(586, 88, 70, 86);

        // Color Wedge box. Its click fires "colorwedge".
        zenreRaBoxShapes15.setName("Color Wedge"); // NOI18N
        zenreRaBoxShapes15.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes15MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes15MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes15MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes15Layout = new javax.swing.GroupLayout(zenreRaBoxShapes15);
        zenreRaBoxShapes15.setLayout(zenreRaBoxShapes15Layout);
        zenreRaBoxShapes15Layout.setHorizontalGroup(
                zenreRaBoxShapes15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 70, Short.MAX_VALUE));
        zenreRaBoxShapes15Layout.setVerticalGroup(
                zenreRaBoxShapes15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 86, Short.MAX_VALUE));

        add(zenreRaBoxShapes15);
        // Fourth slot: 426 + 240 = 666.
        zenreRaBoxShapes15.setBounds(666, 88, 70, 86);

        // Focus box. Its click fires "focus".
        zenreRaBoxShapes18.setName("Focus"); // NOI18N
        zenreRaBoxShapes18.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes18MouseClicked(evt);
            }

            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes18MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaBoxShapes18MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaBoxShapes18Layout = new javax.swing.GroupLayout(zenreRaBoxShapes18);
        zenreRaBoxShapes18.setLayout(zenreRaBoxShapes18Layout);
        zenreRaBoxShapes18Layout.setHorizontalGroup(
                zenreRaBoxShapes18Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 70, Short.MAX_VALUE));
        zenreRaBoxShapes18Layout.setVerticalGroup(
                zenreRaBoxShapes18Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 86, Short.MAX_VALUE));

        add(zenreRaBoxShapes18);
        // Fifth slot: 426 + 320 = 746, ending at 816, inside the State frame's right edge at 821.
        zenreRaBoxShapes18.setBounds(746, 88, 70, 86);

        // State frame for the five boxes above, lit by its own hover or by any of the five boxes'
        // hover.
        zenreRaGroupeRect5.setName("State"); // NOI18N
        zenreRaGroupeRect5.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zenreRaGroupeRect5MouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                zenreRaGroupeRect5MouseExited(evt);
            }
        });

        javax.swing.GroupLayout zenreRaGroupeRect5Layout = new javax.swing.GroupLayout(zenreRaGroupeRect5);
        zenreRaGroupeRect5.setLayout(zenreRaGroupeRect5Layout);
        zenreRaGroupeRect5Layout.setHorizontalGroup(
                zenreRaGroupeRect5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE));
        zenreRaGroupeRect5Layout.setVerticalGroup(
                zenreRaGroupeRect5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 104, Short.MAX_VALUE));

        add(zenreRaGroupeRect5);
        // Bounds x 421 to 821 and y 75 to 179 enclose the five boxes at y 88 to 174. It is added
        // after them, so it lies beneath them.
        zenreRaGroupeRect5.setBounds(421, 75, 400, 104);

        // The line groups are coloured through setBackground, while the arrows use setForeground.
        // Changing the diagram colour means changing both.
        zenreRaGroupeShapes9.setBackground(new java.awt.Color(128, 250, 255));
        // Stroke size 4 makes this bus line thicker than the stroke-size-2 arrows.
        zenreRaGroupeShapes9.setStrokeSize(4);

        javax.swing.GroupLayout zenreRaGroupeShapes9Layout = new javax.swing.GroupLayout(zenreRaGroupeShapes9);
        zenreRaGroupeShapes9.setLayout(zenreRaGroupeShapes9Layout);
        zenreRaGroupeShapes9Layout.setHorizontalGroup(
                zenreRaGroupeShapes9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 320, Short.MAX_VALUE));
        zenreRaGroupeShapes9Layout.setVerticalGroup(
                zenreRaGroupeShapes9Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 14, Short.MAX_VALUE));

        add(zenreRaGroupeShapes9);
        // Horizontal bar spanning x 456 to 776 at y 68 to 82, running above the five State boxes.
        // It is added after the State frame, so the frame lies above it.
        zenreRaGroupeShapes9.setBounds(456, 68, 320, 14);

        // Vertical drop from the bar toward the Alignment box. These drops have no listeners and
        // are never highlighted.
        zenreRaGroupeShapes12.setBackground(new java.awt.Color(128, 250, 255));
        zenreRaGroupeShapes12.setIsHorizontal(false);
        zenreRaGroupeShapes12.setStrokeSize(4);

        javax.swing.GroupLayout zenreRaGroupeShapes12Layout = new javax.swing.GroupLayout(zenreRaGroupeShapes12);
        zenreRaGroupeShapes12.setLayout(zenreRaGroupeShapes12Layout);
        zenreRaGroupeShapes12Layout.setHorizontalGroup(
                zenreRaGroupeShapes12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 20, Short.MAX_VALUE));
        zenreRaGroupeShapes12Layout.setVerticalGroup(
                zenreRaGroupeShapes12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 22, Short.MAX_VALUE));

        add(zenreRaGroupeShapes12);
        // x 446 to 466 and y 68 to 90, 20 pixels right of the Alignment box's left edge at 426,
        // overlapping its top by 2 pixels. The box was added earlier and stays on top.
        zenreRaGroupeShapes12.setBounds(446, 68, 20, 22);

        // Drop toward the Depth box.
        zenreRaGroupeShapes13.setBackground(new java.awt.Color(128, 250, 255));
        zenreRaGroupeShapes13.setIsHorizontal(false);
        zenreRaGroupeShapes13.setStrokeSize(4);

        javax.swing.GroupLayout zenreRaGroupeShapes13Layout = new javax.swing.GroupLayout(zenreRaGroupeShapes13);
        zenreRaGroupeShapes13.setLayout(zenreRaGroupeShapes13Layout);
        zenreRaGroupeShapes13Layout.setHorizontalGroup(
                zenreRaGroupeShapes13Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 20, Short.MAX_VALUE));
        zenreRaGroupeShapes13Layout.setVerticalGroup(
                zenreRaGroupeShapes13Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 22, Short.MAX_VALUE));

        add(zenreRaGroupeShapes13);
        // x 536 sits 30 pixels into the Depth box, which starts at 506, while the other drops sit
        // 20 pixels in. It starts at y 69 rather than 68.
        zenreRaGroupeShapes13.setBounds(536, 69, 20, 22);

        // Drop toward the Color Match box.
        zenreRaGroupeShapes14.setBackground(new java.awt.Color(128, 250, 255));
        zenreRaGroupeShapes14.setIsHorizontal(false);
        zenreRaGroupeShapes14.setStrokeSize(4);

        javax.swing.GroupLayout zenreRaGroupeShapes14Layout = new javax.swing.GroupLayout(zenreRaGroupeShapes14);
        zenreRaGroupeShapes14.setLayout(zenreRaGroupeShapes14Layout);
        zenreRaGroupeShapes14Layout.setHorizontalGroup(
                zenreRaGroupeShapes14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 20, Short.MAX_VALUE));
        zenreRaGroupeShapes14Layout.setVerticalGroup(
                zenreRaGroupeShapes14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 22, Short.MAX_VALUE));

        add(zenreRaGroupeShapes14);
        // x 606 = 586 + 20, at y 69 to 91.
        zenreRaGroupeShapes14.setBounds(606, 69, 20, 22);

        // Drop toward the Color Wedge box.
        zenreRaGroupeShapes15.setBackground(new java.awt.Color(128, 250, 255));
        zenreRaGroupeShapes15.setIsHorizontal(false);
        zenreRaGroupeShapes15.setStrokeSize(4);

        javax.swing.GroupLayout zenreRaGroupeShapes15Layout = new javax.swing.GroupLayout(zenreRaGroupeShapes15);
        zenreRaGroupeShapes15.setLayout(zenreRaGroupeShapes15Layout);
        zenreRaGroupeShapes15Layout.setHorizontalGroup(
                zenreRaGroupeShapes15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 20, Short.MAX_VALUE));
        zenreRaGroupeShapes15Layout.setVerticalGroup(
                zenreRaGroupeShapes15Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 22, Short.MAX_VALUE));

        add(zenreRaGroupeShapes15);
        // x 686 = 666 + 20, at y 69 to 91.
        zenreRaGroupeShapes15.setBounds(686, 69, 20, 22);

        // Drop toward the Focus box.
        zenreRaGroupeShapes16.setBackground(new java.awt.Color(128, 250, 255));
        zenreRaGroupeShapes16.setIsHorizontal(false);
        zenreRaGroupeShapes16.setStrokeSize(4);

        javax.swing.GroupLayout zenreRaGroupeShapes16Layout = new javax.swing.GroupLayout(zenreRaGroupeShapes16);
        zenreRaGroupeShapes16.setLayout(zenreRaGroupeShapes16Layout);
        zenreRaGroupeShapes16Layout.setHorizontalGroup(
                zenreRaGroupeShapes16Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 20, Short.MAX_VALUE));
        zenreRaGroupeShapes16Layout.setVerticalGroup(
                zenreRaGroupeShapes16Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 22, Short.MAX_VALUE));

        add(zenreRaGroupeShapes16);
        // x 766 = 746 + 20. Its top at y 68 lines up with the bar's right end at 776.
        zenreRaGroupeShapes16.setBounds(766, 68, 20, 22);

        // Short vertical piece spanning x 530 to 550 and y 49 to 75, reaching down to the bar at y
        // 68.
        zenreRaGroupeShapes10.setBackground(new java.awt.Color(128, 250, 255));
        zenreRaGroupeShapes10.setIsHorizontal(false);
        zenreRaGroupeShapes10.setStrokeSize(4);

        javax.swing.GroupLayout zenreRaGroupeShapes10Layout = new javax.swing.GroupLayout(zenreRaGroupeShapes10);
        zenreRaGroupeShapes10.setLayout(zenreRaGroupeShapes10Layout);
        zenreRaGroupeShapes10Layout.setHorizontalGroup(
                zenreRaGroupeShapes10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 20, Short.MAX_VALUE));
        zenreRaGroupeShapes10Layout.setVerticalGroup(
                zenreRaGroupeShapes10Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 26, Short.MAX_VALUE));

        add(zenreRaGroupeShapes10);
        zenreRaGroupeShapes10.setBounds(530, 49, 20, 26);

        // Vertical piece spanning x 520 to 534 and y 29 to 75. It starts in the gap between the
        // Pre Align box and the ColorMatch box, level with arrow7 at y 30 to 40, and drops to the
        // bar.
        zenreRaGroupeShapes11.setBackground(new java.awt.Color(128, 250, 255));
        zenreRaGroupeShapes11.setIsHorizontal(false);
        zenreRaGroupeShapes11.setStrokeSize(4);

        javax.swing.GroupLayout zenreRaGroupeShapes11Layout = new javax.swing.GroupLayout(zenreRaGroupeShapes11);
        zenreRaGroupeShapes11.setLayout(zenreRaGroupeShapes11Layout);
        zenreRaGroupeShapes11Layout.setHorizontalGroup(
                zenreRaGroupeShapes11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 14, Short.MAX_VALUE));
        zenreRaGroupeShapes11Layout.setVerticalGroup(
                zenreRaGroupeShapes11Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 46, Short.MAX_VALUE));

        add(zenreRaGroupeShapes11);
        zenreRaGroupeShapes11.setBounds(520, 29, 14, 46);

        // Thinner vertical piece, stroke size 2, spanning x 777 to 794 and y 28 to 71, beside the
        // Art.Color to HDSDI out arrows at y 30 to 50.
        zenreRaGroupeShapes35.setBackground(new java.awt.Color(128, 250, 255));
        zenreRaGroupeShapes35.setIsHorizontal(false);
        zenreRaGroupeShapes35.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaGroupeShapes35Layout = new javax.swing.GroupLayout(zenreRaGroupeShapes35);
        zenreRaGroupeShapes35.setLayout(zenreRaGroupeShapes35Layout);
        zenreRaGroupeShapes35Layout.setHorizontalGroup(
                zenreRaGroupeShapes35Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 17, Short.MAX_VALUE));
        zenreRaGroupeShapes35Layout.setVerticalGroup(
                zenreRaGroupeShapes35Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 43, Short.MAX_VALUE));

        add(zenreRaGroupeShapes35);
        zenreRaGroupeShapes35.setBounds(777, 28, 17, 43);

        // Stroke-size-2 piece spanning x 789 to 808 and y 38 to 64, near the start of the two
        // short arrows that feed the MIX box from x 787 and 799.
        zenreRaGroupeShapes36.setBackground(new java.awt.Color(128, 250, 255));
        zenreRaGroupeShapes36.setIsHorizontal(false);
        zenreRaGroupeShapes36.setStrokeSize(2);

        javax.swing.GroupLayout zenreRaGroupeShapes36Layout = new javax.swing.GroupLayout(zenreRaGroupeShapes36);
        zenreRaGroupeShapes36.setLayout(zenreRaGroupeShapes36Layout);
        zenreRaGroupeShapes36Layout.setHorizontalGroup(
                zenreRaGroupeShapes36Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 19, Short.MAX_VALUE));
        zenreRaGroupeShapes36Layout.setVerticalGroup(
                zenreRaGroupeShapes36Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 26, Short.MAX_VALUE));

        add(zenreRaGroupeShapes36);
        zenreRaGroupeShapes36.setBounds(789, 38, 19, 26);
    }

    
    // This method executes when EVENT happens in INPUT group
    private void zenreRaGroupeRect1MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect1.setHighlight();
        repaint(zenreRaGroupeRect1.getBounds());
    }


    
    // This method executes when EVENT happens in INPUT group
    private void zenreRaGroupeRect1MouseExited(java.awt.event.MouseEvent evt) {
        // Clears only the frame. If the pointer moved onto one of the boxes inside, that box's
        // enter handler lights the frame again.
        zenreRaGroupeRect1.removeHighlight();
        repaint(zenreRaGroupeRect1.getBounds());
    }

    /**
     * Overview frame hover. The region passed to repaint is the frame's bounds in this panel's
     * coordinates, which is what the panel's repaint expects.
     */
    private void zenreRaGroupeRect2MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect2.setHighlight();
        repaint(zenreRaGroupeRect2.getBounds());
    }

    /**
     * Clears the Overview highlight. Leaving the frame for the System box is followed by that
     * box's enter handler re-lighting it.
     */
    private void zenreRaGroupeRect2MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect2.removeHighlight();
        repaint(zenreRaGroupeRect2.getBounds());
    }

    /**
     * Polygone3 has its own listener and lights the same six members as Polygone1, so entering
     * either part of the outline lights the whole set.
     */
    private void zenreRaGroupePolygone3MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupePolygone1.setHighlight();
        zenreRaGroupePolygone2.setHighlight();
        zenreRaGroupePolygone3.setHighlight();
        zenreRaGroupePolygone4.setHighlight();
        zenreRaGroupePolygone5.setHighlight();
        zenreRaGroupePolygone6.setHighlight();
        // Each member is repainted by its own bounds because the six strips are far apart. One
        // region covering them all would repaint most of the middle of the panel.
        repaint(zenreRaGroupePolygone1.getBounds());
        repaint(zenreRaGroupePolygone2.getBounds());
        repaint(zenreRaGroupePolygone3.getBounds());
        repaint(zenreRaGroupePolygone4.getBounds());
        repaint(zenreRaGroupePolygone5.getBounds());
        repaint(zenreRaGroupePolygone6.getBounds());
    }

    /**
     * Clears all six. Moving onto Polygone1 or onto one of the enclosed boxes triggers that
     * component's enter handler, which lights the set again.
     */
    private void zenreRaGroupePolygone3MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupePolygone1.removeHighlight();
        zenreRaGroupePolygone2.removeHighlight();
        zenreRaGroupePolygone3.removeHighlight();
        zenreRaGroupePolygone4.removeHighlight();
        zenreRaGroupePolygone5.removeHighlight();
        zenreRaGroupePolygone6.removeHighlight();
        repaint(zenreRaGroupePolygone1.getBounds());
        repaint(zenreRaGroupePolygone2.getBounds());
        repaint(zenreRaGroupePolygone3.getBounds());
        repaint(zenreRaGroupePolygone4.getBounds());
        repaint(zenreRaGroupePolygone5.getBounds());
        repaint(zenreRaGroupePolygone6.getBounds());
    }

    /**
     * Identical to the Polygone3 enter handler. Both must keep the same member list, or the
     * outline would light differently depending on which strip the pointer crosses.
     */
    private void zenreRaGroupePolygone1MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupePolygone1.setHighlight();
        zenreRaGroupePolygone2.setHighlight();
        zenreRaGroupePolygone3.setHighlight();
        zenreRaGroupePolygone4.setHighlight();
        zenreRaGroupePolygone5.setHighlight();
        zenreRaGroupePolygone6.setHighlight();
        repaint(zenreRaGroupePolygone1.getBounds());
        repaint(zenreRaGroupePolygone2.getBounds());
        repaint(zenreRaGroupePolygone3.getBounds());
        repaint(zenreRaGroupePolygone4.getBounds());
        repaint(zenreRaGroupePolygone5.getBounds());
        repaint(zenreRaGroupePolygone6.getBounds());
    }

    /**
     * Mirror of the enter handler above. It must list the same six members, or a member could stay
     * lit after the pointer leaves.
     */
    private void zenreRaGroupePolygone1MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupePolygone1.removeHighlight();
        zenreRaGroupePolygone2.removeHighlight();
        zenreRaGroupePolygone3.removeHighlight();
        zenreRaGroupePolygone4.removeHighlight();
        zenreRaGroupePolygone5.removeHighlight();
        zenreRaGroupePolygone6.removeHighlight();
        repaint(zenreRaGroupePolygone1.getBounds());
        repaint(zenreRaGroupePolygone2.getBounds());
        repaint(zenreRaGroupePolygone3.getBounds());
        repaint(zenreRaGroupePolygone4.getBounds());
        repaint(zenreRaGroupePolygone5.getBounds());
        repaint(zenreRaGroupePolygone6.getBounds());
    }

    /**
     * State frame hover. Any of the five State boxes also lights this frame in its own handler.
     */
    private void zenreRaGroupeRect5MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect5.setHighlight();
        repaint(zenreRaGroupeRect5.getBounds());
    }

    /**
     * Clears the State frame highlight. A box's enter handler lights it again when the pointer
     * moves from the frame onto that box.
     */
    private void zenreRaGroupeRect5MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect5.removeHighlight();
        repaint(zenreRaGroupeRect5.getBounds());
    }

    /**
     * Artristic Color frame hover, shared with the ColorMatch and Art.Color boxes.
     */
    private void zenreRaGroupeRect3MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect3.setHighlight();
        repaint(zenreRaGroupeRect3.getBounds());
    }

    /**
     * Clears the Artristic Color frame highlight on leaving.
     */
    private void zenreRaGroupeRect3MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect3.removeHighlight();
        repaint(zenreRaGroupeRect3.getBounds());
    }

    /**
     * Output frame hover, shared with the HDSDI out and MIX boxes.
     */
    private void zenreRaGroupeRect4MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect4.setHighlight();
        repaint(zenreRaGroupeRect4.getBounds());
    }

    /**
     * Clears the Output frame highlight on leaving.
     */
    private void zenreRaGroupeRect4MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect4.removeHighlight();
        repaint(zenreRaGroupeRect4.getBounds());
    }

    /**
     * Fires "left_hdsdi" with this panel as the old value and the clicked box as the new value,
     * read through getNewValue(). Only listeners added to this panel for that name or for all
     * properties receive it, on the event thread, before this method returns. mouseClicked only
     * arrives when press and release happen without moving the pointer in between.
     */
    private void zenreRaBoxShapes11MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("left_hdsdi", this,evt.getSource());
    
    }

    /**
     * Lights the Input frame as well as the box. Otherwise the frame, which got an exit event when
     * the pointer moved onto the box, would go dark while a box inside it is under the pointer.
     */
    private void zenreRaBoxShapes11MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect1.setHighlight();
        zenreRaBoxShapes11.setHighlight();
        // Both the frame and the box regions are repainted. The box region lies inside the
        // frame's, but both calls are kept, matching the pairs used throughout.
        repaint(zenreRaGroupeRect1.getBounds());
        repaint(zenreRaBoxShapes11.getBounds());
    }

    /**
     * Clears both highlights. If the pointer only moved back onto the frame, the frame's enter
     * handler re-lights it.
     */
    private void zenreRaBoxShapes11MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect1.removeHighlight();
        zenreRaBoxShapes11.removeHighlight();
        repaint(zenreRaGroupeRect1.getBounds());
        repaint(zenreRaBoxShapes11.getBounds());
    }

    /**
     * Fires "right_hdsdi" with the panel as old value and the clicked box as new value.
     */
    private void zenreRaBoxShapes1MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("right_hdsdi", this,evt.getSource());
    }

    /**
     * Same frame-plus-box lighting as the left input box.
     */
    private void zenreRaBoxShapes1MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect1.setHighlight();
        zenreRaBoxShapes1.setHighlight();
        repaint(zenreRaGroupeRect1.getBounds());
        repaint(zenreRaBoxShapes1.getBounds());
    }

    /**
     * Clears the Input frame and this box, in the same pairing as the enter handler.
     */
    private void zenreRaBoxShapes1MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect1.removeHighlight();
        zenreRaBoxShapes1.removeHighlight();
        repaint(zenreRaGroupeRect1.getBounds());
        repaint(zenreRaBoxShapes1.getBounds());
    }

    /**
     * Fires "sync" with the clicked box as the new value.
     */
    private void zenreRaBoxShapes4MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("sync", this,evt.getSource());
    }

    /**
     * Lights the Input frame and the Sync box.
     */
    private void zenreRaBoxShapes4MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect1.setHighlight();
        zenreRaBoxShapes4.setHighlight();
        repaint(zenreRaGroupeRect1.getBounds());
        repaint(zenreRaBoxShapes4.getBounds());
    }

    /**
     * Clears the Input frame and the Sync box.
     */
    private void zenreRaBoxShapes4MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect1.removeHighlight();
        zenreRaBoxShapes4.removeHighlight();
        repaint(zenreRaGroupeRect1.getBounds());
        repaint(zenreRaBoxShapes4.getBounds());
    }

    /**
     * Fires "framebuffer" with the clicked box as the new value.
     */
    private void zenreRaBoxShapes6MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("framebuffer", this,evt.getSource());
    }

    /**
     * The Frame Buffer box sits inside the Polygone outline rather than a rectangle frame, so it
     * lights all six members along with itself.
     */
    private void zenreRaBoxShapes6MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaBoxShapes6.setHighlight();
        zenreRaGroupePolygone1.setHighlight();
        zenreRaGroupePolygone2.setHighlight();
        zenreRaGroupePolygone3.setHighlight();
        zenreRaGroupePolygone4.setHighlight();
        zenreRaGroupePolygone5.setHighlight();
        zenreRaGroupePolygone6.setHighlight();
        repaint(zenreRaBoxShapes6.getBounds());
        repaint(zenreRaGroupePolygone1.getBounds());
        repaint(zenreRaGroupePolygone2.getBounds());
        repaint(zenreRaGroupePolygone3.getBounds());
        repaint(zenreRaGroupePolygone4.getBounds());
        repaint(zenreRaGroupePolygone5.getBounds());
        repaint(zenreRaGroupePolygone6.getBounds());
    }

    /**
     * Clears the box and all six members. Moving onto the surrounding outline re-lights them
     * through the Polygone enter handler.
     */
    private void zenreRaBoxShapes6MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaBoxShapes6.removeHighlight();
        zenreRaGroupePolygone1.removeHighlight();
        zenreRaGroupePolygone2.removeHighlight();
        zenreRaGroupePolygone3.removeHighlight();
        zenreRaGroupePolygone4.removeHighlight();
        zenreRaGroupePolygone5.removeHighlight();
        zenreRaGroupePolygone6.removeHighlight();
        repaint(zenreRaBoxShapes6.getBounds());
        repaint(zenreRaGroupePolygone1.getBounds());
        repaint(zenreRaGroupePolygone2.getBounds());
        repaint(zenreRaGroupePolygone3.getBounds());
        repaint(zenreRaGroupePolygone4.getBounds());
        repaint(zenreRaGroupePolygone5.getBounds());
        repaint(zenreRaGroupePolygone6.getBounds());
    }

    /**
     * Fires "pre_align" with the clicked box as the new value.
     */
    private void zenreRaBoxShapes12MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("pre_align", this,evt.getSource());
    }

    /**
     * Pre Align is also inside the Polygone outline and lights the same six members as the Frame
     * Buffer box.
     */
    private void zenreRaBoxShapes12MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaBoxShapes12.setHighlight();
        zenreRaGroupePolygone1.setHighlight();
        zenreRaGroupePolygone2.setHighlight();
        zenreRaGroupePolygone3.setHighlight();
        zenreRaGroupePolygone4.setHighlight();
        zenreRaGroupePolygone5.setHighlight();
        zenreRaGroupePolygone6.setHighlight();
        repaint(zenreRaBoxShapes12.getBounds());
        repaint(zenreRaGroupePolygone1.getBounds());
        repaint(zenreRaGroupePolygone2.getBounds());
        repaint(zenreRaGroupePolygone3.getBounds());
        repaint(zenreRaGroupePolygone4.getBounds());
        repaint(zenreRaGroupePolygone5.getBounds());
        repaint(zenreRaGroupePolygone6.getBounds());
    }

    /**
     * Clears Pre Align and the outline. It lists the same members as its enter handler.
     */
    private void zenreRaBoxShapes12MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaBoxShapes12.removeHighlight();
        zenreRaGroupePolygone1.removeHighlight();
        zenreRaGroupePolygone2.removeHighlight();
        zenreRaGroupePolygone3.removeHighlight();
        zenreRaGroupePolygone4.removeHighlight();
        zenreRaGroupePolygone5.removeHighlight();
        zenreRaGroupePolygone6.removeHighlight();
        repaint(zenreRaBoxShapes12.getBounds());
        repaint(zenreRaGroupePolygone1.getBounds());
        repaint(zenreRaGroupePolygone2.getBounds());
        repaint(zenreRaGroupePolygone3.getBounds());
        repaint(zenreRaGroupePolygone4.getBounds());
        repaint(zenreRaGroupePolygone5.getBounds());
        repaint(zenreRaGroupePolygone6.getBounds());
    }

    /**
     * Fires "system" with the clicked box as the new value.
     */
    private void zenreRaBoxShapes5MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("system", this,evt.getSource());
    }

    /**
     * Lights the Overview frame together with the System box.
     */
    private void zenreRaBoxShapes5MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect2.setHighlight();
        zenreRaBoxShapes5.setHighlight();
        repaint(zenreRaGroupeRect2.getBounds());
        repaint(zenreRaBoxShapes5.getBounds());
    }

    /**
     * Clears the Overview frame and the System box.
     */
    private void zenreRaBoxShapes5MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect2.removeHighlight();
        zenreRaBoxShapes5.removeHighlight();
        repaint(zenreRaGroupeRect2.getBounds());
        repaint(zenreRaBoxShapes5.getBounds());
    }

    /**
     * Fires "colormatch". Listeners for the State row's "color_match" will not see this event.
     */
    private void zenreRaBoxShapes13MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("colormatch", this,evt.getSource());
    }

    /**
     * ColorMatch and Art.Color both belong to the frame at zenreRaGroupeRect3.
     */
    private void zenreRaBoxShapes13MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect3.setHighlight();
        zenreRaBoxShapes13.setHighlight();
        repaint(zenreRaGroupeRect3.getBounds());
        repaint(zenreRaBoxShapes13.getBounds());
    }

    /**
     * Clears the Artristic Color frame and the ColorMatch box.
     */
    private void zenreRaBoxShapes13MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect3.removeHighlight();
        zenreRaBoxShapes13.removeHighlight();
        repaint(zenreRaGroupeRect3.getBounds());
        repaint(zenreRaBoxShapes13.getBounds());
    }

    /**
     * Fires "artcolor" with the clicked box as the new value.
     */
    private void zenreRaBoxShapes14MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("artcolor", this,evt.getSource());
    }

    /**
     * Lights the Artristic Color frame with the Art.Color box.
     */
    private void zenreRaBoxShapes14MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect3.setHighlight();
        zenreRaBoxShapes14.setHighlight();
        repaint(zenreRaGroupeRect3.getBounds());
        repaint(zenreRaBoxShapes14.getBounds());
    }

    /**
     * Clears the Artristic Color frame and the Art.Color box.
     */
    private void zenreRaBoxShapes14MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect3.removeHighlight();
        zenreRaBoxShapes14.removeHighlight();
        repaint(zenreRaGroupeRect3.getBounds());
        repaint(zenreRaBoxShapes14.getBounds());
    }

    /**
     * Fires "alignment" with the clicked box as the new value.
     */
    private void zenreRaBoxShapes8MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("alignment", this,evt.getSource());
    }

    /**
     * Each of the five State boxes lights the shared State frame along with itself. Moving
     * directly between two adjacent boxes clears and re-lights the frame in turn.
     */
    private void zenreRaBoxShapes8MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect5.setHighlight();
        zenreRaBoxShapes8.setHighlight();
        repaint(zenreRaGroupeRect5.getBounds());
        repaint(zenreRaBoxShapes8.getBounds());
    }

    /**
     * Clears the State frame and the Alignment box.
     */
    private void zenreRaBoxShapes8MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect5.removeHighlight();
        zenreRaBoxShapes8.removeHighlight();
        repaint(zenreRaGroupeRect5.getBounds());
        repaint(zenreRaBoxShapes8.getBounds());
    }

    /**
     * Fires "depth" with the clicked box as the new value.
     */
    private void zenreRaBoxShapes9MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("depth", this,evt.getSource());
    }

    /**
     * Lights the State frame and the Depth box.
     */
    private void zenreRaBoxShapes9MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect5.setHighlight();
        zenreRaBoxShapes9.setHighlight();
        repaint(zenreRaGroupeRect5.getBounds());
        repaint(zenreRaBoxShapes9.getBounds());
    }

    /**
     * Clears the State frame and the Depth box.
     */
    private void zenreRaBoxShapes9MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect5.removeHighlight();
        zenreRaBoxShapes9.removeHighlight();
        repaint(zenreRaGroupeRect5.getBounds());
        repaint(zenreRaBoxShapes9.getBounds());
    }

    /**
     * Fires "color_match", with an underscore, unlike the top-row "colormatch".
     */
    private void zenreRaBoxShapes10MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("color_match", this,evt.getSource());
    }

    /**
     * Lights the State frame and the Color Match box.
     */
    private void zenreRaBoxShapes10MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect5.setHighlight();
        zenreRaBoxShapes10.setHighlight();
        repaint(zenreRaGroupeRect5.getBounds());
        repaint(zenreRaBoxShapes10.getBounds());
    }

    /**
     * Clears the State frame and the Color Match box.
     */
    private void zenreRaBoxShapes10MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect5.removeHighlight();
        zenreRaBoxShapes10.removeHighlight();
        repaint(zenreRaGroupeRect5.getBounds());
        repaint(zenreRaBoxShapes10.getBounds());
    }

    /**
     * Fires "colorwedge" with the clicked box as the new value.
     */
    private void zenreRaBoxShapes15MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("colorwedge", this,evt.getSource());
    }

    /**
     * Lights the State frame and the Color Wedge box.
     */
    private void zenreRaBoxShapes15MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect5.setHighlight();
        zenreRaBoxShapes15.setHighlight();
        repaint(zenreRaGroupeRect5.getBounds());
        repaint(zenreRaBoxShapes15.getBounds());
    }

    /**
     * Clears the State frame and the Color Wedge box.
     */
    private void zenreRaBoxShapes15MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect5.removeHighlight();
        zenreRaBoxShapes15.removeHighlight();
        repaint(zenreRaGroupeRect5.getBounds());
        repaint(zenreRaBoxShapes15.getBounds());
    }

    /**
     * Fires "focus" with the clicked box as the new value.
     */
    private void zenreRaBoxShapes18MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("focus", this,evt.getSource());
    }

    /**
     * Lights the State frame and the Focus box.
     */
    private void zenreRaBoxShapes18MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect5.setHighlight();
        zenreRaBoxShapes18.setHighlight();
        repaint(zenreRaGroupeRect5.getBounds());
        repaint(zenreRaBoxShapes18.getBounds());
    }

    /**
     * Clears the State frame and the Focus box.
     */
    private void zenreRaBoxShapes18MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect5.removeHighlight();
        zenreRaBoxShapes18.removeHighlight();
        repaint(zenreRaGroupeRect5.getBounds());
        repaint(zenreRaBoxShapes18.getBounds());
    }

    /**
     * Fires "mix" with the clicked box as the new value.
     */
    private void zenreRaBoxShapes7MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("mix", this,evt.getSource());
    }

    /**
     * Lights the Output frame together with the MIX box.
     */
    private void zenreRaBoxShapes7MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect4.setHighlight();
        zenreRaBoxShapes7.setHighlight();
        repaint(zenreRaGroupeRect4.getBounds());
        repaint(zenreRaBoxShapes7.getBounds());
    }

    /**
     * Clears the Output frame and the MIX box.
     */
    private void zenreRaBoxShapes7MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect4.removeHighlight();
        zenreRaBoxShapes7.removeHighlight();
        repaint(zenreRaGroupeRect4.getBounds());
        repaint(zenreRaBoxShapes7.getBounds());
    }

    /**
     * Fires "hdsdi_out" with the clicked box as the new value.
     */
    private void zenreRaBoxShapes3MouseClicked(java.awt.event.MouseEvent evt) {
        firePropertyChange("hdsdi_out", this,evt.getSource());
    }

    /**
     * Lights the Output frame together with the HDSDI out box.
     */
    private void zenreRaBoxShapes3MouseEntered(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect4.setHighlight();
        zenreRaBoxShapes3.setHighlight();
        repaint(zenreRaGroupeRect4.getBounds());
        repaint(zenreRaBoxShapes3.getBounds());
    }

    /**
     * Clears the Output frame and the HDSDI out box. Re-entering the frame margin lights the frame
     * again through its own handler.
     */
    private void zenreRaBoxShapes3MouseExited(java.awt.event.MouseEvent evt) {
        zenreRaGroupeRect4.removeHighlight();
        zenreRaBoxShapes3.removeHighlight();
        repaint(zenreRaGroupeRect4.getBounds());
        repaint(zenreRaBoxShapes3.getBounds());
    }

}
