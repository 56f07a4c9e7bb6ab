/*
 * Opens an in-place text editor when a click lands on an editable value cell of a nozzle row. It
 * scans rows from the top visible one, tests each cell's bounds against the click point, and stops
 * at the first row with no cell in the client area. Before editing, it runs DbUtil lock checks,
 * calls DbUtil.backup and starts a BackgroundSyncTask. The new Text gets a NumericInputVerifier
 * for input and a CellTextListener2 for commit or cancel.
 */
package app.invoice;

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

final class TableCellClickHandler implements Listener {
    final FetchAllTask owner;
    private final String shift;

    TableCellClickHandler(FetchAllTask owner, String shift) {
        super();
        this.owner = owner;
        this.shift = shift;
    }

    public final void handleEvent(final Event event) {
        Rectangle rectangle = this.owner.table.getClientArea();
        Point point = new Point(event.x, event.y);
        // Rows above the top index are scrolled out of view, so the scan starts here.
        int i = this.owner.table.getTopIndex();

        while (i < this.owner.table.getItemCount()) {
            boolean flag = false;
            TableItem tableitem = this.owner.table.getItem(i);

            for (int j = 0; j < this.owner.table.getColumnCount(); j++) {
                Rectangle rectangle1 = tableitem.getBounds(j);

                if (rectangle1.contains(point)) {
                    final int col = j;
                    // only the editable value columns of nozzle rows can be edited
                    if ((col == 2 || col == 3 || col == 5 || col == 6
                            || col == 8 || col == 9)
                            && tableitem.getText(0).startsWith("0")
                            && tableitem.getText(0).length() >= 5) {
                        // A locked shift blocks every editable column; the oil lock below blocks
                        // only columns 2, 3, 5 and 6, so columns 8 and 9 stay editable.
                        if (DbUtil.isClassLocked(this.shift)) {
                            MessageBox messagebox = new MessageBox(
                                    this.owner.shell, SWT.ICON_ERROR | SWT.OK);
                            messagebox.setText("");
                            messagebox.setMessage("班別 : " + this.shift + " 已被鎖定" + "\n\n"
                                    + "不得編輯!!");
                            messagebox.open();
                            return;
                        }

                        if ((col == 2 || col == 3 || col == 5 || col == 6)
                                && DbUtil.isOilLocked(this.shift)) {
                            MessageBox messagebox = new MessageBox(
                                    this.owner.shell, SWT.ICON_ERROR | SWT.OK);
                            messagebox.setText("");
                            messagebox.setMessage("油槍 : " + this.shift + " 已被鎖定" + "\n\n"
                                    + "不得編輯!!");
                            messagebox.open();
                            return;
                        }

                        // DbUtil.backup and the sync thread run on every qualifying click, even
                        // when the empty-note check below stops the editor from opening.
                        DbUtil.backup(this.owner.shell);
                        (new Thread(new BackgroundSyncTask(this.owner.shell,
                                true))).start();

                        if (AppContext.stationConfig.note.length() == 0) {
                            // This leaves only the column loop; whether more rows are scanned
                            // depends on the visibility flag set so far.
                            break;
                        }

                        // Takes characters 3 and 4 of the first column, so "01-03" gives "03"; the
                        // length check above keeps the substring in range.
                        String nozzle = tableitem.getText(0).substring(3, 5);
                        String previousValue = tableitem.getText(col - 1);
                        String value = tableitem.getText(col);

                        // For columns 3 and 6, a zero value is replaced by the preceding column
                        // before editing: column 3 "0" with column 2 "5200" opens as "5200". A
                        // non-numeric value makes Double.valueOf throw NumberFormatException.
                        if ((col == 3 || col == 6) && value.length() > 0) {
                            if (Double.valueOf(value).doubleValue() == 0.0D) {
                                tableitem.setText(col, previousValue);
                            }
                        }

                        // The cell is read again after the possible replacement, so the original
                        // value passed on is the one the editor starts with.
                        value = tableitem.getText(col);
                        final String originalValue = value;
                        final TableEditor tableeditor = new TableEditor(
                                this.owner.table);
                        tableeditor.horizontalAlignment = SWT.LEFT;
                        tableeditor.grabHorizontal = true;
                        final Text textfield = new Text(this.owner.table,
                                SWT.BORDER | SWT.LEFT);
                        textfield.setFont(AppContext.resources.getFont(10));
                        textfield.setText(tableitem.getText(col));
                        // The Text holds at most eleven characters, on top of the per-column
                        // character filter.
                        textfield.setTextLimit(11);
                        textfield.setBackground(new Color(this.owner.display,
                                new RGB(255, 255, 0)));

                        CellTextListener2 celleditlistener = new CellTextListener2(
                                this, textfield, tableitem, col, this.shift,
                                nozzle, originalValue);

                        textfield.addVerifyListener(new NumericInputVerifier(
                                this, col));
                        textfield.addListener(SWT.FocusIn, celleditlistener);
                        textfield.addListener(SWT.FocusOut, celleditlistener);
                        textfield.addListener(SWT.Traverse, celleditlistener);
                        tableeditor.setEditor(textfield, tableitem, col);
                        // CellTextListener2 disposes the Text on commit or cancel, and this
                        // listener then disposes the TableEditor with it.
                        textfield.addListener(SWT.Dispose, disposed -> tableeditor.dispose());
                        textfield.selectAll();
                        textfield.setFocus();
                    } else {
                        break;
                    }
                }

                // flag records whether any cell of this row overlaps the visible client area.
                if (!flag && rectangle1.intersects(rectangle)) {
                    flag = true;
                }
            }

            // A row with no visible cell ends the scan, because later rows lie further down.
            if (!flag) {
                break;
            }

            i++;
        }

    }
}
