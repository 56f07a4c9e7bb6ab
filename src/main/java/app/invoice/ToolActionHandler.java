/*
 * Dispatches toolbar clicks on the meter table by the clicked item's text: reloading rows, paging
 * and jumping, the cumulative report thread, help, exit, and two transfer actions. Both transfer
 * paths follow the same steps. They run DbUtil lock checks, collect checked nozzle rows, confirm
 * the list, and let the user pick one of four modes through ChoiceDialog and
 * AppContext.queryState.choice. After a second confirmation they run the matching static
 * FetchAllTask transfer; on success they call resetAccumulated, reload, refresh and log.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolActionHandler extends SelectionAdapter {
	private FetchAllTask owner;
	private final ToolItem item;
	private final String shift;

	ToolActionHandler(FetchAllTask fetchalltask, ToolItem toolitem, String shift) {
		
		owner = fetchalltask;
		item = toolitem;
		this.shift = shift;
	}

	public final void widgetSelected(SelectionEvent selectionevent) {
		// both transfer actions require an unlocked shift and a backup first
		if ("轉入累計值-轉入油槍".contains(item.getText())) {
			if (DbUtil.isClassLocked(shift)) {
				MessageBox messagebox = new MessageBox(owner.shell,
						SWT.ICON_ERROR | SWT.OK);
				messagebox.setText("");
				messagebox.setMessage(new StringBuilder("班別 : ").append(shift)
						.append(" 已被鎖定\n\n不得編輯!!").toString());
				messagebox.open();
				return;
			}
			// DbUtil.backup runs once the class lock passes, before the oil lock check inside the
			// branch.
			DbUtil.backup(owner.shell);
		}
		if (item.getText().equals("整理")) {
			// Rows are reloaded into owner.meterRows before refresh is called.
			owner.meterRows = owner.loadMeters(shift);
			owner.refresh();
		} else if (item.getText().equals("上頁")) {
			int top = owner.table.getTopIndex();
			// Moves back nearly one page so the old top row stays visible: top 10 with pageSize 8
			// gives 3, and results below 0 clamp to 0.
			int index = top - owner.pageSize + 1;
			if (index <= 0)
				index = 0;
			owner.table.setTopIndex(index);
			owner.table.setSelection(index);
		} else if (item.getText().equals("下頁")) {
			int top = owner.table.getTopIndex();
			// Moves forward nearly one page so the old bottom row stays visible: top 3 with
			// pageSize 8 gives 10, and an index past the end clamps to the last row.
			int index = (top + owner.pageSize) - 1;
			if (index >= owner.table.getItemCount())
				index = owner.table.getItemCount() - 1;
			owner.table.setTopIndex(index);
			owner.table.setSelection(index);
		} else if (item.getText().equals("最前端")) {
			owner.table.setTopIndex(0);
			owner.table.setSelection(0);
		} else if (item.getText().equals("最末端")) {
			// This guard is needed because an empty table would give index -1.
			if (owner.table.getItemCount() > 0) {
				owner.table.setTopIndex(owner.table.getItemCount() - 1);
				owner.table.setSelection(owner.table.getItemCount() - 1);
			}
		} else if (item.getText().equals("累計值表"))
			(new Thread(new CumulativeReportTask(owner.shell, "各島電子錶累計值★",
					shift, FetchAllTask.island))).start();
		else if (item.getText().equals("轉入累計值")) {
			// The class lock is checked again here, and the oil lock is checked only in the two
			// transfer branches.
			if (DbUtil.isClassLocked(shift)) {
				MessageBox messagebox1 = new MessageBox(owner.shell,
						SWT.ICON_ERROR | SWT.OK);
				messagebox1.setText("");
				messagebox1.setMessage(new StringBuilder("班別 : ").append(shift)
						.append(" 已被鎖定\n\n不得編輯!!").toString());
				messagebox1.open();
				return;
			}
			if (DbUtil.isOilLocked(shift)) {
				MessageBox messagebox2 = new MessageBox(owner.shell,
						SWT.ICON_ERROR | SWT.OK);
				messagebox2.setText("");
				messagebox2.setMessage(new StringBuilder("油槍 : ").append(shift)
						.append(" 已被鎖定\n\n不得編輯!!").toString());
				messagebox2.open();
				return;
			}
			Vector guns = new Vector();
			// Scans every row and keeps only checked nozzle rows, meaning those that start with
			// "0" and are at least five characters long.
			for (int i = 0; i < owner.table.getItemCount(); i++)
				if (owner.table.getItems()[i].getChecked()) {
					String gun = owner.table.getItems()[i].getText(0);
					if (gun.startsWith("0") && gun.length() >= 5) {
						// The '-' is turned into '@' before the split, so "01-03" yields {"01",
						// "03"}; a row without a separator yields fewer than two parts and is
						// skipped.
						String parts[] = gun.replace("-", "@").split("@");
						if (parts.length >= 2)
							guns.addElement((new String[] { parts[0], parts[1] }));
					}
				}

			if (guns.size() > 0) {
				String gunList = "";
				// Builds one line per collected pair, in table order, for the confirmation prompt.
				for (int i = 0; i < guns.size(); i++)
					gunList = new StringBuilder(String.valueOf(gunList))
							.append(((String[]) guns.get(i))[0]).append(" 島 ")
							.append(((String[]) guns.get(i))[1]).append(" 槍\n").toString();

				MessageBox messagebox3 = new MessageBox(owner.shell,
						SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				messagebox3.setText("");
				messagebox3.setMessage(new StringBuilder(
						"當以下情形符合時方可轉入\n\n當補正金額數量皆＝0\n\n")
						.append(gunList)
						.append("\n是否確定要轉入油槍接收值 ?").toString());
				if (messagebox3.open() == SWT.YES) {
					String flags[] = {
							"本班累計錶=※再從原始槍號累計錶載入※|發出金額及數量皆需≦0",
							"本班累計錶=※再從原始槍號累計錶載入※|所有槍號金額及數量皆重新計算",
							"前班累計錶=※再從原始槍號累計錶載入※|發出金額及數量皆需≦0",
							"前班累計錶=※再從原始槍號累計錶載入※|所有槍號金額及數量皆重新計算" };
					// choice is reset to 0 so an earlier pick is not reused; the value read below
					// is a 1-based index into flags, and 0 skips the rest.
					AppContext.queryState.choice = 0;
					(new Thread(new ChoiceDialog(owner.shell, "選擇轉入方式", flags)))
							.start();
					int choice = AppContext.queryState.choice;
					if (choice > 0) {
						MessageBox messagebox4 = new MessageBox(owner.shell,
								SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						messagebox4.setText("");
						messagebox4.setMessage(new StringBuilder(
								flags[choice - 1])
								.append("\n\n確認執行嗎 ?\n").toString());
						if (messagebox4.open() == SWT.YES) {
							// Odd choices (1, 3) pass idleOnly true and even ones pass false;
							// choices 1 and 2 call transferAccumulated, and 3 and 4 the Adjust
							// variant. For example, choice 4 runs transferAccumulatedAdjust with
							// idleOnly false.
							boolean idleOnly = true;
							if (choice % 2 == 0)
								idleOnly = false;
							boolean done;
							if (choice <= 2)
								done = FetchAllTask
										.transferAccumulated(shift, guns,
												idleOnly);
							else
								done = FetchAllTask.transferAccumulatedAdjust(
										shift, guns, idleOnly);
							// On success the style is ICON_INFORMATION alone, because the OK flag
							// is or-ed only into the failure operand of the conditional.
							MessageBox messagebox5 = new MessageBox(
									owner.shell, done ? SWT.ICON_INFORMATION
											: SWT.ICON_ERROR | SWT.OK);
							messagebox5.setText("");
							messagebox5.setMessage(new StringBuilder("轉入累計值結果 : ")
									.append(done ? "完成" : "失敗").toString());
							messagebox5.open();
							if (done) {
								// After a successful transfer, resetAccumulated is called for the
								// shift and island, then rows are reloaded and shown, and the
								// chosen mode is logged with the shift.
								FetchAllTask.resetAccumulated(shift, FetchAllTask.island);
								owner.meterRows = owner
										.loadMeters(shift);
								owner.refresh();
								DbUtil.log(new StringBuilder(
										String.valueOf(shift)).append(" ")
										.append(flags[choice - 1])
										.toString());
							}
						}
					}
				}
			} else {
				// Shown when no checked row yields a pair.
				MessageBox messagebox6 = new MessageBox(owner.shell,
						SWT.ICON_ERROR | SWT.OK);
				messagebox6.setText("");
				messagebox6.setMessage("沒有勾選資料!!");
				messagebox6.open();
			}
		} else if (item.getText().equals("轉入油槍")) {
			// Same flow as the branch above, but choices 1 and 2 call transferNozzle and 3 and 4
			// call transferNozzleAdjust.
			if (DbUtil.isClassLocked(shift)) {
				MessageBox messagebox7 = new MessageBox(owner.shell,
						SWT.ICON_ERROR | SWT.OK);
				messagebox7.setText("");
				messagebox7.setMessage(new StringBuilder("班別 : ").append(shift)
						.append(" 已被鎖定\n\n不得編輯!!").toString());
				messagebox7.open();
				return;
			}
			if (DbUtil.isOilLocked(shift)) {
				MessageBox messagebox8 = new MessageBox(owner.shell,
						SWT.ICON_ERROR | SWT.OK);
				messagebox8.setText("");
				messagebox8.setMessage(new StringBuilder("油槍 : ").append(shift)
						.append(" 已被鎖定\n\n不得編輯!!").toString());
				messagebox8.open();
				return;
			}
			Vector guns = new Vector();
			for (int i = 0; i < owner.table.getItemCount(); i++)
				if (owner.table.getItems()[i].getChecked()) {
					String gun = owner.table.getItems()[i].getText(0);
					if (gun.startsWith("0") && gun.length() >= 5) {
						String parts[] = gun.replace("-", "@").split("@");
						if (parts.length >= 2)
							guns.addElement((new String[] { parts[0], parts[1] }));
					}
				}

			if (guns.size() > 0) {
				String gunList = "";
				for (int i = 0; i < guns.size(); i++)
					gunList = new StringBuilder(String.valueOf(gunList))
							.append(((String[]) guns.get(i))[0]).append(" 島 ")
							.append(((String[]) guns.get(i))[1]).append(" 槍\n").toString();

				MessageBox messagebox9 = new MessageBox(owner.shell,
						SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				messagebox9.setText("");
				messagebox9.setMessage(new StringBuilder(
						"當以下情形符合時方可轉入\n\n當補正金額數量皆＝0\n\n")
						.append(gunList)
						.append("\n是否確定要轉入油槍接收值 ?").toString());
				if (messagebox9.open() == SWT.YES) {
					String flags1[] = {
							"本班累計錶=前班為基準+本班油槍接收值|發出金額及數量皆需≦0",
							"本班累計錶=前班為基準+本班油槍接收值|所有槍號金額及數量皆重新計算",
							"前班累計錶=本班為基準-本班油槍接收值|發出金額及數量皆需≦0",
							"前班累計錶=本班為基準-本班油槍接收值|所有槍號金額及數量皆重新計算" };
					AppContext.queryState.choice = 0;
					(new Thread(new ChoiceDialog(owner.shell, "選擇轉入方式", flags1)))
							.start();
					int choice = AppContext.queryState.choice;
					if (choice > 0) {
						MessageBox messagebox10 = new MessageBox(owner.shell,
								SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						messagebox10.setText("");
						messagebox10.setMessage(new StringBuilder(
								flags1[choice - 1])
								.append("\n\n確認執行嗎 ?\n").toString());
						if (messagebox10.open() == SWT.YES) {
							boolean idleOnly = true;
							if (choice % 2 == 0)
								idleOnly = false;
							boolean done;
							// Same mapping as above: the first two modes use the plain call, the
							// last two the Adjust call.
							if (choice <= 2)
								done = FetchAllTask.transferNozzle(shift,
										guns, idleOnly);
							else
								done = FetchAllTask.transferNozzleAdjust(shift,
										guns, idleOnly);
							MessageBox messagebox11 = new MessageBox(
									owner.shell, done ? SWT.ICON_INFORMATION
											: SWT.ICON_ERROR | SWT.OK);
							messagebox11.setText("");
							messagebox11.setMessage(new StringBuilder("轉入油槍接收結果 : ")
									.append(done ? "完成" : "失敗").toString());
							messagebox11.open();
							if (done) {
								FetchAllTask.resetAccumulated(shift, FetchAllTask.island);
								owner.meterRows = owner
										.loadMeters(shift);
								owner.refresh();
								DbUtil.log(new StringBuilder(
										String.valueOf(shift)).append(" ")
										.append(flags1[choice - 1])
										.toString());
							}
						}
					}
				}
			} else {
				MessageBox messagebox12 = new MessageBox(owner.shell,
						SWT.ICON_ERROR | SWT.OK);
				messagebox12.setText("");
				messagebox12.setMessage("沒有勾選資料!!");
				messagebox12.open();
			}
		} else if (item.getText().equals("說明"))
			owner.showHelp(owner.shell);
		else if (item.getText().equals("離開"))
			owner.shell.close();
	}
}
