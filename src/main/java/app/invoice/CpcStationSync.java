/*
 * Passes its arguments unchanged to the inherited ui.TableHost code-picker window.
 */
package app.invoice;

import org.eclipse.swt.widgets.Shell;

// 中油站代號選取 (代碼選取視窗)
public class CpcStationSync extends ui.TableHost {
    public CpcStationSync(Shell parent, String title, String tableName, String current) {
        super(parent, title, tableName, current);
    }
}
