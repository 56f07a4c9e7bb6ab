/*
 * Turns the columns chosen in a filter form into a where clause and reloads the invoice list with
 * it. Each selectedRows entry holds a header index and a source string; FetchClassesTask is
 * started with matching header fields. Then AppContext.queryState supplies one condition per entry
 * as a flag, a lower bound and an upper bound.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class QueryFilterListener extends SelectionAdapter {

	private InvoiceBrowser owner;

	private final Vector selectedRows;

	QueryFilterListener(InvoiceBrowser browser, Vector selectedRows) {
		owner = browser;
		this.selectedRows = selectedRows;
	}

	public final void widgetSelected(SelectionEvent e) {
		Vector reqs = new Vector();
		for (int i = 0; i < selectedRows.size(); i++) {
			// The first element is parsed as an index into owner.headers; a non-numeric value
			// throws NumberFormatException.
			int row = Integer.valueOf(((String[]) selectedRows.get(i))[0])
					.intValue();
			String src = ((String[]) selectedRows.get(i))[1];
			String[] r = (String[]) owner.headers.get(row);
			reqs.addElement(new String[] { r[2], r[4], src });
		}
		new Thread(new FetchClassesTask(owner.shell, owner.tableName, reqs))
				.start();

		Vector conditions = AppContext.queryState.conditions;
		int conditionsSize = conditions.size();
		// The filter is applied only when the state is ready and there is exactly one condition
		// per selected entry; otherwise nothing is reloaded.
		if (AppContext.queryState.ready && conditionsSize == selectedRows.size()) {
			// Build a where clause from the ranges entered for each checked column
			String whereClause = "";
			for (int i = 0; i < conditionsSize; i++) {
				// Entries whose flag is not "Y" add nothing to the clause.
				if (((String[]) conditions.get(i))[0].equals("Y")) {
					int row = Integer.valueOf(
							((String[]) selectedRows.get(i))[0]).intValue();
					String[] r = (String[]) owner.headers.get(row);
					String type = r[3];
					String name = r[1];
					if (((String[]) conditions.get(i))[1].length() > 0
							&& ((String[]) conditions.get(i))[2].length() > 0) {
						// Single quotes in the bounds are doubled before quoting; column amt with
						// bounds 5 and 9 adds "(amt>='5' and amt<='9') and ".
						whereClause += "(" + name + ">='"
								+ ((String[]) conditions.get(i))[1].replace("'", "''") + "' and "
								+ name + "<='"
								+ ((String[]) conditions.get(i))[2].replace("'", "''")
								+ "') and ";
					}
					else if (((String[]) conditions.get(i))[1].length() > 0
							&& ((String[]) conditions.get(i))[2].length() == 0) {
						whereClause += "(" + name + ">='"
								+ ((String[]) conditions.get(i))[1].replace("'", "''")
								+ "') and ";
					}
					else if (((String[]) conditions.get(i))[1].length() == 0
							&& ((String[]) conditions.get(i))[2].length() > 0) {
						whereClause += "(" + name + "<='"
								+ ((String[]) conditions.get(i))[2].replace("'", "''")
								+ "') and ";
					}
					else if (((String[]) conditions.get(i))[1].length() == 0
							&& ((String[]) conditions.get(i))[2].length() == 0) {
						// With both bounds empty, columns whose type starts with int, smallint,
						// double or numeric must equal 0, and all others must have zero length.
						if (type.startsWith("int")
								|| type.startsWith("smallint")
								|| type.startsWith("double")
								|| type.startsWith("numeric")) {
							whereClause += name + "=0 and ";
						}
						else {
							whereClause += "length(" + name + ")=0 and ";
						}
					}
				}
			}
			// Cuts the last 4 characters, the "and " of the final term, keeping the space before
			// it; a clause shorter than 4 characters becomes empty, meaning no filter.
			owner.whereClause = (whereClause.length() >= 4 ? whereClause
					.substring(0, whereClause.length() - 4) : "");
			owner.invoiceRows = owner.loadInvoices();
			owner.refreshInvoices();
			owner.detailRows = owner.queryDetails();
			owner.refreshDetails();
		}
	}

}
