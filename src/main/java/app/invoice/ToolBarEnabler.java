/*
 * Disables each toolbar whose matching texts entry is non-empty while a click is handled. The "離開"
 * item then closes FetchAllTask.activeShell; any other item re-enables the same toolbars before
 * returning. The first constructor argument is not kept.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

final class ToolBarEnabler extends SelectionAdapter {
	private final ToolBar[] toolBars;
	private final String[] texts;
	private final ToolItem item;

	ToolBarEnabler(FetchAllTask fetchalltask, ToolBar[] toolbar, String[] text, ToolItem item) {

		toolBars = toolbar;
		texts = text;
		this.item = item;
	}

	public final void widgetSelected(SelectionEvent selectionevent) {
		// texts is indexed alongside toolBars, so it must be at least as long.
		for (int i = 0; i < toolBars.length; i++)
			if (texts[i].length() > 0)
				toolBars[i].setEnabled(false);

		if (item.getText().equals("離開"))
			FetchAllTask.activeShell.close();
		else {
			for (int j = 0; j < toolBars.length; j++)
				if (texts[j].length() > 0)
					toolBars[j].setEnabled(true);

		}
	}
}
