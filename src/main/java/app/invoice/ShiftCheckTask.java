/*
 * Two constructors, each showing a modal dialog and leaving its result in AppContext.session. The
 * first offers the newest nine-character shifts from the POS database and stores the pick in
 * targetShift. The second lets the user confirm or edit newShift through ImportWorker. Both read
 * the session fields right after the dialog's constructor returns.
 */
package app.invoice;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;

// 選擇班別: pos_data shift_mark 最近的各班 (不含 _B), 選到的 9 碼班別留在 AppContext.session.targetShift (取消為 "")
public class ShiftCheckTask implements Runnable {
    public ShiftCheckTask(String title) {
        // Reset first, so a cancel or a failed query leaves an empty shift rather than an earlier
        // choice.
        AppContext.session.targetShift = "";
        Vector<String> shifts = new Vector<String>();
        try (Statement statement = AppContext.getPosConnection().createStatement();
             ResultSet resultset = statement.executeQuery("select shift from shift_mark where length(shift)=9 and substr(shift,9,1)<>'B' order by shift desc limit 30")) {
            while (resultset.next()) shifts.add(resultset.getString(1));
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
        new ChoiceDialog(Display.getDefault().getActiveShell(), title, shifts.toArray(new String[0]));
        // choice is 1-based and 0 means cancel. Choice 1 selects shifts.get(0), the newest shift,
        // because of the descending order.
        if (AppContext.session.choice > 0) AppContext.session.targetShift = shifts.get(AppContext.session.choice - 1);
    }

    // 建班報: 確認或修改 AppContext.session.newShift 預設的新班別 (取消為 "")
    public ShiftCheckTask() {
        Vector<String[]> rules = new Vector<String[]>();
        // Rule fields: label, length 9, allowed characters, column name, and the current newShift
        // as the default.
        rules.add(new String[] {"新班別", "9", "0123456789_", "shift", AppContext.session.newShift});
        new ImportWorker(Display.getDefault().getActiveShell(), "建班報", rules);
        // The first entered value is taken only when ready is set. Otherwise newShift becomes "".
        AppContext.session.newShift = AppContext.session.ready ? AppContext.session.values.get(0) : "";
    }

    @Override
    public void run() {
    }
}
