/*
 * Draws the progress bar's current percentage as bold red text, centred over the bar on each
 * repaint.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressPaintListener implements PaintListener {
  
  private final ProgressBar progressBar;
  private final Display display;
  
  ProgressPaintListener(ProgressBar progressBar, Display display) {
  	
    this.progressBar=progressBar;
    this.display=display;
  }
  
  public final void paintControl(PaintEvent pe){
  
    // The selection is divided by the bar's range and multiplied by 100. The double division keeps
    // a decimal, so minimum 0, maximum 100 and selection 50 give "50.0%".
    String percent=
      ((double)progressBar.getSelection()/
      (progressBar.getMaximum()-progressBar.getMinimum()))*
        100+"%";

    Point point=progressBar.getSize();
    Font font=new Font(display,"Courier",10,SWT.BOLD);

    pe.gc.setFont(font);
    pe.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));

    FontMetrics fmetrics=pe.gc.getFontMetrics();
    // The width is estimated as average character width times length, so centring is approximate
    // for proportional fonts.
    int width=fmetrics.getAverageCharWidth()*percent.length();
    int height=fmetrics.getHeight();

    pe.gc.drawString(
      percent,(point.x-width)/2,(point.y-height)/2,true);

    // The font is created on each paint and disposed here after drawing.
    font.dispose();
  }
}
