/*
 * Searches transactions for the text typed in the shift input, within a shift range the user
 * enters. It resets the shared query state and starts an ImportWorker with two range rules. When
 * the state is ready with two values forming a valid range, it looks up matching transactions and
 * lets the user pick one. The picked transaction's shift becomes selected, the window reloads its
 * shifts and summary, and an EditTablePanel opens for it.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class ShiftSearchListener extends SelectionAdapter {
  private ShiftReport2 window;
  private final Text shiftInput;

  ShiftSearchListener(ShiftReport2 sr, final Text st) {
    super();
    window = sr;
    shiftInput = st;
  }

  public final void widgetSelected(SelectionEvent se) {
      // Empty search text returns before the query state is reset.
      if(shiftInput.getText().length() == 0) return;
      final String searchText = shiftInput.getText();
      // set empty first
      AppContext.queryState.reset();
      Vector rules = new Vector();
      String[] metadata = new String[] {"起始班別",
          "9",
          "0123456789_",
          "shift",
          window.selectedShift
      };
      rules.addElement(metadata);
      // The end rule differs from the start rule only in its label; both carry the currently
      // selected shift as their last entry.
      metadata = new String[] {"結束班別",
          "9",
          "0123456789_",
          "shift",
          window.selectedShift
      };
      rules.addElement(metadata);
      new Thread(new ImportWorker(window.shell, "", rules)).start();
      if(AppContext.queryState.ready) {
        Vector values = AppContext.queryState.values; 
        String startShift = "";
        String endShift = "";
        // Any count other than exactly two values leaves both shifts empty, which fails the length
        // check below.
        if(values.size() == 2) {
          startShift = (String) values.get(0);
          endShift = (String) values.get(1);
        }
        // Both codes must be nine characters and pass CommonUtil.isValidDate. compareTo is
        // lexicographic, so for equal-length codes the end must sort at or after the start, and an
        // equal start and end is accepted.
        if(startShift.length() == 9 && endShift.length() == 9 && endShift.compareTo(startShift) >= 0 && CommonUtil.isValidDate(startShift) && CommonUtil.isValidDate(endShift)) {
          Vector transactions = DataHelper.findTransactions(startShift, endShift, searchText);
          // No matching transaction shows an error box and stops.
          if(transactions.size() == 0) {
            MessageBox mb;
            mb = new MessageBox(window.shell,
                                SWT.ICON_ERROR | SWT.OK);
            mb.setText("");
            mb.setMessage("沒有符合資料!!");
            mb.open();
            return;
          }  
          String choice = dialog.ChoiceDialog.choose(window.shell, transactions);
          if(choice.length() > 0) {
            // The chosen number is 1-based, so choice "1" takes element 0 of transactions.
            int idx = Integer.valueOf(choice).intValue();
            String[] transaction = (String[]) transactions.get(idx - 1);
            // Field 1 of the transaction row is used as the shift code; fields 2 to 4 are passed
            // to the edit panel below.
            window.selectedShift = transaction[1];
            boolean foundit = false;
            int i;
            TableItem it;
            LOOP1: for(i = 0; i < window.table.getItemCount(); i++) {
              it = window.table.getItem(i);
              if(it.getText(0).equals(window.selectedShift)) {
                foundit = true;
                break LOOP1;
              }
            }
            // When no table row has this shift, whereClause becomes a one-shift range, for a shift
            // S: (shift>='S' and shift<='S').
            if(!foundit) {
              String columnName;
              columnName = "shift";
              window.whereClause = "(" + columnName + ">='" + window.selectedShift + "' and " +
                     columnName + "<='" + window.selectedShift + "')"; 
            }
            // Shifts and summary are reloaded first and then both views are refreshed, so the
            // table and summary match the new selection.
            window.shifts = window.loadShifts();
            window.summaryRows = window.loadSummary(false);
            window.refreshShifts();
            window.refreshSummary();
            window.detailGroup.setText(window.selectedShift + " 明細表編輯選項");
            new Thread(new EditTablePanel(window.shell, window.selectedShift, "全部", transaction[2], transaction[3], transaction[4])).start();
            // When the help flag is set, the summary is reloaded again with loadSummary(true) and
            // the flag is cleared, so this extra reload happens only once per flag.
            if(ShiftReport2.getHelpOpen()) {
              window.summaryRows = window.loadSummary(true);
              window.refreshSummary();             
              ShiftReport2.setHelpOpen(false);
            }          
          }
        }
      } 
    }
}
