package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Paints textual percentage progress into a ProgressBar during sorting operations.
 */
// Paints a centered progress text indicating sort progress (ascending/descending)
final class ProgressTextPainter implements PaintListener {

    private ColumnSortListener owner;
    private final ProgressBar pb;
    private final Display display;

   /**
    * Constructs painter bound to a ProgressBar and Display.
    * @param owner sort listener whose browser supplies the sort direction
    * @param pb progress bar supplying current selection/minimum/maximum
    * @param display active display (required for fonts/colors)
    */
   ProgressTextPainter(ColumnSortListener owner, ProgressBar pb, Display display) {
       this.owner=owner;
       this.pb=pb;
       this.display=display;
   }

   /**
    * Draws "順向排序執行中 xx.x%" (ascending) or "逆向排序執行中 xx.x%" (descending) centered on progress bar.
    * @param pe paint event containing GC
    */
   public final void paintControl(PaintEvent pe) {
       // Reads dir at paint time, so the label shows the direction SortTask has just set. With
       // range 0..100 and selection 25 it prints 25.0%.
       String tag=(owner.owner.dir== SWT.UP?"順向":"逆向")+"排序執行中 "+
                  (100.0*(pb.getSelection()/(double)(pb.getMaximum()-pb.getMinimum())))+"%";
       Point size=pb.getSize();
       // A new font is created and disposed on every paint.
       Font font=new Font(display,"Courier",10,SWT.BOLD);
       pe.gc.setFont(font);
       pe.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
       FontMetrics fms=pe.gc.getFontMetrics();
       // The width is estimated from the average character width, so centering is approximate,
       // more so for wide CJK characters.
       int width =fms.getAverageCharWidth()*tag.length();
       int height=fms.getHeight();
       // The final true draws the text with a transparent background, keeping the bar visible
       // behind it.
       pe.gc.drawString(tag,(size.x-width)/2,(size.y-height)/2,true);
       font.dispose();
   }
}
