/*
 * Keeps AppContext.rfidConnection open to the rfid_data database for stations in rfidStations that
 * are neither remote nor legacy and have a server address, looping while the stop counter is zero.
 * A missing connection is opened, one rejected by CommonUtil.isValid is closed and cleared, and a
 * healthy one is left alone. Every pass that reaches the connection then waits ten seconds.
 */
package app.invoice;

import java.sql.DriverManager;

final class RfidConnector implements Runnable {

   RfidConnector(AppContext context) {
   }

   public final void run() {
      CommonUtil.sleep(12);

      while(AppContext.stationConfig.counter == 0) {
         if(!AppContext.stationConfig.rfidStations.contains(AppContext.stationConfig.stationId)) {
            CommonUtil.sleep(15);
         } else {
            if(!AppContext.stationConfig.remoteStation && !AppContext.stationConfig.legacyMode) {
               if(AppContext.stationConfig.serverIp.length() == 0) {
                  CommonUtil.sleep(5);
               } else {
                  if(AppContext.rfidConnection == null) {
                     // The default port is 25432. Ids found by substring match in the dash-joined
                     // list use port 5432 instead. One id, when the server address starts with
                     // 10., uses a fixed host in place of serverIp.
                     String url = "jdbc:postgresql://" + AppContext.stationConfig.serverIp + ":25432" + "/rfid_data";
                     if("GGA61-GGA84-GGA88-HHA91-HHA65-HHA02-SSE68".contains(AppContext.stationConfig.stationId)) {
                        url = "jdbc:postgresql://" + AppContext.stationConfig.serverIp + ":" + "5432" + "/rfid_data";
                     } else if("HHA24".contains(AppContext.stationConfig.stationId) && AppContext.stationConfig.serverIp.startsWith("10.")) {
                        url = "jdbc:postgresql://10.76.39.112:5432/rfid_data";
                     }

                     try {
                        AppContext.rfidConnection = DriverManager.getConnection(url, "postgres", AppContext.password);
                     } catch (Exception exception) {
                        // The field stays null on failure so the next pass retries; auto-commit is
                        // not set here and is left at the driver default.
                        AppContext.rfidConnection = null;
                     }
                  } else if(!CommonUtil.isValid(AppContext.rfidConnection)) {
                     AppContext.closeConnection(AppContext.rfidConnection);
                     AppContext.rfidConnection = null;
                  } else {
                     CommonUtil.sleep(5);
                  }

                  try {
                     Thread.sleep(10000L);
                  } catch (Exception exception1) {
                     ;
                  }
               }
            } else {
               CommonUtil.sleep(15);
            }
         }
      }

   }
}
