/*
 * Handles clicks on the detail table. It finds the clicked cell by scanning the rows from the top
 * visible one and skips fixed or computed cells. It then either opens a detail editor (odd
 * columns) or puts a CellEditListener-driven Text over the cell (even columns). Before doing so it
 * checks a weather value, whether the shift is older than the last one, and shift locks. It reads
 * and writes the shared view state: selectedShift, weather and the weather button.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class TableClickListener implements Listener {

    /**
     * Package-visible so that CellEditListener can reach the view through its owner.
     */
    final ShiftReport2 view;

    TableClickListener(ShiftReport2 view) {
        this.view = view;
    }

    public final void handleEvent(Event event) {
        Rectangle clientArea = view.detailTable.getClientArea();
        Point pt = new Point(event.x, event.y);
        int topTableIndex = view.detailTable.getTopIndex();
        // Scans from the top visible row and stops after the first row none of whose cells
        // intersect the client area.
        while (topTableIndex < view.detailTable.getItemCount()) {
            boolean visible = false;
            final TableItem item = view.detailTable.getItem(topTableIndex);
            for (int i = 0; i < view.detailTable.getColumnCount(); i++) {
                Rectangle rect = item.getBounds(i);
                if (rect.contains(pt)) {
                    final int column = i;
                    // Clicks are ignored when the selected shift is not 9 characters long. They
                    // are also ignored on columns 0, 1 and the second-to-last, and on rows 3,
                    // count-4 and the last row. The break only leaves the column loop.
                    if (view.selectedShift.length() != 9 || (column == 0 || column == 1) || column == view.detailTable.getColumnCount() - 2 || topTableIndex == 3 || topTableIndex == view.detailTable.getItemCount() - 4 || topTableIndex == view.detailTable.getItemCount() - 1) {
                        break;
                    }
                    LogUtil.ensureSession(view.shell);
                    if (column % 2 == 0) {
                        // An even-column click on a row with this pink background is refused with
                        // a message; that row's amount is taken from the sum of its details.
                        if (item.getBackground(0).equals(new Color(view.display, new RGB(255, 185, 255)))) {
                            MessageBox warn = new MessageBox(view.shell, SWT.ICON_ERROR | SWT.OK);
                            warn.setText("");
                            warn.setMessage("[" + item.getText(1) + "]金額已設定為明細加總為準\n\n請按[明細]項目編輯\n\n若要重設參數請按[說明及設定]");
                            warn.open();
                            break;
                        }
                    }
                    
                    // Editing needs a weather value. When it is empty a sync is started, the first
                    // result is stored, saved for the shift and shown on the button; if it is
                    // still empty the click stops here.
                    if (view.weather.length() == 0) {
                        new Thread(new CpcStationSync(view.shell, "", "weather", view.weather)).start();
                        Vector vector = AppContext.queryState.results;
                        if (vector.size() > 0) {
                            final String s = (String) vector.get(0);
                            if (s.length() > 0) {
                                view.weather = s;
                            }
                            ShiftReport2.saveWeather(view.selectedShift, view.weather);
                            view.weatherButton.setText("天氣 " + view.weather);
                        }
                        if (view.weather.length() == 0) {
                            break;
                        }
                    }
                    
                    // For an odd column the code is "0" plus the text before 島 in the header to
                    // its left; "1島X" gives "01". When that is not two characters, row 0 falls
                    // back to "01" and other rows pass the code unchanged.
                    if (column % 2 == 1) {
                        String code = "";
                        String text = view.detailTable.getColumn(column - 1).getText();
                        text = text.replace("島", "@");
                        String[] strArray = text.split("@");
                        if (strArray.length == 2) {
                            code = "0" + strArray[0];
                        }
                        if (code.length() == 2) {
                            if (topTableIndex == 0) {
                                new Thread(new FetchAllTask(view.shell, view.selectedShift, view.islandCount, code)).start();
                            } else {
                                new Thread(new EditTablePanel(view.shell, view.selectedShift, item.getText(1), code)).start();
                            }
                        } else if (topTableIndex == 0) {
                            new Thread(new FetchAllTask(view.shell, view.selectedShift, view.islandCount, "01")).start();
                        } else {
                            new Thread(new EditTablePanel(view.shell, view.selectedShift, item.getText(1), code)).start();
                        }
                        if (ShiftReport2.getHelpOpen()) {
                            view.summaryRows = view.loadSummary(true);
                            view.refreshSummary();
                            ShiftReport2.setHelpOpen(false);
                        }
                        break;
                    }

                    String code = "";
                    String text = view.detailTable.getColumn(column).getText();
                    if (text.contains("島")) {
                        // An even column must have 島 in its own header to be editable; otherwise
                        // the click ends here.
                        code = "0" + text.replace("島", "@").split("@")[0];
                    }
                    if (code.length() == 0) {
                        break;
                    }

                    // A shift earlier than the last shift starts a background sync, and editing
                    // goes on only if a config note is set.
                    if (view.selectedShift.compareTo(ShiftReport2.lastShift()) < 0) {
                        new Thread(new BackgroundSyncTask(view.shell, true)).start();
                        if (AppContext.config.note.length() == 0) {
                            break;
                        }
                    }

                    // A locked shift shows an error and ends the handler completely.
                    if (LogUtil.isLocked(view.selectedShift)) {
                        MessageBox warn = new MessageBox(view.shell, SWT.ICON_ERROR | SWT.OK);
                        warn.setText("");
                        warn.setMessage("班別 : " + view.selectedShift + " 已被鎖定\n\n不得編輯!!");
                        warn.open();
                        return;
                    }

                    final String original = item.getText(column);
                    // The editor stretches over the cell and takes at most 8 characters, filtered
                    // to digits and minus. Selecting all before taking focus lets the first
                    // keystroke replace the old value.
                    final TableEditor editor = new TableEditor(view.detailTable);
                    editor.horizontalAlignment = SWT.LEFT;
                    editor.grabHorizontal = true;
                    final Text fld = new Text(view.detailTable, SWT.LEFT | SWT.BORDER);
                    fld.setFont(AppContext.fonts.getFont(12));
                    fld.setText(item.getText(column));
                    fld.setTextLimit(8);
                    fld.setBackground(new Color(view.display, new RGB(255, 255, 0)));
                    final CellEditListener cellEditListener = new CellEditListener(this, fld, original, item, column, code);
                    fld.addVerifyListener(new DigitVerifyListener(this));
                    fld.addListener(SWT.FocusIn, cellEditListener);
                    fld.addListener(SWT.FocusOut, cellEditListener);
                    fld.addListener(SWT.Traverse, cellEditListener);
                    editor.setEditor(fld, item, column);
                    fld.selectAll();
                    fld.setFocus();

                }
                // A row counts as visible once any of its cells touches the client area.
                if (!visible && rect.intersects(clientArea)) {
                    visible = true;
                }
            }
            if (!visible) {
                return;
            }
            topTableIndex++;
        }
    }
}
