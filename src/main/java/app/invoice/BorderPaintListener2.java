/*
 * Paints a five-pixel blue outline around the shell's client area on every repaint; the shell and
 * display are kept from construction and the first constructor argument is ignored.
 */
package app.invoice;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class BorderPaintListener2 implements PaintListener
{
	private final Shell shell;
	private final Display display;

	BorderPaintListener2(Object owner, Shell s, Display d)
	{
		super();
		shell = s;
		display = d;
	}

	public final void paintControl(PaintEvent paintevent)
	{
		Rectangle rectangle = shell.getClientArea();
		paintevent.gc.setLineWidth(5);
		paintevent.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
		// The outline starts at the origin and spans the full client width and height.
		paintevent.gc.drawRectangle(0, 0, rectangle.width, rectangle.height);
	}
}
