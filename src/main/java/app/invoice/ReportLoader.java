/*
 * Rebuilds the inventory report into systemSettings.itemList through
 * DataHelper.buildInventoryReport and stamps extraInfo with the build time. It builds once on the
 * first pass that finds an inv connection. After that it builds only when refreshInvoiceInfo is
 * set and CommonUtil.getTime ends in 01 or 02, after a three-second pause. Station UUT01, remote
 * stations and a non-zero counter stop the loop.
 */
package app.invoice;

final class ReportLoader implements Runnable {

   ReportLoader(AppContext context) {
   }

   public final void run() {
      boolean firstRun = true;

      try {
         Thread.sleep(10000L);
      } catch (Exception exception) {
         ;
      }

      do {
         if(AppContext.stationConfig.counter != 0) {
            return;
         }

         if(AppContext.stationConfig.serverIp.length() == 0) {
            CommonUtil.sleep(5);
            continue;
         }

         if(AppContext.stationConfig.stationId.equals("UUT01") || AppContext.stationConfig.remoteStation) {
            return;
         }

         if(AppContext.invConnection != null) {
            String time = CommonUtil.getTime();
            if(firstRun || time.endsWith("01") || time.endsWith("02")) {
               try {
                  Thread.sleep(3000L);
               } catch (Exception exception1) {
                  ;
               }

               // firstRun stays true until a build actually happens, so the first build still runs
               // when the inv connection appears late.
               if((firstRun || AppContext.systemSettings.refreshInvoiceInfo)) {
                  AppContext.systemSettings.itemList = DataHelper.buildInventoryReport();
                  AppContext.systemSettings.extraInfo = CommonUtil.getTime();
                  firstRun = false;
               }
            }
         }

         try {
            Thread.sleep(1000L);
         } catch (Exception exception2) {
            ;
         }
      } while(true);
   }
}
