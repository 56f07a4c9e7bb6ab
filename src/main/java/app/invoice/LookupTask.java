package app.invoice;

import org.eclipse.swt.widgets.Shell;

// 商品明細的代碼選取 (CellEditListener2): 同 StationSync
class LookupTask extends StationSync { LookupTask(Shell parent, String sql, String type, String current) { super(parent, sql, type, current); } }
