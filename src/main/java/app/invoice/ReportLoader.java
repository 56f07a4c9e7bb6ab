package app.invoice;

import java.util.Vector;

final class ReportLoader implements Runnable {

   ReportLoader(AppContext context) {
   }

   public final void run() {
      boolean flag = true;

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
            String s = CommonUtil.getTime();
            if(flag || s.endsWith("01") || s.endsWith("02")) {
               try {
                  Thread.sleep(3000L);
               } catch (Exception exception1) {
                  ;
               }

               if((flag || AppContext.systemSettings.refreshInvoiceInfo)) {
                  Vector vector = DataHelper.buildInventoryReport();
                  AppContext.systemSettings.itemList = vector;
                  AppContext.systemSettings.extraInfo = CommonUtil.getTime();
                  flag = false;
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
