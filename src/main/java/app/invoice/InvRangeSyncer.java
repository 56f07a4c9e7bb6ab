/*
 * Copies invoice number ranges from s_invrange on the data connection into inv_range on the pos
 * connection whenever systemSettings.syncInvoiceRange is raised. Source rows from the computed
 * period onward, with type E and void_fg 0, are filtered to even months and well-formed ranges.
 * Ranges not yet present are batched as inserts, and ranges whose end number changed are batched
 * as updates. Both batches run together in one pos transaction. The flag is cleared after every
 * attempt, even when the pos or data connection was missing, so a request made while either is
 * down is dropped.
 */
package app.invoice;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

final class InvRangeSyncer implements Runnable {

   InvRangeSyncer(AppContext context) {
   }

   public final void run() {
      while(true) {
         if(AppContext.stationConfig.counter != 0) {
            return;
         }

         if(AppContext.stationConfig.serverIp.length() == 0) {
            CommonUtil.sleep(5);
            continue;
         }

         if(AppContext.invConnection != null && AppContext.systemSettings.syncInvoiceRange) {
            if(AppContext.getPosConnection() != null && AppContext.getDataConnection() != null) {
               String period = CommonUtil.formatMonth("");
               period = CommonUtil.formatMonth(period);
               Statement statement = null;
               Statement statement1 = null;
               PreparedStatement preparedstatement = null;
               PreparedStatement preparedstatement1 = null;

               try {
                  statement = AppContext.getDataConnection().createStatement();
                  statement1 = AppContext.getPosConnection().createStatement();
                  preparedstatement = AppContext.getPosConnection().prepareStatement("insert into inv_range (inv_date,inv_start,inv_end,code,void) values (?,?,?,?,?)");
                  preparedstatement1 = AppContext.getPosConnection().prepareStatement("update inv_range set inv_end=? where inv_date=? and inv_start=? and inv_end=? and code=? and void=?");
                  // The period from CommonUtil.formatMonth is placed directly into the query text
                  // as a lower bound on month.
                  ResultSet resultset = statement.executeQuery("select * from s_invrange where month>=\'" + period + "\' and type=\'E\'  and void_fg=0");

                  while(true) {
                     if(!resultset.next()) {
                        resultset.close();
                        // Turning auto-commit off makes both batches one transaction. Switching it
                        // back on commits them, since JDBC commits when auto-commit is re-enabled
                        // inside a transaction.
                        AppContext.getPosConnection().setAutoCommit(false);
                        preparedstatement.executeBatch();
                        preparedstatement1.executeBatch();
                        AppContext.getPosConnection().setAutoCommit(true);
                        preparedstatement.close();
                        preparedstatement1.close();
                        break;
                     }

                     String month = resultset.getString("month");
                     // Only six-character months with an even numeric value are used. Example:
                     // month 202406 gives year 2024, and 2024 - 1911 = 113 padded to three digits,
                     // so invDate becomes 11306.
                     if(month.length() == 6 && Integer.valueOf(month).intValue() % 2 == 0) {
                        int year = Integer.valueOf(month.substring(0, 4)).intValue();
                        String invDate = CommonUtil.padNumber(year - 1911, 3) + month.substring(4);
                        String invStart = resultset.getString("inv_start");
                        String invEnd = resultset.getString("inv_end");
                        // A range is accepted only when both numbers have ten characters, the
                        // start ends in 0, the end ends in 9, and both share the first two
                        // characters, e.g. AB00000000 to AB00000049.
                        if(invStart.length() == 10 && invEnd.length() == 10 && invStart.endsWith("0") && invEnd.endsWith("9") && invStart.substring(0, 2).equals(invEnd.substring(0, 2))) {
                           ResultSet resultset1;
                           // Existing rows are matched on date, start, code 3 and void 0. When
                           // none matches, an insert is queued with those same fixed code and void
                           // values.
                           if(!(resultset1 = statement1.executeQuery("select * from inv_range where inv_date=\'" + invDate + "\' and inv_start=\'" + invStart + "\' and code=\'3\' and void=0")).next()) {
                              preparedstatement.setString(1, invDate);
                              preparedstatement.setString(2, invStart);
                              preparedstatement.setString(3, invEnd);
                              preparedstatement.setString(4, "3");
                              preparedstatement.setInt(5, 0);
                              preparedstatement.addBatch();
                           } else {
                              String rangeEnd = resultset1.getString("inv_end");
                              // An existing range is updated only when its end differs. The old
                              // end is part of the where clause, so only that exact row is
                              // changed.
                              if(!invEnd.equals(rangeEnd)) {
                                 preparedstatement1.setString(1, invEnd);
                                 preparedstatement1.setString(2, invDate);
                                 preparedstatement1.setString(3, invStart);
                                 preparedstatement1.setString(4, rangeEnd);
                                 preparedstatement1.setString(5, "3");
                                 preparedstatement1.setInt(6, 0);
                                 preparedstatement1.addBatch();
                              }
                           }

                           resultset1.close();
                        }
                     }
                  }
               } catch (Exception exception) {
                  System.err.println(LogUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + exception);
                  // Any failure is logged and the pos transaction is rolled back; errors from the
                  // rollback itself are ignored.
                  try { AppContext.getPosConnection().rollback(); } catch (Exception exception1) {}
               } finally {
                  // Auto-commit is restored in every case, so later users of the shared pos
                  // connection are not left inside an open transaction.
                  try { AppContext.getPosConnection().setAutoCommit(true); } catch (Exception exception1) {}
                  try { preparedstatement.close(); preparedstatement1.close(); } catch (Exception exception1) {}
                  try {
                     statement.close();
                     statement1.close();
                  } catch (Exception exception1) {
                     ;
                  }

               }
            }

            // The request is consumed here after one attempt; it is not retried unless the flag is
            // set again.
            AppContext.systemSettings.syncInvoiceRange = false;
         }

         try {
            // Polls the flag once per second.
            Thread.sleep(1000L);
         } catch (Exception exception1) {
            ;
         }
      }
   }
}
