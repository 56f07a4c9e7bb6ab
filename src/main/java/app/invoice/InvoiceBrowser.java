/*
 * Shows invoice summaries from s_collect in a window with an invoice list, a detail table of line
 * items from s_collect_detl, and filter, search and paging controls. The constructor loads the
 * rows before building any widget, fills both tables, then runs an SWT event loop until the window
 * is disposed, so it returns only after the window closes. invoiceRows holds one String[] per
 * invoice plus a trailing total row. invoiceNo, tranTime and island name the selected invoice;
 * they pick the highlighted row in refreshInvoices and key the detail query. ColumnSortListener
 * and SortTask change the package-visible fields table, dir and invoiceRows, then refreshInvoices
 * redraws the list.
 */
package app.invoice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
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
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;


// Invoice summary browser window; the constructor builds, shows and runs it.
public final class InvoiceBrowser extends Thread implements Runnable {

    // Widget references
    Shell shell;
    private Display display;
    private Cursor cursor;
    AppInit utils=new AppInit();
    Table table;
    private Table detailTable;

    // Current selection identifiers for master/detail sync
    String invoiceNo="";
    String tranTime="";
    String island="";

    // Column data and row payloads
    Vector headers;
    /**
     * One String[] of nine display values per invoice, in table column order, followed by one
     * total row when any invoice was read; SortTask replaces the vector with a sorted one.
     */
    Vector invoiceRows ;
    /**
     * One String[] of six values per line item of the selected invoice, in detail-table column
     * order.
     */
    Vector detailRows;

    private Group invoiceGroup;
    private Group detailGroup;
    private Group filterGroup;

    // Number of rows that fit in the table
    int visibleRows=12;

    private ToolBar toolBars[];

    // DB table names and filter
    String tableName ;
    private String detailTableName ;
    private Connection conn;
    /**
     * When non-empty, queryInvoices appends this after " where ".
     */
    String whereClause="";   // default is no where clause

    // Sort direction flag
    int dir=SWT.UP;

    // Construct and show the invoice browser window
    public InvoiceBrowser(Shell parent) {
        // Get the underlying SQL connection
        conn=AppContext.getConnection();
        
        // Summary table read by queryInvoices; the detail table below is read by queryDetails,
        // keyed on the same invoice, tran_time and island values.
        tableName="s_collect";
        detailTableName ="s_collect_detl";
        
        // These titles only go to LogUtil.loadColumns; the table columns built later take their
        // labels from their own array, varNames.
        String titles[]=new String[] {"發票號碼","日期時間","島","發票型式","統一編號","車號","發票金額","稅額","稅別"};
        headers=LogUtil.loadColumns(conn, tableName, titles);
        
        // Column index to field name pairs for the range setting
        Vector columnFields=new Vector();
        // Pairs a column index, kept as a string, with a database field name; columns 0, 4 and 5
        // carry an empty name, and only the first six columns appear. The vector is handed to
        // QueryFilterListener.
        columnFields.addElement(new String[] {"0",""}) ;
        columnFields.addElement(new String[] {"1","date_time"}) ;
        columnFields.addElement(new String[] {"2","island"}) ;
        columnFields.addElement(new String[] {"3","invoice_type"}) ;
        columnFields.addElement(new String[] {"4",""}) ;
        columnFields.addElement(new String[] {"5",""}) ;
        
        // Initialize payload vectors
        AppContext.loadingState.begin();
        // Invoices load first because queryDetails reads invoiceNo, tranTime and island, and
        // queryInvoices fills any of those that are empty from the last row.
        invoiceRows=loadInvoices();
        detailRows=queryDetails();
        AppContext.loadingState.end();
        try{
            // Construct the full browsing window with table, details, and navigation
            display = Display.getDefault();
            shell = new Shell(parent, SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.BORDER) ;
            cursor = new Cursor(display,SWT.CURSOR_HAND);
            Monitor[] monitors=display.getMonitors();
            shell.setLayout(new GridLayout(1,false)) ;
            shell.setSize(1024,768) ;
            // Centers the window on the first monitor, clamped so it never starts left of or above
            // it: on a 1920x1080 monitor at 0,0 the window lands at 448,156, while on an 800-wide
            // monitor the x offset is 0.
            shell.setBounds(monitors[0].getBounds().x+Math.max(0,((monitors[0].getBounds().width  - 1024)/2)),
                            monitors[0].getBounds().y+Math.max(0,((monitors[0].getBounds().height - 768 )/2)),
                            1024, 768) ;
            shell.setBackground(new Color(display,new RGB(255,128,64)));
            shell.setText("匯總發票記錄瀏覽");
            
            // Layout holders
            Composite tableLayout=new Composite(shell,SWT.NONE) ;
            tableLayout.setLayout(new FillLayout(SWT.VERTICAL)) ;
            tableLayout.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1)) ;
            
            // This two-column grid replaces the FillLayout set just above, so the invoice group
            // and the detail group sit side by side.
            GridLayout gl_GridLayout =new GridLayout();
            gl_GridLayout.numColumns=2;
            tableLayout.setLayout(gl_GridLayout) ;
            
            // Left: invoice list group and table
            invoiceGroup=new Group(tableLayout, SWT.NONE);
            invoiceGroup.setLayout(new GridLayout(1,false)) ;
            invoiceGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            // Although the table is VIRTUAL and gets a SetData listener, refreshInvoices also
            // creates every item directly.
            table=new Table(invoiceGroup,SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
            GridData gd_table = new GridData(GridData.FILL_BOTH);
            table.setLayoutData(gd_table);
            table.setCursor(cursor);
            table.setBackground(new Color(display, new RGB(255, 255, 208)));
            table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
            
            // Columns with headers and sorting listeners
            String varNames[]={"發票號碼","日期時間","島","型式","統一編號","車號","發票金額","稅額","稅別"};
            TableColumn column[]=new TableColumn[9];
            for( int i=0 ; i<varNames.length ; i++ ) {
                final int index=i;
                // Columns 6 to 8 (amount, tax, tax type) are right-aligned; the others are
                // left-aligned.
                column[index]=new TableColumn(table,  (i>5)?SWT.RIGHT:SWT.LEFT);
                column[index].setResizable(true);
                column[index].setText(varNames[index]);
                column[index].setWidth(68);
                // The tooltip text comes from dir once, at construction, and nothing here updates
                // it after a sort.
                column[index].setToolTipText((dir==SWT.UP?"順向":"逆向")+"排序");
                // Each header gets its own listener holding its column index, which is passed on
                // to SortTask as the column to sort by.
                Listener sortListener = new ColumnSortListener(this,index);
                column[index].addListener(SWT.Selection, sortListener);
            }
            // Starts with column 0 sorted ascending; SortTask compares the clicked column with
            // this one to decide whether to flip direction.
            table.setSortColumn(column[0]);
            table.setSortDirection(SWT.UP);
            table.setFont(AppContext.fonts.getFont(10));
            table.setHeaderVisible(true);
            table.setLinesVisible(true);
            table.addListener(SWT.SetData, new TableLazyFiller(this));
            table.addListener(SWT.Selection, new TableSelectionHandler(this));
            
            // Details group
            detailGroup=new Group(tableLayout, SWT.NONE);
            detailGroup.setLayout(new GridLayout(1,false)) ;
            detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            detailGroup.setText("明細表");
            detailGroup.setEnabled(true);
            
            // Details table
            detailTable=new Table(detailGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
            GridData gd_detailTable = new GridData(GridData.FILL_BOTH);
            detailTable.setLayoutData(gd_detailTable);
            detailTable.setCursor(cursor);
            detailTable.setBackground(new Color(display, new RGB(255, 255, 208)));
            detailTable.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
            
            // Columns for details table
            String varNames2[]={"編號","名稱","數量","單價","金額","註記"};
            TableColumn column2[]=new TableColumn[6];
            for( int i=0 ; i<varNames2.length ; i++ ) {
                // Columns 2 to 5 are right-aligned; the number and name columns are left-aligned.
                column2[i]=new TableColumn(detailTable,  (i>1)?SWT.RIGHT:SWT.LEFT);
                column2[i].setText(varNames2[i]);
                column2[i].setResizable(true);
                column2[i].setWidth(45);
            }
            detailTable.setFont(AppContext.fonts.getFont(9));
            detailTable.setHeaderVisible(true);
            detailTable.setLinesVisible(true);
            detailTable.addListener(SWT.MeasureItem, new RowHeightSetter(this));
            // These six placeholder rows show until refreshDetails clears them with removeAll and
            // adds one item per detail row.
            detailTable.setItemCount(6);

            // Filtering panel
            filterGroup=new Group(shell, SWT.NONE);
            filterGroup.setLayout(new FillLayout(SWT.VERTICAL)) ;
            filterGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1)) ;
            
            // The three-column grid replaces the FillLayout above, putting the range button, the
            // search text and the search button in one row.
            GridLayout gl_GridLayout2 =new GridLayout();
            gl_GridLayout2.numColumns=3;
            filterGroup.setLayout(gl_GridLayout2) ;
            
            // "Show range setting" button
            Button showFilterButton=new Button(filterGroup, SWT.PUSH | SWT.BORDER | SWT.LEFT);
            showFilterButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
            showFilterButton.setFont(AppContext.fonts.getFont(10));
            showFilterButton.setImage(AppContext.images.getImage("Range"));
            showFilterButton.setText("顯示範圍設定") ;
            showFilterButton.setCursor(cursor);
            showFilterButton.addSelectionListener(new QueryFilterListener(this,columnFields));
            
            // Search text box
            Text searchText=new Text(filterGroup, SWT.LEFT | SWT.BORDER);
            searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            searchText.setFont(AppContext.fonts.getFont(11));
            searchText.setEnabled(true) ;
            // Prefilled with invoiceNo as loading left it; the 10-character limit applies to what
            // the user types.
            searchText.setText(invoiceNo) ;
            searchText.setTextLimit(10);

            // Search button
            Button searchButton=new Button(filterGroup, SWT.BORDER | SWT.PUSH);
            searchButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
            searchButton.setFont(AppContext.fonts.getFont(8));
            searchButton.setImage(AppContext.images.getImage("Search"));
            searchButton.setText("搜尋");
            searchButton.setCursor(cursor);
            searchButton.addSelectionListener(new SearchButtonListener(this,searchText));

            // Toolstrip items for paging/printing/export
            String labels[]={"整理","上頁","下頁","最前端","最末端","列印","轉檔","離開"} ;
            // labels and images are paired by index, and the loop below builds one toolbar per
            // pair, so both arrays must keep eight entries in the same order.
            Image image[]={AppContext.images.getImage("Reflush"),
                           AppContext.images.getImage("Page_up"),
                           AppContext.images.getImage("Page_down"),
                           AppContext.images.getImage("Page_top"),
                           AppContext.images.getImage("Page_bott"),
                           AppContext.images.getImage("Printer24"),
                           AppContext.images.getImage("Excel"),
                           AppContext.images.getImage("Quit")} ;
            Composite c=new Composite(shell,SWT.NONE);
            c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // Eight equal-width cells, one per toolbar, so the buttons are spread evenly across
            // the strip.
            c.setLayout(new GridLayout(8, true));
            c.addPaintListener(new GradientBackgroundPainter(this));
            
            toolBars=new ToolBar[8] ;
            for( int i=0 ; i<8 ; i++ ) {
                toolBars[i]=new ToolBar(c, SWT.FLAT);
                toolBars[i].setLayoutData(new GridData(SWT.CENTER,SWT.TOP,true,true,1,1)) ;
                toolBars[i].setFont(AppContext.fonts.getFont(12));
                toolBars[i].setBackground(new Color(display,new RGB(255,128,0)));
                toolBars[i].setCursor(cursor);
                ToolItem item=new ToolItem(toolBars[i],SWT.PUSH);
                item.setText(labels[i]) ;
                item.setImage(image[i]);
                item.addSelectionListener(new PagingToolListener(this,item)) ;
            }
            shell.addListener(SWT.Traverse, new DefaultEventSuppressor(this));
            
            // The tables are filled after the shell opens; packColumns then reads each table's
            // current bounds to set visibleRows.
            shell.open();
            
            // Initial population of tables
            refreshInvoices() ;
            refreshDetails() ;
            
            // Blocks the constructor until the window is disposed, dispatching events meanwhile;
            // the shared hand cursor is freed only after this.
            while ( !shell.isDisposed() ) {
                if ( !display.readAndDispatch() ) display.sleep();
            }
            cursor.dispose();
        }
        catch( Exception e) {
            // Index 1 of the current thread's stack trace is the frame of the method doing the
            // logging, so its name is printed next to the exception.
            System.err.println(LogUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
        }
        // Runs after the event loop ends or after a caught exception, so the parent is re-enabled
        // in both cases.
        parent.setEnabled(true);
    }

    // Pack all columns and compute how many rows fit in the table.
    private void packColumns( Table table) {
        TableColumn[] tc=table.getColumns() ;
        for( TableColumn c : tc ) c.pack();
        visibleRows=(table.getBounds().height-table.getHeaderHeight()+table.getItemHeight()-1)/(table.getItemHeight()+table.getGridLineWidth());
    }

    // Re-populate the invoice table from invoiceRows, handle selection/footer.
    final void refreshInvoices() {
        table.removeAll();
        // Redraw stays off while items are added and is turned back on before packColumns measures
        // the table.
        table.setRedraw(false) ;
        for( int i=0 ; i<invoiceRows.size() ; i++ ) {
            TableItem ti=new TableItem(table,SWT.NONE);
            ti.setText((String[])invoiceRows.get(i)) ;
            // With no invoice selected, the first row's keys become the selection. For example,
            // empty keys take row 0's number, time and island, and the match test below then
            // selects row 0.
            if(invoiceNo.length()==0) {
                // Initialize default selection
                invoiceNo=table.getItems()[i].getText(0) ;
                tranTime=table.getItems()[i].getText(1) ;
                island=table.getItems()[i].getText(2) ;
            }
            // A row is selected and scrolled to only when all three keys match; if several rows
            // match, the last one wins.
            if( table.getItems()[i].getText(0).equals(invoiceNo) && table.getItems()[i].getText(1).equals(tranTime) &&
                table.getItems()[i].getText(2).equals(island) ) {
                table.setTopIndex(i);
                table.setSelection(i) ;
            }
            // Rows whose first cell is 合計, the total row that queryInvoices appends, are drawn in
            // red.
            if( table.getItems()[i].getText(0).equals("合計") ) {
                ti.setForeground(new Color(display,new RGB(255,0,0)));
            }
        }
        table.setRedraw(true) ;
        packColumns(table) ;
        // The count leaves out the trailing total row: with 5 invoices, invoiceRows has 6 entries
        // and the label shows 5.
        invoiceGroup.setText("總筆數 "+(invoiceRows.size()-1));
        // An empty vector would make the label above show -1, so it is reset to 0 and the
        // selection keys are cleared.
        if (invoiceRows.size()==0) {
            invoiceGroup.setText("總筆數 "+(0));
            invoiceNo="";
            tranTime="";
            island="";
        }
    }

    // Re-populate invoice details table from detailRows for the current selection.
    final void refreshDetails() {
        detailTable.removeAll();
        // Items keep detailRows order, which queryDetails sorts by seq.
        for( int i=0 ; i<detailRows.size() ; i++ ) {
            TableItem ti=new TableItem(detailTable,SWT.NONE);
            ti.setText((String[])detailRows.get(i)) ;
        }
        packColumns(detailTable) ;
    }

    // Load invoice rows while showing a progress dialog.
    final Vector loadInvoices() {
        ProgressBar pb;
        // The field is reset to an empty vector before the dialog runs, and the method returns
        // whatever the field holds once the dialog is disposed.
        invoiceRows=new Vector();
        try{
            Display display = Display.getDefault();
            // The dialog has no parent shell because the constructor calls this before the browser
            // shell is created.
            Shell dialog = new Shell(SWT.BORDER) ;
            Monitor[] monitors=display.getMonitors();
            dialog.setSize(500,60) ;
            // Same centering as the main window, for a 500x60 dialog.
            dialog.setBounds(monitors[0].getBounds().x+Math.max(0,(monitors[0].getBounds().width  - 500)/2),
                             monitors[0].getBounds().y+Math.max(0,(monitors[0].getBounds().height - 60)/2),
                             500, 60);
            dialog.setBackground(new Color(this.display,new RGB(64,128,128))) ;

            dialog.addPaintListener(new BorderPainter2(this,dialog,display));
            
            pb = new ProgressBar(dialog, SWT.HORIZONTAL );
            pb.setMinimum(0);
            pb.setMaximum(100);
            pb.setSelection(0) ;
            pb.setBounds(6,6,488,48);
            pb.addPaintListener(new ProgressTextPainter2(this,pb,display));
            // ProgressUpdater is given the browser, the bar and the dialog; this method then waits
            // in the loop below until the dialog is disposed.
            new ProgressUpdater(this,display,pb,dialog).start();
            dialog.setActive();
            dialog.open();

            while ( !dialog.isDisposed() ) {
                if ( !display.readAndDispatch() ) display.sleep();
            }
        }
        catch( Exception e ) {
        }        
        return invoiceRows;
    }

    // Query invoice rows plus a total row, updating the progress bar.
    final Vector queryInvoices(ProgressBar pb) {
        Vector rowData=new Vector();
        Statement stmt=null;
        try{
            ResultSet rs;
            stmt=conn.createStatement();               
            int total=0,i=0;

            // The same filter text feeds both the count query and the row query, so the total
            // matches the rows that are read.
            String where=(whereClause.length()==0)?"":" where "+whereClause ;
            
            // total is used only as the divisor for the progress percentage.
            if( (rs=stmt.executeQuery("SELECT count(*) FROM "+tableName+" "+where)).next() )
                total=rs.getInt(1);
            rs.close();
            
            int amountTotal=0,taxTotal=0;
            rs=stmt.executeQuery(
              "SELECT * FROM "+tableName+" "+where+" order by tran_time,island");
            while( rs.next() ) {
                // Multiplying before dividing keeps integer division from giving 0 on every row
                // but the last: with total 200, row i=50 sets 25.
                pb.setSelection(100*i++/total);
                
                String invoice=rs.getString("invoice");
                String tran_time=rs.getString("tran_time");
                String island=rs.getString("island");
                String invoice_type=rs.getString("invoice_type");
                String uid=rs.getString("uid");
                String car_no=rs.getString("car_no");
                int amount=rs.getInt("inv_amt");
                int tax=rs.getInt("inv_tax");
                String tax_type=rs.getString("tax_type");
                amountTotal+=amount;
                taxTotal   +=tax;
                rowData.addElement(new String[] { invoice,tran_time,island,invoice_type,uid,
                                                  car_no,String.valueOf(amount),String.valueOf(tax),tax_type });
            }
            rs.close();
            if( rowData.size()>0 ) {
                // Empty selection keys fall back to the last data row, read before the total row
                // is appended.
                invoiceNo=invoiceNo.length()>0 ? invoiceNo : ((String[])rowData.get(rowData.size()-1))[0];
                tranTime=tranTime.length()>0 ? tranTime : ((String[])rowData.get(rowData.size()-1))[1];
                island=island.length()>0 ? island : ((String[])rowData.get(rowData.size()-1))[2];
                // The total row is added only when at least one row was read; of its cells, only
                // amount and tax hold numbers, the int sums of inv_amt and inv_tax.
                rowData.addElement(new String[] {"合計","","","","","", String.valueOf(amountTotal), String.valueOf(taxTotal),"" }) ;
            }
        } catch( Exception e ) {
            // Rows read before a failure are still returned, without the total row if the failure
            // came during reading.
            System.err.println(LogUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e) ;
        } finally {
            // If createStatement failed, stmt is still null, and this catch also absorbs the
            // resulting exception.
            try{ stmt.close(); } catch( Exception e ) {}
        }
        return rowData;
    }

    // Query detail table rows for current invoice+island+tran_time.
    final Vector queryDetails() {
        Vector rowData=new Vector();
        PreparedStatement stmt=null;
        try{
            ResultSet rs;
            // The three keys are bound as parameters in the order invoice, tran_time, island; with
            // no selection they are empty strings.
            stmt=conn.prepareStatement("select * from "+detailTableName+" where invoice=? and tran_time=? and island=? order by seq") ;
            stmt.setString(1,invoiceNo);
            stmt.setString(2,tranTime);
            stmt.setString(3,island);
            rs=stmt.executeQuery() ;
            while( rs.next() ) {
                String pid=rs.getString("pid");
                String name=rs.getString("name");
                // qty and price go through CommonUtil.round with 3 and 2 as the second argument
                // before being turned into text.
                double qty=CommonUtil.round(rs.getDouble("qty"),3);
                double price=CommonUtil.round(rs.getDouble("price"),2);
                int amount=rs.getInt("amt");
                String mark=rs.getString("mark");
                // Six values in the detail table's column order: id, name, quantity, price,
                // amount, mark.
                rowData.addElement(new String[] { pid,name,String.valueOf(qty),String.valueOf(price),String.valueOf(amount),mark });
            }
            rs.close() ;
        }
        catch( Exception e ) {
            System.err.println(LogUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e) ;
        }
        finally {
            try{ stmt.close(); } catch( Exception e ) {}
        }
        // On a failure, the rows read so far are returned, possibly none.
        return rowData;
    }
}
