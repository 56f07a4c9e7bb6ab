/*
 * Builds the list of shift-mark rows that is published in stationConfig.rowList from the pos
 * database. Each pass needs a server address, a non-empty user name and a pos connection. It reads
 * the shift count once, checks the latest B marks for missing per-shift marks, and checks recent
 * days for missing B marks. It then publishes the rows and sets autoFuelCalc. Station UUT01,
 * remote stations and a non-zero counter stop the loop, and passes are about fifteen seconds
 * apart.
 */
package app.invoice;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

final class ShiftMarkRefresher implements Runnable 
{
    ShiftMarkRefresher(AppContext context)
    {
    }

    @Override
    public final void run()
    {
        // Highest shift number, cached across passes; it is queried again only while it is still
        // zero.
        int shiftCount = 0;
        Statement sqlStatement = null;
        Statement sqlStatement1 = null;
        Vector vector = null;
        ResultSet resultset = null;
        try {
            Thread.sleep(10000L); // 10s
        } catch(Exception e) {}
        do
        {
            if(AppContext.stationConfig.counter != 0)
                return;
            if(AppContext.stationConfig.serverIp.length() == 0) {
                CommonUtil.sleep(5);
                continue;
            }
            if(AppContext.stationConfig.stationId.equals("UUT01") 
            || AppContext.stationConfig.remoteStation)
                return;
            if(AppContext.stationConfig.userName.length() <= 0 || AppContext.getPosConnection() == null) {
                try {
                    Thread.sleep(5000L); // 5s
                } catch(Exception e) {}
                continue;
            }
            try
            {
                sqlStatement = AppContext.getPosConnection().createStatement();
                sqlStatement1 = AppContext.getPosConnection().createStatement();
                
                if(shiftCount == 0)
                {
                    // Only shifts with five-character begin and end times count; the first row in
                    // descending order gives the largest shift number.
                    resultset = sqlStatement.executeQuery("SELECT * FROM shift where shift>=1 and length(begin_time)=5 and length(end_time)=5 order by shift desc");
                    if(resultset.next())
                        shiftCount = resultset.getInt("shift");
                    resultset.close();
                }
                vector = new Vector();
                
                int markCount = 0;
                // B marks are recognised by the ninth character of the shift key.
                resultset = sqlStatement.executeQuery("SELECT count(*) from shift_mark where substr(shift,9,1)='B'");
                if(resultset.next()) {
                    markCount = resultset.getInt(1);
                }
                
                int day = 0;
                // With no B marks the vector stays empty, and that empty list is still published,
                // which replaces any earlier rows.
                if(markCount > 0) {
                    // Takes at most ten nine-character B marks with status 0, from the fixed lower
                    // key onward, newest first.
                    resultset = sqlStatement.executeQuery("SELECT * from shift_mark where shift>='1050701_1' "
                    + "and length(shift)=9 and substr(shift,9,1)='B' and status='0' order by shift desc limit 10");
                    while(resultset.next()) {
                        String date = resultset.getString("shift");
                        // The first seven characters of the B key form the date, and per-shift
                        // keys are date_1 through date_shiftCount. A missing one yields a message
                        // naming that shift number; otherwise the row gets a default status text.
                        date = date.substring(0, 7);
                        String message = "";
                        // stop at the first shift that has no mark
                        for(int l = 1; l <= shiftCount; l++) {
                            ResultSet resultset1 = sqlStatement1.executeQuery("SELECT * from shift_mark where shift='"+date+"_"+l+"'");
                            if(!resultset1.next()) {
                                message = "\u7b2c" + l + "\u73ed \u6cb9\u69cd\u6709\u8aa4";
                            }
                            resultset1.close();
                            if(message.length() > 0) break;
                        }
                        vector.add(new String[] { date, message.length() != 0 ? message : "\u5f85\u4e0a\u50b3"});
                    }
                    resultset.close();
                    // The day scan starts markCount days back, capped at ten, and ends yesterday;
                    // e.g. markCount 3 starts three days before today. It covers offsets 0 through
                    // the CommonUtil.daysBetween result.
                    String fromDate = CommonUtil.rocDateOffset(markCount >= 10 ? -10 : -markCount);
                    String toDate = CommonUtil.rocDateOffset(-1);
                    for(int days = CommonUtil.daysBetween(toDate, fromDate) ; day <= days; day++) {
                        String date = CommonUtil.addRocDays(fromDate, day);
                        ResultSet resultSet1 = sqlStatement.executeQuery("SELECT * from shift_mark where shift='"+date+"_B'");
                        // Days with no date_B mark are added with a separate status text.
                        if(!resultSet1.next())
                            vector.add(new String[] { date, "\u5c1a\u672a\u5efa\u7acb"});
                        resultSet1.close();
                    }
                    if(vector.size() > 1) {
                        // Lists of more than one row are passed through LogUtil.limitRows with a
                        // bound of 128.
                        vector = LogUtil.limitRows(vector, 0, 128, null);
                    }
                }
                
                AppContext.stationConfig.rowList = vector;
                AppContext.stationConfig.autoFuelCalc = true;
            } 
            catch(Exception exception) {
                System.err.println(LogUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+exception);
            } finally {
                try {
                    sqlStatement.close();
                    sqlStatement1.close();
                } catch(Exception e) { }
            }
            // The two sleeps together give a fifteen-second gap between passes, including passes
            // that failed.
            try {
                Thread.sleep(10000L); //10s
            } catch(Exception e) {}
            try {
                Thread.sleep(5000L); // 5s
            } catch(Exception e) {}
        } while(true);
    }

}
