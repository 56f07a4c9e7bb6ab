/*
 * Handles the help window's tool items. An item whose text starts with 設定 edits s_cmn_shift
 * through ReportTask2, reloads the shift settings and sets ShiftReport2's help flag. Every item
 * then closes the help shell.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

// 說明及設定視窗的工具列: 設定班報登錄參數 (s_cmn_shift 編輯後重讀, 摘要需重算), 離開
final class HelpToolBarListener extends SelectionAdapter {
  private final ToolItem item;

  HelpToolBarListener(ToolItem item) {
    this.item = item;
  }

  public final void widgetSelected(SelectionEvent e) {
    if (item.getText().startsWith("設定")) {
      new ReportTask2(ShiftReport2.helpShell, "設定班報登錄參數", AppContext.getConnection(), "s_cmn_shift", "@0@1@");
      AppContext.stationConfig.loadShiftSettings();
      ShiftReport2.setHelpOpen(true);
    }
    ShiftReport2.helpShell.close();
  }
}
