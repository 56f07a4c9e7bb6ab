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
      if(shiftInput.getText().length() == 0) return;
      final String shiftRegex = shiftInput.getText();
      // set empty first
      AppContext.queryState.reset();
      Vector qco;
      qco = new Vector();
      String[] metadata = new String[] {"起始班別",
          "9",
          "0123456789_",
          "shift",
          window.selectedShift
      };
      qco.addElement(metadata);
      metadata = new String[] {"結束班別",
          "9",
          "0123456789_",
          "shift",
          window.selectedShift
      };
      qco.addElement(metadata);
      new Thread(new ImportWorker(window.shell, "", qco)).start();
      if(AppContext.queryState.ready) {
        qco = AppContext.queryState.values; 
        String ss   = "";
        String es   = "";
        int sz = qco.size();
        if(sz == 2) {
          ss = (String) qco.get(0);
          es = (String) qco.get(1);
        }
        if(ss.length() == 9 && es.length() == 9 && es.compareTo(ss) >= 0 && CommonUtil.isValidDate(ss) && CommonUtil.isValidDate(es)) {
          qco = DataHelper.findTransactions(ss, es, shiftRegex);
          if(qco.size() == 0) {
            MessageBox mb;
            mb = new MessageBox(window.shell,
                                SWT.ICON_ERROR | SWT.OK);
            mb.setText("");
            mb.setMessage("沒有符合資料!!");
            mb.open();
            return;
          }  
          String ds = "";
          ds = dialog.ChoiceDialog.choose(window.shell, qco);
          if(ds.length() > 0) {
            int idx = Integer.valueOf(ds).intValue();
            String[] metaD = (String[]) qco.get(idx - 1);
            window.selectedShift = metaD[1];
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
            if(!foundit) {
              String columnName;
              columnName = "shift";
              window.whereClause = "(" + columnName + ">='" + window.selectedShift + "' and " +
                     columnName + "<='" + window.selectedShift + "')"; 
            }
            window.shifts = window.loadShifts();
            window.summaryRows = window.loadSummary(false);
            window.refreshShifts();
            window.refreshSummary();
            window.detailGroup.setText(window.selectedShift + " 明細表編輯選項");
            final String   column2 = metaD[2];
            final String   column3 = metaD[3];
            final String   column4 = metaD[4];
            new Thread(new EditTablePanel(window.shell, window.selectedShift, "全部", column2, column3, column4)).start();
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
