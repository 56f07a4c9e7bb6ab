/*
 * Builds and runs an SWT window for a master table and its detail table, editing one master row at
 * a time. The constructor loads headers, rows and the edit values of one row through TableData and
 * builds the whole window. The window has a main table, an edit panel with one row of widgets per
 * column, a detail table, an edit toolbar and ten shortcut tool items. It then opens the shell and
 * runs the event loop itself, so it returns only once the window is disposed. Listener classes
 * receive this instance and work through the package-private fields and the final methods here,
 * such as refreshMainTable, setEditMode, selectRow, validateField and lookupField. The static
 * helpers move focus and shift rows inside a two-dimensional grid of Text widgets.
 */
package app.form;

import app.invoice.AppContext;
import app.invoice.CommonUtil;
import app.invoice.DataHelper;
import app.invoice.PosFormUtil;
import dialog.ChoiceDialog;
import shared.resources.DialogResult;
import shared.resources.FontCache;
import shared.resources.ImageCache;
import ui.DateTimeDialog;
import ui.LookupDialog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public final class ReportWindow extends Thread implements Runnable {

	/**
	 * Shell that holds every panel; its title is rewritten by refreshMainTable for d_other_tran.
	 */
	Shell window;
	Display display;
	private Cursor cursor;
	private Composite topPanel, tablePanel, buttonPanel;
	private Composite rightPanel, editPanel, toolbarPanel, shortcutGroupPanel;

	Table mainTable;
	/**
	 * mainRows holds one String[] per main-table row, and editValues holds one String[] per main
	 * column. Each editValues entry has the label at index 0, the shown value at 1, the editable
	 * text at 2, the extra text at 3, the lookup field at 4 and the lookup parameter at 5.
	 * mainHeaders and editValues are indexed in parallel.
	 */
	Vector mainRows, editValues, detailRows, mainHeaders, detailHeaders;
	Connection conn;
	int rowLimit = 13;

	/**
	 * sortKey is derived from tableName and keyColumns, and passed to TableData.loadRows to order
	 * the main rows.
	 */
	String sortKey = "", tableName, detailTableName;
	/**
	 * dir is read when the column tooltips are built, so they reflect its value at build time.
	 * selectedRow is the index in mainTable of the row being edited.
	 */
	int dir = SWT.UP, selectedRow = 0;
	/**
	 * selectedKey holds the key values of the selected row; refreshMainTable uses it to find that
	 * row again after a reload.
	 */
	Vector selectedKey = new Vector(), keyColumns;
	private Button upButton, downButton, saveButton, discardButton, editButton,
			keyboardButton, rowSelectAllButton, insertRowButton,
			deleteRowButton, selectAllButton, deselectAllButton,
			invertSelectButton, rangeButton;
	private ToolBar[] toolBars;
	Label[] fieldLabels;
	private Label[] valueLabels;
	Text[] valueTexts, extraTexts;
	/**
	 * Two buttons per field, index 0 for the 否 choice and 1 for the 是 choice; both slots stay null
	 * for fields without a yes/no parameter.
	 */
	Button[][] choiceButtons;
	/**
	 * One lookup button per field, created for every field so each grid row keeps its cell count;
	 * it is hidden when the field has no lookup field.
	 */
	Button lookupButtons[];
	private Button[] actionButtons;

	int sortColumnIndex = -1;
	int[] selectedCell = new int[] { -1, -1 };
	String mode = "";
	private Composite detailPanel;

	Table detailTable;
	/**
	 * Grid of detail-cell editors, read by validateField, lookupField and the calculateRows calls;
	 * the focus helpers take such a grid as an argument.
	 */
	Text[][] detailTexts;
	/**
	 * Number of detail rows given to detailTable.setItemCount; the constructor lowers it to 4 for
	 * d_other_tran_detl.
	 */
	int detailRowCount = 10;
	private String title = "";
	String statusText = "", hintText = "";
	String filterText = "";

	/**
	 * Loads the data, builds the window and blocks in the event loop until the shell is disposed,
	 * then re-enables parent. If the edit values come back empty or differ in count from the
	 * headers, it logs and returns before building any widgets, so parent.setEnabled(true) is not
	 * reached. tableRatio splits the width between the main and detail columns; rightPanelRatio,
	 * bottomRatio and enableStatistics are not read here.
	 */
	@SuppressWarnings("unchecked")
	public ReportWindow(final Shell parent, final String title, Connection conn,
			String tableName, String detailTableName, double rightPanelRatio,
			double bottomRatio, double tableRatio, final boolean allowAddDelete,
			final boolean allowEdit, final boolean enableStatistics) {
		super();

		this.conn = conn;
		this.tableName = tableName;
		this.detailTableName = detailTableName;
		this.title = title;
		if (detailTableName.equals("d_other_tran_detl")) {
			detailRowCount = 4;
		}

		// Order matters here: the headers are needed for the key columns, and the key columns for
		// the sort key. The rows are loaded with that sort key and the empty filterText.
		final String[] fields = PosFormUtil.getColumnNames(this.tableName);
		final Vector dateFields = PosFormUtil.getDateRanges(this.tableName);

		mainHeaders = TableData.loadHeaders(this.conn, this.tableName, fields);
		keyColumns = TableData.getKeyColumns(mainHeaders, dateFields);
		sortKey = TableData.getSortKey(this.tableName, keyColumns);
		mainRows = TableData.loadRows(this.conn, this.tableName, mainHeaders, sortKey,
				filterText);
		// Starts on the last row, or index 0 when there are none; the key of that row then picks
		// the edit values and the detail rows.
		selectedRow = mainRows.size() > 0 ? mainRows.size() - 1 : 0;
		selectedKey = TableData.getRowKey(mainHeaders, mainRows, selectedRow);
		editValues = TableData.loadEditValues(this.conn, this.tableName, mainHeaders,
				selectedKey);
		if (editValues.size() == 0) {
			System.err
					.println(this.tableName + " get vResult size=0");
			return;
		}
		// The edit panel reads editValues.elementAt(z) and mainHeaders.get(z) for the same z, so a
		// count mismatch would misalign every field.
		if (mainHeaders.size() != editValues.size()) {
			System.err.println(this.tableName + " " + mainHeaders.size()
					+ " " + editValues.size());
			return;
		}
		
		// Extra action buttons are chosen from the detail table name, matched by suffix, prefix or
		// exact name depending on the branch. A name matching none of them gives no action
		// buttons, and the range button then spans the whole button row.
		Vector buttonLabels = new Vector();
		
		if (detailTableName.endsWith("d_prd_inx_detl")) {
			buttonLabels.addElement("商品編號");
			buttonLabels.addElement("廠商編號");
		} else if (detailTableName.endsWith("d_exg_prd")) {
			buttonLabels.addElement("商品編號");
			buttonLabels.addElement("商品折扣");
			buttonLabels.addElement("商品明細查詢");
			buttonLabels.addElement("贈品屋兌換點數");
			buttonLabels.addElement("贈品屋五倍券");
		} else if (detailTableName.endsWith("d_exg_point")) {
			buttonLabels.addElement("商品編號");
			buttonLabels.addElement("商品折扣");
			buttonLabels.addElement("商品明細查詢");
			buttonLabels.addElement("贈品屋兌換商品");
			buttonLabels.addElement("贈品屋五倍券");
		} else if (detailTableName.endsWith("d_exg_voucher")) {
			buttonLabels.addElement("商品編號");
			buttonLabels.addElement("商品折扣");
			buttonLabels.addElement("商品明細查詢");
			buttonLabels.addElement("贈品屋兌換商品");
			buttonLabels.addElement("贈品屋兌換點數");
		} else if (detailTableName.endsWith("d_prd_iox_detl")) {
			buttonLabels.addElement("商品編號");
		} else if (detailTableName.startsWith("d_prd_ivtx_detl")) {
			buttonLabels.addElement("快速新增盤點商品");
			buttonLabels.addElement("上傳至盤點機");
			buttonLabels.addElement("從盤點機下載");
			buttonLabels.addElement("更新庫存量");
			buttonLabels.addElement("列印盤點表");
		} else if (detailTableName.startsWith("d_other_tran_detl")) {
			buttonLabels.addElement("交易作廢");
			buttonLabels.addElement("交易作廢還原");
		} else if (detailTableName.equals("s_shift_lock_detl")) {
			buttonLabels.addElement("班日報交易鎖定設定");
		} else if (detailTableName.equals("s_gun_lock_detl")) {
			buttonLabels.addElement("班日報槍號鎖定設定");
		}
		if (buttonLabels.size() == 0) {
			actionButtons = null;
		} else {
			actionButtons = new Button[buttonLabels.size()];
		}
		
		// Detail headers are resolved against mainHeaders, and the detail rows are filtered by the
		// same selectedKey as the edit values.
		final String[] detailFields = PosFormUtil
				.getColumnNames(detailTableName);
		detailHeaders = TableData.loadDetailHeaders(conn, detailTableName,
				detailFields, mainHeaders);
		detailRows = TableData.loadDetailRows(conn, detailTableName,
				detailHeaders, mainHeaders, selectedKey);
		
		try {
			this.display = Display.getDefault();
			this.window = new Shell(parent, SWT.BORDER | SWT.MIN
					| SWT.CLOSE);
			// One hand cursor is shared by every button and tool bar built below.
			this.cursor = new Cursor(this.display, SWT.CURSOR_HAND);
			// The window takes the full width and 90% of the height of the first monitor, but
			// never less than 1024x768. On a 1920x1080 monitor this gives 1920x972. On a 1366x768
			// monitor the height round(691.2)=691 is raised to 768.
			int width = (int) Math.round(this.display.getMonitors()[0].getBounds().width * 1.00);
			int height = (int) Math.round(this.display.getMonitors()[0].getBounds().height * 0.9);
			width = width < 1024 ? 1024 : width;
			height = height < 768 ? 768 : height;
			window.setLayout(new GridLayout(1, false));
			window.setSize(width, height);
			
			// Centres the window on the first monitor, with offsets never below zero. For
			// 1920x1080 with a height of 972, y = bounds.y + (1080-972)/2 = bounds.y + 54, and x =
			// bounds.x + 0.
			int x = display.getMonitors()[0].getBounds().x
					+ Math.max(
							0,
							(this.display.getMonitors()[0].getBounds().width - width) / 2);
			int y = display.getMonitors()[0].getBounds().y
					+ Math.max(
							0,
							(this.display.getMonitors()[0].getBounds().height - height) / 2);
			window.setBounds(x, y, width, height);
			window.setBackground(new Color(display, new RGB(0, 64, 0)));
			window.setText(this.tableName + "|" + AppContext.session.getUserName() + " " + title);
			// The shell layout is replaced three times; the last one, a two-column GridLayout with
			// zero spacing and margins, is the one in effect. It puts topPanel and rightPanel side
			// by side, while the later panels span both columns.
			window.setLayout(new FillLayout(SWT.HORIZONTAL));

			GridLayout layout = new GridLayout();
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginTop = 0;
			layout.numColumns = 2;
			window.setLayout(layout);
			window.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
					true, 1, 1));

			this.topPanel = new Composite(window, SWT.NONE);
			topPanel.setLayout(new GridLayout(1, false));
			topPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
					true, 1, 1));
			topPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
			layout = new GridLayout();
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginTop = 0;
			layout.numColumns = 1;
			topPanel.setLayout(layout);

			this.tablePanel = new Composite(topPanel, SWT.NONE);
			tablePanel.setLayout(new GridLayout(1, false));
			tablePanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
					true, 1, 1));
			tablePanel.setBackground(new Color(display, new RGB(206, 206, 255)));
			layout = new GridLayout();
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginTop = 0;
			layout.numColumns = 1;
			tablePanel.setLayout(layout);

			// The main table is virtual with check boxes and single selection; SetData,
			// MeasureItem, Selection and EraseItem are handled by separate listener classes.
			this.mainTable = new Table(tablePanel, SWT.VIRTUAL | SWT.FULL_SELECTION
					| SWT.BORDER | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE);
			GridData tableData = new GridData(GridData.FILL_BOTH);
			mainTable.setLayoutData(tableData);
			mainTable.setBackground(new Color(display, new RGB(255, 255, 208)));
			mainTable.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));
			mainTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
					true, 1, 1));
			Vector columnInfo = TableData.getColumnInfo(tableName, mainHeaders);

			TableColumn[] columns = new TableColumn[columnInfo.size()];
			// For each main column, the header text and data type come from columnInfo. Types
			// starting with int, num, float or double are right-aligned and sorted as numbers by
			// MainColumnSortListener. Each width is width*tableRatio/columnCount, truncated. For
			// example, 1920*0.5/8 gives 120.
			for (int i = 0; i < columns.length; i++) {
				final int columnIndex = i;
				String colName = ((String[]) columnInfo.get(i))[0];
				String dataType = ((String[]) columnInfo.get(i))[1];
				boolean isNumericField = dataType.startsWith("int")
						|| dataType.startsWith("num")
						|| dataType.startsWith("float")
						|| dataType.startsWith("double");
				columns[i] = new TableColumn(mainTable, isNumericField ? SWT.RIGHT
						: SWT.LEFT);
				columns[i].setResizable(true);
				columns[i].setText(colName);
				columns[i].setWidth((int) (width * tableRatio / columns.length));
				MainColumnSortListener mainTableListener = new MainColumnSortListener(this,
						columnIndex, isNumericField);
				// Columns whose header contains "|" get neither a tooltip nor a sort listener, so
				// clicking them does nothing.
				if (!columns[i].getText().contains("|")) {
					columns[i].setToolTipText((dir == SWT.UP ? "順向" : "逆向") + "排序");
					columns[i].addListener(SWT.Selection, mainTableListener);
				}
			}
			// The sort indicator starts on the first column, ascending, whatever sortKey was used
			// to load the rows.
			mainTable.setSortColumn(columns[0]);
			mainTable.setSortDirection(SWT.UP);
			mainTable.setFont(FontCache.getFont(12));
			mainTable.setHeaderVisible(true);
			mainTable.setLinesVisible(true);

			mainTable.addListener(SWT.SetData, new MainSetDataListener(this));
			mainTable.addListener(SWT.MeasureItem, new MainMeasureListener(this));
			mainTable.addListener(SWT.Selection, new MainSelectionListener(this));
			mainTable.addListener(SWT.EraseItem, new MainEraseListener(this));

			// The button panel has three columns: select all, deselect all, invert, then the range
			// button and any action buttons fill the following rows.
			this.buttonPanel = new Composite(topPanel, SWT.NONE);
			buttonPanel.setLayout(new GridLayout(1, false));
			buttonPanel.setLayoutData(new GridData(GridData.FILL,
					SWT.BOTTOM, true, false, 3, 1));
			buttonPanel.setBackground(new Color(display, new RGB(255, 255, 208)));
			layout = new GridLayout();
			layout.horizontalSpacing = 2;
			layout.verticalSpacing = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginTop = 0;
			layout.numColumns = 3;
			buttonPanel.setLayout(layout);
			this.selectAllButton = new Button(buttonPanel, SWT.PUSH | SWT.BORDER);
			this.selectAllButton.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 1, 1));
			this.selectAllButton.setFont(FontCache.getFont(12));
			this.selectAllButton.setImage(ImageCache.getImage("Select"));
			this.selectAllButton.setText("全選");
			this.selectAllButton.setCursor(this.cursor);
			this.selectAllButton.addSelectionListener(new SelectAllListener(this));

			this.deselectAllButton = new Button(buttonPanel, SWT.PUSH | SWT.BORDER);
			this.deselectAllButton.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 1, 1));
			this.deselectAllButton.setFont(FontCache.getFont(12));
			this.deselectAllButton.setImage(ImageCache.getImage("Stop"));
			this.deselectAllButton.setText("全不選");
			this.deselectAllButton.setCursor(this.cursor);
			this.deselectAllButton.addSelectionListener(new DeselectAllListener(this));

			this.invertSelectButton = new Button(buttonPanel, SWT.PUSH | SWT.BORDER);
			this.invertSelectButton.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 1, 1));
			this.invertSelectButton.setFont(FontCache.getFont(12));
			this.invertSelectButton.setImage(ImageCache.getImage("Return"));
			this.invertSelectButton.setText("反向選");
			this.invertSelectButton.setCursor(this.cursor);
			this.invertSelectButton.addSelectionListener(new InvertSelectionListener(this));

			this.rangeButton = new Button(buttonPanel, SWT.PUSH | SWT.BORDER);
			this.rangeButton.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true,
					actionButtons == null ? 3 : 1, 1));
			this.rangeButton.setFont(FontCache.getFont(12));
			this.rangeButton.setImage(ImageCache.getImage("Range"));
			this.rangeButton.setText("顯示範圍");
			this.rangeButton.setCursor(this.cursor);
			this.rangeButton.addSelectionListener(new RangeListener(this));

			if (actionButtons != null) {
				// Each action button passes its label to ActionButtonListener, which tells the
				// actions apart by that text. Labels containing 匯入 get the Excel image, and all
				// others get the Call image.
				for (int z = 0; z < actionButtons.length; z++) {
					String name = (String) buttonLabels.get(z);
					actionButtons[z] = new Button(buttonPanel, SWT.PUSH | SWT.BORDER);
					actionButtons[z].setLayoutData(new GridData(GridData.FILL,
							GridData.FILL, true, true, 1, 1));
					actionButtons[z].setFont(FontCache.getFont(12));
					actionButtons[z]
							.setImage(name.contains("匯入") ? ImageCache.getImage("Excel")
									: ImageCache.getImage("Call"));
					actionButtons[z].setText(name);
					actionButtons[z].setCursor(this.cursor);
					actionButtons[z]
							.addSelectionListener(new ActionButtonListener(
									this, name));
				}
			}

			this.rightPanel = new Composite(window, SWT.NONE);
			rightPanel.setLayout(new GridLayout(1, false));
			rightPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
					true, 1, 1));
			rightPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
			layout = new GridLayout();
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginTop = 0;
			layout.numColumns = 1;
			rightPanel.setLayout(layout);

			// The edit panel grid has seven columns per field row; it stays disabled until
			// setEditMode(true).
			this.editPanel = new Composite(rightPanel, SWT.NONE);
			editPanel.setLayout(new GridLayout(1, false));
			editPanel.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true,
					1, 1));
			editPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
			layout = new GridLayout();
			layout.horizontalSpacing = 3;
			layout.verticalSpacing = 1;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginTop = 0;
			layout.numColumns = 7;
			editPanel.setLayout(layout);
			editPanel.setEnabled(false);

			this.fieldLabels = new Label[editValues.size()];
			this.valueLabels = new Label[editValues.size()];
			this.valueTexts = new Text[editValues.size()];
			this.extraTexts = new Text[editValues.size()];
			lookupButtons = new Button[editValues.size()];
			choiceButtons = new Button[editValues.size()][2];

			// Builds one grid row per column: field label, value label, text, optional two choice
			// buttons, optional extra text, and a lookup button. The text span is chosen so the
			// row always fills exactly seven cells.
			for (int z = 0; z < editValues.size(); z++) {
				String[] vals = (String[]) editValues.elementAt(z);
				// Null entries become "" so the later length, contains and equals calls on vals do
				// not fail; the array is changed in place inside editValues.
				for (int i = 0; i < vals.length; i++) {
					if (vals[i] == null) {
						vals[i] = "";
					}
				}
				String type = ((String[]) mainHeaders.get(z))[6];
				String lookupUrl = ((String[]) mainHeaders.get(z))[13];
				// lookupField and lookupParam are copied here, before vals[4] may be cleared
				// below. The lookup listener therefore still receives the original lookup field
				// even for yes/no fields.
				String lookupField = vals[4];
				String lookupParam = vals[5];

				this.fieldLabels[z] = new Label(editPanel, SWT.CENTER);
				this.fieldLabels[z].setText(vals[0]);
				this.fieldLabels[z].setFont(FontCache.getFont(8));
				this.fieldLabels[z].setForeground(new Color(display, new RGB(255,
						0, 0)));
				this.fieldLabels[z].setLayoutData(new GridData(SWT.LEFT,
						SWT.CENTER, false, false, 1, 1));
				this.fieldLabels[z].setBackground(editPanel.getBackground());

				this.valueLabels[z] = new Label(editPanel, SWT.LEFT);
				this.valueLabels[z].setText(vals[1]);
				this.valueLabels[z].setFont(FontCache.getFont(12));
				this.valueLabels[z].setBackground(new Color(display, new RGB(0,
						255, 0)));
				this.valueLabels[z].setLayoutData(new GridData(SWT.LEFT,
						SWT.CENTER, false, false, 1, 1));

				// A field is treated as yes/no when its lookup parameter contains one of the two
				// given option patterns; such a field gets a one-character text limit.
				boolean isBinaryFlagOptions = lookupParam.contains("0=否,1=是")
						|| lookupParam.contains("N=否,Y=是");
				boolean isLookupUrlEmpty = lookupUrl.length() == 0;
				// The text limit comes from header index 4 and is capped at 25. A non-numeric
				// header value throws NumberFormatException, which is caught by the outer catch
				// and ends the window build.
				int textLimit = Integer.valueOf(((String[]) mainHeaders
						.get(z))[4]).intValue();

				if (textLimit >= 25) {
					textLimit = 25;
				}
				this.valueTexts[z] = new Text(editPanel, SWT.BORDER);
				// The spans for the text work out as follows. With yes/no and no URL: 1+1+2+2+1 =
				// 7. With yes/no and a URL: 1+1+1+2+1+1 = 7. Without yes/no and no URL: 1+1+4+1 =
				// 7. Without yes/no but with a URL: 1+1+3+1+1 = 7.
				this.valueTexts[z].setLayoutData(new GridData(GridData.FILL,
						SWT.CENTER, true, true, isBinaryFlagOptions ? (isLookupUrlEmpty ? 2 : 1)
								: (isLookupUrlEmpty ? 4 : 3), 1));
				this.valueTexts[z].setTextLimit(isBinaryFlagOptions ? 1 : textLimit);
				this.valueTexts[z].setFont(FontCache.getFont(12));
				this.valueTexts[z].setText(vals[2]);

				if (isBinaryFlagOptions) {
					// Clearing vals[4] makes the lookup-button test below hide the button for
					// yes/no fields.
					vals[4] = "";
					for (int j = 0; j <= 1; j++) {
						// The 0/1 pattern gives radio buttons and the N/Y pattern gives check
						// boxes. Button 0 is selected for "0" or "N", and button 1 for "1" or "Y".
						// For example, a value "Y" selects only button 1, while "" selects
						// neither.
						this.choiceButtons[z][j] = new Button(editPanel,
								lookupParam.contains("0=否,1=是") ? SWT.RADIO
										: SWT.CHECK);
						this.choiceButtons[z][j].setLayoutData(new GridData(
								SWT.LEFT, SWT.CENTER, false, true, 1, 1));
						this.choiceButtons[z][j].setFont(FontCache.getFont(14));
						this.choiceButtons[z][j].setText(j == 0 ? " 否 " : " 是 ");
						this.choiceButtons[z][j].setCursor(this.cursor);
						if (vals[2].equals(String.valueOf(j))
								|| (j == 0 && vals[2].equals("N"))
								|| (j == 1 && vals[2].equals("Y"))) {
							this.choiceButtons[z][j].setSelection(true);
						} else {

							this.choiceButtons[z][j].setSelection(false);
						}
						this.choiceButtons[z][j].addSelectionListener(new ChoiceButtonListener(
								this, j, z, lookupParam));
					}
				}

				// The extra text exists only when header index 13 is non-empty; otherwise the slot
				// stays null, which refreshEditFields checks before writing.
				if (lookupUrl.length() > 0) {
					this.extraTexts[z] = new Text(editPanel, SWT.NONE);
					this.extraTexts[z].setLayoutData(new GridData(GridData.FILL,
							SWT.CENTER, true, true, 1, 1));
					this.extraTexts[z].setTextLimit(8);
					this.extraTexts[z].setFont(FontCache.getFont(12));
					this.extraTexts[z].setText(vals[3]);
					this.extraTexts[z].setBackground(editPanel.getBackground());
					this.extraTexts[z].setForeground(new Color(display, new RGB(
							255, 0, 0)));
				}

				this.lookupButtons[z] = new Button(editPanel, SWT.PUSH | SWT.BORDER);
				this.lookupButtons[z].setLayoutData(new GridData(SWT.RIGHT,
						SWT.CENTER, false, true, 1, 1));
				this.lookupButtons[z].setFont(FontCache.getFont(12));
				this.lookupButtons[z].setCursor(this.cursor);
				// The lookup field value call_id gets the Search image, any other non-empty value
				// gets the choice image, and an empty one hides the button.
				if (vals[4].length() > 0) {
					if (vals[4].equals("call_id")) {
						this.lookupButtons[z].setImage(ImageCache.getImage("Search"));
					} else {
						this.lookupButtons[z].setImage(ImageCache.getImage("choice"));
					}
					this.lookupButtons[z].setVisible(true);
				} else {
					this.lookupButtons[z].setVisible(false);
				}

				this.lookupButtons[z].addSelectionListener(new LookupButtonListener(
						this, lookupField, lookupParam, parent, z));
				FieldFocusListener focusListener = new FieldFocusListener(this, z);
				FieldVerifyListener verifyListener = new FieldVerifyListener(this, type);
				FieldKeyListener keyListener = new FieldKeyListener(this, z);
				this.valueTexts[z].addKeyListener(keyListener);
				this.valueTexts[z].addFocusListener(focusListener);
				this.valueTexts[z].addVerifyListener(verifyListener);
			}
			this.detailPanel = new Composite(window, SWT.NONE);
			this.detailPanel.setLayout(new GridLayout(1, false));
			this.detailPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
					true, false, 2, 1));
			this.detailPanel.setBackground(new Color(display, new RGB(206, 206,
					255)));
			layout = new GridLayout();
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginTop = 0;
			layout.numColumns = 1;
			this.detailPanel.setLayout(layout);

			this.detailTable = new Table(this.detailPanel, SWT.VIRTUAL | SWT.FULL_SELECTION
					| SWT.BORDER | SWT.H_SCROLL | SWT.CHECK | SWT.SINGLE);
			GridData detailTableData = new GridData(GridData.FILL_BOTH);
			this.detailTable.setLayoutData(detailTableData);
			this.detailTable.setBackground(new Color(display, new RGB(255, 255,
					208)));
			this.detailTable.setForeground(this.display
					.getSystemColor(SWT.COLOR_BLACK));
			this.detailTable.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 1, 1));

			// Detail columns test the type with contains and leave out double, unlike the main
			// table. Headers carrying ※ or ㊣ have the marker removed and shown as an image. Widths
			// share the remaining (1 - tableRatio) of the window width.
			columnInfo = TableData.getDetailColumnInfo(detailHeaders);
			TableColumn[] detailTableColumns = new TableColumn[columnInfo.size()];
			for (int i = 0; i < detailTableColumns.length; i++) {
				final int columnIndex = i;
				String colName = ((String[]) columnInfo.get(i))[0];
				String dataType = ((String[]) columnInfo.get(i))[1];
				boolean isNumericField = dataType.contains("int")
						|| dataType.contains("num")
						|| dataType.contains("float");
				detailTableColumns[i] = new TableColumn(this.detailTable,
						isNumericField ? SWT.RIGHT : SWT.LEFT);
				detailTableColumns[i].setResizable(true);
				if (colName.contains("※")) {
					colName = colName.replace("※", "");
					detailTableColumns[i].setImage(ImageCache.getImage("M_x"));
				} else if (colName.contains("㊣")) {
					colName = colName.replace("㊣", "");
					detailTableColumns[i].setImage(ImageCache.getImage("M_ok"));
				}
				detailTableColumns[i].setText(colName);
				detailTableColumns[i].setWidth((int) (width
						* (1d - tableRatio) / detailTableColumns.length));
				// Detail columns are sortable only when the main table name starts with
				// d_prd_ivtx.
				if (this.tableName.startsWith("d_prd_ivtx")) {
					DetailColumnSortListener tableListener = new DetailColumnSortListener(this, columnIndex, isNumericField);
					if (!detailTableColumns[i].getText().contains("|")) {
						detailTableColumns[i].setToolTipText((dir == SWT.UP ? "順向"
								: "逆向")
								+ "排序");
						detailTableColumns[i]
								.addListener(SWT.Selection, tableListener);
					}
				}

			}
			this.detailTable.setFont(FontCache.getFont(12));
			this.detailTable.setHeaderVisible(true);
			this.detailTable.setLinesVisible(true);

			this.detailTable.addListener(SWT.SetData, new DetailSetDataListener(this));
			this.detailTable.addListener(SWT.MeasureItem, new DetailMeasureListener(this));
			if (detailRowCount > 0) {
				detailTable.setItemCount(detailRowCount);
			}

			// Nine columns hold the nine edit-toolbar buttons on one row. Apart from the edit
			// button, they start disabled and are switched by setEditMode.
			this.toolbarPanel = new Composite(window, SWT.NONE);
			this.toolbarPanel.setLayout(new GridLayout(1, false));
			this.toolbarPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
					true, false, 2, 1));
			this.toolbarPanel
					.setBackground(new Color(display, new RGB(0, 128, 128)));
			layout = new GridLayout();
			layout.horizontalSpacing = 5;
			layout.verticalSpacing = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.marginTop = 0;
			layout.numColumns = 9;
			this.toolbarPanel.setLayout(layout);

			this.rowSelectAllButton = new Button(this.toolbarPanel, SWT.PUSH | SWT.BORDER);
			this.rowSelectAllButton.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 1, 1));
			this.rowSelectAllButton.setFont(FontCache.getFont(11));
			this.rowSelectAllButton.setImage(ImageCache.getImage("Row_insert"));
			this.rowSelectAllButton.setText("全選");
			this.rowSelectAllButton.setCursor(this.cursor);
			this.rowSelectAllButton.setEnabled(false);
			this.rowSelectAllButton.addSelectionListener(new RowSelectAllListener(this));

			this.insertRowButton = new Button(this.toolbarPanel, SWT.PUSH | SWT.BORDER);
			this.insertRowButton.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 1, 1));
			this.insertRowButton.setFont(FontCache.getFont(11));
			this.insertRowButton.setImage(ImageCache.getImage("Row_insert"));
			this.insertRowButton.setText("插入一行");
			this.insertRowButton.setCursor(this.cursor);
			this.insertRowButton.setEnabled(false);
			this.insertRowButton.addSelectionListener(new InsertRowListener(this));

			this.deleteRowButton = new Button(this.toolbarPanel, SWT.PUSH | SWT.BORDER);
			this.deleteRowButton.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 1, 1));
			this.deleteRowButton.setFont(FontCache.getFont(11));
			this.deleteRowButton.setImage(ImageCache.getImage("Row_delete"));
			this.deleteRowButton.setText("刪除行");
			this.deleteRowButton.setCursor(this.cursor);
			this.deleteRowButton.setEnabled(false);
			this.deleteRowButton.addSelectionListener(new DeleteRowListener(this));

			this.keyboardButton = new Button(this.toolbarPanel, SWT.PUSH | SWT.BORDER);
			this.keyboardButton.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 1, 1));
			this.keyboardButton.setFont(FontCache.getFont(11));
			this.keyboardButton.setImage(ImageCache.getImage("keyboard_icon"));
			this.keyboardButton.setCursor(this.cursor);
			this.keyboardButton.setEnabled(false);
			this.keyboardButton.addSelectionListener(new KeyboardListener(this, parent));

			this.upButton = new Button(this.toolbarPanel, SWT.PUSH | SWT.BORDER);
			this.upButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
					true, true, 1, 1));
			this.upButton.setFont(FontCache.getFont(11));
			this.upButton.setImage(ImageCache.getImage("arrow_up"));
			this.upButton.setText("上");
			this.upButton.setCursor(this.cursor);
			this.upButton.setEnabled(false);
			this.upButton.addSelectionListener(new MoveUpListener(this));

			this.downButton = new Button(this.toolbarPanel, SWT.PUSH | SWT.BORDER);
			this.downButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
					true, true, 1, 1));
			this.downButton.setFont(FontCache.getFont(11));
			this.downButton.setImage(ImageCache.getImage("arrow_down"));
			this.downButton.setText("下");
			this.downButton.setCursor(this.cursor);
			this.downButton.setEnabled(false);
			this.downButton.addSelectionListener(new MoveDownListener(this));

			this.editButton = new Button(this.toolbarPanel, SWT.PUSH | SWT.BORDER);
			this.editButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
					true, true, 1, 1));
			this.editButton.setFont(FontCache.getFont(11));
			this.editButton.setImage(ImageCache.getImage("modify"));
			this.editButton.setText("編輯");
			this.editButton.setCursor(this.cursor);
			this.editButton.setEnabled(true);
			// Without allowEdit the edit button stays disabled, so setEditMode(true) cannot be
			// reached from it.
			if (!allowEdit) {
				this.editButton.setEnabled(false);
			}
			this.editButton.addSelectionListener(new EditListener(this));

			this.discardButton = new Button(this.toolbarPanel, SWT.PUSH | SWT.BORDER);
			this.discardButton.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true, 1, 1));
			this.discardButton.setFont(FontCache.getFont(11));
			this.discardButton.setImage(ImageCache.getImage("Nosave"));
			this.discardButton.setText("不存檔");
			this.discardButton.setCursor(this.cursor);
			this.discardButton.setEnabled(false);
			this.discardButton.addSelectionListener(new DiscardListener(this));

			this.saveButton = new Button(this.toolbarPanel, SWT.PUSH | SWT.BORDER);
			this.saveButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
					true, true, 1, 1));
			this.saveButton.setFont(FontCache.getFont(11));
			this.saveButton.setImage(ImageCache.getImage("Save"));
			this.saveButton.setText("存檔");
			this.saveButton.setCursor(this.cursor);
			this.saveButton.setEnabled(false);
			this.saveButton.addSelectionListener(new SaveListener(this));

			// Names and images are paired by index into ten tool items. Items 7 and 8, the add and
			// delete entries, are disabled through their ToolBar when allowAddDelete is false.
			final String[] shortcutNames = new String[] { "整理", "往上", "往下",
					"上頁", "下頁", "前端", "末端", "新增", "刪除", "離開" };
			final Image[] images = new Image[] { ImageCache.getImage("Reflush"), ImageCache.getImage("arrow_up"),
					ImageCache.getImage("arrow_down"), ImageCache.getImage("Page_up"),
					ImageCache.getImage("Page_down"), ImageCache.getImage("Page_top"),
					ImageCache.getImage("Page_bott"), ImageCache.getImage("Plus"),
					ImageCache.getImage("Delete24"), ImageCache.getImage("Quit") };

			this.shortcutGroupPanel = new Group(window, SWT.NONE);
			this.shortcutGroupPanel.setLayout(new GridLayout(1, false));
			this.shortcutGroupPanel.setLayoutData(new GridData(GridData.FILL,
					SWT.BOTTOM, true, false, 2, 1));
			layout = new GridLayout();
			layout.numColumns = 10;
			this.shortcutGroupPanel.setLayout(layout);
			this.shortcutGroupPanel.setBackgroundImage(ImageCache.getImage("Tree2"));

			this.toolBars = new ToolBar[10];
			for (int i = 0; i < 10; i++) {
				this.toolBars[i] = new ToolBar(this.shortcutGroupPanel, SWT.FLAT);
				this.toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP,
						true, true, 1, 1));
				this.toolBars[i].setFont(FontCache.getFont(12));
				this.toolBars[i].setBackground(new Color(display, new RGB(255, 128,
						64)));
				this.toolBars[i].setCursor(this.cursor);

				ToolItem item = new ToolItem(this.toolBars[i], SWT.PUSH );
				item.setText(shortcutNames[i]);
				item.setImage(images[i]);
				if ((i == 7 || i == 8) && !allowAddDelete) {
					this.toolBars[i].setEnabled(false);
				}
				item.addSelectionListener(new ToolItemListener(this, item));
			}

			window.addListener(SWT.Traverse, new TraverseListener(this));

			// The shell is opened before the tables are filled. The loop then blocks this
			// constructor until the window is disposed, so the code after it runs only on close.
			window.open();

			refreshMainTable();
			refreshDetailTable();

			while (!window.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			System.err.println(DataHelper.getClassName()
					+ "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName()
					+ "  : " + e);
		}

		parent.setEnabled(true);
	}

	/**
	 * Packs every resizable column to its content; all columns built here are set resizable.
	 */
	private void packColumns(Table table) {
		TableColumn[] columns = table.getColumns();
		for (TableColumn column : columns) {
			if (column.getResizable()) {
				column.pack();
			}
		}
	}

	/**
	 * Rebuilds all main items from mainRows with redraw off, then scrolls to and selects
	 * selectedRow. The first row matching selectedKey becomes selectedRow; if none matches, the
	 * previous index is kept. For d_other_tran, columns 5 and 6 are summed as integers into the
	 * title. For example, rows (10, 250) and (5, 100) give "…|15點|350元". A non-integer value there
	 * throws NumberFormatException.
	 */
	final void refreshMainTable() {
		mainTable.removeAll();
		mainTable.setRedraw(false);
		boolean newSelection = false;
		int totalPoints = 0;
		int totalAmount = 0;

		for (int i = 0; i < mainRows.size(); i++) {
			TableItem item = new TableItem(mainTable, SWT.NONE);
			item.setText((String[]) mainRows.get(i));

			if (!newSelection && selectedKey.size() > 0
					&& TableData.matchesKey(mainHeaders, selectedKey, mainTable, i)) {
				selectedRow = i;
				newSelection = true;
			}
			if (this.tableName.equals("d_other_tran")) {
				totalPoints += Integer.valueOf(((String[]) mainRows.get(i))[5])
						.intValue();
				totalAmount += Integer.valueOf(((String[]) mainRows.get(i))[6])
						.intValue();
			}
		}
		mainTable.setRedraw(true);
		mainTable.setTopIndex(selectedRow);
		mainTable.setSelection(selectedRow);
		packColumns(mainTable);

		if (this.tableName.equals("d_other_tran")) {
			window.setText(this.tableName + "|" + AppContext.session.getUserName() + " "
					+ title + "|" + totalPoints + "點|" + totalAmount + "元");
		}
	}

	final void refreshDetailTable() {
		fillDetailTable(detailRows);
	}

	/**
	 * Rebuilds the detail items from the given rows. Cells are coloured by header text: exactly 數量
	 * is blue, exactly 單價 is dark magenta, and any header containing 金額 is red. Columns are then
	 * repacked.
	 */
	final void fillDetailTable(Vector rows) {
		detailTable.removeAll();
		detailTable.setRedraw(false);
		for (int i = 0; i < rows.size(); i++) {
			TableItem item = new TableItem(detailTable, SWT.NONE);
			item.setText((String[]) rows.get(i));

			for (int j = 0; j < detailTable.getColumnCount(); j++) {
				if (detailTable.getColumn(j).getText().equals("數量")) {
					item.setForeground(j, display.getSystemColor(SWT.COLOR_BLUE));
				} else if (detailTable.getColumn(j).getText().equals("單價")) {
					item.setForeground(j, display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
				} else if (detailTable.getColumn(j).getText().contains("金額")) {
					item.setForeground(j, display.getSystemColor(SWT.COLOR_RED));
				}
			}
		}
		detailTable.setRedraw(true);
		packColumns(detailTable);
	}

	/**
	 * Switches the window between browse and edit states. In edit mode, the top panel (main table
	 * and selection buttons) and the shortcut group are disabled, so the selected row cannot
	 * change while editing. The edit panel and the row tools are enabled instead. Leaving edit
	 * mode reverses every flag and restores the browse colours.
	 */
	final void setEditMode(boolean isEditMode) {
		if (isEditMode) {
			rightPanel
					.setBackground(new Color(display, new RGB(255, 200, 255)));
			editPanel.setBackground(new Color(display, new RGB(255, 200, 255)));
			toolbarPanel.setBackground(new Color(display, new RGB(255, 0, 0)));

			editButton.setEnabled(false);
			topPanel.setEnabled(false);
			shortcutGroupPanel.setEnabled(false);
			upButton.setEnabled(true);
			downButton.setEnabled(true);
			discardButton.setEnabled(true);
			saveButton.setEnabled(true);
			keyboardButton.setEnabled(true);
			editPanel.setEnabled(true);
			rowSelectAllButton.setEnabled(true);
			insertRowButton.setEnabled(true);
			deleteRowButton.setEnabled(true);
		} else {
			rightPanel
					.setBackground(new Color(display, new RGB(206, 206, 255)));
			editPanel.setBackground(new Color(display, new RGB(206, 206, 255)));
			toolbarPanel
					.setBackground(new Color(display, new RGB(0, 128, 128)));

			editButton.setEnabled(true);
			topPanel.setEnabled(true);
			shortcutGroupPanel.setEnabled(true);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			discardButton.setEnabled(false);
			saveButton.setEnabled(false);
			keyboardButton.setEnabled(false);
			editPanel.setEnabled(false);
			rowSelectAllButton.setEnabled(false);
			insertRowButton.setEnabled(false);
			deleteRowButton.setEnabled(false);
		}
	}

	/**
	 * Scrolls to and selects the row, then reads its key from the table item, not from mainRows.
	 * It reloads editValues for that key and pushes them into the edit widgets. The key must be
	 * set before the reload, or the old row's values would be loaded.
	 */
	final void selectRow(int rowIndex) {
		mainTable.setTopIndex(rowIndex);
		mainTable.select(rowIndex);
		mainTable.setSelection(rowIndex);
		selectedKey = TableData.getTableRowKey(mainHeaders, mainTable, rowIndex);
		editValues = TableData.loadEditValues(conn, tableName,
				mainHeaders, selectedKey);

		refreshEditFields();
	}

	/**
	 * Copies editValues back into the widgets. The loop runs over mainHeaders.size(), so
	 * editValues must have at least that many entries. A null extra value is shown as "". Choice
	 * buttons use the same 0/N and 1/Y rule as the constructor.
	 */
	final void refreshEditFields() {
		for (int i = 0; i < mainHeaders.size(); i++) {
			String[] vals = (String[]) editValues.elementAt(i);
			valueTexts[i].setText(vals[2]);
			if (extraTexts[i] != null) {
				extraTexts[i].setText(vals[3] == null ? "" : vals[3]);
			}
			for (int j = 0; j <= 1; j++) {
				if (choiceButtons[i][j] != null) {
					if (vals[2].equals(String.valueOf(j))
							|| (j == 0 && vals[2].equals("N"))
							|| (j == 1 && vals[2].equals("Y"))) {
						choiceButtons[i][j].setSelection(true);
					} else {

						choiceButtons[i][j].setSelection(false);
					}
				}
			}
		}
	}

	/**
	 * Moves focus to the nearest editable cell to the left. Failing that, it goes to the last
	 * editable cell of the row above. From the first row it falls back to the last enabled text in
	 * the edit panel. For example, row 0, column 1 with column 0 null jumps to the edit panel.
	 */
	final void focusPrevious(Text[][] texts, int row, int col) {
		for (int i = col - 1; i >= 0; i--) {
			if (texts[row][i] != null && texts[row][i].getEditable()) {
				texts[row][i].setFocus();
				return;
			}
		}
		row--;
		if (row >= 0) {
			for (int i = texts[row].length - 1; i >= 0; i--) {
				if (texts[row][i] != null && texts[row][i].getEditable()) {
					texts[row][i].setFocus();
					return;
				}
			}
			return;
		} else {
			for (int i = this.valueTexts.length - 1; i >= 0; i--) {
				if (valueTexts[i].getEnabled()) {
					valueTexts[i].setFocus();
					return;
				}
			}
		}
	}

	/**
	 * Focuses the first editable cell below in the same column; when there is none, focus stays
	 * where it is.
	 */
	static void focusBelow(Text[][] texts, int row, int col) {
		for (int i = row + 1; i < texts.length; i++) {
			if (texts[i][col] != null && texts[i][col].getEditable()) {
				texts[i][col].setFocus();
				return;
			}
		}
	}

	/**
	 * Focuses the next editable cell to the right, else the first editable cell of the next row.
	 * On the last row with nothing to the right, focus is left unchanged.
	 */
	static void focusNext(Text[][] texts, int row, int col) {
		for (int i = col + 1; i < texts[row].length; i++) {
			if (texts[row][i] != null && texts[row][i].getEditable()) {
				texts[row][i].setFocus();
				return;
			}
		}
		row++;
		if (row < texts.length) {
			for (int i = 0; i < texts[row].length; i++) {
				if (texts[row][i] != null && texts[row][i].getEditable()) {
					texts[row][i].setFocus();
					return;
				}
			}
			return;
		}
	}

	/**
	 * Checks and completes a cell after input, returning false when a product or name lookup finds
	 * nothing. The product branches apply only to column 1 of detailTable for d_prd_iox and
	 * d_prd_inx. In them, findProduct's index 0 is written back as the code and index 1 as the
	 * name. An empty name shows a dialog and returns at once, skipping calculateRows.
	 */
	final boolean validateField(Table table, String displayField,
			String targetField, int row, int col, Text[][] texts) {
		String value = texts[row][col].getText();
		boolean isValid = true;
		String barcode = "";

		if (this.tableName.equals("d_prd_iox") && table == detailTable && col == 1) {
			// An empty code clears the code and name cells (columns col and col+1).
			if ((barcode = texts[row][col].getText()).length() == 0) {
				texts[row][col].setText("");
				for (int i = col; i <= col + 1; i++) {
					texts[row][i].setText("");
				}
			} else if (barcode.length() > 0) {
				String[] inventory = SupplierLookup
						.findProduct(barcode);
				texts[row][col].setText(inventory[0]);
				texts[row][col + 1].setText(inventory[1]);
				updateTableCell(detailTable, row, col, texts);
				updateTableCell(detailTable, row, col + 1, texts);
				if (inventory[1].length() == 0) {
					ChoiceDialog.show(this.window,"無此 商品編號或商品碼 " + barcode,true);
					isValid = false;
					return isValid;
				}
				// The quantity in col+2 defaults to "1" when left empty.
				if (texts[row][col + 2].getText().length() == 0) {
					texts[row][col + 2].setText("1");
				}
			}
		}
		if (this.tableName.equals("d_prd_inx") && table == detailTable && col == 1) {
			if ((barcode = texts[row][col].getText()).length() == 0) {
				texts[row][col].setText("");
				for (int i = col; i <= col + 1; i++) {
					texts[row][i].setText("");
				}
			} else if (barcode.length() > 0) {
				// The store code is tested as a substring of this fixed string. Both branches fill
				// code, name and quantity, but only the else branch also fills the price and
				// amount.
				if ("HHA91-GGA61-GGA84".contains(AppContext.session
						.getStoreCode())) {
					String[] inventory = SupplierLookup.findProduct(barcode);
					texts[row][col].setText(inventory[0]);
					texts[row][col + 1].setText(inventory[1]);
					updateTableCell(detailTable, row, col, texts);
					updateTableCell(detailTable, row, col + 1, texts);
					if (inventory[1].length() == 0) {
						ChoiceDialog.show(this.window,"無此 商品編號或商品碼 "
								+ barcode,true);
						isValid = false;
						return isValid;
					}
					if (texts[row][col + 2].getText().length() == 0) {
						texts[row][col + 2].setText("1");
					}
				} else {
					String[] inventory = SupplierLookup
							.findProduct(barcode);
					texts[row][col].setText(inventory[0]);
					texts[row][col + 1].setText(inventory[1]);
					updateTableCell(detailTable, row, col, texts);
					updateTableCell(detailTable, row, col + 1, texts);
					if (inventory[1].length() == 0) {
						ChoiceDialog.show(this.window,"無此 商品編號或商品碼 "
								+ barcode,true);
						isValid = false;
						return isValid;
					}
					if (texts[row][col + 2].getText().length() == 0) {
						texts[row][col + 2].setText("1");
					}
					// When findProduct returns a price at index 2, it goes to col+3. The amount in
					// col+4 is the result of CommonUtil.multiply(quantity, price, 1) rounded with
					// Math.round, so a product of 37.5 is stored as 38. A non-numeric quantity
					// throws NumberFormatException.
					if (inventory[2].length() > 0) {
						int amount = (int) Math.round(CommonUtil.multiply(
								Double.valueOf(texts[row][col + 2]
										.getText()).doubleValue(), Double
										.valueOf(inventory[2]).doubleValue(),
								1));
						texts[row][col + 3].setText(inventory[2]);
						texts[row][col + 4].setText(String.valueOf(amount));
					}
				}
			}
		}

		// With a display field, a non-empty value is looked up through TableData.lookupName. A
		// null result shows a not-found dialog and marks the cell invalid. A name is written into
		// the next column and mirrored to the table when non-empty. An empty value clears that
		// next column.
		if (displayField.length() > 0) {
			if (value.length() > 0) {
				String name = TableData.lookupName(this.conn,
						displayField, value);
				if (name == null) {
					ChoiceDialog.show(
							this.window,
							table.getColumn(col).getText()
									+ " 無 " + value + " 資料\n可按F1查詢",true);
					isValid = false;
				} else {
					texts[row][col + 1].setText(name);
					if (name.length() > 0) {
						updateTableCell(table, row, col + 1, texts);
					}
				}
			} else {
				texts[row][col + 1].setText("");
			}
		}
		if (isValid && targetField.length() > 0) {
			// targetField: table,keyColumn,valueColumn,valueIndex[,column,index[,column,index]]
			String[] parts;
			// Runs only for a valid, non-empty value. Commas are turned into @ and split, so
			// "t,k,v,3" selects v from t where k equals the value and writes it to column 3. Six
			// parts add a second column and index, and eight add a third. Five or seven parts
			// ignore the extra piece.
			if (value.length() != 0
					&& (parts = targetField.replace(",", "@").split("@")).length >= 4) {
				String lookupTable = parts[0];
				String keyColumn = parts[1];
				String valueColumn = parts[2];
				int valueIndex = Integer.valueOf(parts[3]);
				String secondColumn = "";
				String thirdColumn = "";
				int secondIndex = -1;
				int thirdIndex = -1;
				if (parts.length >= 6) {
					secondColumn = parts[4];
					secondIndex = Integer.valueOf(parts[5]);
				}
				if (parts.length >= 8) {
					thirdColumn = parts[6];
					thirdIndex = Integer.valueOf(parts[7]);
				}
				PreparedStatement statement = null;
				try {
					statement = conn.prepareStatement("select " + valueColumn
							+ (secondColumn.length() > 0 ? "," + secondColumn : "")
							+ (thirdColumn.length() > 0 ? "," + thirdColumn : "")
							+ " from " + lookupTable + " where " + keyColumn + "=?");
					statement.setString(1, value);
					String firstValue = "";
					String secondValue = "";
					String thirdValue = "";
					ResultSet set = statement.executeQuery();
					// Only the first result row is read. With no match, every value stays "" and
					// no cell is changed; empty results likewise leave their target cells alone.
					if (set.next()) {
						firstValue = set.getString(1);
						if (secondColumn.length() > 0) {
							secondValue = set.getString(2);
						}
						if (thirdColumn.length() > 0) {
							thirdValue = set.getString(3);
						}
					}
					set.close();
					if (firstValue.length() > 0) {
						texts[row][valueIndex].setText(firstValue);
					}
					if (secondValue.length() > 0) {
						texts[row][secondIndex].setText(secondValue);
					}
					if (thirdValue.length() > 0) {
						texts[row][thirdIndex].setText(thirdValue);
					}
				} catch (Exception e) {
					System.err.println(DataHelper.getClassName()
							+ "."
							+ Thread.currentThread().getStackTrace()[1].getMethodName()
							+ "  : " + e);
				} finally {
					try {
						statement.close();
					} catch (Exception e) {
					}
				}
			}
		}
		// Recalculates dependent cells for this row through PosFormUtil once the lookups have
		// filled it.
		PosFormUtil.calculateRows(this.window, tableName, detailTableName, valueTexts,
				this.detailTexts, this.detailTable, this.extraTexts, false, row);
		return isValid;
	}

	/**
	 * Mirrors one editor's text into the matching table item cell and repacks that column. The
	 * table must already have an item at row; a null editor is skipped.
	 */
	private void updateTableCell(Table table, int row, int col,
			Text[][] texts) {
		if (texts[row][col] != null) {
			table.getItems()[row].setText(col, texts[row][col].getText());
			TableColumn column = table.getColumn(col);
			column.pack();
		}
	}

	/**
	 * Opens a picker chosen by type and writes its result into the cell, then runs calculateRows
	 * for the row. Each dialog is started on a new thread, and the result is then taken from the
	 * shared DialogResult. An empty type opens nothing but still recalculates.
	 */
	final void lookupField(Text[][] texts,
			String type, int row, int col) {
		String value = texts[row][col].getText();
		if (type.equals("date") || type.equals("date_time")
				|| type.equals("time") || type.equals("shift")
				|| type.equals("month") || type.equals("month_tw")
				|| type.equals("shift")) {
			// Offsets the date dialog by half of (window width minus half the height), and
			// vertically by a quarter of the height. A 1366x768 window at (0,0) gives x =
			// (1366-384)/2 = 491 and y = (768-384)/2 = 192.
			int x = window.getBounds().x
					+ Math.max(
							0,
							(window.getBounds().width - window
									.getBounds().height / 2) / 2);
			int y = window.getBounds().y
					+ Math.max(
							0,
							(window.getBounds().height - window
									.getBounds().height / 2) / 2);
			(new Thread(new DateTimeDialog(this.window, x, y, type,
					value))).start();
			
			String result = "";
			// The string "null" means the user cleared the value; an empty result leaves the cell
			// unchanged.
			if ((result = DialogResult.getPickedValue()).equals("null")) {
				texts[row][col].setText("");
			} else if (result.length() > 0) {
				texts[row][col].setText(result);
			}
			texts[row][col].setFocus();
		} else if (this.tableName.equals("d_prd_inx")
				&& type.equals("d_prd_cost")) {
			(new Thread(new LookupDialog(this.window, "", type,
					value))).start();
			// Result index 0 is the code, 1 the name and 2 goes to col+3. An empty code clears col
			// to col+2 but leaves col+3. The quantity in col+2 defaults to "1".
			Vector results = DialogResult.getLookupResult();
			if (results.size() > 0) {
				String code = "";
				if ((code = (String) results.get(0)).length() == 0) {
					texts[row][col].setText("");
					for (int i = col; i <= col + 2; i++) {
						texts[row][i].setText("");
					}
				} else if (code.length() > 0) {
					texts[row][col].setText((String) results.get(0));
					texts[row][col + 1].setText((String) results.get(1));
					texts[row][col + 3].setText((String) results.get(2));
					updateTableCell(detailTable, row, col, texts);
					updateTableCell(detailTable, row, col + 1, texts);
					updateTableCell(detailTable, row, col + 3, texts);
					if (texts[row][col + 2].getText().length() == 0) {
						texts[row][col + 2].setText("1");
					}
				}
			}
		} else if (this.tableName.equals("d_prd_iox")
				&& type.equals("d_prd")) {
			(new Thread(new LookupDialog(this.window, "", type,
					value))).start();
			// Here only the code and name are taken, into col and col+1; the quantity is not
			// defaulted in this branch.
			Vector results = DialogResult.getLookupResult();
			if (results.size() > 0) {
				String code = "";
				if ((code = (String) results.get(0)).length() == 0) {
					texts[row][col].setText("");
					for (int i = col; i <= col + 2; i++) {
						texts[row][i].setText("");
					}
				} else if (code.length() > 0) {
					texts[row][col].setText((String) results.get(0));
					texts[row][col + 1].setText((String) results.get(1));
					updateTableCell(detailTable, row, col, texts);
					updateTableCell(detailTable, row, col + 1, texts);
				}
			}
		} else if (type.length() > 0) {
			(new Thread(new LookupDialog(this.window, "", type,
					value))).start();
			Vector results = DialogResult.getLookupResult();
			if (results.size() > 0) {
				// Generic lookup: "null" clears the cell, a non-empty first result replaces it,
				// and "" keeps the old text.
				if (((String) results.get(0)).equals("null")) {
					texts[row][col].setText("");
				} else if (((String) results.get(0)).length() > 0) {
					texts[row][col].setText((String) results.get(0));
				}
			}
			texts[row][col].setFocus();
		}
		PosFormUtil.calculateRows(this.window, tableName, detailTableName, valueTexts,
				this.detailTexts, this.detailTable, this.extraTexts, false, row);
	}

	/**
	 * Inserts a blank row at startRow by copying each row down one, working from the bottom up so
	 * no row is overwritten before it is copied. The last row's old text is lost, and column 0 is
	 * never moved or cleared. For example, with 10 rows and startRow 3, row 8 goes to 9 and so on
	 * down to row 3 going to 4. Focus then goes to column 1 of startRow.
	 */
	static void shiftRowsDown(Text[][] texts, int startRow) {
		for (int i = texts.length - 2; i >= startRow; i--) {
			for (int k = 1; k < texts[i].length; k++) {
				String value = texts[i][k].getText();
				texts[i + 1][k].setText(value);
			}
		}
		for (int k = 1; k < texts[startRow].length; k++) {
			texts[startRow][k].setText("");
		}
		texts[startRow][1].setFocus();
	}

	/**
	 * Clears every cell of the row from column 1 on; column 0 is left as it is, matching
	 * shiftRowsDown.
	 */
	static void clearRow(Text[][] texts, int row) {
		for (int i = 1; i < texts[row].length; i++) {
			texts[row][i].setText("");
		}
	}
}
