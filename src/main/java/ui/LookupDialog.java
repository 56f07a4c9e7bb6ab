package ui;

import org.eclipse.swt.widgets.Shell;

// 代碼查詢視窗: 列出資料表 type 的各列, 單擊一列 (TableClickListener) 後其各欄留在 DialogResult.getLookupResult()
public class LookupDialog extends TableHost { public LookupDialog(Shell parent, String title, String type, String value) { super(parent, title, type, value); } }
