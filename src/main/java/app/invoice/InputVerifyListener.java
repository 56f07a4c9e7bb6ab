/*
 * Filters single-character input to the cell editor by column: qty accepts digits, point and
 * minus, and price accepts minus only for a three-character category starting with 13.
 * Multi-character pastes, deletions and other columns pass unchecked.
 */
package app.invoice;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class InputVerifyListener implements VerifyListener {
    private final String columnName;
    private final String itemCode;
    
    InputVerifyListener(CellEditListener2 owner, String columnName, String itemCode) {
        this.columnName = columnName;
        this.itemCode = itemCode;
    }
    
    public final void verifyText(VerifyEvent evt) {
        if (evt.text.length() == 1) {
            if (columnName.equals("qty")) {
                if ("-0123456789.".indexOf(evt.text) < 0)
                    evt.doit = false;
            } else if (columnName.equals("price")) {
                // For example category 131 allows negative prices, while 13 or 231 does not.
                if (itemCode.length() == 3 && itemCode.substring(0, 2).equals("13")) {
                    if ("-0123456789.".indexOf(evt.text) < 0)
                        evt.doit = false;
                } else {
                    if ("0123456789.".indexOf(evt.text) < 0)
                        evt.doit = false;
                }
            }
        }
    }
}
