/*
 * Watches one Swing component and runs an optional show or hide callback when its effective
 * visibility flips. Visibility counts as true only when the component is both visible and showing
 * on screen. Construction records the starting state and registers an AncestorListener and a
 * ComponentListener, both of which call the same update check, which fires a callback only on a
 * change. quit removes both listeners.
 */
package tsx.utility;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class VisibilityListener {

	public VisibilityListener(final JComponent component, final Runnable onShow, final Runnable onHide) {
		this.onShow = onShow;
		this.onHide = onHide;
		this.component = component;
		// The starting state is only recorded; no callback runs here, so one fires only after a
		// later change away from this value.
		this.componentVisible = component.isVisible() && component.isShowing();
		createListeners();
		// The component holds these listeners, and through them this object, until quit is called.
		addListeners();
	}

	public void quit() {
		removeListeners();
	}

	private void createListeners() {
		this.ancListener = new AncestorListener() {

			@Override
			public void ancestorAdded(final AncestorEvent event) {
				updateVisible();
			}

			@Override
			public void ancestorRemoved(final AncestorEvent event) {
				updateVisible();
			}

			@Override
			public void ancestorMoved(final AncestorEvent event) {
				updateVisible();
			}
		};

		this.compListener = new ComponentListener() {

			@Override
			public void componentShown(final ComponentEvent e) {
				updateVisible();
			}

			@Override
			public void componentHidden(final ComponentEvent e) {
				updateVisible();
			}

			@Override
			public void componentResized(final ComponentEvent e) {
				updateVisible();
			}

			@Override
			public void componentMoved(final ComponentEvent e) {
				updateVisible();
			}
		};
	}

	private void addListeners() {
		this.component.addAncestorListener(this.ancListener);
		this.component.addComponentListener(this.compListener);
	}

	private void removeListeners() {
		this.component.removeAncestorListener(this.ancListener);
		this.component.removeComponentListener(this.compListener);
	}

	/**
	 * Runs on every ancestor and component event, including move and resize, but acts only on
	 * transitions; a resize while showing leaves the value true, so nothing runs. With a null
	 * callback the stored state still updates.
	 */
	private void updateVisible() {
		final boolean visible = this.component.isShowing() && this.component.isVisible();
		if (this.componentVisible != visible) {
			this.componentVisible = visible;
			if (visible && this.onShow != null) {
				this.onShow.run();
			} else if (!visible && this.onHide != null) {
				this.onHide.run();
			}
		}
	}

	/**
	 * @return true if the component is visible
	 */
	public boolean isComponentVisible() {
		return this.componentVisible;
	}

	private final Runnable onShow;
	private final Runnable onHide;
	private final JComponent component;
	private boolean componentVisible;
	private ComponentListener compListener;
	private AncestorListener ancListener;

}
