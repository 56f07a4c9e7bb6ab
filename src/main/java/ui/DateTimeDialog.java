/*
 * Shows a modal picker for a date, a time, a date with time, a month, or a date with a shift
 * number, seeded from the given value, and stores the result in the shared query-state results
 * list. The constructor clears that list, builds the controls for the type, and runs the event
 * loop until the shell closes, so it returns only after a choice. OK adds the formatted value,
 * Clear adds "null", and Cancel adds nothing.
 */
package ui;

import app.invoice.AppContext;
import app.invoice.CommonUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

// 日期/時間/班別/月份選取視窗: 結果留在 DialogResult.getPickedValue() ("null" = 清除, "" = 取消)
public class DateTimeDialog implements Runnable {

    public DateTimeDialog(Shell parent, int x, int y, String type, String value) {
        AppContext.queryState.results.clear();
        Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setText(type);
        shell.setLayout(new GridLayout(3, false));
        // Every type except "time" shows a calendar, and only "time" and "date_time" show a clock.
        boolean hasDate = !type.equals("time");
        boolean hasTime = type.equals("time") || type.equals("date_time");
        DateTime date = hasDate ? new DateTime(shell, SWT.CALENDAR) : null;
        DateTime time = hasTime ? new DateTime(shell, SWT.TIME) : null;
        Combo shift = null;
        if (type.equals("shift")) {
            shift = new Combo(shell, SWT.READ_ONLY);
            shift.setItems(new String[] { "1", "2", "3" });
            // A value ending in _2 or _3 selects the second or third shift, and any other value
            // selects shift 1.
            shift.select(value.endsWith("_2") ? 1 : value.endsWith("_3") ? 2 : 0);
        }
        final Combo shiftCombo = shift;
        // 由原值 (民國 yyymmdd_班 或 西元 yyyy/MM/dd) 設定起始日期
        String digits = value.replaceAll("[^0-9]", "");
        // Shift and month_tw values carry a three-digit Republic of China year that is offset by
        // 1911 below (100 becomes 2011); other types carry a four-digit year.
        int roc = type.equals("shift") || type.equals("month_tw") ? 3 : 4;
        // Fewer digits than year plus month leave the calendar at its default, and the day falls
        // back to 1 when its two digits are missing; SWT months are zero-based, hence the minus
        // one.
        if (date != null && digits.length() >= roc + 2) {
            date.setDate(Integer.parseInt(digits.substring(0, roc)) + (roc == 3 ? 1911 : 0), Integer.parseInt(digits.substring(roc, roc + 2)) - 1,
                    digits.length() >= roc + 4 ? Integer.parseInt(digits.substring(roc + 2, roc + 4)) : 1);
        }
        Button okButton = new Button(shell, SWT.PUSH);
        okButton.setText("確定");
        Button clearButton = new Button(shell, SWT.PUSH);
        clearButton.setText("清除");
        Button cancelButton = new Button(shell, SWT.PUSH);
        cancelButton.setText("取消");
        okButton.addListener(SWT.Selection, e -> {
            String picked = "";
            if (date != null) {
                int year = date.getYear();
                // md holds the zero-padded month, plus the day unless the type starts with
                // "month".
                String md = CommonUtil.padNumber(date.getMonth() + 1, 2) + (type.startsWith("month") ? "" : CommonUtil.padNumber(date.getDay(), 2));
                if (type.equals("shift")) {
                    // For example, a date in year 2011, month 5, day 20 with shift 2 gives
                    // "1000520_2".
                    picked = CommonUtil.padNumber(year - 1911, 3) + md + "_" + shiftCombo.getText();
                } else if (type.equals("month_tw")) {
                    picked = CommonUtil.padNumber(year - 1911, 3) + "/" + md;
                } else {
                    // The Gregorian form is yyyy/MM/dd, or yyyy/MM for a month type, where md
                    // holds no day.
                    picked = year + "/" + md.substring(0, 2) + (md.length() > 2 ? "/" + md.substring(2) : "");
                }
            }
            if (time != null) {
                // The time is appended as HH:mm:ss, and trim removes the leading space when there
                // is no date part, so "time" yields the clock alone.
                picked = (picked + " " + CommonUtil.padNumber(time.getHours(), 2) + ":" + CommonUtil.padNumber(time.getMinutes(), 2) + ":"
                        + CommonUtil.padNumber(time.getSeconds(), 2)).trim();
            }
            AppContext.queryState.results.add(picked);
            shell.close();
        });
        clearButton.addListener(SWT.Selection, e -> {
            // Clear stores the literal text "null", which callers can tell apart from the empty
            // list a cancel leaves.
            AppContext.queryState.results.add("null");
            shell.close();
        });
        cancelButton.addListener(SWT.Selection, e -> shell.close());
        shell.pack();
        // The dialog is placed at the caller's screen coordinates after pack has sized it.
        shell.setLocation(x, y);
        shell.open();
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    @Override
    public void run() {
    }
}
