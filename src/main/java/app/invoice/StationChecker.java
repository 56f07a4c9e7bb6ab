/*
 * Keeps AppContext.inv connection open to the inv_data database. Each time the connection is
 * opened it reloads system settings, reads the station's own s_station row and loads serials. A
 * connection rejected by CommonUtil.isValid is closed and cleared, so the next pass reopens it and
 * repeats the loading. The loop runs until the stop counter becomes non-zero and waits at least
 * three seconds between passes.
 */
package app.invoice;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

final class StationChecker implements Runnable
{

    StationChecker(AppContext context) {
    }
    
    @Override
    public final void run()
    {
        do
        {
            if(AppContext.stationConfig.counter != 0) 
            break;
            if(AppContext.stationConfig.serverIp.length() == 0) {
                CommonUtil.sleep(5);
                continue;
            }
            if(AppContext.invConnection == null)
            {
                String url = "jdbc:postgresql://" + AppContext.stationConfig.serverIp + ":" + "5432" + "/inv_data";
                try {
                    // The connection is assigned before the loaders run. If loadSystemSettings or
                    // loadSerials throws, the outer catch clears it, so the whole sequence is
                    // retried on the next pass.
                    AppContext.invConnection = DriverManager.getConnection(url, "postgres",AppContext.password);
                    AppContext.systemSettings.loadSystemSettings();
                    String s4 = AppContext.stationConfig.stationId;
                    Statement statement = null;
                    ResultSet resultset=null;
                    try
                    {
                        // The station row is read through getDataConnection. Errors in this block
                        // are logged and do not drop the inv connection.
                        statement = AppContext.getDataConnection().createStatement();
                        resultset = statement.executeQuery("select * from s_station where id='"+s4+"'");
                        if(resultset.next())
                        {
                            String store_name = resultset.getString("soft_version");
                            String mark = resultset.getString("mark");
                            if(s4.length() == 5 && mark.length() == 14)
                            {
                                String f = mark.substring(0, 4) + "/" + mark.substring(4, 6) + "/" + mark.substring(6, 8);
                                String s8;
                                if(Math.abs(CommonUtil.daysBetween(s8=CommonUtil.getDate(), f)) <= 10)
                                {
                                    try
                                    {
                                        String f2 = "";
                                        f2 = DataHelper.decryptText(s4+mark+"2", store_name, false);
                                        if(f2.compareTo("0") >= 0 && f2.length() == 1)
                                        {
                                        }
                                    } catch(Exception exception2) {
                                        System.err.println("gets_station 1 : " + exception2);
                                    }
                                }
                            }
                        }
                        resultset.close();
                    }
                    catch(Exception exception1)
                    {
                        System.err.println("gets_station 2 : " + exception1);
                    }
                    finally
                    {
                        try
                        {
                            statement.close();
                        } catch(Exception exception2) {}
                    }
                    AppContext.systemSettings.loadSerials();
                } catch(Exception exception) {
                    AppContext.invConnection = null;
                }
            }
            else if(!CommonUtil.isValid(AppContext.invConnection))
            {
                // Closing and clearing an invalid connection lets the next pass reopen it and
                // rerun every loader.
                AppContext.closeConnection(AppContext.invConnection);
                AppContext.invConnection = null;
            }
            else CommonUtil.sleep(5);
            try {
                Thread.sleep(3000L);
            } catch(Exception exception) { }
        
        } while(true);
    }

}
