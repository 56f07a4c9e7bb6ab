/*
 * Outlines a progress shell with a thick blue frame sized to the shell's client area;
 * SortColumnListener uses it for its sort progress shell.
 */
package app.invoice;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class BorderPaintListener3 implements PaintListener {
	private final Shell shell;

	private final Display display;

	BorderPaintListener3(SortColumnListener sortColumnListener,
			Shell mShell, Display mDisplay) {
		shell = mShell;
		display = mDisplay;
	}

	/**
	 * Runs at each paint, drawing a 5 px stroke along the rectangle from the origin to the client
	 * width and height.
	 */
	public final void paintControl(PaintEvent e) {
		Rectangle clientArea = shell.getClientArea();
		e.gc.setLineWidth(5);
		e.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
		e.gc.drawRectangle(0, 0, clientArea.width, clientArea.height);
	}
}
