/*
 * Maintains the shared pos_data connection in AppContext.posConnection, which the other loops
 * depend on. It runs while the stop counter is zero and both the station id and server address are
 * set. For non-remote stations whose id does not start with UUT, the connection is opened when
 * missing, replaced when CommonUtil.isValid rejects it, and left alone otherwise. Opening also
 * probes the server version to set stationConfig.invoicePrint, then reloads station settings
 * through loadSystemSettings. Remote and UUT stations only idle, and the loop returns once the
 * counter becomes non-zero.
 */
package app.invoice;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

final class ServerConnector implements Runnable {

   ServerConnector(AppContext context) {
   }

   public final void run() {
      while(true) {
         if(AppContext.stationConfig.counter == 0) {
            if(AppContext.stationConfig.stationId.length() != 0 && AppContext.stationConfig.serverIp.length() != 0) {
               if(AppContext.stationConfig.stationId.startsWith("UUT")) {
                  CommonUtil.sleep(10);
                  continue;
               } else {
                  if(!AppContext.stationConfig.remoteStation) {
                     if(AppContext.posConnection == null) {
                        String ip = AppContext.stationConfig.serverIp;
                        String port = "16888";
                        // Ids found by substring match in the dash-joined list use port 16999
                        // instead of 16888. The port only takes effect for servers whose address
                        // does not start with 10.
                        if("GGA61-GGA84-GGA88-HHA91".contains(AppContext.stationConfig.stationId)) {
                           port = "16999";
                        }

                        String url = "";
                        // Addresses starting with 10. use port 5432, with a trailing .222 octet
                        // replaced by .102. Other addresses keep their value and use the chosen
                        // port.
                        if(AppContext.stationConfig.serverIp.startsWith("10.")) {
                           url = "jdbc:postgresql://" + AppContext.stationConfig.serverIp.replaceAll("\\.222$", ".102") + ":5432/pos_data";
                        } else {
                           url = "jdbc:postgresql://" + AppContext.stationConfig.serverIp + ":" + port + "/pos_data";
                        }

                        // These address prefixes are sent to the same rewritten 5432 URL as the
                        // 10. branch.
                        if(ip.startsWith("10.97") || ip.startsWith("10.87.23") || ip.startsWith("10.88.71") || ip.startsWith("10.88.69")) {
                           url = "jdbc:postgresql://" + AppContext.stationConfig.serverIp.replaceAll("\\.222$", ".102") + ":5432/pos_data";
                        }

                        try {
                           AppContext.posConnection = DriverManager.getConnection(url, "sa", AppContext.saPassword);
                           // The flag is reset before probing, so a failed version query leaves it
                           // false.
                           AppContext.stationConfig.invoicePrint = false;
                           Statement statement = null;
                           ResultSet resultset = null;

                           try {
                              statement = AppContext.getPosConnection().createStatement();
                              resultset = statement.executeQuery("select version()");
                              if(resultset.next()) {
                                 String version = resultset.getString(1).toUpperCase();
                                 // any server other than PostgreSQL 8 turns the flag on
                                 if(!version.contains("POSTGRESQL 8")) {
                                    AppContext.stationConfig.invoicePrint = true;
                                 }

                                 System.err.println(version);
                              }

                              resultset.close();
                           } catch (Exception exception) {
                              System.err.println(LogUtil.getClassName() + "." + (new StateHelper(AppContext.stationConfig)).getClass().getName() + " : " + exception);
                           } finally {
                              try {
                                 statement.close();
                              } catch (Exception exception1) {
                                 ;
                              }

                           }

                           // Settings still load when the version probe fails, because that probe
                           // catches its own errors. Only a failed connect or a failed settings
                           // load drops the connection.
                           AppContext.stationConfig.loadSystemSettings();
                        } catch (Exception exception2) {
                           System.err.println("ta2 : 3s 伺服器  :  " + exception2);
                           // Null makes the next pass retry the whole open, probe and settings
                           // sequence.
                           AppContext.posConnection = null;
                        }
                     } else if(!CommonUtil.isValid(AppContext.posConnection)) {
                        AppContext.closeConnection(AppContext.posConnection);
                        AppContext.posConnection = null;
                     } else {
                        CommonUtil.sleep(5);
                     }

                     // Every check on a non-remote station is followed by a five-second pause, on
                     // top of the sleep in the healthy branch.
                     try {
                        Thread.sleep(5000L);
                     } catch (Exception exception4) {
                        ;
                     }
                     continue;
                  }

                  CommonUtil.sleep(10);
                  continue;
               }
            } else {
               CommonUtil.sleep(2);
               continue;
            }
         }

         return;
      }
   }
}
