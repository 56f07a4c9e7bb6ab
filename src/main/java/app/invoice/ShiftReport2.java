/*
 * Builds and runs a blocking shift-report window for a fuel station. It shows a list of shift
 * codes on the left and, on the right, a grid of 17 summary rows per island that sets amounts
 * stored in d_cmn beside amounts recomputed from transaction data. The constructor loads the
 * shifts and the summary behind small progress windows, lays out every widget and fills both
 * tables. It then runs the SWT event loop until the window is disposed, and only after that
 * re-enables the parent. Listener objects receive this instance and work through its
 * package-private fields such as selectedShift, shifts, summaryRows and weather, so those fields
 * must be set before the refresh methods run. Static helpers validate, find, step and delete
 * shifts in the database, show a help-and-settings window and store a weather note per shift.
 */
package app.invoice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Does all its window work inside the constructor, which returns to the caller only after the user
 * closes the report window.
 */
public final class ShiftReport2 extends Thread implements Runnable
{
	Shell shell;
	Display display;
	/**
	 * Hand cursor created in the constructor and disposed there once the window's event loop ends;
	 * showHelp's toolbars also read this static field.
	 */
	private static Cursor cursor;
	/**
	 * Help window built by showHelp; being static, it is shared by all report instances.
	 */
	static Shell helpShell;
	
	private static Display helpDisplay;
	AppInit paintHelper = new AppInit();
	Table table;
	Table detailTable;
	/**
	 * Code of the selected shift: nine characters when set (a seven-character date, an underscore
	 * and a shift digit); empty means nothing is selected, and the loaders then pick a default.
	 */
	String selectedShift = "";
	/**
	 * Rows for the shift table, each a one-element String array holding a shift code, in ascending
	 * order as loaded by loadShiftList.
	 */
	Vector shifts;
	/**
	 * Seventeen rows from computeSummary, each sized 2 + 2 * islandCount + 2 to line up with the
	 * detail table's columns.
	 */
	Vector summaryRows;
	private Button reloadButton;
    private Button punchCountButton;
    Button weatherButton;
    /**
     * Weather text for the selected shift; computeSummary sets it from d_weather and
     * refreshSummary shows it on weatherButton.
     */
    String weather = "";
    private Group tableGroup;
    Group detailGroup;
    /**
     * Number of rows that fit in the shift table; updateLayout recomputes it, and it is 23 until
     * then.
     */
    int visibleRows = 23;
    /**
     * Replaced from the station configuration in the constructor; computeSummary holds only 10
     * island slots.
     */
    int islandCount = 2;
    private ToolBar[] toolBars;
    String updateSql = "";
    /**
     * Sort direction; the shift column tooltip reads it once at construction.
     */
    int dir = SWT.UP;
    /**
     * When true and no shift is selected, loadShiftList picks the newest shift instead of the
     * oldest and then clears this flag.
     */
    boolean selectLast;
    static boolean helpOpen;
    /**
     * SQL filter on the shift column, built in the constructor from AppContext.queryState; an
     * empty value means all shifts.
     */
    String whereClause = "";
    
	/**
	 * limits[i] is the length limit of search field i, and cols[i] is the field of the first shift
	 * row shown in it by default; currentShift becomes the starting selection only if it is a full
	 * nine-character code.
	 */
	public ShiftReport2(final Shell parentShell, final String windowTitle, int[] cols, int[] limits, String currentShift)
	{
		// The island count fixes how many columns the detail table has and how many per-island
		// slots computeSummary fills, so it is read before anything loads.
		islandCount = AppContext.stationConfig.islandCount;
		//查詢條件
		final Vector v = new Vector();
		// Filter description handed to ClassFilterListener: index 0 maps to the shift column.
		v.addElement(new String[] {"0", "shift"});
		
		// Clearing the shared query state first makes the default range below the only condition.
		AppContext.queryState.clear();
		
		//設定班別查詢條件預設值
		String startShift = CommonUtil.rocDateOffset(CommonUtil.currentDate(), -10) + "_" + 1;
		String endShift = CommonUtil.rocDateOffset(CommonUtil.currentDate(), 0) + "_" + 6;
		
		AppContext.queryState.add(new String[] {"Y", startShift, endShift});
		
		Vector params = AppContext.queryState.params;
		String whereExpr = "";
		// Each condition flagged "Y" becomes a closed range on shift, followed by " and ".
		for(int i=0; i < params.size(); i++)
		{
			if (((String[]) params.get(i))[0].equals("Y"))
			{
				String col = "shift";
				String val1 = ((String[]) params.get(i))[1]; //起始値
				String val2 = ((String[]) params.get(i))[2]; //終止値
					
				whereExpr += "(" + col + ">='" + val1 + "'" + " and " + col + "<='" + val2 + "') and ";
			}
		}
		
		// Cutting the last four characters drops the trailing "and ": "(shift>='a' and shift<='b')
		// and " becomes "(shift>='a' and shift<='b') ". An expression shorter than four characters
		// becomes empty.
		whereClause = whereExpr.length() >= 4 ? whereExpr.substring(0, whereExpr.length()-4) : "";
		
		// Only a full nine-character code is kept as the starting selection; anything else asks
		// the shift loader to choose the newest shift.
		if (currentShift.length() != 9)
		{
			selectLast = true;
			selectedShift = "";
		}
		else
		{
			selectLast = false;
			selectedShift = currentShift;
		}
		
		// Both loads run before any widget exists. Each opens its own progress window and returns
		// only when that window is disposed, and the summary is computed for whatever
		// selectedShift holds once the shift load has finished.
		shifts = loadShifts();
		summaryRows = loadSummary(false);
		
		try
	    {
			display = Display.getDefault();
		    shell = new Shell(parentShell, SWT.BORDER|SWT.MAX|SWT.MIN|SWT.CLOSE);
		    cursor = new Cursor(display, SWT.CURSOR_HAND);
		    Monitor[] monitors = display.getMonitors(); //得到多螢幕
		    int screenID = 0;
		    // Width and height are those of the first monitor, so the window fills that screen;
		    // because width equals the screen width, the centering offsets below work out to zero.
		    int width = monitors[screenID].getBounds().width;
		    int height = monitors[screenID].getBounds().height;
		    
	    	shell.setLayout(new GridLayout (1, false));
	    	shell.setSize(width, height);
        	int x = monitors[0].getBounds().x + Math.max(0,(monitors[screenID].getBounds().width-width)/2);
        	int y = monitors[0].getBounds().y + Math.max(0,(monitors[screenID].getBounds().height-height)/2); 
        	shell.setBounds(x,y, width, height);
	    	shell.setBackground(new Color(display, new RGB(255, 128, 64)));
	    	shell.setText(AppContext.stationConfig.stationName + " " + windowTitle);
		    	
	    	Composite tableComposite = new Composite(shell, SWT.None);
	    	tableComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
	    	tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1 ));
	    	GridLayout grid = new GridLayout();
	    	grid.numColumns = 2;
	    	tableComposite.setLayout(grid);
	    			
	    	tableGroup = new Group(tableComposite, SWT.None);
	    	tableGroup.setLayout(new GridLayout (1, false));
	    	tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    	tableGroup.setText("");
	    	tableGroup.setEnabled(true);
	    	
	    	// Virtual, checkable, single-selection list of shift codes; its SetData, Selection and
	    	// MouseHover events go to listener objects that are given this instance.
	    	table = new Table(tableGroup, SWT.SINGLE|SWT.CHECK|SWT.BORDER|SWT.VIRTUAL|SWT.FULL_SELECTION);
		    GridData gridData1 = new GridData(GridData.FILL_BOTH);
	    	table.setLayoutData(gridData1);
	    	table.setBackground(new Color(display, new RGB(255, 255, 208)));
	    	table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
	    	table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	    	String[] titles = {"班別"};
	        TableColumn[] columns = new TableColumn[titles.length];
	        // Runs once, because there is one title; the column starts at a fifth of the screen
	        // width until updateLayout packs it.
	        for (int i=0; i<=0; i++)
	        {
	        	columns[i] = new TableColumn(table, SWT.CENTER);
	       	 	columns[i].setResizable(false);
	        	columns[i].setText(titles[i]);
	        	columns[i].setWidth((int)(width * 0.2));
	        	columns[i].setToolTipText((dir == SWT.UP ? "順向" : "逆向") + "排序");
	        	
		    	// Clicking the header hands the column index to the sort listener.
		    	columns[i].addListener(SWT.Selection, new ShiftColumnSortListener(this, i));
	        }
	        table.setSortColumn(columns[0]);
	        table.setSortDirection(SWT.UP);
	        table.setFont(AppContext.fonts.getFont(11));
	        table.setHeaderVisible(true);
	        table.setLinesVisible(true);
	       	table.addListener(SWT.SetData, new TableLazyFillListener(this));
	       	table.addListener(SWT.Selection, new ShiftSelectionListener(this));
	       	table.addListener(SWT.MouseHover, new TableCursorListener(this));
	       	    
	       	Button indexButton = new Button(tableGroup, SWT.PUSH|SWT.BORDER|SWT.LEFT);
	       	indexButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1 ));
	       	indexButton.setFont(AppContext.fonts.getFont(10));
	       	indexButton.setImage(AppContext.images.getImage("Range"));
	       	indexButton.setText("顯示範圍");
	       	indexButton.setCursor(cursor);
	       	// The range button gets the filter description v built at the top of the constructor.
	       	indexButton.addSelectionListener(new ClassFilterListener(this, v));
	       		
	       	detailGroup = new Group(tableComposite, SWT.None);
	       	detailGroup.setLayout(new GridLayout(1, false));
	       	detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    	detailGroup.setFont(AppContext.fonts.getFont(8));
	    	detailGroup.setText(selectedShift + " 明細表編輯選項");
	    	detailGroup.setEnabled(true);
	    	
	    	// Thirteen edit options, one per grid column of optionBar; each button passes the
	    	// whole array and its own index to its listener.
	    	String[] options = {"油槍錶", "商品金額", "其它收入" ,"銷售折讓", "其它折抵", "油票", "信用卡", "其它卡片", "簽帳", "主油品免稅額", "試桶", "走字", "全部"};
	    	Composite optionBar = new Composite(detailGroup, SWT.NONE);
	    	optionBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    	optionBar.setLayout(new GridLayout(13, false));
	    	optionBar.setBackground(new Color(display, new RGB(0,255,255)));
	    	
	    	Button[] optionButtons = new Button[options.length];
	    	for(int j=0; j < options.length; j++)
	    	{
	    		// cnt is a per-iteration copy of j, so each listener keeps its own index.
	    		final int cnt = j;
	    		
	    		optionButtons[j] = new Button(optionBar, SWT.PUSH);
	    		optionButtons[j].setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
	    		optionButtons[j].setFont(AppContext.fonts.getFont(8));
	    		optionButtons[j].setForeground(new Color(display, new RGB(255, 255, 255)));
	    		optionButtons[j].setBackground(optionBar.getBackground());
	    		optionButtons[j].setCursor(cursor);
	    		optionButtons[j].setText(options[j]);
	    		if (options[j].equals("油槍錶"))
	    		{
	    			// This tooltip embeds selectedShift as it is at construction time; nothing
	    			// here updates it when the selection changes.
	    			optionButtons[j].setToolTipText("班別 " + selectedShift + " " + "各島油槍累計值");
	    		}
	    		else if (options[j].equals("商品金額"))
	    		{
	    			optionButtons[j].setToolTipText("銷售非主油商品 例如:副產品、洗車 (明細類別代號 102 或 103)");
	    		}
	    		else if (options[j].equals("其它收入"))
	    		{
	    			optionButtons[j].setToolTipText("銷售非主油商品及非商品 例如:儲值卡" + "(明細類別代號 非 101,102,103等)");
	    		}
	    		else if (options[j].equals("銷售折讓"))
	    		{
	    			optionButtons[j].setToolTipText("前台銷售即時降價金額 例如:會員降價 或 自助降價 (明細類別代號131)");
	    		}
	    		else if (options[j].equals("其它折抵"))
	    		{
	    			optionButtons[j].setToolTipText("前台車隊卡、捷利卡、營業卡或農機補助等抵扣(明細類別代號132等)");
	    		}
	    		else if (options[j].equals("油票"))
	    		{
	    			optionButtons[j].setToolTipText("油商所發行的加油券(明細類別代號121)");
	    		}
	    		else if (options[j].equals("信用卡"))
	    		{
	    			optionButtons[j].setToolTipText("刷信用卡VISA、MASTER、JCB等信用卡 (付款方式931)");
	    		}
	    		else if (options[j].equals("其它卡片"))
	    		{
	    			optionButtons[j].setToolTipText("刷其它卡片 例如:悠遊卡 (付款方式 非931者)");
	    		}
	    		else if (options[j].equals("簽帳"))
	    		{
	    			optionButtons[j].setToolTipText("加油站簽約客戶(付款方式 903)");
	    		}
	    		else if (options[j].equals("主油品免稅額"))
	    		{
	    			optionButtons[j].setToolTipText("主油品免稅額 例如:農機或漁業用油的免稅金額(明細主油類別代號 101且稅別 TF)");
	    		}
	    		else if (options[j].equals("試桶"))
	    		{
	    			optionButtons[j].setToolTipText("油槍試桶金額 例如:度量衡或油槍維修等(付款方式900 交易類型 801)");
	    		}
	    		else if (options[j].equals("走字"))
	    		{
	    			optionButtons[j].setToolTipText("提油槍尚未加油時加油機面板已開始跑的金額(付款方式900 交易類型 802)");
	    		}
	    		else if (options[j].equals("全部"))
	    		{
	    			optionButtons[j].setToolTipText("顯示所有交易明細");
	    		}
	    		optionButtons[j].addSelectionListener(new WeatherSelectionListener(this, options, cnt));
	    	}
	
	       	Composite infoComposite = new Composite(detailGroup, SWT.NONE);
	       	infoComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	       	infoComposite.setLayout(new GridLayout(1, false));
	       	infoComposite.setBackground(shell.getBackground());
	       	infoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	    	
	       	// Detail grid of 17 summary rows, filled by refreshSummary; clicks, hover and row
	       	// measuring go to listeners that are given this instance.
	       	detailTable = new Table(infoComposite, SWT.SINGLE|SWT.BORDER|SWT.VIRTUAL|SWT.H_SCROLL|SWT.FULL_SELECTION);
	    	GridData gridData2 = new GridData(GridData.FILL_BOTH);
	    	detailTable.setLayoutData(gridData2);
	    	detailTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	    	detailTable.setBackground(new Color(display, new RGB(255, 255, 208)));
	    	detailTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
	    	// Column layout: index 0 holds the row letter and 1 the row name, then comes an
	    	// amount/detail pair per island, then a total/detail pair. With 3 islands that is 2 +
	    	// 6 + 2 = 10 columns.
	    	String[] columnTitles = new String[2 + 2 * islandCount + 2];
	    	columnTitles[0] = "序";
	    	columnTitles[1] = "名稱";
	    	for(int m=1; m <= islandCount; m++)
	    	{
	    		// Island m takes columns 2m and 2m + 1; for example, island 2 uses columns 4 and
	    		// 5.
	    		columnTitles[2 + 2*(m-1)] = m+"島金額";
	    		columnTitles[2 + 2*(m-1)+1] = "明細";
	    	}
	    	columnTitles[2 + 2*islandCount] = "全部金額";
	    	columnTitles[2 + 2*islandCount+1] = "明細";
	
        	TableColumn[] detailColumns = new TableColumn[columnTitles.length];
	       	for(int n=0; n < detailColumns.length; n++)
	       	{
	       		final int cnt = n;
	       		
	       		// The first two columns are centred with fixed widths; amount and detail columns
	       		// are right-aligned and resizable.
	       		detailColumns[n] = new TableColumn(detailTable, n <= 1 ? SWT.CENTER : SWT.RIGHT);
	       		detailColumns[n].setResizable(n > 1);
	       	 	detailColumns[n].setText(columnTitles[n]);
	       	 		
	       	 	if (n == 0)
	       	 	{
	       	 		detailColumns[n].setWidth(25);
	       	 	}
	       	 	else if (n == 1)
	       	 	{
	       	 		detailColumns[n].setWidth(150);
	       	 	}
	       	 	else
	       	 	{
	       	 		// Amount columns share 80% of the screen width minus the 175 pixels of the two
	       	 		// fixed columns. At width 1920 with 10 columns, each gets (1536 - 175) / 8 =
	       	 		// 170.
	       	 		detailColumns[n].setWidth((int) ((width * 0.8 - 175) / (detailColumns.length -2)));
	       	 	}
	       	 		
	       	 	if (n >= 2)
	       	 	{
	       	 		String islandName = "";
	       	 		String title = detailColumns[cnt].getText();
	       	 		// The island name is the text before 島: "2島金額" becomes "2@@金額", splits into
	       	 		// two parts and yields "2".
	       	 		if (title.contains("島")) //判斷表頭是否有島的字眼
	       	 		{
	       	        	String[] fields = title.replace("島", "@@").split("@@");
	       	        	if (fields.length == 2) //將島字眼前的數字當成島名
	       	        	{
	       	        		islandName = fields[0];
	       	        	}
	       	        }
	       	        else if (title.contains("明細"))
	       	        {
	       	        	// A detail column takes its island from the amount column just before it.
	       	        	// After 全部金額 the split gives only one part, so the name stays empty and
	       	        	// the tooltip refers to all details.
	       	        	String[] fields = detailColumns[cnt -1].getText().replace("島", "@@").split("@@");
	       	        	if (fields.length == 2) //將島字眼前的數字當成島名
	       	        	{
	       	        		islandName = fields[0];
	       	        	}
	       	        }
	       	        	
	       	        String tooltipText = islandName.length() == 0 ? "點選可編輯 全部明細" : "點選可編輯 " + islandName + "島明細";
	       	        detailColumns[cnt].setToolTipText(tooltipText);
	       	 	}
		    	
	       	 	// Every column, the fixed ones included, gets a selection listener holding its
	       	 	// index and the full column array.
	       	 	detailColumns[cnt].addListener(SWT.Selection, new ColumnSelectionListener(this, cnt, detailColumns));
	       	}
	       	// Five or more islands switch the grid from size 10 to size 8.
	       	detailTable.setFont(AppContext.fonts.getFont(islandCount >= 5 ? 8 : 10));
	       	detailTable.setHeaderVisible(true);
	       	detailTable.setLinesVisible(true);
	       	detailTable.addListener(SWT.MouseDown, new TableClickListener(this));
	  	    detailTable.addListener(SWT.MouseHover, new TableMoveListener(this));
	  	    detailTable.addListener(SWT.MeasureItem, new DetailMeasureListener(this));
	  	    // Seventeen items, matching the seventeen rows that computeSummary produces.
	  	    detailTable.setItemCount(17);
	  	    	
	  	    Label autoCalcInfoLabel = new Label(infoComposite, SWT.LEFT);
		    // These are the formulas that computeSummary writes to d_cmn in modified mode: cash
		    // due is the gross total minus the nine deduction items, and the difference is actual
		    // cash minus change minus cash due.
		    autoCalcInfoLabel.setText("應繳現金(N)＝總銷金額－銷售折讓－其它折抵－油票－信用卡－其它卡片－簽帳－主油品免稅額－試桶－走字" + "\n" + 
		     		                  "現金盈虧(Q)＝實繳現金(O)－零用金(P)－應繳現金(N)");
		    autoCalcInfoLabel.setFont(AppContext.fonts.getFont(11));
		    autoCalcInfoLabel.setForeground(display.getSystemColor(SWT.COLOR_BLUE));
		    autoCalcInfoLabel.setBackground(infoComposite.getBackground());
		    autoCalcInfoLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false, 1, 1));
		    
		    Composite menuComposite = new Composite(shell, SWT.None);
			menuComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		    menuComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		    GridLayout layout = new GridLayout();
		    layout.numColumns = 8;
		    menuComposite.setLayout(layout);
		    // The menu bar and its two groups paint their own gradient backgrounds through paint
		    // listeners that are given this instance.
		    menuComposite.addPaintListener(new CyanWhiteGradientPainter(this));
		    
		    Group leftGroup = new Group(menuComposite, SWT.None);
		    leftGroup.setLayout(new GridLayout (3, false));
		    leftGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		    leftGroup.setEnabled(true);
		    leftGroup.addPaintListener(new CyanWhiteGradientPainter(this));

		    Text[] text = new Text[titles.length];
		    // With no shifts loaded this is an array of nulls, which sends the text field to its
		    // zero-filled default.
		    String[] originValues = shifts.size() > 0 ? (String[]) shifts.get(0) : new String[text.length];
		    for (int i=0; i<=0; i++)
		    {
		       	Label label1 = new Label(leftGroup, SWT.LEFT);
		        label1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		        label1.setText(titles[i]);
		        label1.setFont(AppContext.fonts.getFont(10));
		        label1.setForeground(display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
		        text[i] = new Text(leftGroup, SWT.LEFT|SWT.BORDER);
		        text[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		        text[i].setFont(AppContext.fonts.getFont(11));
		        text[i].setEnabled(true);
		        // Starting text is the selected shift if it is a full code; otherwise it is
		        // limits[i] zeros when there is no first row, or else the first row's field
		        // cols[i].
		        text[i].setText(selectedShift.length() == 9 ? selectedShift : (originValues[i] == null ? CommonUtil.repeat("0", limits[i]) : originValues[cols[i]]));
		        text[i].setTextLimit(limits[i]);
		    }

		    Button searchButton = new Button(leftGroup, SWT.PUSH|SWT.BORDER);
		    searchButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1));
		    searchButton.setFont(AppContext.fonts.getFont(12));
		    searchButton.setImage(AppContext.images.getImage("Search"));
		    searchButton.setText("搜尋");
		    searchButton.setCursor(cursor);
		    searchButton.addSelectionListener(new TableSearchSelector(this, cols, text));
		    
		    Group rightGroup = new Group(menuComposite, SWT.None);
		    rightGroup.setLayout(new GridLayout (3, false));
		    rightGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		    rightGroup.setEnabled(true);
		    rightGroup.addPaintListener(new CyanWhiteGradientPainterAlt(this));
		    	
		    Label similarLabel = new Label(rightGroup, SWT.LEFT);
		    similarLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		    similarLabel.setText("交易明細商品\n編 號 或 名 稱");
		    similarLabel.setFont(AppContext.fonts.getFont(10));
		    similarLabel.setForeground(display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
		    Text similarText = new Text(rightGroup, SWT.LEFT|SWT.BORDER);
		    similarText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		    similarText.setFont(AppContext.fonts.getFont(11));
		    similarText.setEnabled(true);
		    similarText.setTextLimit(20);
		    	
		    Button similarSearchButton = new Button(rightGroup, SWT.PUSH|SWT.BORDER);
		    similarSearchButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		    similarSearchButton.setFont(AppContext.fonts.getFont(12));
		    similarSearchButton.setImage(AppContext.images.getImage("Search"));
		    similarSearchButton.setText("類似搜尋");
		    similarSearchButton.setCursor(cursor);
		    // String.contains makes this a substring test against the hyphen-joined literal, so
		    // any station id or uid that appears anywhere inside it disables the similar-search
		    // button.
		    if ("XXA01-XXA02-XXA03".contains(AppContext.stationConfig.stationId) || "10000001-10000002-10000003".contains(AppContext.stationConfig.uid))
		    {
		    	similarSearchButton.setEnabled(false);
		    }
		    similarSearchButton.addSelectionListener(new ShiftSearchListener(this, similarText));
		    	
		    reloadButton = new Button(menuComposite, SWT.PUSH|SWT.BORDER);
		    reloadButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		    reloadButton.setFont(AppContext.fonts.getFont(11));
		    reloadButton.setImage(AppContext.images.getImage("Return"));
		    reloadButton.setText("重建班報");
		    reloadButton.setCursor(cursor);
		    reloadButton.addSelectionListener(new ShiftRebuildListener(this));
		    	
		    punchCountButton = new Button(menuComposite, SWT.PUSH|SWT.BORDER);
		    punchCountButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		    punchCountButton.setFont(AppContext.fonts.getFont(11));
		    punchCountButton.setImage(AppContext.images.getImage("Punch24"));
		    punchCountButton.setText("上班時數");
		    punchCountButton.setCursor(cursor);
		    punchCountButton.addSelectionListener(new ShiftReportSender(this));
		    	
		    weatherButton = new Button(menuComposite, SWT.PUSH|SWT.BORDER);
		    weatherButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		    weatherButton.setFont(AppContext.fonts.getFont(11));
		    weatherButton.setImage(AppContext.images.getImage("Weather"));
		    weatherButton.setText("天氣 晴雨天");
		    weatherButton.setCursor(cursor);
		    weatherButton.addSelectionListener(new ShiftWeatherListener(this));
		    	
		    Button oilChangeButton = new Button(menuComposite, SWT.PUSH|SWT.BORDER);
		    oilChangeButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		    oilChangeButton.setFont(AppContext.fonts.getFont(11));
		    oilChangeButton.setImage(AppContext.images.getImage("Oil_change"));
		    oilChangeButton.setText("進油登錄");
		    oilChangeButton.setCursor(cursor);
		    oilChangeButton.addSelectionListener(new OilEntryListener(this));
		    	
		    Button calcPointButton = new Button(menuComposite, SWT.PUSH|SWT.BORDER);
		    calcPointButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		    calcPointButton.setFont(AppContext.fonts.getFont(11));
		    calcPointButton.setImage(AppContext.images.getImage("Cpc_vip24"));
		    calcPointButton.setText("中油點數");
		    calcPointButton.setCursor(cursor);
		    calcPointButton.addSelectionListener(new VipPointsListener(this));
		    	
		    Button helpButton = new Button(menuComposite, SWT.PUSH|SWT.BORDER);
		    helpButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		    helpButton.setFont(AppContext.fonts.getFont(11));
		    helpButton.setImage(AppContext.images.getImage("Help"));
		    helpButton.setText("說明及設定");
		    helpButton.setCursor(cursor);
		    helpButton.addSelectionListener(new RefreshListener(this));
		    
		    // Eight toolbar commands; items and images are parallel arrays and must stay the same
		    // length and order.
		    String[] items = {"整理", "上頁", "下頁", "最前端", "最末端", "刪除", "建班報", "離開"};
		    Image[] images = {AppContext.images.getImage("Reflush"), AppContext.images.getImage("Page_up"), AppContext.images.getImage("Page_down"), AppContext.images.getImage("Page_top"), AppContext.images.getImage("Page_bott"),AppContext.images.getImage("Delete24"), AppContext.images.getImage("Plus"), AppContext.images.getImage("Quit")};
		    Composite toolBarComposite = new Composite(shell, SWT.NONE);
		    toolBarComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		    toolBarComposite.setLayout(new GridLayout(8, true));
		    toolBarComposite.addPaintListener(new WhiteCyanGradientPainter(this));
		    	
		    toolBars = new ToolBar[items.length];
		    for(int i=0; i < items.length; i++)
		    {
		    	toolBars[i] = new ToolBar(toolBarComposite, SWT.FLAT);
		    	toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
		    	toolBars[i].setFont(AppContext.fonts.getFont(12));
		    	toolBars[i].setBackground(new Color(display, new RGB(255, 128, 0)));
		    	toolBars[i].setCursor(cursor);
		    	ToolItem headItem = new ToolItem(toolBars[i], SWT.PUSH);
		    	headItem.setText(items[i]);
		    	headItem.setImage(images[i]);
		    	// Each listener receives the ToolItem it is attached to.
		    	headItem.addSelectionListener(new ToolBarListener(this, headItem));
		    }
		    	
		    // Traverse events on the shell, such as Escape, go to DetailCancelListener.
		    shell.addListener(SWT.Traverse, new DetailCancelListener(this));
		    shell.open();
		    // The tables are filled only after open, so their bounds are real when updateLayout
		    // computes visible rows and packs columns.
		    refreshShifts();
		    refreshSummary();
		    // The constructor blocks here running the event loop; every later interaction with the
		    // window happens inside this loop until the shell is disposed.
		    while(!shell.isDisposed())
		    {
		    	if (!display.readAndDispatch()) display.sleep();
		    }
		    cursor.dispose();
	    }
		catch (Exception e1)
		{
			// A failure while building the window is only printed; the parent is still re-enabled
			// below.
			System.err.println(e1);
		}
	   
		// Runs whether the loop ended normally or construction threw, handing input back to the
		// parent shell.
		parentShell.setEnabled(true);
	 }
	     
	/*
	* 更新表格元件之顯示區與欄位寛幅
	*/
	final void updateLayout(Table t)
	{
		// Only the shift table updates visibleRows; the detail table just gets its columns packed.
		if (t == table)
		{
			//取得表格目前可容納的列數
			Rectangle client = t.getBounds();
			visibleRows = (client.height - t.getHeaderHeight() + t.getItemHeight() - 1)/(t.getItemHeight() + t.getGridLineWidth());
		}
		
	    TableColumn[] columns = t.getColumns();
	    for(final TableColumn column : columns)
	    {
	    	// pack resizes each column to fit its content, replacing the widths set at
	    	// construction.
	    	column.pack();
	    }
	}
	    
	final void refreshShifts()
	{
		// Rebuilds every row from shifts and selects the row whose code equals selectedShift; with
		// no match, nothing is selected.
		table.removeAll();
		// Redraw stays off while items are added and is restored before the layout pass.
		table.setRedraw(false);
		for(int i=0; i < shifts.size(); i++)
		{
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText((String[]) shifts.get(i));
			if (item.getText(0).equals(selectedShift))
			{
				table.setSelection(i);
			}
		}
		table.setRedraw(true);
		updateLayout(table);
		    
		// The title uses selectedShift before the empty-list reset below, so an emptied list still
		// shows the previous code in the title.
		detailGroup.setText(selectedShift + " 明細表編輯選項");
		    
		// With no shifts there is nothing to select, so the selection is cleared for later loads.
		if (shifts.size() == 0) selectedShift = "";
	}
	    
	final void refreshSummary()
	{
	   	// Rebuilds the 17 detail rows and colours them by island, by row, and by whether stored
	   	// and recomputed values differ.
	   	detailTable.removeAll();
	   	detailTable.setRedraw(false);
	   	for(int i=0; i < summaryRows.size(); i++)
		{
	   		TableItem item = new TableItem(detailTable, SWT.NONE);
	       	item.setText((String[]) summaryRows.get(i));
	               
	       	// Column 0's size 10 font is replaced by the size 8 set at the end of this loop body.
	       	item.setFont(0, AppContext.fonts.getFont(10));
	        item.setFont(1, AppContext.fonts.getFont(11));
	               
	        // j walks the amount columns 2, 4, 6 and so on, ending at the total column; j + 1 is
	        // the detail column paired with it.
	        for(int j=2; j < detailTable.getColumnCount(); j=j+2)
	        {
	           	// The island code is "0" plus j / 2, so column 2 gives "01" and column 4 gives
	           	// "02"; the total column gives the code one past the last island.
	           	String k = "0" + j/2;
	           	if (AppContext.stationConfig.islandList.contains(k))
	           	{
	           		item.setBackground(j, new Color(display, new RGB(255,128,255)));
	           	}
	           	else
	           	{
	           		item.setBackground(j, new Color(display, new RGB(187,255,187)));
	           	}
	   	        	
	   	        item.setFont(j, AppContext.fonts.getFont(11));
	   	        	
	   	        // A detail cell turns red when its text differs from the stored amount beside it.
	   	        // For rows N to Q the detail cell is empty, so a non-empty stored value there
	   	        // marks it red.
	   	        if (!item.getText(j).equals(item.getText(j + 1)))
	   	        {
	   	        	item.setForeground(j+1, new Color(display,new RGB(255,0,0)));
	   	        	item.setFont(j+1, AppContext.fonts.getFont(11));
	   	        }
	   	        else
	   	        {
	   	        	item.setForeground(j+1, new Color(display, new RGB(0,0,0)));
	   	        	item.setFont(j+1, AppContext.fonts.getFont(11));
	   	        }
	   	        	
	   	        // Rows 0, 3 and 13 (main oil, gross sales, cash due) get a green amount
	   	        // background. Row 16, the surplus or shortfall, gets lavender with negative values
	   	        // in red.
	   	        if (i == 0 || i == 3 || i == 13)
	   	        {
	   	        	item.setBackground(j, new Color(display,new RGB(87,255,87)));
	   	        }
	   	        else if (i == 16)
	   	        {
	   	           	item.setBackground(j, new Color(display,new RGB(170,170,255)));
			           	
	   	           	if (item.getText(j).contains("-"))
	   	           	{
	   	           		item.setForeground(j, new Color(display,new RGB(255,0,0)));
	   	           	}
	   	           	else
	   	           	{
	   	           		item.setForeground(j, new Color(display,new RGB(0,0,0)));
	   	           	}
	   	        }
	        }
	           
	        // The name is coloured by row letter: A to D red, E to M blue, and later letters the
	        // third colour.
	        if (item.getText(0).compareTo("A") >= 0 && item.getText(0).compareTo("D") <= 0)
	        {
	           	item.setForeground(1, new Color(display,new RGB(255,0,0)));
	        }
	        else if (item.getText(0).compareTo("E") >= 0 && item.getText(0).compareTo("M") <= 0)
	        {
	           	item.setForeground(1, new Color(display,new RGB(0,0,255)));
	        }
	        else
	        {
	           	item.setForeground(1, new Color(display,new RGB(128,0,64)));
	        }
	        	
	        // Column 0 is highlighted for rows whose station flag is on. These are the same flags
	        // that choose which d_cmn columns computeSummary overwrites; row D has no flag.
	        if (item.getText(0).equals("A") && AppContext.stationConfig.includeMainOil)
	        {
	           	item.setBackground(0, new Color(display,new RGB(255,185,255)));
	        }
	        else if (item.getText(0).equals("B") && AppContext.stationConfig.includeGoods)
	        {
	           	item.setBackground(0, new Color(display, new RGB(255,185,255)));
	        }
	        else if (item.getText(0).equals("C") && AppContext.stationConfig.includeOtherIncome)
	        {
	           	item.setBackground(0, new Color(display, new RGB(255,185,255)));
	        }
	        else if (item.getText(0).equals("E") && AppContext.stationConfig.includeSalesDiscount)
	        {
	           	item.setBackground(0, new Color(display,new RGB(255,185,255)));
	        }
	        else if (item.getText(0).equals("F") && AppContext.stationConfig.includeOtherDeduction)
	        {
	           	item.setBackground(0, new Color(display,new RGB(255,185,255)));
	        }
	        else if (item.getText(0).equals("G") && AppContext.stationConfig.includeOilCoupon)
	        {
	           	item.setBackground(0, new Color(display,new RGB(255,185,255)));
	        }
	        else if (item.getText(0).equals("H") && AppContext.stationConfig.includeCreditCard)
	        {
	           	item.setBackground(0, new Color(display,new RGB(255,185,255)));
	        }
	        else if (item.getText(0).equals("I") && AppContext.stationConfig.includeOtherCard)
	        {
	           	item.setBackground(0, new Color(display,new RGB(255,185,255)));
	        }
	        else if (item.getText(0).equals("J") && AppContext.stationConfig.includeCheckbook)
	        {
	           	item.setBackground(0, new Color(display,new RGB(255,185,255)));
	        }
	        else if (item.getText(0).equals("K") && AppContext.stationConfig.includeMainOilExempt)
	        {
	           	item.setBackground(0, new Color(display,new RGB(255,185,255)));
	        }
	        else if (item.getText(0).equals("L") && AppContext.stationConfig.includeTrial)
	        {
	           	item.setBackground(0, new Color(display,new RGB(255,185,255)));
	        }
	        else if (item.getText(0).equals("M") && AppContext.stationConfig.includeWalk)
	        {
	           	item.setBackground(0, new Color(display,new RGB(255,185,255)));
	        }
	        	
	        item.setFont(0, AppContext.fonts.getFont(8));
	    }
	    	
	    detailTable.setRedraw(true);
	    updateLayout(detailTable);
	      
	    // weather must already have been set by computeSummary for the button to show the current
	    // shift's note.
	    weatherButton.setText("天氣 " + weather);
	}
	    
	/*
	* 刪除班報
	*/
	static boolean deleteShift(String shift)
	{
		boolean ok = true;
			
		// Anything other than a nine-character code returns false without touching the database.
		if (shift.length() != 9)
		{
			ok = false;
		}
		else
		{
			Statement stmt = null;
			
			try
			{
				Connection connection = AppContext.getConnection();
				stmt = connection.createStatement();
					
				// The first five characters of the code, the year and month of its date, name
				// per-month transaction tables; a table that does not exist is skipped.
				String d_tran = "d_tran_" + shift.substring(0, 5);
				String d_tran_detl = "d_tran_detl_" + shift.substring(0, 5);
				if (LogUtil.tableExists(connection, d_tran))
				{
					runUpdate(connection, "delete from " + d_tran + " where shift=?", shift);
				}
				if (LogUtil.tableExists(connection, d_tran_detl))
				{
					runUpdate(connection, "delete from " + d_tran_detl + " where shift=?", shift);
				}
				// d_gun_shift and d_cmn rows for the shift are deleted once the month tables have
				// been handled.
				runUpdate(connection, "delete from d_gun_shift where shift=?", shift);
				runUpdate(connection, "delete from d_cmn where shift=?", shift);
			}
			catch (Exception e)
			{
				// Any exception makes the result false; the deletes run as separate statements,
				// one after another.
				ok = false;
				System.err.println(e);
			}
			finally
			{
				try
				{
					stmt.close();
				}
				catch (Exception e)
				{
					
				}
			}
		}
			
		return ok;
	}
	    
	/**
	 * Resets shifts and returns the field at the end, so the result is whatever shifts holds once
	 * the progress window closes, or an empty vector if nothing replaced it.
	 */
	final Vector loadShifts()
	{
		shifts = new Vector();
	
		try
		{
			final Display display = Display.getDefault();
	    	// A 500x60 window centred on the first monitor holds only the progress bar.
	    	final Shell loadShell = new Shell(SWT.BORDER); //建立另外一個虛擬的Shell啟動執行緒載入交易資料
	    	Monitor[] monitors = display.getMonitors();
			final int subWidth = 500;
			final int subHeight = 60;
			loadShell.setSize(subWidth,subHeight);
	    	int x = monitors[0].getBounds().x + Math.max(0,(monitors[0].getBounds().width-subWidth)/2);
			int y = monitors[0].getBounds().y + Math.max(0,(monitors[0].getBounds().height-subHeight)/2); 
			loadShell.setBounds(x,y, subWidth, subHeight);
			loadShell.setBackground(new Color(display, new RGB(64,128,128)));
			loadShell.addPaintListener(new BorderPainter3(loadShell, display));
			final ProgressBar loadBar = new ProgressBar(loadShell, SWT.HORIZONTAL);
			loadBar.setMinimum(0);
			loadBar.setMaximum(100);
			loadBar.setSelection(0);
	    	loadBar.setBounds(6, 6, subWidth-12, subHeight-12);
	    	loadBar.addPaintListener(new ProgressPaintListener(loadBar, display));
	    	
	    	// The loader thread gets this instance, the bar and the shell; the loop below ends
	    	// only when that shell is disposed.
	    	LoadThread loadThread = new LoadThread(this, display, loadBar, loadShell);
			loadThread.start();
			loadShell.setActive();
			loadShell.open();
		
		    while(!loadShell.isDisposed())
		    {
		    	if (!display.readAndDispatch()) display.sleep();
		    }
		}
		catch(Exception e)
		{
			
		}
		
		return shifts;
	}
	    
	/**
	 * Returns one-element rows of distinct shift codes matching whereClause, moving pg along as it
	 * reads, and fills in selectedShift when it is empty.
	 */
	final Vector loadShiftList(final ProgressBar pg)
	{
		Vector v = new Vector();
			
		// With no connection, the result is an empty list and selectedShift is left untouched.
		if (AppContext.getConnection() == null) return v;
		
		Statement stmt = null;
		
		try
		{
			stmt = AppContext.getConnection().createStatement();
			
			String where = whereClause.length() == 0 ? "" : " where " + whereClause;
			int i = 0;
			int rowCount = 0;
			// The count is of d_cmn rows, not distinct shifts, so the bar stays below 100. With 30
			// rows over 10 shifts it peaks at 100 * 9 / 30 = 30.
			ResultSet rs_count = stmt.executeQuery("select count(*) from d_cmn " + where);
			if (rs_count.next())
			{
				rowCount = rs_count.getInt(1);
			}
			rs_count.close();
			
			// Grouping by shift gives one entry per code in ascending string order, which for full
			// codes means by date and then by shift number.
			ResultSet rs = stmt.executeQuery("select shift from d_cmn " + where + " group by shift order by shift");
			while(rs.next())
			{
				if (rowCount > 0) pg.setSelection(100 * i++ / rowCount);
				v.addElement(new String[] {rs.getString(1)});
	       	}
	       	rs.close();
	       	
	       	// 未指定班別時, 選取最後或最前的班別
	       	if (selectedShift.length() == 0 && v.size() > 0)
	       	{
	       		// selectLast is used once: it picks the newest code and is then cleared, so a
	       		// later load with nothing selected picks the oldest.
	       		if (selectLast)
	    	    {
	    	       	selectedShift = ((String[]) v.get(v.size()-1))[0];
	    	       	selectLast = false;
	    	    }
	    	    else
	    	    {
	    	        selectedShift = ((String[]) v.get(0))[0];
	    	    }
	       	}
		}
		catch (Exception e)
		{
			System.err.println(LogUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			
			}
		}
		
		return v;
	}
	    
	/**
	 * Uses the same progress-window pattern as loadShifts, passes modified to the loader thread
	 * unchanged, and returns summaryRows once the window closes.
	 */
	final Vector loadSummary(final boolean modified)
	{
		summaryRows= new Vector();
		try
		{
			final Display display = Display.getDefault();
		    final Shell loadShell = new Shell(SWT.BORDER); //建立另外一個虛擬的Shell啟動執行緒載入交易資料
		    Monitor[] monitors = display.getMonitors();
		    final int subWidth = 500;
		    final int subHeight = 60;
		    loadShell.setSize(subWidth,subHeight);
		    int x = monitors[0].getBounds().x + Math.max(0,(monitors[0].getBounds().width-subWidth)/2);
		    int y = monitors[0].getBounds().y + Math.max(0,(monitors[0].getBounds().height-subHeight)/2); 
		    loadShell.setBounds(x,y, subWidth, subHeight);
		    loadShell.setBackground(new Color(this.display, new RGB(64,128,128)));
		    loadShell.addPaintListener(new BorderPainter3(loadShell, display));
		    final ProgressBar loadBar = new ProgressBar(loadShell, SWT.HORIZONTAL);
		    loadBar.setMinimum(0);
		    loadBar.setMaximum(100);
		    loadBar.setSelection(0);
		    loadBar.setBounds(6, 6, subWidth-12, subHeight-12);
		    loadBar.addPaintListener(new ProgressPaintListener(loadBar, display));
		    	
		    SummaryLoadThread loadThread = new SummaryLoadThread(this, display, loadBar, loadShell, modified);
		    loadThread.start();
		    loadShell.setActive();
		    loadShell.open();
		
		    while(!loadShell.isDisposed())
		    {
		    	if (!display.readAndDispatch()) display.sleep();
		    }
	    }
		catch(Exception e)
		{
			
		}
		
		return summaryRows;
	}
	    
	/**
	 * Builds the 17 summary rows for selectedShift. Each row pairs the d_cmn amounts stored per
	 * island with amounts recomputed from transaction queries, and the method can first write the
	 * recomputed amounts back.
	 */
	final Vector computeSummary(final boolean modified, final ProgressBar pg)
	{
		Vector v = new Vector();
			
		// Row index p becomes the letter 'A' + p, so A is main oil, D gross sales, N cash due, O
		// actual cash, P change and Q the surplus or shortfall.
		String[] rowItems = {"主油金額", "商品金額", "其它收入", "總銷金額A+B+C", "銷售折讓", "其它折抵", "油票", "信用卡", "其它卡片", "簽帳", "主油品免稅額", "試桶", "走字", "應繳現金", "實繳現金", "零用金", "盈(+)虧(-)"};
		// Stored amounts from d_cmn and recomputed amounts use 10 island slots of 17 rows each,
		// indexed island - 1.
		int[][] storedByIsland = new int[10][17];
		int[] totals = new int[17];
		int[][] computedByIsland = new int[10][17];
		int[] computedTotals = new int[17];
			
		// The progress steps advance as each per-island query returns.
		pg.setSelection(10);
		// Each helper returns one amount per island, indexed island - 1.
		int[] aryMain = ReportHelper.getShiftRealAmounts(selectedShift);
		pg.setSelection(20);
		int[] prdAry = ReportHelper.getSalesByIsland(selectedShift);
		pg.setSelection(30);
		int[] arOth = ReportHelper.getLateAmtByIsland(selectedShift);
		pg.setSelection(40);
		int[] discAry = ReportHelper.getDiscount131ByIsland(selectedShift);
		pg.setSelection(50);
		int[] discOthAry = ReportHelper.getDiscountByIsland(selectedShift);
		pg.setSelection(60);
		int[] discTicketAry = ReportHelper.getTicketAmtByIsland(selectedShift);
		pg.setSelection(70);
		int[] credit931Ary = ReportHelper.getPayment931ByIsland(selectedShift);
		pg.setSelection(85);
		int[] credit932Ary = ReportHelper.getPaymentOver931ByIsland(selectedShift);
		pg.setSelection(90);
		int[] customer903Ary = ReportHelper.getPayment903ByIsland(selectedShift);
		pg.setSelection(95);
		int[] noTaxAry = ReportHelper.getNoTaxByIsland(selectedShift);
		int[] testAry = ReportHelper.getPayment900Type801ByIsland(selectedShift);
		int[] walkAry = ReportHelper.getPayment900Type802ByIsland(selectedShift);
			
		// Rows 0 to 12 are recomputed per island; rows 13 to 16 are never recomputed and stay 0.
		for(int i=1; i <= islandCount; i++)
		{
			computedByIsland[i-1][0] = aryMain[i-1];
			computedByIsland[i-1][1] = prdAry[i-1];
			computedByIsland[i-1][2] = arOth[i-1];
			// For example, main oil 50000 plus goods 3000 plus other income 2000 gives gross sales
			// of 55000.
			computedByIsland[i-1][3] = aryMain[i-1] + prdAry[i-1] + arOth[i-1];
			computedByIsland[i-1][4] = discAry[i-1];
			computedByIsland[i-1][5] = discOthAry[i-1];
			computedByIsland[i-1][6] = discTicketAry[i-1];
			computedByIsland[i-1][7] = credit931Ary[i-1];
			computedByIsland[i-1][8] = credit932Ary[i-1];
			computedByIsland[i-1][9] = customer903Ary[i-1];
			computedByIsland[i-1][10] = noTaxAry[i-1];
			computedByIsland[i-1][11] = testAry[i-1];
			computedByIsland[i-1][12] = walkAry[i-1];
			
			// When modified is set, each island's recomputed amounts are written to d_cmn before
			// the table is read below, so for the flagged items the stored and recomputed columns
			// then agree.
			if (modified)
			{
				// The padded island number is the island key used in the updates below.
				String island = CommonUtil.padNumber(i, 2);
				int[] islandAmounts = computedByIsland[i-1];
					
				if (selectedShift.length() == 9)
				{
					// Writes happen only when both configured settings are seven characters long
					// and the shift's first seven characters fall between them inclusive, compared
					// as strings; otherwise nothing is written for this island.
					String newMonth = selectedShift.substring(0, 7);
					boolean validStartDate = AppContext.stationConfig.settingStartMonth.length() == 7;
					boolean validEndDate = AppContext.stationConfig.settingEndMonth.length() == 7;
					boolean valid1 = newMonth.compareTo(AppContext.stationConfig.settingStartMonth) >= 0;
					boolean valid2 = newMonth.compareTo(AppContext.stationConfig.settingEndMonth) <= 0;
					
					if (!validStartDate || !validEndDate || !(valid1 && valid2))
					{
						
					}
					else
					{
						Statement stmt = null;
							
						try
						{
							stmt = AppContext.getConnection().createStatement();
							
							// Only items whose station flag is on go into the SET list, each
							// followed by a comma.
							String q = "update d_cmn set ";
							if (AppContext.stationConfig.includeMainOil)
							{
								q += "amt_gun=" + islandAmounts[0] + ",";
							}
							if (AppContext.stationConfig.includeGoods)
							{
								q += "amt_prd=" + islandAmounts[1] + ",";
							}
							if (AppContext.stationConfig.includeOtherIncome)
							{
								q += "amt_other=" + islandAmounts[2] + ",";
							}
							if (AppContext.stationConfig.includeSalesDiscount)
							{
								q += "disc_131=" + islandAmounts[4] + ",";
							}
							if (AppContext.stationConfig.includeOtherDeduction)
							{
								q += "disc_other=" + islandAmounts[5] + ",";
							}
							if (AppContext.stationConfig.includeOilCoupon)
							{
								q += "ticket_121=" + islandAmounts[6] + ",";
							}
							if (AppContext.stationConfig.includeCreditCard)
							{
								q += "credit_931=" + islandAmounts[7] + ",";
							}
							if (AppContext.stationConfig.includeOtherCard)
							{
								q += "credit_other=" + islandAmounts[8] + ",";
							}
							if (AppContext.stationConfig.includeCheckbook)
							{
								q += "customer_903=" + islandAmounts[9] + ",";
							}
							if (AppContext.stationConfig.includeMainOilExempt)
							{
								q += "notax=" + islandAmounts[10] + ",";
							}
							if (AppContext.stationConfig.includeTrial)
							{
								q += "test=" + islandAmounts[11] + ",";
							}
							if (AppContext.stationConfig.includeWalk)
							{
								q += "walk=" + islandAmounts[12] + ",";
							}
							// A trailing comma means at least one flag was on; with none, no
							// update of any kind runs for this island.
							if (q.endsWith(","))
							{
								// The final comma is cut before the WHERE clause is appended.
								runUpdate(stmt.getConnection(), q.substring(0, q.length()-1) + " where shift=? and island=?", selectedShift, island);
									
								// Order matters: amt_total is recomputed before cash, and cash
								// before the difference, because each formula uses the one before
								// it.
								runUpdate(stmt.getConnection(), "update d_cmn set amt_total=(amt_gun+amt_prd+amt_other) where shift=? and island=?", selectedShift, island);
								runUpdate(stmt.getConnection(), "update d_cmn set cash=(amt_total-(disc_131 + disc_other + ticket_121+ credit_931+ credit_other+ customer_903 + notax+ test + walk)) where shift=? and island=?", selectedShift, island);
									
								// With auto calculation, actual cash becomes cash due plus change
								// and the difference becomes 0. Otherwise diff = cash_real -
								// change - cash, for example 12500 - 2000 - 10000 = 500.
								if (AppContext.stationConfig.autoCalcReport)
								{
									runUpdate(stmt.getConnection(), "update d_cmn set cash_real=(cash+change),diff=0 where shift=? and island=?", selectedShift, island);
								}
								else
								{
									runUpdate(stmt.getConnection(), "update d_cmn set diff=(cash_real-change-cash) where shift=? and island=?", selectedShift, island);
								}
							}
						}
						catch (Exception e)
						{
							System.err.println(LogUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
						}
						finally
						{
							try
							{
								stmt.close();
							}
							catch (Exception e)
							{
								
							}
						}
					}
				}
			}
		}
			
		pg.setSelection(96);
		PreparedStatement stmt2 = null;
		
		try
		{
			// Reads every island row of the shift from d_cmn, including rows this method may just
			// have updated.
			stmt2 = AppContext.getConnection().prepareStatement("select * from d_cmn where shift=? order by island");
			stmt2.setString(1, selectedShift);
			ResultSet rs = stmt2.executeQuery();
			while(rs.next())
			{
				String island = rs.getString("island");
				// The island key is parsed as a number, so "01" is island 1; a key of 0 or above
				// 10 is skipped.
				int m = Integer.valueOf(island);
				if (m > 0 && m <= storedByIsland.length)
				{
					for(int i=0; i < storedByIsland[m-1].length; i++)
					{
						// Row p is read from column p + 3 of select *, so d_cmn's columns from the
						// third on must follow the order of rowItems.
						storedByIsland[m-1][i] = rs.getInt(i+3);
					}
				}
			}
			rs.close();
	
			// Totals add all ten slots, so stored rows for islands above islandCount still count
			// toward the total column.
			for(int j=0; j < storedByIsland.length; j++)
			{
				for(int k=0; k < storedByIsland[j].length; k++)
				{
					totals[k] = totals[k] + storedByIsland[j][k];
				}
			}
			
			//取得天氣字串
			if (selectedShift.length() == 9)
			{
				PreparedStatement weatherStmt = stmt2.getConnection().prepareStatement("SELECT * FROM d_weather where date=?");
				try
				{
					weatherStmt.setString(1, selectedShift);
					ResultSet rs3 = weatherStmt.executeQuery();
					if (rs3.next())
					{
						weather = rs3.getString("weather");
					}
					else
					{
						weather = "";
					}
					rs3.close();
				}
				finally
				{
					weatherStmt.close();
				}
			}
		}
		catch (Exception e)
		{
			System.err.println(LogUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		}
		finally
		{
			try
			{
				stmt2.close();
			}
			catch (Exception e)
			{
								
			}
		}
			
		// 組出班別統計資料
		pg.setSelection(97);
		// Recomputed totals also sum all ten slots, but only the first islandCount slots were
		// filled.
		for(int m=0; m < computedByIsland.length; m++)
		{
			for(int n=0; n < computedByIsland[m].length; n++)
			{
				computedTotals[n] = computedTotals[n] + computedByIsland[m][n];
			}
		}
		for(int p=0; p < totals.length; p++)
		{
			// Each row follows the detail table's layout: letter, name, an amount/detail pair per
			// island, then total and detail.
			String[] fields = new String[2 + 2*islandCount + 2];
			fields[0] = (char) (65 + p) + "";
			fields[1] = rowItems[p];
			
			for(int q=1; q <= islandCount; q++)
			{
				fields[2+2*(q-1)] = storedByIsland[q-1][p] + "";
				
				// Rows N to Q have no recomputed value, so their detail cells are blank.
				if (p >= 13)
				{
					fields[2+2*(q-1)+1] = "";  // 小計
				}
				else
				{
					fields[2+2*(q-1)+1] = computedByIsland[q-1][p] + "";
				}
			}
		
			fields[2+2*islandCount] = totals[p] + "";
			
			if (p >= 13)
			{
				fields[2+2*islandCount+1] = ""; // 總計
			}
			else
			{
				fields[2+2*islandCount+1] = computedTotals[p] + "";
			}
		
			v.addElement(fields);
		}
		pg.setSelection(99);
		
		return v;
	}
		
	// 驗證新班報是否合法, 傳回 [0]=ok 或 error, [1]=各島油槍數 或 錯誤訊息
	// 資料庫錯誤時, 錯誤訊息為[資料庫錯誤]
	public static String[] validateNewShift(String newShift)
	{
		// Starts as the database-error result, which is also what any exception leaves in place.
		String[] array = new String[] {"error", "資料庫錯誤"};
		
		// Both connections are needed: d_cmn is read on the main one and gun_total on the
		// secondary one.
		if (AppContext.getConnection() == null || AppContext.getSecondaryConnection() == null) return array;

		// 班別長度正確否
		if (newShift.length() != 9)
		{
			array = new String[] {"error", "班別 " + newShift + " 長度不正確"};
		}
		else
		{
			PreparedStatement stmt = null;
			PreparedStatement stmt2 = null;
			   				
			try
			{
				stmt = AppContext.getConnection().prepareStatement("select * from d_cmn where shift=?");
				stmt2 = AppContext.getSecondaryConnection().prepareStatement("select island,count(*) from gun_total where shift=? group by island order by island");
				
				stmt.setString(1, newShift);
				ResultSet rs = stmt.executeQuery();
				// A new shift is accepted only when d_cmn has no rows for it and gun_total has
				// readings for it.
				if (!rs.next())
				{
					String message = "";
						
					stmt2.setString(1, newShift);
					ResultSet rs1 = stmt2.executeQuery();
					while(rs1.next())
					{
						String island = rs1.getString(1);
						int cnt = rs1.getInt(2);
						// Adds one line per island, for example "02 島 共 8 槍" followed by a blank
						// line.
						message += island + " 島" + " 共 " + cnt + " 槍" + "\n\n";
					}
					rs1.close();
						
					// 新班報不存在, 但指定班別無油槍累計值
					if (message.length() == 0)
					{
						array = new String[] {"error", "班別 " + newShift + " 無油槍累計值"};
					}
					else // 新班報合法
					{
						array = new String[] {"ok", message};
					}
				}
				else // 新班報已存在
				{
					array = new String[] {"error", "班別 " + newShift + " 已存在"};
				}
				rs.close();
			}
			catch (Exception e)
			{
				System.err.println(e);
			}
			finally
			{
				try
				{
					stmt.close();
					stmt2.close();
				}
				catch (Exception e)
				{
					
				}
			}
		}
		
		return array;
	}
	    
	// 傳回指定班別是否存在, 0/1
	public static boolean shiftExists(String newShift)
	{
		// Any d_cmn row for the code means the shift exists; a failed query also gives false.
		boolean ok = false;
			
		PreparedStatement stmt = null;
		
		try
		{
			stmt = AppContext.getConnection().prepareStatement("select * from d_cmn where shift=?");
			
			stmt.setString(1, newShift);
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
			{
				ok = true;
			}
			rs.close();
		}
		catch (Exception e)
		{
			System.err.println(e);
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
					
			}
		}
			
		return ok;
	}
	    
	// 若正確 -> 傳回新班別 例如:1070101_1
	// 報錯   -> 傳回空字串
	public static String nextShift(String currentShift)
	{
		String shift = "";
		
		// 班別長度正確否
		if (currentShift.length() != 9)
		{
			
		}
		else
		{
			Statement stmt = null;
			
			try
			{
				stmt = AppContext.getSecondaryConnection().createStatement();
				// The next shift is first sought in gun_total as the smallest code greater than
				// the current one in string order.
				PreparedStatement nextStmt = stmt.getConnection().prepareStatement("SELECT shift FROM gun_total where shift>? group by shift order by shift");
				try
				{
					nextStmt.setString(1, currentShift);
					ResultSet rs = nextStmt.executeQuery();
					if (rs.next())
					{
						shift = rs.getString(1);
					}
					rs.close();
				}
				finally
				{
					nextStmt.close();
				}
				   
				// With no later reading, the next code is derived from the highest shift number in
				// the shift table.
				if (shift.length() != 9)
				{
					int maxShiftNo = 0;
					ResultSet rs1 = stmt.executeQuery("SELECT * FROM shift order by shift desc");
					if (rs1.next())
					{
						// The shift column is read as an integer; 0 or no row leaves the result
						// empty.
						maxShiftNo = rs1.getInt("shift");
					}
					rs1.close();
					
					if (maxShiftNo <= 0)
					{
						
					}
					else
					{
						// The last shift of a day rolls over to shift 1 of the next day. With a
						// highest number of 6, a code ending _6 moves to the next date's _1, while
						// one ending _3 becomes _4 on the same date.
						if (currentShift.endsWith("_" + maxShiftNo))
						{
							String tempCurrDate = currentShift.substring(0, 7);
							// The three-digit year has 1911 added, the day is advanced, and 1911
							// is subtracted again, so month and year boundaries are left to
							// addDays.
							String currentDate = Integer.valueOf(tempCurrDate.substring(0, 3))+1911 + "/" + tempCurrDate.substring(3,5) + "/" + tempCurrDate.substring(5); //民國年轉西元
							currentDate = CommonUtil.addDays(currentDate, 1); //加一天
							tempCurrDate = Integer.valueOf(currentDate.substring(0, 4))-1911 + currentDate.substring(5, 7) + currentDate.substring(8);
							shift = tempCurrDate + "_1";
						}
						else
						{
							// The shift digit is the ninth character; the new code keeps the
							// seven-character date.
							int shiftNo = Integer.valueOf(currentShift.substring(8)) + 1;
							shift = currentShift.substring(0, 7) + "_" + shiftNo;
						}
					}
				}
			}
			catch (Exception e)
			{
				System.err.println(LogUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
			}
			finally
			{
				try
				{
					stmt.close();
				}
				catch (Exception e)
				{
					
				}
			}
		}
		
		return shift;
	}
	    
	// 傳回最後班別, 失敗 空字串
	public static String lastShift()
	{
		// Returns the highest code in string order, which for nine-character codes is the latest
		// date and shift; it is empty if the table has no rows or the query fails.
		String shift = "";
			
		Statement stmt = null;
		
		try
		{
			stmt = AppContext.getConnection().createStatement();
			ResultSet rs = stmt.executeQuery("SELECT shift FROM d_cmn order by shift desc limit 1");
			if (rs.next())
			{
				shift = rs.getString(1);
			}
			rs.close();
		}
		catch (Exception e)
		{
			System.err.println(LogUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
					
			}
		}
			
		return shift;
	}
	    
	public static void showHelp(final Shell parent)
	{
		Vector v =  new Vector();
	    Vector settingVector =  new Vector();
	    // Thirty slots, of which 13 are filled; the null slots are skipped below.
	    String[] list = new String[30];
	    // Each entry splits on @@ into six fields matching the help table's columns: letter, name,
	    // description, payment code, transaction type and detail category; blank fields hold a
	    // single space.
	    list[0] = "A@@油槍錶@@各島油槍累計值@@ @@ @@ ";
     	list[1] = "B@@商品金額@@銷售非主油商品 例如:副產品、洗車@@901或931@@800@@102 或 103";
     	list[2] = "C@@其它收入@@銷售非主油商品及非商品 例如:儲值卡@@901或931@@800@@非101,102,103等";
	    list[3] = "D@@總銷金額@@A+B+C@@ @@ @@ ";
	    list[4] = "E@@銷售折讓@@前台銷售即時降價金額 例如:會員降價或自助降價@@901或931@@800@@131"; 
	    list[5] = "F@@其它折抵@@前台車隊卡、捷利卡、營業卡或農機補助等抵扣@@車隊卡為905@@800@@132";
	    list[6] = "G@@油票@@油商所發行的加油券@@901或931@@800@@121";
	    list[7] = "H@@信用卡@@刷信用卡VISA、MASTER、JCB等信用卡@@931@@800@@ ";
	    list[8] = "I@@其它卡片@@刷其它卡片 例如:悠遊卡@@93*@@800@@ ";
		list[9] = "J@@簽帳@@加油站簽約客戶@@903@@800@@ ";
	    list[10] = "K@@主油品免稅額@@主油品免稅額 例如:農機或漁業用油的免稅金額@@901或931@@800@@101且稅別 TF";
	    list[11] = "L@@試桶@@油槍試桶金額 例如:度量衡或油槍維修等@@900@@801@@ ";
	    list[12] = "M@@走字@@提油槍尚未加油時加油機面板已開始跑的金額@@900@@802@@ ";
	    
	    for(int i=0; i < list.length; i++)
	    {
	    	if (list[i] == null) continue;
	    	v.addElement(list[i].split("@@"));
	    }	
	    
	    Statement stmt = null;
		
		try
		{
			stmt = AppContext.getConnection().createStatement();
			ResultSet rs = stmt.executeQuery("SELECT * FROM s_cmn_shift order by id");
			while(rs.next())
			{
				String setName = rs.getString("set_name");
				String setValue = rs.getString("set_value");
				// Rows named 保留 are left out of the settings table.
				if (setName.equals("保留")) continue;
				
				settingVector.addElement(new String[] {setName, setValue});
	       	}
	       	rs.close();
	       	
		}
		catch (Exception e)
		{
			System.err.println(LogUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
		
			}
		}
		
		// The parent stays disabled while the help window's own event loop runs, and is re-enabled
		// after it closes even if building the window fails.
		parent.setEnabled(false);
		
		try
		{
			helpDisplay = Display.getDefault();
			helpShell = new Shell(parent, SWT.BORDER|SWT.CLOSE);
	    	final Monitor[] monitors = helpDisplay.getMonitors();
	    	helpShell.setLayout(new GridLayout (1, false));
	    	helpShell.setSize(888, 768);
	    	// Centred on the first monitor; at 1920 x 1080 the window starts at (516, 156).
	    	int x = monitors[0].getBounds().x + Math.max(0,(monitors[0].getBounds().width-888)/2);
	    	int y = monitors[0].getBounds().y+Math.max(0,(monitors[0].getBounds().height-768)/2); 
	    	helpShell.setBounds(x,y, 888, 768);
	    	helpShell.setBackground(new Color(helpDisplay, new RGB(255,128,64)));
	    	helpShell.setText("輔助說明及參數設定");
	    	helpShell.setImage(AppContext.images.getImage("Help"));
	    	
	       	Composite detailComposite1 = new Composite(helpShell, SWT.None);
	    	detailComposite1.setLayout(new FillLayout(SWT.VERTICAL));
	    	detailComposite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	    	GridLayout grid = new GridLayout();
	    	grid.numColumns = 1;
	    	detailComposite1.setLayout(grid);
	    	
	    	Group detailGroup1 = new Group(detailComposite1, SWT.None);
	    	detailGroup1.setLayout(new GridLayout (1, false));
	    	detailGroup1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
	    	    	
	    	final Table detailTable1 = new Table(detailGroup1, SWT.SINGLE|SWT.BORDER|SWT.VIRTUAL|SWT.FULL_SELECTION);
	    	GridData detailGridData = new GridData(GridData.FILL_BOTH);
	    	detailTable1.setLayoutData(detailGridData);
	    	detailTable1.setBackground(new Color(helpDisplay, new RGB(255, 255, 208)));
	    	detailTable1.setForeground(helpDisplay.getSystemColor(SWT.COLOR_BLACK));
	    	
	    	String[] detailTitles = {"序", "名稱", "說明", "付款代號", "交易類型", "明細類別代號 "};
	       	TableColumn[] detailColumns = new TableColumn[6];
	       	for(int i=0; i < 6; i++)
	       	{
	       		detailColumns[i] = new TableColumn(detailTable1, SWT.LEFT);
	       		detailColumns[i].setResizable(true);
	       	 	detailColumns[i].setText(detailTitles[i]);
	       	 	detailColumns[i].setWidth(138);
	       	}
	       	detailTable1.setFont(AppContext.fonts.getFont(11));
	       	detailTable1.setHeaderVisible(true);
	       	detailTable1.setLinesVisible(true);
	       	// Both tables register lazy-fill listeners over their vectors, and rows are also added
	       	// directly after open below.
	       	detailTable1.addListener(SWT.SetData, new HelpLazyFillListener(detailTable1, v));
	       	detailTable1.addListener(SWT.MeasureItem, new HelpMeasureListener());
	       	
	       	final Table settingTable = new Table(detailGroup1, SWT.SINGLE|SWT.BORDER|SWT.VIRTUAL|SWT.FULL_SELECTION);
	       	GridData gridData = new GridData(GridData.FILL_BOTH);
	       	settingTable.setLayoutData(gridData);
	       	settingTable.setBackground(new Color(helpDisplay, new RGB(255, 255, 208)));
	       	settingTable.setForeground(helpDisplay.getSystemColor(SWT.COLOR_BLACK));
	    	
	       	String[] columnTitles = {"班報登錄參數設定名稱", "設定值"};
	       	TableColumn[] settingColumns = new TableColumn[columnTitles.length];
	       	for(int i=0; i < 2; i++)
	       	{
	       		settingColumns[i] = new TableColumn(settingTable, SWT.LEFT);
	       		settingColumns[i].setResizable(true);
	       	 	settingColumns[i].setText(columnTitles[i]);
	       	 	settingColumns[i].setWidth(i == 0 ? 500 : 100);
	       	}
	       	settingTable.setFont(AppContext.fonts.getFont(11));
	       	settingTable.setHeaderVisible(true);
	       	settingTable.setLinesVisible(true);
	       	settingTable.addListener(SWT.SetData, new HelpLazyFillListener(settingTable, settingVector));
			settingTable.addListener(SWT.MeasureItem, new HelpMeasureListener());
			
			String[] menuTitles = {"設定班報登錄參數", "離開"};
	        Image[] menuImages = {AppContext.images.getImage("Recal"), AppContext.images.getImage("Quit")};
	        
	        Composite helpButtonBar = new Composite(detailComposite1, SWT.NONE);
	        helpButtonBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		    helpButtonBar.setLayout(new GridLayout(2, true));
		    ToolBar[] toolBars = new ToolBar[menuTitles.length];
		    for(int i=0; i < menuTitles.length; i++)
		    {
		    	toolBars[i] = new ToolBar(helpButtonBar, SWT.FLAT);
		    	toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
		    	toolBars[i].setFont(AppContext.fonts.getFont(12));
		    	toolBars[i].setBackground(new Color(helpDisplay, new RGB(255, 128, 0)));
		    	toolBars[i].setCursor(cursor);
		    	ToolItem headItem = new ToolItem(toolBars[i], SWT.PUSH);
		    	headItem.setText(menuTitles[i]);
		    	headItem.setImage(menuImages[i]);
		    	headItem.addSelectionListener(new HelpToolBarListener(headItem));
		    }
	    	
	        helpShell.setActive();
	    	helpShell.open();
	    	
	    	detailTable1.removeAll();
	   		detailTable1.setRedraw(false);
	   		for(int i=0; i < v.size(); i++)
		    {
	   			TableItem item = new TableItem(detailTable1, SWT.NULL);
	   			item.setText((String[]) v.get(i));
	   			item.setForeground(0, new Color(helpDisplay, new RGB(255,0,0)));
	   			item.setForeground(3, new Color(helpDisplay, new RGB(0,0,255)));
	   			item.setForeground(4, new Color(helpDisplay, new RGB(0,0,255)));
	   			item.setForeground(5, new Color(helpDisplay, new RGB(255,0,0)));
	       	}
	      	detailTable1.setRedraw(true);
	      	
	      	TableColumn[] columns1 = detailTable1.getColumns();
	        for(final TableColumn column : columns1)
	        {
	        	column.pack();
	        }
	            
	        settingTable.removeAll();
		   		settingTable.setRedraw(false);
		   		for(int i=0; i < settingVector.size(); i++)
			    {
		   			TableItem item = new TableItem(settingTable, SWT.NULL);
		   			item.setText((String[]) settingVector.get(i));
		   			// Values equal to "true" in any letter case are shown red, all others blue.
		   			if (item.getText(1).toLowerCase().equals("true"))
		   			{
		   				item.setForeground(1, new Color(helpDisplay, new RGB(255,0,0)));
		   			}
		   			else
		   			{
		   				item.setForeground(1, new Color(helpDisplay, new RGB(0,0,255)));
		   			}
		       	}
		      	settingTable.setRedraw(true);
		      	
		      	TableColumn[] columns = settingTable.getColumns();
		        for(final TableColumn column : columns)
		        {
		        	column.pack();
		        }
	    	
	       	// Blocks here until the help window is disposed.
	       	while(!helpShell.isDisposed())
	   		{
	   			if (!helpDisplay.readAndDispatch()) helpDisplay.sleep();
	    	}
		}
		catch (Exception e)
		{
			System.err.println(e);
		}
		
		parent.setEnabled(true);
	}
	
	static void saveWeather(String shift, String weather)
	{
		// An incomplete code or empty text is ignored without touching the database.
		if (shift.length() != 9 || weather.length() == 0) return;
		
		PreparedStatement stmt = null;
		PreparedStatement update = null;
			
		try
		{
			Connection connection = AppContext.getConnection();
			stmt = connection.prepareStatement("SELECT * FROM d_weather where date=?");
			stmt.setString(1, shift);
			ResultSet rs = stmt.executeQuery();
			// Updates the existing row for the code or inserts a new one; only one of the two
			// statements runs.
			if (rs.next())
			{
				update = connection.prepareStatement("update d_weather set weather=? where date=?");
				update.setString(1, weather);
				update.setString(2, shift);
			}
			else
			{
				update = connection.prepareStatement("insert into d_weather (date,weather) values (?,?)");
				update.setString(1, shift);
				update.setString(2, weather);
			}
			update.executeUpdate();
			rs.close();
		}
		catch (Exception e)
		{
			System.err.println(LogUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		}
		finally
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			
			}
			try
			{
				update.close();
			}
			catch (Exception e)
			{
			
			}
		}
	}

	/**
	 * Prepares sql, binds values as strings to parameters 1, 2 and onward in order, executes it
	 * and closes the statement in a finally block; failures reach the caller as SQLException.
	 */
	private static void runUpdate(Connection connection, String sql, String... values) throws SQLException
	{
		PreparedStatement ps = connection.prepareStatement(sql);
		try
		{
			for(int i=0; i < values.length; i++)
			{
				ps.setString(i+1, values[i]);
			}
			ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * The getter and setter share one static flag across all instances; the other members shown
	 * only store and return it.
	 */
	public static boolean getHelpOpen() 
	{
		return helpOpen;
	}

	public static void setHelpOpen(boolean helpOpen) 
	{
		ShiftReport2.helpOpen = helpOpen;
	}
}
