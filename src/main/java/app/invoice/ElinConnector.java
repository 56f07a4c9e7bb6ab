/*
 * Keeps AppContext.elinConnection open to the elin_data database, but only for stations listed in
 * elinStations that are neither remote nor legacy. It also requires the pos connection that
 * ServerConnector maintains to be present. Each pass checks the stop counter, station membership,
 * mode and server address before touching the connection. A failed open leaves the field null, so
 * the next pass tries again.
 */
package app.invoice;

import java.sql.DriverManager;

final class ElinConnector implements Runnable
{

    ElinConnector(AppContext context) {
    }

    @Override
    public final void run() {
        CommonUtil.sleep(10);
        do {
            // A non-zero counter ends the loop for good; it is checked at the top of every pass,
            // so a stop is noticed within one sleep.
            if(AppContext.stationConfig.counter != 0)
                return;
            if(!AppContext.stationConfig.elinStations.contains(AppContext.stationConfig.stationId))
            {
                CommonUtil.sleep(10);
                continue;
            }
            if(AppContext.stationConfig.remoteStation || AppContext.stationConfig.legacyMode)
            {
                CommonUtil.sleep(10);
                continue;
            }
            if(AppContext.stationConfig.serverIp.length() == 0)
            {
                CommonUtil.sleep(5);
                continue;
            }
            if(AppContext.elinConnection == null)
            {
                String url = "";
                // Servers with a 10.-prefixed address are reached on port 5432, with a trailing
                // .222 octet rewritten to .102. Any other address is used unchanged with port
                // 16888.
                if(AppContext.stationConfig.serverIp.startsWith("10."))
                    url = "jdbc:postgresql://" + AppContext.stationConfig.serverIp.replaceAll("\\.222$", ".102") + ":5432/elin_data";
                else
                    url = "jdbc:postgresql://" + AppContext.stationConfig.serverIp + ":" + "16888" + "/elin_data";
                
                try {
                    AppContext.elinConnection = DriverManager.getConnection(url, "sa", AppContext.saPassword);
                    AppContext.elinConnection.setAutoCommit(true);
                } catch(Exception exception) {
                    // Null marks the connection as absent, so the next pass retries the open.
                    AppContext.elinConnection = null;
                }
            }
            else
            if(AppContext.elinConnection != null)
            {
                // the elin connection is dropped while the pos connection is down
                if(AppContext.posConnection == null)
                {
                    AppContext.closeConnection(AppContext.elinConnection);
                    AppContext.elinConnection = null;
                }
                else
                    CommonUtil.sleep(5);
            }
            // Every pass ends with this pause, whichever branch ran.
            CommonUtil.sleep(10);
        } while(true);
    }

}
