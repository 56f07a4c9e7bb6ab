/*
 * Keeps AppContext.igasConnection open to the igas_data database while the stop counter is zero,
 * for non-remote, non-legacy stations that have both a station id and a server address. Stations
 * missing from igasStations have any existing connection closed and cleared. Listed stations get
 * the connection opened when it is missing and replaced when CommonUtil.isValid rejects it.
 */
package app.invoice;

import java.sql.DriverManager;

final class IgasConnector implements Runnable {

   IgasConnector(AppContext context) {
   }

   public final void run() {
      while(AppContext.stationConfig.counter == 0) {
         if(!AppContext.stationConfig.remoteStation && !AppContext.stationConfig.legacyMode) {
            if(AppContext.stationConfig.stationId.length() != 0 && AppContext.stationConfig.serverIp.length() != 0) {
               if(!AppContext.stationConfig.igasStations.contains(AppContext.stationConfig.stationId)) {
                  // Removal is rechecked on every pass, so dropping a station from igasStations
                  // closes its connection on the next loop.
                  if(AppContext.igasConnection != null) {
                     AppContext.closeConnection(AppContext.igasConnection);
                  }

                  AppContext.igasConnection = null;
               } else if(AppContext.igasConnection == null) {
                  String url = "jdbc:postgresql://" + AppContext.stationConfig.serverIp + ":" + "5432" + "/igas_data";

                  try {
                     AppContext.igasConnection = DriverManager.getConnection(url, "postgres", AppContext.password);
                     AppContext.igasConnection.setAutoCommit(true);
                  } catch (Exception exception) {
                     // The field stays null after a failed open, so the next pass retries.
                     AppContext.igasConnection = null;
                  }
               } else if(!CommonUtil.isValid(AppContext.igasConnection)) {
                  AppContext.closeConnection(AppContext.igasConnection);
                  AppContext.igasConnection = null;
               } else {
                  CommonUtil.sleep(5);
               }

               // Every configured pass waits a further five seconds, on top of the sleep taken in
               // the healthy branch.
               try {
                  Thread.sleep(5000L);
               } catch (Exception exception1) {
                  ;
               }
            } else {
               CommonUtil.sleep(5);
            }
         } else {
            CommonUtil.sleep(10);
         }
      }

   }
}
