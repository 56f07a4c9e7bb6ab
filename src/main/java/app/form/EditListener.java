/*
 * Switches the form into edit mode and back. startEdit lets each main field be edited when adding,
 * or when its read-only slot [10] is empty. It then lays a Text editor over every detail cell and
 * keeps them in w.detailTexts. Each Text filters input by its column type, copies changes into its
 * table item, records its cell on focus and calls validateField on losing it. endEdit disposes
 * those editors and resets mode and selectedCell.
 */
package app.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

// 編輯: 編輯欄可輸入 (唯讀欄除外), 明細各格放上輸入框 detailTexts (依欄位型別過濾字元, 離開時 validateField 查商品與名稱)
final class EditListener extends SelectionAdapter {
    private ReportWindow w;

    EditListener(ReportWindow w) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        w.mode = "edit";
        startEdit(w);
    }

    static void startEdit(ReportWindow w) {
        w.refreshDetailTable();   // 明細表可能顯示 商品明細查詢 的各筆
        w.setEditMode(true);
        for (int z = 0; z < w.valueTexts.length; z++) w.valueTexts[z].setEditable(w.mode.equals("add") || ((String[]) w.mainHeaders.get(z))[10].length() == 0);
        // Pads the table with blank items so at least detailRowCount rows can be edited even when
        // fewer are loaded.
        int rows = Math.max(w.detailRowCount, w.detailRows.size());
        while (w.detailTable.getItemCount() < rows) new TableItem(w.detailTable, SWT.NONE);
        w.detailTexts = new Text[rows][w.detailHeaders.size()];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < w.detailHeaders.size(); c++) {
                final int row = r, col = c;
                final TableItem item = w.detailTable.getItem(r);
                final Text text = new Text(w.detailTable, SWT.NONE);
                TableEditor editor = new TableEditor(w.detailTable);
                editor.grabHorizontal = true;
                editor.setEditor(text, item, c);
                // Keeps the editor on the Text so endEdit can dispose it.
                text.setData(editor);
                text.setText(item.getText(c));
                text.setEditable(w.mode.equals("add") || ((String[]) w.detailHeaders.get(c))[10].length() == 0);
                text.addListener(SWT.FocusIn, ev -> w.selectedCell = new int[] { row, col });
                // Copies each edit into the item, so item text and the editor stay the same.
                text.addListener(SWT.Modify, ev -> item.setText(col, text.getText()));
                text.addListener(SWT.FocusOut, ev -> w.validateField(w.detailTable, ((String[]) w.detailHeaders.get(col))[13], "", row, col, w.detailTexts));
                text.addVerifyListener(new FieldVerifyListener(w, ((String[]) w.detailHeaders.get(col))[6]));
                w.detailTexts[r][c] = text;
            }
        }
        // Puts focus in the first editable main field, if there is one.
        for (Text text : w.valueTexts) {
            if (text.getEditable()) {
                text.setFocus();
                break;
            }
        }
    }

    // 結束編輯: 移除明細輸入框
    static void endEdit(ReportWindow w) {
        for (int r = 0; w.detailTexts != null && r < w.detailTexts.length; r++) {
            for (Text text : w.detailTexts[r]) {
                ((TableEditor) text.getData()).dispose();
                text.dispose();
            }
        }
        // Null marks the form as not editing, which the row-edit listeners check.
        w.detailTexts = null;
        w.mode = "";
        w.selectedCell = new int[] { -1, -1 };
        w.setEditMode(false);
    }
}
