/*
 * Finds the first table row where any search field equals its mapped column, then makes that row's
 * shift the selection. On a match it reloads and redraws the summary, scrolls to and selects the
 * row, and retitles the detail group; with no match it shows an error box.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

// select summary table line by search value in search fields
final class TableSearchSelector extends SelectionAdapter {
  private ShiftReport2 window;
  private final int[] columnIndexes;
  private final Text[] searchFields;

  TableSearchSelector(ShiftReport2 sr, int[] ci, Text[] sf) {
    window = sr;
    columnIndexes = ci;
    searchFields = sf;
  }

  public final void widgetSelected(SelectionEvent se) {
    window.table.setFocus();
    String[] searchValues = new String[columnIndexes.length];
    // searchFields[j] pairs with columnIndexes[j], so searchFields needs at least as many entries
    // as columnIndexes.
    for(int j = 0; j < columnIndexes.length; j++) {
      searchValues[j] = searchFields[j].getText();
    }
    int i;
    TableItem item;
    boolean foundit = false;
    LOOP1: for(i = 0; i < window.table.getItemCount(); i++) {
      item = window.table.getItem(i);
      for(int j = 0; j < columnIndexes.length; j++) {
        // One matching column is enough to pick the row, and an empty field matches a row whose
        // column is empty.
        if(item.getText(columnIndexes[j]).equals(searchValues[j])) {
          foundit = true;
          break LOOP1;
        }
      }
    }
    if(foundit) {
      // After the labelled break, i still holds the matching row's index, which is reused for the
      // scroll and selection below.
      window.selectedShift = window.table.getItems()[i].getText(0);
      window.summaryRows = window.loadSummary(false);
      window.refreshSummary();
      window.table.setTopIndex(i);
      window.table.setSelection(i);
      window.detailGroup.setText(window.selectedShift + " 明細表編輯選項");
    } else {
      MessageBox mb;
      mb = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
      mb.setText("");
      mb.setMessage("沒有符合資料!!");
      mb.open();
    }
  }
}
