/*
 * Reads per-hour totals of amount and quantity from the POS tran_detl rows whose tran_time starts
 * with the given date. It then opens a modal window that draws them as a chart and lists them in a
 * table. The constructor does all the work: the query fills the shared values array, and the
 * canvas paint listener calls paint to draw from that array on each repaint. The constructor then
 * blocks in its event loop until the window is closed. series supplies the two value names and
 * xLabel the hour axis name.
 */
package app.invoice;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

// 本日銷售統計圖: 3S 交易明細 tran_detl 依小時合計金額 (長條) 與數量 (折線), 下方列出數字
public class StatisticsTask implements Runnable {

    /**
     * Row 0 holds amounts and row 1 holds quantities, indexed by hour 0 to 23; hours with no rows
     * stay 0.
     */
    double[][] values = new double[2][24];          // [金額, 數量][小時]

    public StatisticsTask(String date, String xLabel, String[] series) {
        try (PreparedStatement statement = AppContext.getPosConnection().prepareStatement(
                "select substr(tran_time,12,2), sum(amt), sum(qty) from tran_detl where tran_time like ? group by 1")) {
            // The trailing % makes the like a prefix match, so every transaction time starting
            // with the date text is summed.
            statement.setString(1, date + "%");
            ResultSet resultset = statement.executeQuery();
            while (resultset.next()) {
                // The two characters from position 12 of tran_time are taken as the hour. Text
                // that is not a number, or an hour above 23, throws and ends reading at the catch,
                // keeping the hours already stored.
                int hour = Integer.parseInt(resultset.getString(1));
                values[0][hour] = resultset.getDouble(2);
                values[1][hour] = resultset.getDouble(3);
            }
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
        Display display = Display.getDefault();
        Shell shell = new Shell(display.getActiveShell(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("本日銷售統計 " + date);
        shell.setLayout(new GridLayout(1, false));
        Canvas canvas = new Canvas(shell, SWT.DOUBLE_BUFFERED);
        canvas.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Painting reads values at each repaint with the current client area, so the chart is
        // redrawn to fit as the window is resized.
        canvas.addPaintListener(e -> paint(e.gc, canvas.getClientArea(), xLabel, series));
        Table table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        for (String title : new String[] { xLabel, series[0], series[1] }) {
            TableColumn column = new TableColumn(table, SWT.RIGHT);
            column.setText(title);
            column.setWidth(120);
        }
        for (int hour = 0; hour < 24; hour++) {
            // Only hours with a nonzero amount or quantity get a table row.
            if (values[0][hour] != 0 || values[1][hour] != 0) {
                new TableItem(table, SWT.NONE).setText(new String[] { CommonUtil.padNumber(hour, 2),
                        String.valueOf(Math.round(values[0][hour])), String.valueOf(CommonUtil.scale(values[1][hour], 1, 2)) });
            }
        }
        shell.setSize(900, 650);
        shell.open();
        // Keeps dispatching events until the dialog is disposed, so the constructor returns only
        // after it is closed.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
    }

    // 金額為藍色長條 (左軸), 數量為紅色折線 (右軸), 橫軸 0-23 時
    void paint(GC gc, Rectangle area, String xLabel, String[] series) {
        // A 70-pixel margin on each side leaves room for the two vertical axes and their labels;
        // with a client width of 900 the plot spans x 70 to 830.
        int left = 70, right = area.width - 70, top = 30, bottom = area.height - 40;
        // Both maxima start at 1, so an all-zero day scales against 1 instead of dividing by zero.
        double[] max = { 1, 1 };
        for (int hour = 0; hour < 24; hour++) {
            max[0] = Math.max(max[0], values[0][hour]);
            max[1] = Math.max(max[1], values[1][hour]);
        }
        gc.drawLine(left, bottom, right, bottom);
        gc.drawLine(left, top, left, bottom);
        gc.drawLine(right, top, right, bottom);
        gc.drawText(series[0] + " " + Math.round(max[0]), 5, 5, true);
        gc.drawText(series[1] + " " + Math.round(max[1]), right - 60, 5, true);
        gc.drawText(xLabel, right + 5, bottom - 8, true);
        // With the plot from 70 to 830, step is 760 / 24, about 31.67, so hour 3 starts at 70 +
        // (int) 95.0 = 165 and its bar is (int) step - 6 = 25 pixels wide.
        double step = (right - left) / 24.0;
        int lastX = -1, lastY = -1;
        for (int hour = 0; hour < 24; hour++) {
            int x = left + (int) (hour * step);
            gc.drawText(String.valueOf(hour), x + 2, bottom + 4, true);
            int height = (int) ((bottom - top) * values[0][hour] / max[0]);
            gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_BLUE));
            gc.fillRectangle(x + 3, bottom - height, (int) step - 6, height);
            int y = bottom - (int) ((bottom - top) * values[1][hour] / max[1]);
            gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
            // The first hour only records its point; each later hour joins the previous point to
            // its own, centred in its slot.
            if (lastX >= 0) gc.drawLine(lastX, lastY, x + (int) step / 2, y);
            lastX = x + (int) step / 2;
            lastY = y;
            // Foreground goes back to black so the next hour's label is not drawn in red.
            gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
        }
    }

    @Override
    public void run() {
    }
}
