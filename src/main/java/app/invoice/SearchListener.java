/*
 * Finds the first row of the owner's table whose chosen column contains the entered text. Buttons
 * and texts are paired by index, and that index is also the table column searched. On a hit the
 * row turns red and is scrolled to and selected. Each record then takes a value from that row and
 * the summary is rebuilt. Otherwise an error box reports that nothing matched.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class SearchListener extends SelectionAdapter {
    private SearchDialog owner;
    private final Button[] criteriaButtons;
    private final Text[] criteriaTexts;

    SearchListener(SearchDialog owner, Button[] criteriaButtons, Text[] criteriaTexts) {
        this.owner = owner;
        this.criteriaButtons = criteriaButtons;
        this.criteriaTexts = criteriaTexts;
    }

    public final void widgetSelected(SelectionEvent event) {
        String filterValue = "";
        int filterIndex = -1;

        // The loop does not stop early, so if several buttons report selected, the last one wins.
        for (int i = 0; i < criteriaButtons.length; i++) {
            if (criteriaButtons[i].getSelection()) {
                filterValue = criteriaTexts[i].getText();
                filterIndex = i;
            }
        }

        // With no selected button or an empty text the click does nothing.
        if (filterIndex != -1 && filterValue.length() != 0) {
            boolean found = false;

            for (int i = 0; i < owner.table.getItemCount(); i++) {
                TableItem item = owner.table.getItem(i);
                // This is a substring match, so "12" matches both "2012" and "123".
                if (item.getText(filterIndex).contains(filterValue)) {
                    item.setForeground(owner.display.getSystemColor(SWT.COLOR_RED));
                    found = true;
                    owner.selectedRow = i;
                    owner.table.setTopIndex(owner.selectedRow);
                    owner.table.setSelection(owner.selectedRow);

                    // Copy the matching row's column values into each record (column index at [8], value at [9])
                    for (int j = 0; j < owner.records.size(); j++) {
                        String[] record = (String[])owner.records.get(j);
                        record[9] = item.getText(Integer.valueOf(((String[])owner.records.get(j))[8]).intValue());
                        // The record array is changed in place, and set stores the same array back
                        // at its index.
                        owner.records.set(j, record);
                    }
                    // Only the first match is marked and selected; later matching rows are not
                    // touched.
                    break;
                }
            }

            if (found) {
                owner.summary = owner.buildSummaryText();
                owner.showSummary();
            } else {
                MessageBox messageBox = new MessageBox(owner.shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("");
                messageBox.setMessage("沒有符合資料!!");
                messageBox.open();
            }
        }
    }
}
