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
               String s = CommonUtil.formatMonth("");
               s = CommonUtil.formatMonth(s);
               Statement statement = null;
               Statement statement1 = null;
               PreparedStatement preparedstatement = null;
               PreparedStatement preparedstatement1 = null;

               try {
                  statement = AppContext.getDataConnection().createStatement();
                  statement1 = AppContext.getPosConnection().createStatement();
                  preparedstatement = AppContext.getPosConnection().prepareStatement("insert into inv_range (inv_date,inv_start,inv_end,code,void) values (?,?,?,?,?)");
                  preparedstatement1 = AppContext.getPosConnection().prepareStatement("update inv_range set inv_end=? where inv_date=? and inv_start=? and inv_end=? and code=? and void=?");
                  ResultSet resultset = statement.executeQuery("select * from s_invrange where month>=\'" + s + "\' and type=\'E\'  and void_fg=0");

                  while(true) {
                     if(!resultset.next()) {
                        resultset.close();
                        AppContext.getPosConnection().setAutoCommit(false);
                        preparedstatement.executeBatch();
                        preparedstatement1.executeBatch();
                        AppContext.getPosConnection().setAutoCommit(true);
                        preparedstatement.close();
                        preparedstatement1.close();
                        break;
                     }

                     String s1 = resultset.getString("month");
                     if(s1.length() == 6 && Integer.valueOf(s1).intValue() % 2 == 0) {
                        int i = Integer.valueOf(s1.substring(0, 4)).intValue();
                        String s2 = CommonUtil.padNumber(i - 1911, 3) + s1.substring(4);
                        String s3 = resultset.getString("inv_start");
                        String s4 = resultset.getString("inv_end");
                        if(s3.length() == 10 && s4.length() == 10 && s3.endsWith("0") && s4.endsWith("9") && s3.substring(0, 2).equals(s4.substring(0, 2))) {
                           ResultSet resultset1;
                           if(!(resultset1 = statement1.executeQuery("select * from inv_range where inv_date=\'" + s2 + "\' and inv_start=\'" + s3 + "\' and code=\'3\' and void=0")).next()) {
                              preparedstatement.setString(1, s2);
                              preparedstatement.setString(2, s3);
                              preparedstatement.setString(3, s4);
                              preparedstatement.setString(4, "3");
                              preparedstatement.setInt(5, 0);
                              preparedstatement.addBatch();
                           } else {
                              String s5 = resultset1.getString("inv_end");
                              if(!s4.equals(s5)) {
                                 preparedstatement1.setString(1, s4);
                                 preparedstatement1.setString(2, s2);
                                 preparedstatement1.setString(3, s3);
                                 preparedstatement1.setString(4, s5);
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
                  try { AppContext.getPosConnection().rollback(); } catch (Exception exception1) {}
               } finally {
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

            AppContext.systemSettings.syncInvoiceRange = false;
         }

         try {
            Thread.sleep(1000L);
         } catch (Exception exception1) {
            ;
         }
      }
   }
}
