/*
 * Shows the newest status message in the bar and counts the older ones in a clickable "(n
 * more...)" label. Messages are kept newest-first in infos, and each one gets its own thread that
 * removes it again after 50 seconds. The older messages can be shown in a translucent overlay
 * panel placed in the root pane's layered pane just above the bar; it hides on focus loss, on
 * Escape or on a second click. The overlay is attached on the first addInfo call made once the bar
 * has a root pane, and layoutWin does nothing before that. The lock guards infos and the overlay's
 * children, which the event thread and the per-message threads both change.
 */
package tsx.intelleCal.gui.helpers;

import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

/**
 * implements an intellical overlay type statusbar
 * it is used like this:<br><code>
 * IntelleCalStatusBar isb = new IntelleCalStatusBar( frame );<br>
 * //this.setJMenuBar(isb) ...<br>
 * isb.addInfo( "Time for some test message" );<br>
 * </code>
 */
public class IntelleCalStatusBar extends JPanel implements Shutdown
{
	
	/**
	 * Guards infos and the children of allInfosPanel across the event thread and each message's
	 * removal thread.
	 */
	private final Object				lock	= new Object();
    /**
     * Newest message at index 0, which is the one shown in singleInfoLabel; indices 1 and up go
     * into the overlay.
     */
    private final LinkedList<JComponent> infos   = new LinkedList<JComponent>();
    /**
     * Volatile because layoutWin can read it on a removal thread, while addInfo sets it under the
     * lock.
     */
    private volatile boolean notAddedToRoot = true;
    /**
     * One column with any number of rows and a 7-pixel gap between them.
     */
    private final JPanel	allInfosPanel	= new JPanel( new GridLayout( 0, 1, 0, 7 ) );

    
    
    /**
     * Creates new form IntelleCalStatusBar
     */
    public IntelleCalStatusBar()
    {
        initComponents();
        moreInfosLabel.setVisible( false );
    }

    public IntelleCalStatusBar( Window parent )
    {
        initComponents();
        moreInfosLabel.setVisible( false );
        initWin();
    }
	
    /**
     * Without this call, which the no-argument constructor skips until setWindow runs, the overlay
     * has no background, border, repositioning or hide listeners.
     */
    private void initWin() throws HeadlessException
    {
        // Alpha 220 of 255 leaves the overlay slightly see-through.
        allInfosPanel.setBackground( new Color( 80, 80, 80, 220 ) );
        allInfosPanel.setBorder( BorderFactory.createCompoundBorder( new MatteBorder( 0, 0, 1, 1, new Color( 0, 0, 0, 180 ) ), new LineBorder( new Color( 0, 180, 255 ) ) ) );
		
        // Repositions the overlay whenever the bar moves or changes size, so it stays just above
        // it.
        addComponentListener( new ComponentAdapter()
		{
			@Override
			public void componentResized( ComponentEvent e )
			{
				layoutWin();
			}

			@Override
			public void componentMoved( ComponentEvent e )
			{
				layoutWin();
			}
		} );
        // layoutWin requests focus for the overlay, so clicking elsewhere hides it through this
        // listener.
        allInfosPanel.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusLost( FocusEvent f )
			{
                allInfosPanel.setVisible( false );
				validate();
			}
		} );
        allInfosPanel.addKeyListener( new KeyAdapter()
		{
			@Override
			public void keyPressed( KeyEvent e )
			{
				if ( e.getKeyCode() == KeyEvent.VK_ESCAPE )
				{
                    allInfosPanel.setVisible( false );
					validate();
				}
			}
		} );
        allInfosPanel.setFocusable( true );
    }
	
    /**
     * Keeps the given info for a while, then removes it again.
     */
    private void startNewInfo( final JComponent jc )
    {
		
        // One thread per message; it sleeps 50 000 ms, which is 50 seconds, before the message is
        // removed.
        Thread a = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
                    // The count leaves out the newest message shown in the main label; with 3
                    // messages the text is "(2 more...)".
                    IntelleCalStatusBar.this.moreInfosLabel.setText( "(".concat( String.valueOf( infos.size() - 1 ).concat( " more...)" ) ) );
					Thread.sleep( 50000 );
				}
				catch ( InterruptedException ex )
				{
                    // When interrupted, the message is removed at once on this thread instead of
                    // after the full wait.
                    synchronized ( lock )
					{
                        infos.remove( jc );
                        allInfosPanel.remove( jc );
                        IntelleCalStatusBar.this.moreInfosLabel.setText( "(".concat( String.valueOf( infos.size() - 1 ).concat( " more...)" ) ) );
						update();
						return;
					}
				}
                catch ( Throwable e )
                {
                    synchronized ( lock )
                    {
                        infos.remove( jc );
                        allInfosPanel.remove( jc );
                        IntelleCalStatusBar.this.moreInfosLabel.setText( "(".concat( String.valueOf( infos.size() - 1 ).concat( " more...)" ) ) );
                        update();
                    }
                    // The message is removed before the error propagates, so a failing thread does
                    // not leave it displayed.
                    throw e;
                }
                // On normal expiry the removal is posted to the event thread.
                SwingUtilities.invokeLater( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized ( lock )
                        {
                            infos.remove( jc );
                            allInfosPanel.remove( jc );
                            IntelleCalStatusBar.this.moreInfosLabel.setText( "(".concat( String.valueOf( infos.size() - 1 ).concat( " more...)" ) ) );
                            update();
                        }
                    }
                } );
			}

		} );
		a.start();
    }

    private void update()
    {
        // With no messages the bar falls back to "Ok" and hides both the count and the overlay.
        if ( infos.size() < 1 )
        {
            singleInfoLabel.setText( "Ok" );
            moreInfosLabel.setVisible( false );
            allInfosPanel.setVisible( false );
		}
        else if ( infos.size() < 2 && allInfosPanel.isVisible() )
        {
            moreInfosLabel.setVisible( false );
            allInfosPanel.setVisible( false );
        }
        else if ( infos.size() < 2 && allInfosPanel.isVisible() == false )
        {
            moreInfosLabel.setVisible( false );
            allInfosPanel.setVisible( false );
        }
        else
        {
            moreInfosLabel.setVisible( true );
            synchronized ( lock )
		        {
                // Runs from the oldest message down to index 1, skipping the newest. Adding a
                // component that is already in allInfosPanel first removes it, so each pass
                // appends in this order and the oldest ends up on top. Example: for infos [C, B,
                // A], with C newest, A is added, then B.
                for ( int it = infos.size() - 1; it > 0; it-- )
			{
                    allInfosPanel.add( infos.get( it ) );
			}
		}
            layoutWin();
        }
    }
	
    private void layoutWin()
    {
        // Until addInfo has put the overlay into the layered pane, there is nothing to position.
        if ( notAddedToRoot )
        {
            return;
        }
        Rectangle root = getRootPane().getBounds();
        int x = 0;
        // Places the overlay's bottom edge one bar height above the root pane's bottom. Example:
        // root height 600, overlay height 100, bar height 20 give y = 480, so the overlay ends at
        // 580.
        int y = root.height - allInfosPanel.getPreferredSize().height - getHeight();
        allInfosPanel.setBounds( x, y, getWidth(), allInfosPanel.getPreferredSize().height );
        // Focus lets the focus-lost and Escape listeners hide the overlay.
        allInfosPanel.requestFocusInWindow();
    }
	
    private void showAllInfos()
    {
        // A click on the count toggles the overlay, so a visible overlay is simply hidden.
        if ( allInfosPanel.isVisible() )
		{
            allInfosPanel.setVisible( false );
            moreInfosLabel.setToolTipText( "Click to show" );
			validate();
			return;
		}
        synchronized ( lock )
		{
            // Same rebuild as in update, leaving out the newest message.
            for ( int it = infos.size() - 1; it > 0; it-- )
			{
                allInfosPanel.add( infos.get( it ) );
			}
		}
        allInfosPanel.setVisible( true );
        moreInfosLabel.setToolTipText( "Click to hide" );
    }
	
    private JComponent createInfoItem( String info )
    {
        JLabel l = new JLabel( info );
        // Overlay items use the same reduced font as the main label.
        l.setFont( singleInfoLabel.getFont() );
        l.setForeground( Color.white );
        return l;
    }

    @Override
	public void quit()
	{
		
	}
	
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings( "unchecked" )
  // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
  private void initComponents()
  {

    singleInfoLabel = new JLabel();
    moreInfosLabel = new JLabel();

    setBorder(BorderFactory.createBevelBorder(1));
    setOpaque(false);
    setLayout(new GridBagLayout());

    // One point smaller than the default label font.
    singleInfoLabel.setFont(singleInfoLabel.getFont().deriveFont(singleInfoLabel.getFont().getSize()-1f));
    singleInfoLabel.setText("Ok");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 3, 0, 10);
    add(singleInfoLabel, gridBagConstraints);

    moreInfosLabel.setFont(moreInfosLabel.getFont().deriveFont(moreInfosLabel.getFont().getSize()-1f));
    moreInfosLabel.setText("(0 more...)");
    moreInfosLabel.setToolTipText("Click to show");
    moreInfosLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    moreInfosLabel.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent evt)
      {
        moreInfosLabelMouseClicked(evt);
      }
    });
    // The count label sits in the next column to the right with default constraints.
    add(moreInfosLabel, new GridBagConstraints());
  }// </editor-fold>                        

  private void moreInfosLabelMouseClicked(MouseEvent evt)
  {                                    
     showAllInfos();
        // update runs after the toggle; with one message or none it hides the overlay again.
        update();
    }                                
	
    public void setWindow(Window w)
	{

         initWin();
    }
	
    public void addInfo( String info )
	{
        synchronized ( lock )
        {
            // The overlay is attached lazily; if the bar is not yet in a root pane, the attempt is
            // repeated on the next call.
            if ( notAddedToRoot && getRootPane() != null )
            {
                getRootPane().getLayeredPane().add( allInfosPanel, JLayeredPane.PALETTE_LAYER );
                notAddedToRoot = false;
            }
            JComponent ii = createInfoItem( info );
            // Newest first, matching the index rules used by update and the overlay rebuild.
            infos.add( 0, ii );
            singleInfoLabel.setText( info );
            // The removal timer starts before update, so each message is removed 50 seconds after
            // it was added, whatever the display state.
            startNewInfo( ii );
            update();
        }
	}
    // Variables declaration - do not modify                     
    private JLabel singleInfoLabel;
    private JLabel moreInfosLabel;
    // End of variables declaration                   
}
