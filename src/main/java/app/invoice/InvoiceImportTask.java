/*
 * Copies rows from d_tran_get that match a caller-supplied where clause into two tables named from
 * tableDT: inv<tableDT>_x for invoice headers and inv<tableDT>_detl for detail lines. The progress
 * bar is updated as rows are read. Each source row gives one header and one detail line with seq
 * 1; a row with a discount also gives a second, negative line with seq 2. Rows whose key already
 * exists in a target table are skipped. Inserts are batched and run at the end, after which
 * QuickLoadDialog.success is set. The progress bar is disposed and the shell closed whether or not
 * the import succeeded.
 */
package app.invoice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class InvoiceImportTask implements Runnable {

    private final ProgressBar progressBar;
    private final Shell shell;
    private final String tableDT;
    private final String startInvoiceNo;
    private final String whereClause;
    private final int total; 
    private final String invoiceType;
    private final Connection connection;
    
    InvoiceImportTask(ImportThread t,ProgressBar progressBar,Shell shell,String tableDT, String startInvoiceNo, String whereClause,
    		int total, String invoiceType, Connection connection) {
    	
        this.progressBar=progressBar;
        this.shell=shell;
        this.tableDT=tableDT;
        this.startInvoiceNo=startInvoiceNo;
        this.whereClause=whereClause;
        this.total=total;
        this.invoiceType=invoiceType;
        this.connection=connection;
    }
    
    @Override
    public final void run() {

      // If the progress bar was already disposed, the task only closes the shell and imports
      // nothing.
      if(progressBar.isDisposed()) {

        shell.close();
        return;
      }

      progressBar.setSelection(0);

      try {

        int i=0;
        ResultSet rs;
        
        // Target names come from tableDT, e.g. "X1" gives invX1_x and invX1_detl.
        String tableX="inv"+tableDT+"_x";
        String tableDETL="inv"+tableDT+"_detl";
        
        String strSQLx="insert into "+tableX+
                    " (invoice,tran_time,island,invoice_type,uid,car_no,inv_amt "+
                    ",inv_tax,tax_type,print_mark,donate_mark, npoban "+
                    ",carrier_type,carrier_id1,carrier_id2,random,cancel_time,cancel_reason,shift) "+
                    "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        
        String strSQLDETL="insert into "+tableDETL+
                    " (invoice,tran_time,island,seq,pid,name,price,qty,amt,mark) "+
                    "values (?,?,?,?,?,?,?,?,?,?)";

        PreparedStatement stmtx=AppContext.getConnection().prepareStatement(strSQLx);
        PreparedStatement stmtDETL=AppContext.getConnection().prepareStatement(strSQLDETL);

        // These lookups use the same key columns as the inserts. They skip rows already present in
        // the target tables, so running an import again does not add those rows twice.
        PreparedStatement stmtFindX=AppContext.getConnection().prepareStatement(
            "select * from "+tableX+
            " where invoice=?"+
            " and tran_time=?"+
            " and island=?");
        PreparedStatement stmtFindDETL=AppContext.getConnection().prepareStatement(
            "select * from "+tableDETL+
            " where invoice=?"+
            " and tran_time=?"+
            " and island=?"+
            " and seq=?");

        String headStr="";
        int curSeq=0;

        // A 10-character start number splits into a two-character prefix and an 8-digit counter.
        // E.g. AB00000123 gives headStr AB and curSeq 123, so the source rows are renumbered
        // AB00000123, AB00000124, and so on.
        if(startInvoiceNo.length()==10) {

          headStr=startInvoiceNo.substring(0,2);
          curSeq=Integer.valueOf(startInvoiceNo.substring(2)).intValue();
        }
        
        // Ordering by invoice makes the renumbered sequence follow the source's invoice order.
        String SQL="SELECT * from d_tran_get "+
            " where "+whereClause+
            " order by invoice";

        // The query runs through QuickLoadDialog's shared countStatement.
        rs=QuickLoadDialog.countStatement.executeQuery(SQL);

        while(rs.next()) {

          // The percentage is taken before i is incremented. i*100 is computed before the
          // division, so integer division does not truncate to zero. E.g. with total 200, row 0
          // shows 0 and row 150 shows 75.
          if(total>0) progressBar.setSelection((i++ * 100/total));

          String tran_time=rs.getString("tran_time");
          String island=rs.getString("island");
          String invoice=rs.getString("invoice");
          String product_id=rs.getString("product_id");
          String product_name=rs.getString("product_name");
          float price=rs.getFloat("price");
          float qty=rs.getFloat("qty");
          int amt=rs.getInt("amt");
          int discount=rs.getInt("discount");
          String uid=rs.getString("uid");
          String inv_car_no=rs.getString("inv_car_no");
          int inv_amt=rs.getInt("inv_amt");
          int inv_tax=rs.getInt("inv_tax");
          String random_num=rs.getString("random_num");
          String shift=rs.getString("shift");

          // renumber from the requested start invoice
          if(startInvoiceNo.length()==10)
            invoice=headStr+CommonUtil.padNumber(curSeq++,8);

          // These are fixed values for header columns that the source row does not supply.
          String tax_type="TX";
          String donate_mark="0";
          String npoban="";
          String carrier_type="";
          String carrier_id1="";
          String carrier_id2="";

          stmtFindX.setString(1,invoice);
          stmtFindX.setString(2,tran_time);
          stmtFindX.setString(3,island);

          ResultSet rsx=stmtFindX.executeQuery();

          // A header is queued only if no row with this invoice, time and island exists yet. The
          // print mark is stored as Y, and the cancel time and reason as empty strings.
          if(!rsx.next()) {
            
            stmtx.setString(1,invoice);
            stmtx.setString(2,tran_time);
            stmtx.setString(3,island);
            stmtx.setString(4,invoiceType);
            stmtx.setString(5,uid);
            stmtx.setString(6,inv_car_no);
            stmtx.setInt(7,inv_amt);
            stmtx.setInt(8,inv_tax);
            stmtx.setString(9,tax_type);
            stmtx.setString(10,"Y");
            stmtx.setString(11,donate_mark);

            stmtx.setString(12,npoban);
            stmtx.setString(13,carrier_type);
            stmtx.setString(14,carrier_id1);
            stmtx.setString(15,carrier_id2);
            stmtx.setString(16,random_num);
            stmtx.setString(17,"");
            stmtx.setString(18,"");
            stmtx.setString(19,shift);
            stmtx.addBatch();
          }          
          rsx.close();

          stmtFindDETL.setString(1,invoice);
          stmtFindDETL.setString(2,tran_time);
          stmtFindDETL.setString(3,island);
          stmtFindDETL.setInt(4,1);
          
          ResultSet rsDetl=
            stmtFindDETL.executeQuery();
          
          if(!rsDetl.next()) {	
            stmtDETL.setString(1,invoice);
            stmtDETL.setString(2,tran_time);
            stmtDETL.setString(3,island);
            stmtDETL.setInt(4,1);
            stmtDETL.setString(5,product_id);
            stmtDETL.setString(6,product_name);
            stmtDETL.setFloat(7,price);
            stmtDETL.setFloat(8,qty);
            stmtDETL.setInt(9,amt);
            stmtDETL.setString(10,"");
            stmtDETL.addBatch();
          }
          rsDetl.close();
          
          // discount goes in as a second, negative detail line
          if(discount>0) {
            // The seq 2 slot is checked separately, so an existing discount line is not added
            // twice.
            stmtFindDETL.setString(1,invoice);
            stmtFindDETL.setString(2,tran_time);
            stmtFindDETL.setString(3,island);
            stmtFindDETL.setInt(4,2);
            rsx=stmtFindDETL.executeQuery();
            if(!rsx.next()) {	
              // The discount line's code and label come from QuickLoadDialog lookups keyed by the
              // product id. Its price and amount are the negated discount with quantity 1, e.g.
              // discount 30 gives price -30, qty 1 and amt -30.
              String mArticleNo=QuickLoadDialog.getAccountCode(product_id);
              String p_Description=QuickLoadDialog.getDiscountLabel(product_id);
              stmtDETL.setString(1,invoice);
              stmtDETL.setString(2,tran_time);
              stmtDETL.setString(3,island);
              stmtDETL.setInt(4,2);
              stmtDETL.setString(5,mArticleNo);
              stmtDETL.setString(6,p_Description);
              stmtDETL.setFloat(7,-discount);
              stmtDETL.setFloat(8,1);
              stmtDETL.setInt(9,-discount);
              stmtDETL.setString(10,"");
              stmtDETL.addBatch();
            }
            rsx.close();
          }
        }
        
        rs.close();
        connection.setAutoCommit(false);
        // Headers are executed before details.
        stmtx.executeBatch();
        stmtDETL.executeBatch();
        connection.setAutoCommit(true);
        stmtx.close();
        stmtDETL.close();
        stmtFindX.close();
        stmtFindDETL.close();
        // success is set only when every step above has completed; any exception skips it.
        QuickLoadDialog.success=true;

      } catch(Exception e) {

        // On failure, rollback runs only if auto-commit is still off, which means the failure
        // happened during the batch step. Errors from the rollback itself are ignored.
        try { if(!connection.getAutoCommit()) { connection.rollback(); connection.setAutoCommit(true); } } catch(Exception e2) { }
      }

      // This runs after both success and failure, so the progress window is closed either way.
      progressBar.setSelection(100);
      progressBar.dispose();
      shell.close();
    }
  }
