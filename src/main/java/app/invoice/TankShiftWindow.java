package app.invoice;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Runs a window over the rows of one database table. Everything happens inside the constructor: it
 * loads the rows, builds the widgets and runs an event loop until the user closes the window.
 * Users can filter, sort, page, check, add, delete and export rows. Static helpers adjust tank
 * volumes and poll a remote job.
 */
public final class TankShiftWindow extends Thread implements Runnable
{
	/**
	 * Top-level window of this screen; disposing it ends the constructor's event loop.
	 */
	Shell shell;
	Display display;
	/**
	 * One cursor instance shared by every button and toolbar, so all of them show the same
	 * pointer.
	 */
	private Cursor cursor;
	AppInit options = new AppInit();
	/**
	 * Holds the table, which spans six grid cells, and the six action buttons beneath it;
	 * refreshTable writes the total row count into its title.
	 */
	private Group group;
	/**
	 * Check-box table whose items are rebuilt from rows by refreshTable; sorting and checking
	 * change only the items, not rows.
	 */
	Table table;
	/**
	 * Backing data: one String array per record, one entry per column in the same order as
	 * columns, already formatted as display text by queryRows.
	 */
	Vector rows;
	/**
	 * Column metadata arrays. The code reads entry 1 as the SQL column name, 2 as header text, 3
	 * as type name, 5 as numeric scale and 7 as a key marker when non-empty.
	 */
	Vector columns;
	private Connection conn;
	/**
	 * Rows that fit in the table, used as the page size. packColumns recomputes it from the table
	 * height, so the default of 20 holds only until the first refresh.
	 */
	int visibleRows = 20;
	/**
	 * One array per key column: the column metadata, then the column position read at index 8
	 * (which assumes eight metadata entries), then the original key value at 9 and the current one
	 * at 10, both starting empty.
	 */
	Vector keyColumns = new Vector();
	/**
	 * Write statement built for this table. saveRow binds every table column first and the
	 * original key values after them, so its parameters must follow that order.
	 */
	private String updateSql;
	/**
	 * Filter without the leading where keyword; empty means no filter. queryRows prepends where,
	 * and both the constructor and the range button rebuild it.
	 */
	String whereClause = "";
	/**
	 * Current sort direction, shared by all columns: every header click flips it, whichever column
	 * was clicked.
	 */
	int dir = SWT.UP;
	/**
	 * Row scrolled to the top and selected by refreshTable. The constructor points it at the last
	 * loaded row; the range and add actions reset it to 0.
	 */
	int topIndex = 0;
	String tableName;
	String highlightMask = "";
	/**
	 * Character encoding read from the connection; queryRows uses it for plain text columns.
	 */
	private String encoding;

	/**
	 * Loads metadata and key columns, sets a default date filter and loads rows behind a progress
	 * dialog. It then builds the widgets, runs its own event loop until the shell is disposed and
	 * finally re-enables the parent. Every step works through the shared session queries in
	 * AppContext, so each one clears them before adding its own.
	 */
	public TankShiftWindow(final Shell parent, String name, Connection conn, String tableName, String mask)
	{
		this.conn = conn;
		this.tableName = tableName;
		this.highlightMask = mask;
		this.encoding = LogUtil.getEncoding(this.conn);
		// The labels from buildHeaderRow are passed along with the table name; the column arrays
		// returned here fix the column count for the whole window.
		this.columns = LogUtil.loadColumns(this.conn, this.tableName, buildHeaderRow());

		// Each column whose entry 7 is non-empty becomes a key column. The copy is three slots
		// longer to hold its position and the original and current key values.
		for (int i = 0; i < this.columns.size(); i++)
		{
			if (((String[]) this.columns.get(i))[7].length() > 0)
			{
				String[] key = new String[((String[]) this.columns.get(i)).length + 3];
				for (int k = 0; k < ((String[]) this.columns.get(i)).length; k++)
				{
					key[k] = ((String[]) this.columns.get(i))[k];
				}
				// The position is stored as text; later code parses it back with Integer.valueOf
				// to find the table column.
				key[((String[]) this.columns.get(i)).length] = String.valueOf(i);
				key[((String[]) this.columns.get(i)).length + 1] = "";
				key[((String[]) this.columns.get(i)).length + 2] = "";
				this.keyColumns.addElement(key);
			}

		}

		this.updateSql = LogUtil.buildUpdateSql(this.conn, tableName);

		// Local list that shadows the field. Each entry pairs the key's table position with entry
		// 0 of its metadata. It is handed to the search dialog, and its entry 0 picks the column
		// when the filter is built, so its order must match the order of the session queries.
		Vector keyColumns = new Vector();
		AppContext.session.clearQueries();
		AppContext.session.clearResults();

		for (int i = 0; i < this.keyColumns.size(); i++)
		{
			keyColumns.addElement(new String[] { ((String[]) this.keyColumns.get(i))[8], ((String[]) this.keyColumns.get(i))[0] });

			// For every key column the default range runs from the date 30 days back, with dashes
			// removed so only digits remain, up to the current timestamp id. The _1 and _6
			// suffixes are appended as they stand.
			String s1 = DateUtil.getDateOffset(-30).replace("-", "");
			String s2 = DateUtil.getTimestampId();
			AppContext.session.addQuery(new String[] { "Y", String.valueOf(s1) + "_" + "1", String.valueOf(s2) + "_" + "6" });
		}

		//日期
		String whereClause = "";
		// Only queries flagged Y add a condition, and query i uses the column of key entry i. Each
		// adds "(col>='from' and col<='to') and ".
		for (int i = 0; i < AppContext.session.queries.size(); i++)
		{
			if (((String[]) AppContext.session.queries.get(i))[0].equals("Y"))
			{
				int j = Integer.valueOf(((String[]) keyColumns.get(i))[0]);
				String colName = ((String[]) this.columns.get(j))[1];
				whereClause += "(" + colName + ">=\'" + ((String[]) AppContext.session.queries.get(i))[1] + "\' and " + colName + "<=\'" + ((String[]) AppContext.session.queries.get(i))[2] + "\') and ";
			}
		}

		// Cutting the last four characters drops the trailing "and " and keeps a space, so
		// "(a>='x' and a<='y') and " becomes "(a>='x' and a<='y') ". An empty string stays empty.
		this.whereClause = ((whereClause.length() >= 4) ? whereClause.substring(0, whereClause.length() - 4) : "");

		// Runs before any widget of this window exists. The progress dialog has its own shell and
		// event loop, so rows is settled before the table is first filled.
		this.rows = loadRowsWithProgress();
		// Opens scrolled to the last row in key order; with no rows it stays at 0.
		this.topIndex = ((this.rows.size() > 0) ? this.rows.size() - 1 : 0);
		try
		{
			this.display = Display.getDefault();
			this.shell = new Shell(parent, 3264);
			this.cursor = new Cursor(this.display, 21);
			Monitor[] monitors = this.display.getMonitors();
			// The window takes 95% of the width and 85% of the height of the first monitor and is
			// centred on it. On a 1920x1080 monitor it is 1824x918 at offset 48, 81.
			int x = (int) (monitors[0].getBounds().width * 0.95);
			int y = (int) (monitors[0].getBounds().height * 0.85);
			this.shell.setLayout(new GridLayout(1, false));
			this.shell.setSize(x, y);

			int xx = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - x) / 2);
			int yy = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - y) / 2);
			this.shell.setBounds(xx, yy, x, y);

			this.shell.setBackground(new Color(this.display, new RGB(255, 128, 64)));
			this.shell.setText(name);
			Composite composite0 = new Composite(this.shell, 0);
			composite0.setLayout(new FillLayout(256));

			GridData layoutData = new GridData(4, 4, true, true, 1, 1);
			composite0.setLayoutData(layoutData);

			// Replaces the fill layout set just above, so the composite ends up with a one-column
			// grid.
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			composite0.setLayout(layout);

			this.group = new Group(composite0, 0);
			// Six columns: the table spans all six and each of the six buttons below fills one
			// cell, so adding a button means changing this count too.
			this.group.setLayout(new GridLayout(6, false));
			GridData gridData = new GridData(4, 4, true, true);
			this.group.setLayoutData(gridData);
			this.group.setText("");
			this.table = new Table(this.group, 268503332);
			GridData tableGridData = new GridData(16777216, 4, true, true, 6, 1);
			this.table.setLayoutData(tableGridData);
			this.table.setBackground(new Color(this.display, new RGB(255, 255, 208)));
			this.table.setForeground(this.display.getSystemColor(2));
			TableColumn[] tableColumn = new TableColumn[this.columns.size()];

			for (int i = 0; i < tableColumn.length; i++)
			{
				final int idx = i;
				// Columns whose type starts with int or num get a different alignment style from
				// the rest; the same prefixes make the header sort numeric.
				tableColumn[i] = new TableColumn(this.table, (!((String[]) this.columns.get(i))[3].startsWith("int") && !((String[]) this.columns.get(i))[3].startsWith("num")) ? 16384 : 131072);
				tableColumn[i].setResizable(true);
				tableColumn[i].setText(((String[]) this.columns.get(i))[2]);
				// Starting width splits the window width less 60 pixels evenly, e.g. (1824-60)/8 =
				// 220. packColumns later resizes each column to its content.
				tableColumn[i].setWidth((x - 60) / tableColumn.length);
				// The tooltip is chosen once from the initial direction and does not change when
				// clicks flip dir.
				tableColumn[i].setToolTipText(String.valueOf((this.dir == SWT.UP) ? "順向" : "逆向") + "排序");
				// Header click flips the direction and reorders the items in place with an
				// insertion sort over their texts. For each item i it scans the earlier items j.
				// At the first one that i should precede, it shifts j..i-1 down one slot and puts
				// i at j. Ascending, 3,1,2 becomes 1,3,2 and then 1,2,3.
				tableColumn[i].addListener(SWT.Selection, new Listener()
				{
					public void handleEvent(Event event)
					{
						if (TankShiftWindow.this.dir == SWT.UP)
						{
							TankShiftWindow.this.dir = SWT.DOWN;
						}
						else
						{
							TankShiftWindow.this.dir = SWT.UP;
						}
						TankShiftWindow.this.table.setSortDirection(TankShiftWindow.this.dir);
						TableItem[] items = TankShiftWindow.this.table.getItems();
						// Numeric columns skip the text comparison and compare parsed doubles
						// instead, so every cell in such a column must parse as a number.
						boolean numeric = ((String[]) TankShiftWindow.this.columns.get(idx))[3].startsWith("num") || ((String[]) TankShiftWindow.this.columns.get(idx))[3].startsWith("int");

						for (int i = 1; i < items.length; i++)
						{
							String value1 = items[i].getText(idx);
							for (int j = 0; j < i; j++)
							{
								String value2 = items[j].getText(idx);
								double d1 = 0.0D;
								double d2 = 0.0D;
								int i1 = 0;
								// Down puts larger values first and up puts smaller values first;
								// for text columns the compareTo result alone decides.
								if (TankShiftWindow.this.dir == SWT.DOWN)
								{
									if (numeric || value1.compareTo(value2) > 0)
									{
										if (TankShiftWindow.this.columns.get(idx) != null)
										{
											if (!((String[]) TankShiftWindow.this.columns.get(idx))[3].startsWith("num") && !((String[]) TankShiftWindow.this.columns.get(idx))[3].startsWith("int"))
											{
												i1 = 1;
											}
											else
											{
												d1 = Double.valueOf(value1).doubleValue();
												d2 = Double.valueOf(value2).doubleValue();
												if (d1 > d2)
												{
													i1 = 1;
												}
											}
										}
									}
								}
								else if (numeric || value1.compareTo(value2) < 0)
								{
									if (TankShiftWindow.this.columns.get(idx) != null)
									{
										if (!((String[]) TankShiftWindow.this.columns.get(idx))[3].startsWith("num") && !((String[]) TankShiftWindow.this.columns.get(idx))[3].startsWith("int"))
										{
											i1 = 1;
										}
										else
										{
											d1 = Double.valueOf(value1).doubleValue();
											d2 = Double.valueOf(value2).doubleValue();
											if (d1 < d2)
											{
												i1 = 1;
											}
										}
									}
								}

								if (i1 != 0)
								{
									// Only the first eight cells move with a row, matching the
									// eight labels built by buildHeaderRow.
									String[] values = new String[8];
									for (int k = 0; k < 8; k++)
									{
										values[k] = items[i].getText(k);
									}
									for (int k = i - 1; k >= j; k--)
									{
										for (int l = 0; l < 8; l++)
										{
											items[k + 1].setText(l, items[k].getText(l));
										}
									}
									for (int k = 0; k < 8; k++)
									{
										items[j].setText(k, values[k]);
									}
									break;
								}
							}
						}
						// The reordering changes item texts only. rows keeps its load order, so
						// the next refreshTable shows the unsorted order again.
						TankShiftWindow.this.table.setSelection(0);
					}
				});
			}
			// The initial sort indicator sits on the first column, though nothing is sorted until
			// a header is clicked.
			this.table.setSortColumn(tableColumn[0]);
			this.table.setSortDirection(this.dir);
			this.table.setFont(AppContext.fonts.getFont(12));
			this.table.setHeaderVisible(true);
			this.table.setLinesVisible(true);

			// Fills an item from the entry at the same position in rows whenever the table asks
			// for item data.
			this.table.addListener(SWT.SetData, new Listener()
			{
				public void handleEvent(Event event)
				{
					if (event.index < 0) return;   // GTK: removeAll 清空時仍要已刪列的資料
					TableItem item = (TableItem) event.item;
					String[] values = (String[]) TankShiftWindow.this.rows.get(event.index);
					item.setText(values);
				}
			});

			this.table.addListener(SWT.MouseDown, new Listener()
			{
				public void handleEvent(Event event)
				{
					// Clears the 0x2 bit of the detail and turns a resulting zero into 1; a detail
					// of 3 becomes 1, and a detail of 2 becomes 0 and then 1.
					event.detail &= 0xFFFFFFFD;
					if (event.detail == 0)
					{
						event.detail = 1;
					}
				}
			});

			Button allBtn = new Button(this.group, 2056);
			GridData gd = new GridData(16777216, 1024, true, false, 1, 1);
			allBtn.setLayoutData(gd);
			allBtn.setFont(AppContext.fonts.getFontOf(10));
			allBtn.setImage(AppContext.images.loadImage("Select"));
			allBtn.setText("全選");
			allBtn.setCursor(this.cursor);

			allBtn.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent event)
				{
					// Checks every item, including items scrolled out of view.
					for (int i = 0; i < TankShiftWindow.this.table.getItemCount(); i++)
					{
						TankShiftWindow.this.table.getItem(i).setChecked(true);
					}
				}

				public void widgetDefaultSelected(SelectionEvent event)
				{
				}
			});

			Button noneBtn = new Button(this.group, 2056);
			gd = new GridData(16777216, 1024, true, false, 1, 1);
			noneBtn.setLayoutData(gd);
			noneBtn.setFont(AppContext.fonts.getFontOf(10));
			noneBtn.setImage(AppContext.images.loadImage("Stop"));
			noneBtn.setText("全不選");
			noneBtn.setCursor(this.cursor);

			noneBtn.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent event)
				{
					for (int i = 0; i < TankShiftWindow.this.table.getItemCount(); i++)
					{
						TankShiftWindow.this.table.getItem(i).setChecked(false);
					}
				}

				public void widgetDefaultSelected(SelectionEvent event)
				{
				}
			});

			Button revrBtn = new Button(this.group, 2056);
			gd = new GridData(16777216, 1024, true, false, 1, 1);
			revrBtn.setLayoutData(gd);
			revrBtn.setFont(AppContext.fonts.getFontOf(10));
			revrBtn.setImage(AppContext.images.loadImage("Return"));
			revrBtn.setText("反向選");
			revrBtn.setCursor(this.cursor);

			revrBtn.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent event)
				{
					for (int i = 0; i < TankShiftWindow.this.table.getItemCount(); i++)
					{
						// Inverts each check mark on its own, so checked rows become unchecked and
						// the rest become checked.
						TankShiftWindow.this.table.getItem(i).setChecked(!TankShiftWindow.this.table.getItem(i).getChecked());
					}
				}

				public void widgetDefaultSelected(SelectionEvent event)
				{
				}
			});

			Button domainBtn = new Button(this.group, 18440);
			gd = new GridData(16777216, 1024, true, false, 1, 1);
			domainBtn.setLayoutData(gd);
			domainBtn.setFont(AppContext.fonts.getFontOf(10));
			domainBtn.setImage(AppContext.images.loadImage("Range"));
			domainBtn.setText("顯示範圍設定");
			domainBtn.setCursor(this.cursor);

			// Final copy so the listener can still reach the local key list after the
			// constructor's locals go out of scope.
			final Vector keys = keyColumns;
			domainBtn.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent event)
				{
					AppContext.session.clearQueries();
					AppContext.session.clearResults();
					// The dialog is expected to leave its choices in AppContext.session.queries,
					// one per key entry and in the same order. An empty list after it returns is
					// taken as cancel and leaves the filter unchanged.
					new SearchCriteriaWindow(TankShiftWindow.this.shell, "設定查詢條件", TankShiftWindow.this.columns, keys);
					if (AppContext.session.queries.size() == 0) return;   // 取消: 範圍不變
					String where = "";
					// Unlike the constructor, every query adds a condition whatever its flag.
					// Single quotes are removed from both bounds and an empty upper bound becomes
					// "~", giving e.g. "(col>='A' and col<='~') and " before the trailing "and "
					// is cut.
					for (int i = 0; i < AppContext.session.queries.size(); i++)
					{
						String[] q = (String[]) AppContext.session.queries.get(i);
						String colName = ((String[]) TankShiftWindow.this.columns.get(Integer.valueOf(((String[]) keys.get(i))[0])))[1];
						where += "(" + colName + ">='" + q[1].replace("'", "") + "' and " + colName + "<='" + (q[2].length() > 0 ? q[2].replace("'", "") : "~") + "') and ";
					}
					TankShiftWindow.this.whereClause = where.substring(0, where.length() - 4);
					// Reloads through the progress dialog with the new filter and shows the result
					// from the first row.
					TankShiftWindow.this.rows = TankShiftWindow.this.loadRowsWithProgress();
					TankShiftWindow.this.topIndex = 0;
					TankShiftWindow.this.refreshTable();
				}

				public void widgetDefaultSelected(SelectionEvent event)
				{
				}
			});

			Button stockBtn = new Button(this.group, 18440);
			gd = new GridData(16777216, 1024, true, false, 1, 1);
			stockBtn.setLayoutData(gd);
			stockBtn.setFont(AppContext.fonts.getFontOf(10));
			stockBtn.setImage(AppContext.images.loadImage("Meter24X24"));
			stockBtn.setText("重新計算庫存");
			stockBtn.setCursor(this.cursor);

			stockBtn.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent event)
				{
					// Does nothing when the table is empty.
					if (TankShiftWindow.this.table.getItemCount() < 1)
					{
						return;
					}

					// Blocks until the progress dialog's shell closes. Only then does the
					// completion message appear, and once it is dismissed the rows are reloaded
					// with the current filter.
					showProgressDialog("處理中");

					MessageBox box = new MessageBox(TankShiftWindow.this.shell, 40);
					box.setText("確認");
					box.setMessage("處理完成，自動關閉窗口");
					box.open();

					TankShiftWindow.this.rows = TankShiftWindow.this.loadRowsWithProgress();
					TankShiftWindow.this.refreshTable();
				}

				public void widgetDefaultSelected(SelectionEvent event)
				{
				}
			});

			// 快速微調庫存
			Button adjustBtn = new Button(this.group, 18440);
			gd = new GridData(16777216, 1024, true, false, 1, 1);
			adjustBtn.setLayoutData(gd);
			adjustBtn.setFont(AppContext.fonts.getFontOf(10));
			adjustBtn.setImage(AppContext.images.loadImage("Alert"));
			adjustBtn.setText("快速微調油槽庫存量");
			adjustBtn.setCursor(this.cursor);

			adjustBtn.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent event)
				{
					if (TankShiftWindow.this.table.getItemCount() < 1)
					{
						return;
					}

					// Joins column 0 of every checked item with comma and space, e.g. "A, B". With
					// nothing checked, no adjustment window opens.
					String shiftIds = "";
					for (int i = 0; i < TankShiftWindow.this.table.getItemCount(); i++)
					{
						if (TankShiftWindow.this.table.getItem(i).getChecked())
						{
							shiftIds += ((shiftIds.length() > 0) ? (", " + TankShiftWindow.this.table.getItem(i).getText(0)) : TankShiftWindow.this.table.getItem(i).getText(0));
						}
					}

					if (shiftIds.length() > 0)
					{
						new AdjustTankWindow(TankShiftWindow.this.shell, TankShiftWindow.this, shiftIds);
					}
				}

				public void widgetDefaultSelected(SelectionEvent event)
				{
				}
			});

			//文件自動計算庫存 = NO，則快速微調庫存按钮無效；
			if (!AppContext.config.autoStockCount)
			{
				adjustBtn.setEnabled(false);
			}

			// Labels and images are parallel arrays of nine, matched by index to the nine toolbars
			// and the nine equal grid columns below. The click handler dispatches on these labels,
			// so a renamed label must also be renamed in the handler.
			String names[] = { "整理", "上頁", "下頁", "最前端", "最末端", "新增", "刪除", "轉檔", "離開" };
			Image images[] = { AppContext.images.loadImage("Reflush"), AppContext.images.loadImage("Page_up"), AppContext.images.loadImage("Page_down"), AppContext.images.loadImage("Page_top"), AppContext.images.loadImage("Page_bott"), AppContext.images.loadImage("Plus"), AppContext.images.loadImage("Delete24"), AppContext.images.loadImage("Excel"), AppContext.images.loadImage("Quit") };

			Composite composite1 = new Composite(this.shell, 0);
			GridData gridData1 = new GridData(768);
			composite1.setLayoutData(gridData1);
			GridLayout gridLayout = new GridLayout(9, true);
			composite1.setLayout(gridLayout);

			// Draws a one-pixel line across the top edge of the tool row.
			composite1.addPaintListener(new PaintListener()
			{
				public void paintControl(PaintEvent event)
				{
					event.gc.setForeground(new Color(TankShiftWindow.this.display, new RGB(192, 64, 0)));
					event.gc.drawLine(0, 0, event.width - 1, 0);
				}
			});

			ToolBar[] toolbar = new ToolBar[9];

			for (int i = 0; i < 9; i++)
			{
				toolbar[i] = new ToolBar(composite1, 8388608);
				GridData toolData = new GridData(16777216, 128, true, true, 1, 1);
				toolbar[i].setLayoutData(toolData);
				toolbar[i].setFont(AppContext.fonts.getFontOf(12));
				toolbar[i].setBackground(new Color(this.display, new RGB(255, 128, 0)));
				toolbar[i].setCursor(this.cursor);
				ToolItem item = new ToolItem(toolbar[i], 8);
				item.setText(names[i]);
				item.setImage(images[i]);
				// Items 3 and 4 are the jump-to-first and jump-to-last actions.
				if (this.highlightMask.length() > 0 && (i == 3 || i == 4))
				{
					item.setEnabled(false);
				}

				final ToolItem toolItem = item;
				final String windowName = name;

				toolItem.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent event)
					{
						// Refresh asks for yes/no confirmation, then reloads rows with the current
						// filter and rebuilds the table with topIndex set to -1.
						if (toolItem.getText().equals("整理"))
						{
							if (!TankShiftWindow.this.table.isEnabled())
							{
								return;
							}
							if (TankShiftWindow.this.table.getItemCount() < 1)
							{
								return;
							}

							MessageBox box = new MessageBox(TankShiftWindow.this.shell, 196);
							box.setText("確認");
							box.setMessage("確定取消所有修改並恢復初始狀態");
							if (box.open() != SWT.YES)
							{
								return;
							}
							TankShiftWindow.this.rows.clear();
							TankShiftWindow.this.rows = TankShiftWindow.this.loadRowsWithProgress();
							TankShiftWindow.this.table.removeAll();
							TankShiftWindow.this.topIndex = -1;
							TankShiftWindow.this.refreshTable();
							return;
						}

						if (toolItem.getText().equals("上頁"))
						{
							if (!TankShiftWindow.this.table.isEnabled())
							{
								return;
							}
							// Page up moves the top row back by up to visibleRows steps and stops
							// at 0: top 45 with 20 visible goes to 25, and top 5 goes to 0. Redraw
							// is off, so only the final position is painted.
							int index = TankShiftWindow.this.table.getTopIndex();
							TankShiftWindow.this.table.setRedraw(false);
							for (int i = 0; i < TankShiftWindow.this.visibleRows; i++)
							{
								if (index > 0)
								{
									index--;
									TankShiftWindow.this.table.setTopIndex(index);
									TankShiftWindow.this.table.setSelection(index);
								}
							}
							TankShiftWindow.this.table.setRedraw(true);
							return;
						}

						if (toolItem.getText().equals("下頁"))
						{
							if (!TankShiftWindow.this.table.isEnabled())
							{
								return;
							}
							// Page down stops at the item count minus visibleRows: with 100 items
							// and 20 visible, top 70 goes to 80 and stays there.
							int index = TankShiftWindow.this.table.getTopIndex();
							TankShiftWindow.this.table.setRedraw(false);
							for (int i = 0; i < TankShiftWindow.this.visibleRows; i++)
							{
								if (index < TankShiftWindow.this.table.getItemCount() - TankShiftWindow.this.visibleRows)
								{
									index++;
									TankShiftWindow.this.table.setTopIndex(index);
									TankShiftWindow.this.table.setSelection(index);
								}
							}
							TankShiftWindow.this.table.setRedraw(true);
							return;
						}

						if (toolItem.getText().equals("最前端"))
						{
							if (!TankShiftWindow.this.table.isEnabled())
							{
								return;
							}
							TankShiftWindow.this.table.setRedraw(false);
							TankShiftWindow.this.table.setSelection(0);
							TankShiftWindow.this.table.setTopIndex(0);
							TankShiftWindow.this.table.setRedraw(true);
							return;
						}

						if (toolItem.getText().equals("最末端"))
						{
							if (!TankShiftWindow.this.table.isEnabled())
							{
								return;
							}
							TankShiftWindow.this.table.setRedraw(false);
							TankShiftWindow.this.table.setSelection(TankShiftWindow.this.table.getItemCount() - 1);
							// Shows the last page: with 100 items and 20 visible, the top becomes
							// 80 and item 99 is selected.
							TankShiftWindow.this.table.setTopIndex(TankShiftWindow.this.table.getItemCount() - TankShiftWindow.this.visibleRows);
							TankShiftWindow.this.table.setRedraw(true);
							return;
						}

						if (toolItem.getText().equals("新增"))
						{
							// Add seeds the session with today's date and an open end, and passes
							// a shift/Y/date triple to the input dialog. When the dialog's status
							// comes back empty, its value is inserted at the top of rows and
							// selected. This action runs even when the table is disabled.
							Vector value = new Vector();
							AppContext.session.clearQueries();
							AppContext.session.clearResults();

							// 日期
							AppContext.session.addQuery(new String[] { "Y", DateUtil.getDateOffset(0), "" });
							value.addElement(new String[] { "shift", "Y", DateUtil.getDate() });

							TankShiftInputWindow dialog = new TankShiftInputWindow(windowName, TankShiftWindow.this.shell, "新增", TankShiftWindow.this.columns, value, 0, 0);

							if (dialog.status.length() == 0)
							{
								TankShiftWindow.this.rows.insertElementAt(dialog.value, 0);
								TankShiftWindow.this.table.removeAll();
								TankShiftWindow.this.topIndex = 0;
								TankShiftWindow.this.refreshTable();
								TankShiftWindow.this.table.setSelection(0);
							}
							return;
						}

						if (toolItem.getText().equals("刪除"))
						{
							if (!TankShiftWindow.this.table.isEnabled())
							{
								return;
							}
							if (TankShiftWindow.this.table.getItemCount() < 1)
							{
								return;
							}

							// Builds one array per checked item, holding its key values in
							// key-column order and read from each key's stored table position.
							Vector v = new Vector();

							for (int i = 0; i < TankShiftWindow.this.table.getItemCount(); i++)
							{
								if (TankShiftWindow.this.table.getItem(i).getChecked())
								{
									String[] values = new String[TankShiftWindow.this.keyColumns.size()];

									for (int j = 0; j < values.length; j++)
									{
										int idx = Integer.valueOf(((String[]) TankShiftWindow.this.keyColumns.get(j))[8]);
										values[j] = TankShiftWindow.this.table.getItem(i).getText(idx);
									}

									v.addElement(values);
								}

							}

							if (v.size() < 1)
							{
								SystemUtil.messageBox("沒有可刪除資料");
								return;
							}

							// Deletion needs a yes answer; an empty selection stops earlier,
							// before anything is asked.
							if (SystemUtil.messageBox("確定要將全部所選資料刪除") != SWT.YES)
							{
								return;
							}

							if (TankShiftWindow.this.deleteRows(v))
							{
								int i = TankShiftWindow.this.table.getTopIndex();
								TankShiftWindow.this.table.setRedraw(false);

								// Walks rows from the end so removals do not shift rows still to
								// be visited. A row is dropped when its column 0 equals the first
								// key value of any deleted entry, which matches only when the
								// first key column is column 0.
								for (int j = TankShiftWindow.this.rows.size() - 1; j >= 0; j--)
								{
									for (int k = 0; k < v.size(); k++)
									{
										if (((String[]) TankShiftWindow.this.rows.get(j))[0].equals(((String[]) v.get(k))[0]))
										{
											TankShiftWindow.this.rows.removeElementAt(j);
											break;
										}
									}

								}

								TankShiftWindow.this.refreshTable();
								TankShiftWindow.this.table.setRedraw(true);
								// Restores the scroll position saved before the rebuild.
								TankShiftWindow.this.table.setTopIndex(i);
							}
							else
							{
								SystemUtil.messageBox("刪除資料庫記錄失敗");
							}
							return;
						}

						if (toolItem.getText().equals("轉檔"))
						{
							if (!TankShiftWindow.this.table.isEnabled())
							{
								return;
							}
							if (TankShiftWindow.this.table.getItemCount() < 1)
							{
								return;
							}

							// The group holding the table and buttons is hidden and disabled while
							// the export wizard is open, and restored after it returns.
							TankShiftWindow.this.group.setEnabled(false);
							TankShiftWindow.this.group.setVisible(false);

							//变量
							String cells = "";
							for (int i = 0; i < TankShiftWindow.this.table.getItemCount(); i++)
							{
								if (TankShiftWindow.this.table.getItem(i).getChecked())
								{
									cells += ((cells.length() > 0) ? (", " + TankShiftWindow.this.table.getItem(i).getText(0)) : TankShiftWindow.this.table.getItem(i).getText(0));
								}

							}

							// 产生可用的表
							String tableName1 = "d_tmp" + System.currentTimeMillis();

							// Replacing ", " with "','" turns "A, B" into the list ('A','B'); with
							// nothing checked the list is (''). The query names d_tank_st directly
							// rather than tableName.
							ExportCounter counter = new ExportCounter("d_tank_st", "", "select * from d_tank_st where shift in ('" + cells.replace(", ", "','") + "') order by shift");

							new ExtractDataWizard(TankShiftWindow.this.shell, "萃取資料", tableName1, counter, cells, TankShiftWindow.this.columns);

							TankShiftWindow.this.group.setEnabled(true);
							TankShiftWindow.this.group.setVisible(true);
							TankShiftWindow.this.packColumns(TankShiftWindow.this.table);
							return;
						}

						// Compares only the first two characters; every label in names has at
						// least two.
						if (toolItem.getText().substring(0, 2).equals("離開"))
						{
							TankShiftWindow.this.shell.close();
						}
					}
				});
			}

			this.shell.addListener(SWT.Traverse, new Listener()
			{
				public void handleEvent(Event event)
				{
					// Esc 不關閉窗口
					if (event.detail == SWT.TRAVERSE_ESCAPE)
					{
						event.doit = false;
					}
				}
			});

			// The first refreshTable runs after the shell opens, so packColumns sees the table's
			// real height when it computes visibleRows.
			this.shell.open();
			refreshTable();

			// Nested event loop: the constructor returns only after the user has left the window.
			while (!this.shell.isDisposed())
			{
				if (!this.display.readAndDispatch())
				{
					this.display.sleep();
				}

			}

		}catch (Exception e){
			// Logs the class and method name with the exception; stack frame 1 is the method
			// running this line. Any failure while building the window lands here and goes
			// straight on to re-enabling the parent.
			System.err.println(new StringBuilder(String.valueOf(LogUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append("  : ").append(e).toString());
		}

		// Runs whether the window closed normally or building it failed.
		parent.setEnabled(true);
	}

	final void packColumns(Table table)
	{
		TableColumn[] tableColumn = table.getColumns();
		TableColumn[] cols;
		int j = (cols = tableColumn).length;
		for (int i = 0; i < j; i++)
		{
			TableColumn col = cols[i];
			col.pack();
		}

		int h = table.getBounds().height - table.getHeaderHeight();
		h += table.getItemHeight() - 1;
		this.visibleRows = (h / (table.getItemHeight() + table.getGridLineWidth()));
	}

	/**
	 * Recreates every item from rows with redraw off and tints cells according to highlightMask.
	 * It then scrolls to and selects topIndex, repacks the columns and writes the total count into
	 * the group title. Check marks and any header sort are lost because the items are recreated.
	 */
	final void refreshTable()
	{
		this.table.removeAll();
		this.table.setRedraw(false);
		for (int i = 0; i < this.rows.size(); i++)
		{
			TableItem item = new TableItem(this.table, 0);
			item.setText((String[]) this.rows.get(i));

			for (int j = 0; j < this.table.getColumnCount(); j++)
			{
				// Skips the cell only when a mask is set and lacks "@j@"; an empty mask tints
				// every cell.
				if ((this.highlightMask.length() != 0) && ((this.highlightMask.length() <= 0) || (!this.highlightMask.contains("@" + j + "@"))))
					continue;
				item.setBackground(j, new Color(this.display, new RGB(187, 255, 187)));
			}
		}

		this.table.setRedraw(true);
		this.table.setTopIndex(this.topIndex);
		this.table.setSelection(this.topIndex);
		packColumns(this.table);
		this.group.setText("總筆數 " + this.table.getItemCount());
	}

	/**
	 * Resets rows to an empty vector and opens a centred 500x60 shell with a progress bar. It
	 * starts TankShiftLoader with this window, the bar and the shell, then pumps events until that
	 * shell is disposed. It returns this.rows as it stands at that point, so the result is
	 * whatever was placed in rows while the dialog was open. An exception ends the wait silently.
	 */
	final Vector loadRowsWithProgress()
	{
		// Starting from an empty vector means that if nothing fills rows while the dialog is open,
		// the table shows no rows.
		this.rows = new Vector();

		try
		{
			Display display = Display.getDefault();
			final Shell shell = new Shell(2048);
			Monitor[] monitors = display.getMonitors();
			shell.setSize(500, 60);
			shell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2), monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
			shell.setBackground(new Color(this.display, new RGB(64, 128, 128)));
			shell.addPaintListener(new PaintListener()
			{
				public void paintControl(PaintEvent event)
				{
					event.gc.setForeground(new Color(Display.getCurrent(), new RGB(255, 255, 255)));

					String myString = "系統初始化，請稍後 ...";
					if (SystemUtil.isLinuxOS())
					{
						myString = "資料讀取中，請稍後";
					}

					FontData[] oldFontData = event.gc.getFont().getFontData();
					FontData newFontData = new FontData(oldFontData[0].getName(), 16, oldFontData[0].getStyle());
					Font newFont = new Font(Display.getCurrent(), newFontData);
					event.gc.setFont(newFont);
					event.gc.drawText(myString, 90, 18);
				}
			});
			final ProgressBar progressBar = new ProgressBar(shell, 256);
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
			progressBar.setSelection(0);
			progressBar.setBounds(6, 6, 488, 48);
			progressBar.addPaintListener(new PaintListener()
			{
				public void paintControl(PaintEvent event)
				{
					// Text follows the bar value: at or above 100 a finishing message, at or below
					// 1 an initializing one, otherwise the percent such as "42 %". On Linux a
					// fixed reading message replaces all of these.
					event.gc.setForeground(new Color(Display.getCurrent(), new RGB(255, 0, 0)));
					String myString = String.valueOf(progressBar.getSelection()) + " %";
					if (progressBar.getSelection() >= 100)
					{
						myString = "作業結束，請稍後 ...";
						// The dialog closes itself from this paint handler once the bar value
						// reaches 109. Whatever drives the bar must push it there, or dispose the
						// shell, before this method can return.
						if (progressBar.getSelection() >= 109)
						{
							shell.close();
						}

					}
					else if (progressBar.getSelection() <= 1)
					{
						myString = "系統初始化，請稍後 ...";
					}

					if (SystemUtil.isLinuxOS())
					{
						myString = "資料讀取中，請稍後";
					}

					FontData[] oldFontData = event.gc.getFont().getFontData();
					FontData newFontData = new FontData(oldFontData[0].getName(), 12, oldFontData[0].getStyle());
					Font newFont = new Font(Display.getCurrent(), newFontData);
					event.gc.setFont(newFont);
					event.gc.drawText(myString, 180, 13);
				}
			});
			new TankShiftLoader(this, display, progressBar, shell).start();

			shell.setActive();
			shell.open();

			while (!shell.isDisposed())
			{
				if (!display.readAndDispatch())
				{
					display.sleep();
				}

			}

		}catch (Exception e){
		}

		return this.rows;
	}

	/**
	 * Counts the matching rows, then selects them ordered by the key columns and converts each
	 * value to display text according to its column type. Progress is rows read times 100 divided
	 * by the count, so 125 of 250 gives 50. On error it logs and returns the rows read so far.
	 */
	final Vector queryRows(final ProgressBar progressBar)
	{
		Vector v = new Vector();

		SimpleDateFormat sdfmt1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdfmt2 = new SimpleDateFormat("yyyy/MM/dd");
		sdfmt1.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		Statement stmt = null;
		try
		{
			stmt = this.conn.createStatement();

			String whereSql = (this.whereClause.length() == 0) ? " " : (" where " + this.whereClause);

			// 縂筆數
			int sumRows = 0;
			ResultSet rs = stmt.executeQuery("SELECT count(*) FROM " + this.tableName + whereSql);
			if (rs.next())
			{
				sumRows = rs.getInt(1);
			}
			rs.close();

			int rows = 0;
			String orderSql = " order by ";
			// Key columns are ordered as they appear in keyColumns; with a single key named shift
			// the clause is " order by shift".
			for (int i = 0; i < this.keyColumns.size(); i++)
			{
				String[] keys = (String[]) this.keyColumns.get(i);
				orderSql += String.valueOf(keys[1]) + ",";
			}

			if (orderSql.endsWith(",")) orderSql = orderSql.substring(0, orderSql.length() - 1);

			ResultSet resultset = stmt.executeQuery("select * from " + this.tableName + whereSql + orderSql);
			while (resultset.next())
			{

				if (sumRows > 0)
				{
					rows++;
					progressBar.setSelection(rows * 100 / sumRows);
				}

				String[] row = new String[this.columns.size()];

				for (int j = 0; j < this.columns.size(); j++)
				{
					// Scale comes from metadata entry 5 and is 0 when that entry is empty.
					int scale = 0;
					if (((String[]) this.columns.get(j))[5].length() > 0)
					{
						scale = Integer.valueOf(((String[]) this.columns.get(j))[5]);
					}

					// Only types starting with numeric are formatted to that scale; int columns
					// take the plain text branch.
					if (((String[]) this.columns.get(j))[3].startsWith("numeric"))
					{
						row[j] = DateUtil.formatNumber(Double.valueOf(resultset.getDouble(j + 1)), scale);
					}
					else if (((String[]) this.columns.get(j))[3].startsWith("timestamp"))
					{
						try
						{
							// Timestamps are formatted as yyyy/MM/dd HH:mm:ss in GMT+8 and cut to
							// 19 characters. A null value makes format throw and yields an empty
							// cell. Dates use the default time zone and are cut to 10 characters.
							String ts = sdfmt1.format(resultset.getTimestamp(j + 1));
							row[j] = (ts.length() >= 19) ? ts.substring(0, 19) : ts;
						}catch (Exception e){
							row[j] = "";
						}
					}
					else if (((String[]) this.columns.get(j))[3].equals("date"))
					{
						try
						{
							String ts = sdfmt2.format(resultset.getDate(j + 1));
							row[j] = (ts.length() >= 10) ? ts.substring(0, 10) : ts;
						}catch (Exception e){
							row[j] = "";
						}
					}
					else
					{
						row[j] = LogUtil.readString(resultset, j + 1, this.encoding);
					}

				}

				v.addElement(row);
			}

			resultset.close();
		}
		catch (Exception e)
		{
			System.err.println(new StringBuilder(String.valueOf(LogUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append("  : ").append(e).toString());
		}
		finally
		{
			// If createStatement failed, stmt is null, and the exception from close is absorbed by
			// the empty catch.
			try
			{
				stmt.close();
			}catch (Exception e){}
		}

		return v;
	}

	/**
	 * Saves table item i. Returns 1 after writing it with updateSql, 0 when its key was changed to
	 * one that already exists (nothing is written), and -1 on any exception, after a rollback.
	 */
	final int saveRow(int i)
	{
		int ok = 0;
		Statement stmt = null;
		try
		{
			stmt = this.conn.createStatement();
			ok = 0;
			boolean changed = false;
			// Copies each key's current cell text into slot 10 of the shared key arrays; the row
			// counts as changed when any slot 10 differs from slot 9.
			for (int j = 0; j < this.keyColumns.size(); j++)
			{
				String[] keys = (String[]) this.keyColumns.get(j);
				int idx = Integer.valueOf(((String[]) this.keyColumns.get(j))[8]);
				keys[10] = this.table.getItem(i).getText(idx);
				this.keyColumns.set(j, keys);

				if (!keys[9].equals(keys[10])) changed = true;
			}

			boolean exists = false;

			// 如果不是原始rows data,则判斷在資料庫中是否存在
			if (changed)
			{
				// 判断是否存在?
				String whereSql = " where ";
				// Builds "where k1=? and k2=? " with the trailing "and " cut, then binds the new
				// key values as strings.
				for (int j = 0; j < this.keyColumns.size(); j++)
				{
					String[] keys = (String[]) this.keyColumns.get(j);
					whereSql += String.valueOf(keys[1]) + "=? and ";
				}

				if (whereSql.endsWith("and ")) whereSql = whereSql.substring(0, whereSql.length() - 4);

				PreparedStatement selectStatement = this.conn.prepareStatement("SELECT * FROM " + this.tableName + " " + whereSql);
				try
				{
					for (int j = 0; j < this.keyColumns.size(); j++)
					{
						String[] keys = (String[]) this.keyColumns.get(j);
						selectStatement.setString(j + 1, keys[10]);
					}

					ResultSet resultset = selectStatement.executeQuery();

					exists = resultset.next();

					resultset.close();
				}
				finally
				{
					selectStatement.close();
				}
			}

			// Unchanged keys skip the lookup, so exists stays false and the row goes straight to
			// the write.
			if (!exists)
			{
				PreparedStatement insertStatement = this.conn.prepareStatement(this.updateSql);
				// Binds cells 1..N by column type: int and smallint parse to int, double to
				// double, and numeric is rounded to its scale; empty numbers become 0. Entry 5 is
				// parsed for every column, so each column needs a numeric scale, or the save ends
				// at -1.
				for (int j = 0; j < this.table.getColumnCount(); j++)
				{
					String val = this.table.getItems()[i].getText(j);
					String type = ((String[]) this.columns.get(j))[3];
					int scale = Integer.valueOf(((String[]) this.columns.get(j))[5]);

					if (type.startsWith("int"))
						insertStatement.setInt(j + 1, Integer.valueOf((val.length() == 0) ? "0" : val));
					else if (type.startsWith("smallint"))
						insertStatement.setInt(j + 1, Integer.valueOf((val.length() == 0) ? "0" : val));
					else if (type.startsWith("double"))
						insertStatement.setDouble(j + 1, Double.valueOf((val.length() == 0) ? "0" : val));
					else if (type.startsWith("numeric"))
						insertStatement.setDouble(j + 1, DateUtil.roundNumber(Double.valueOf((val.length() == 0) ? "0" : val), scale));
					else if (type.startsWith("timestamp"))
					{
						// A timestamp of 19 or more characters keeps its first 19 with slashes
						// turned into dashes, so yyyy/MM/dd HH:mm:ss becomes the yyyy-MM-dd
						// HH:mm:ss form that Timestamp.valueOf accepts. Shorter text is replaced
						// by the current date and time.
						if (val.length() >= 19)
						{
							insertStatement.setTimestamp(j + 1, Timestamp.valueOf(val.substring(0, 19).substring(0, 19).replace("/", "-")));
						}
						else
						{
							insertStatement.setTimestamp(j + 1, Timestamp.valueOf(DateUtil.getDateTime().replace("/", "-")));
						}
					}
					else if (((String[]) this.columns.get(j))[3].startsWith("date"))
					{
						// A date is used only when it is exactly 10 characters long; anything else
						// becomes today's date.
						if (val.length() == 10)
						{
							insertStatement.setDate(j + 1, Date.valueOf(val.replace("/", "-")));
						}
						else
						{
							insertStatement.setDate(j + 1, Date.valueOf(DateUtil.getDate().replace("/", "-")));
						}
					}
					else
					{
						insertStatement.setString(j + 1, val);
					}

				}
				// Original key values from slot 9 follow the N cell parameters at positions N+1
				// onward and are typed like their key columns.
				for (int j = 0; j < this.keyColumns.size(); j++)
				{
					String[] keys = (String[]) this.keyColumns.get(j);
					String type = ((String[]) this.keyColumns.get(j))[3];
					int scale = Integer.valueOf(((String[]) this.keyColumns.get(j))[5]);

					if (type.startsWith("int"))
					{
						insertStatement.setInt(this.table.getColumnCount() + j + 1, Integer.valueOf(keys[9]));
					}
					else if (type.startsWith("numeric"))
					{
						insertStatement.setDouble(this.table.getColumnCount() + j + 1, DateUtil.roundNumber(Double.valueOf(keys[9]), scale));
					}
					else
					{
						insertStatement.setString(this.table.getColumnCount() + j + 1, keys[9]);
					}

				}

				// Switching auto-commit back on after the batch commits it under JDBC rules; on
				// failure the catch rolls back instead.
				insertStatement.addBatch();
				this.conn.setAutoCommit(false);
				insertStatement.executeBatch();
				this.conn.setAutoCommit(true);

				insertStatement.close();
				ok = 1;
			}
		}
		catch (Exception e)
		{
			// Restores auto-commit after the rollback, so later statements on this connection
			// commit on their own again.
			try { this.conn.rollback(); this.conn.setAutoCommit(true); } catch (Exception e1) {}
			ok = -1;
			System.err.println(new StringBuilder(String.valueOf(LogUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
		}
		finally
		{
			try
			{
				stmt.close();
			}catch (Exception e){}
		}

		return ok;
	}

	/**
	 * Inserts a record that holds only key columns, with parameter j as the value of key column j.
	 * Returns true only when no record with those keys existed and the insert succeeded; returns
	 * false if one exists or anything fails.
	 */
	final boolean insertRow(Vector parameter)
	{
		boolean ok = false;

		Statement stmt = null;
		try
		{
			stmt = this.conn.createStatement();
			String whereSql = " where ";
			// The existence check uses one condition per parameter, with key columns taken in
			// keyColumns order.
			for (int j = 0; j < parameter.size(); j++)
			{
				String[] keys = (String[]) this.keyColumns.get(j);
				whereSql += String.valueOf(keys[1]) + "=? and ";
			}

			if (whereSql.endsWith("and ")) whereSql = whereSql.substring(0, whereSql.length() - 4);

			boolean exists;
			PreparedStatement selectStatement = this.conn.prepareStatement("SELECT * FROM " + this.tableName + " " + whereSql);
			try
			{
				for (int j = 0; j < parameter.size(); j++)
				{
					selectStatement.setString(j + 1, (String) parameter.get(j));
				}

				ResultSet resultset = selectStatement.executeQuery();

				exists = resultset.next();

				resultset.close();
			}
			finally
			{
				selectStatement.close();
			}

			if (!exists)
			{
				String fields = "insert into " + this.tableName + " (";
				String vals = " values (";
				for (int j = 0; j < this.keyColumns.size(); j++)
				{
					String[] keys = (String[]) this.keyColumns.get(j);
					fields += String.valueOf(keys[1]) + ",";
					vals += "?,";
				}

				if (fields.endsWith(",")) fields = String.valueOf(fields.substring(0, fields.length() - 1)) + ")";
				if (vals.endsWith(",")) vals = String.valueOf(vals.substring(0, vals.length() - 1)) + ")";

				String updateQuery = String.valueOf(fields) + vals;

				PreparedStatement insertStatement = this.conn.prepareStatement(updateQuery);

				// Binds int and numeric keys by type, rounding numerics to their scale; an
				// unparsable number throws and ends in the rollback.
				for (int j = 0; j < parameter.size(); j++)
				{
					String type = ((String[]) this.keyColumns.get(j))[3];
					int scale = Integer.valueOf(((String[]) this.keyColumns.get(j))[5]);

					if (type.startsWith("int"))
					{
						insertStatement.setInt(j + 1, Integer.valueOf((String) parameter.get(j)));
					}
					else if (type.startsWith("numeric"))
					{
						insertStatement.setDouble(j + 1, DateUtil.roundNumber(Double.valueOf((String) parameter.get(j)), scale));
					}
					else
					{
						insertStatement.setString(j + 1, (String) parameter.get(j));
					}

				}

				insertStatement.addBatch();
				this.conn.setAutoCommit(false);
				insertStatement.executeBatch();
				this.conn.setAutoCommit(true);

				insertStatement.close();
				ok = true;
			}
		}
		catch (Exception e)
		{
			// Rolls back and restores auto-commit, leaving ok false.
			try { this.conn.rollback(); this.conn.setAutoCommit(true); } catch (Exception e1) {}
			System.err.println(new StringBuilder(String.valueOf(LogUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
		}
		finally
		{
			try
			{
				stmt.close();
			}catch (Exception e){}
		}

		return ok;
	}

	/**
	 * Deletes every entry of values in one batch; each array must hold its key values in
	 * key-column order. All deletes commit together when auto-commit is switched back on; any
	 * failure rolls back and returns false.
	 */
	final boolean deleteRows(Vector values)
	{
		boolean ok = false;
		try
		{
			// Yields "delete from t where k1=? and k2=? " once the trailing "and " is cut.
			String selSql = "delete from " + this.tableName + " where ";
			for (int i = 0; i < this.keyColumns.size(); i++)
			{
				String[] keys = (String[]) this.keyColumns.get(i);
				selSql += String.valueOf(keys[1]) + "=? and ";
			}

			if (selSql.endsWith("and ")) selSql = selSql.substring(0, selSql.length() - 4);

			PreparedStatement deleteStatement = this.conn.prepareStatement(selSql);

			for (int i = 0; i < values.size(); i++)
			{
				for (int j = 0; j < ((String[]) values.get(i)).length; j++)
				{
					deleteStatement.setString(j + 1, ((String[]) values.get(i))[j]);
				}

				// One batch entry per record, so an empty values vector runs an empty batch and
				// still returns true.
				deleteStatement.addBatch();
			}
			this.conn.setAutoCommit(false);
			deleteStatement.executeBatch();
			this.conn.setAutoCommit(true);

			deleteStatement.close();
			ok = true;
		}
		catch (Exception e)
		{
			try { this.conn.rollback(); this.conn.setAutoCommit(true); } catch (Exception e1) {}
			System.err.println(new StringBuilder(String.valueOf(LogUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
		}

		return ok;
	}

	/**
	 * Builds the eight header labels: shift first, note last, and one label per tank for up to six
	 * tanks, so tank 3 with product A gives "[3]A(i)". Extra tanks are ignored, and missing ones
	 * leave empty labels.
	 */
	private static String[] buildHeaderRow()
	{
		String[] row = { "班別#shift", "", "", "", "", "", "", "註記" };

		Vector tanks = loadTankNames();
		for (int i = 0; i < tanks.size(); i++)
		{
			String[] tk = (String[]) tanks.get(i);
			if (i < 6)
			{
				row[i + 1] = "[" + tk[0] + "]" + tk[1] + "(i)";
			}
		}

		return row;
	}

	/**
	 * Reads the tank number and product name of every tank with a non-empty number, ordered by
	 * number, from the POS connection. The left join leaves the name null when no product matches;
	 * names are decoded with the configured charset.
	 */
	private static Vector loadTankNames()
	{
		Vector v = new Vector();
		Statement stmt = null;

		try
		{
			stmt = AppContext.getPosConnection().createStatement();

			StationConfig config = AppContext.config;
			String charset = config.charset;

			ResultSet resultset = stmt.executeQuery("SELECT tank_data.tankno,product.name FROM tank_data left join product on product.product_id=tank_data.productno where length(tank_data.tankno)>0 order by tankno");

			while (resultset.next())
			{
				String[] row = new String[2];
				row[0] = resultset.getString(1);
				row[1] = LogUtil.readString(resultset, 2, charset);
				v.addElement(row);
			}

			resultset.close();
		}
		catch (Exception e)
		{
			System.err.println(new StringBuilder(String.valueOf(LogUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append("  : ").append(e).toString());
		}
		finally
		{
			try
			{
				stmt.close();
			}catch (Exception e){}
		}

		return v;
	}

	/**
	 * 計算指定班別區間內的油槽庫存記錄筆數
	 */
	public static int countShiftRecords(String dateFrom, String dateTo)
	{
		int count = 0;

		PreparedStatement stmt = null;

		try
		{
			// Both bounds are inclusive and compared as strings; the count stays 0 when the query
			// fails.
			stmt = AppContext.getDbConnection().prepareStatement("SELECT count(*) FROM d_tank_st where shift>=? and shift<=?");
			stmt.setString(1, dateFrom);
			stmt.setString(2, dateTo);
			ResultSet resultset = stmt.executeQuery();
			if (resultset.next())
			{
				count = resultset.getInt(1);
			}

			resultset.close();

		}
		catch (Exception e)
		{
			System.err.println(new StringBuilder(String.valueOf(LogUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append("  : ").append(e).toString());
		}
		finally
		{
			try
			{
				stmt.close();
			}catch (Exception e){}
		}

		return count;
	}

	/**
	 * 增加指定日期，指定油槽的庫存量
	 */
	public static boolean addTankVolume(String dateFrom, String dateTo, String tankNo, int inc)
	{
		boolean ok = false;

		String curDateTime = DateUtil.getDateTime();
		String memo = "微調" + curDateTime + " " + inc + " 公升";
		PreparedStatement stmt = null;

		try
		{
			// The column name is "tank" plus tankNo, so tankNo "3" with inc 5 gives
			// "tank3=(tank3+5)", and inc -5 gives "tank3+-5", which subtracts. Every shift in the
			// inclusive range is changed and its mark replaced by the adjustment note.
			String tankNo2 = "tank" + tankNo;
			stmt = AppContext.getDbConnection().prepareStatement("update d_tank_st set " + tankNo2 + "=(" + tankNo2 + "+" + inc + "),mark=? where shift>=? and shift<=?");
			stmt.setString(1, memo);
			stmt.setString(2, dateFrom);
			stmt.setString(3, dateTo);

			stmt.executeUpdate();
			// True once the update runs without error, even when no shift matched.
			ok = true;
		}
		catch (Exception e)
		{
			System.err.println(new StringBuilder(String.valueOf(LogUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append("  : ").append(e).toString());
		}
		finally
		{
			try
			{
				stmt.close();
			}catch (Exception e){}
		}

		return ok;
	}

	/**
	 * Shows the same centred progress dialog as loadRowsWithProgress, driven by ProgressUpdater2
	 * with the caption. It blocks the caller until the shell is disposed, which the bar's paint
	 * handler does at 109. The caption goes only to the updater; the painted text never shows it.
	 */
	public static void showProgressDialog(final String processCaption)
	{

		try
		{
			Display display = Display.getDefault();
			final Shell shell = new Shell(2048);
			Monitor[] monitors = display.getMonitors();
			shell.setSize(500, 60);
			shell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2), monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
			shell.setBackground(new Color(display, new RGB(64, 128, 128)));
			shell.addPaintListener(new PaintListener()
			{
				public void paintControl(PaintEvent event)
				{
					event.gc.setForeground(new Color(Display.getCurrent(), new RGB(255, 255, 255)));

					String myString = "系統初始化，請稍後 ...";

					FontData[] oldFontData = event.gc.getFont().getFontData();
					FontData newFontData = new FontData(oldFontData[0].getName(), 16, oldFontData[0].getStyle());
					Font newFont = new Font(Display.getCurrent(), newFontData);
					event.gc.setFont(newFont);
					event.gc.drawText(myString, 90, 18);
				}
			});
			final ProgressBar progressBar = new ProgressBar(shell, 256);
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
			progressBar.setSelection(0);
			progressBar.setBounds(6, 6, 488, 48);
			progressBar.addPaintListener(new PaintListener()
			{
				public void paintControl(PaintEvent event)
				{
					event.gc.setForeground(new Color(Display.getCurrent(), new RGB(255, 0, 0)));
					String myString = String.valueOf(progressBar.getSelection()) + " %";
					if (progressBar.getSelection() >= 100)
					{
						myString = "作業結束，請稍後 ...";
						if (progressBar.getSelection() >= 109)
						{
							shell.close();
						}

					}
					else if (progressBar.getSelection() <= 1)
					{
						myString = "系統初始化，請稍後 ...";
					}

					FontData[] oldFontData = event.gc.getFont().getFontData();
					FontData newFontData = new FontData(oldFontData[0].getName(), 12, oldFontData[0].getStyle());
					Font newFont = new Font(Display.getCurrent(), newFontData);
					event.gc.setFont(newFont);
					event.gc.drawText(myString, 180, 13);
				}
			});
			new ProgressUpdater2(display, progressBar, shell, processCaption).start();

			shell.setActive();
			shell.open();

			while (!shell.isDisposed())
			{
				if (!display.readAndDispatch())
				{
					display.sleep();
				}

			}

		}catch (Exception e){
			System.err.println(new StringBuilder(String.valueOf(LogUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append("  : ").append(e).toString());
		}
	}

	/**
	 * 執行作業
	 */
	public static void runRemoteJob(String code, String[] params, ProgressBar bar)
	{
		// 作业参数（只取第一個）
		String seq1 = "";
		// Only the first parameter is used, and an empty one becomes "null", so the sequence reads
		// "null@@d_tmp" followed by the current milliseconds. params must have at least one entry.
		for (int i = 0; i < 1; i++)
		{
			seq1 += (((params[i].length() == 0) ? "null" : params[i]) + "@@");
		}

		// 產生可用的表
		String tableName = "d_tmp" + System.currentTimeMillis();

		String seq = String.valueOf(seq1) + tableName;

		Statement stmt = null;
		try
		{
			// Queues the job as a d_report row whose id column holds code and whose code column
			// holds the sequence, which carries the result table name.
			PreparedStatement updateStatement = AppContext.getDbConnection().prepareStatement("insert into d_report (tran_time,id,code) values (?,?,?)");
			updateStatement.setString(1, DateUtil.getDateTime());
			updateStatement.setString(2, code);
			updateStatement.setString(3, seq);
			updateStatement.addBatch();
			AppContext.getDbConnection().setAutoCommit(false);
			updateStatement.executeBatch();
			AppContext.getDbConnection().setAutoCommit(true);
			updateStatement.close();
		}
		catch (Exception e)
		{
			try { AppContext.getDbConnection().rollback(); AppContext.getDbConnection().setAutoCommit(true); } catch (Exception e1) {}
			System.err.println(new StringBuilder(String.valueOf(LogUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
		}

		// 10秒以内开始计算
		long start = System.currentTimeMillis();
		long current = System.currentTimeMillis();
		int i = 0;

		boolean ok = false;

		// Waits up to 10 seconds, checking once a second for the result table. Since 10*i/10
		// equals i, the bar shows 0, 1, 2 and so on during this wait, and is then set to 10.
		while (current - start <= 10000L)
		{
			bar.setSelection(10 * (i++) / 10);

			boolean exists = LogUtil.tableExists(AppContext.getDbConnection(), tableName);
			if (exists)
			{
				ok = true;
				break;
			}
			try
			{
				Thread.sleep(1000L);
			}catch (Exception e){}
			current = System.currentTimeMillis();

		}

		bar.setSelection(10);

		if (ok)
		{
            stmt = null;
            try
            {
                stmt = AppContext.getDbConnection().createStatement();
                start = System.currentTimeMillis();
                current = System.currentTimeMillis();

                // Polls row seq=0 of the result table once a second for up to 4 minutes. "end"
                // stops the loop, and "percentNN" maps to 10 + 89*NN/100 on the bar, so percent50
                // shows 54 and percent100 shows 99.
                while (current - start <= 240000L) // 4分鐘
                {
                    String gvalue = "";

                    ResultSet resultset = stmt.executeQuery("select * from "+tableName+" where seq=0");
                    if ( resultset.next() )
                    {
                        gvalue = resultset.getString("gvalue");
                    }
                    resultset.close();

                    if ( gvalue.equals("end") )
                    {
                        break;
                    }

                    if ( gvalue.startsWith("percent") && gvalue.replace("percent", "").length() > 0 )
                    {
                        bar.setSelection(10+(89*Integer.valueOf(gvalue.replace("percent", ""))/100));
                    }

                    try
                    {
                        Thread.sleep(1000L);
                    }catch (Exception e){}
                    current = System.currentTimeMillis();
                }
            }
            catch (Exception e)
            {
                System.err.println(new StringBuilder(String.valueOf(LogUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
            }
            finally
            {
                try
                {
                    stmt.close();
                }catch (Exception e){}
            }
		}

		// 刪除暫存資料表
		try
		{
			// The result table is dropped whether or not the job finished; errors from the drop
			// are ignored.
			AppContext.getDbConnection().createStatement().execute("drop table IF EXISTS " + tableName);
		}catch (Exception e){}
	}
}
