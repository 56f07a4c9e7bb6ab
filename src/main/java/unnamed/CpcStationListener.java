/*
 * Responds to the station menu by starting a station lookup for the configured station type, then
 * reading the returned station row from the shared dialog result. If that row holds a well-formed
 * host IP that differs from the saved one, the station codes and host IP are written to the
 * config, the count field is cleared and the config is saved.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.CpcStationSync;
import app.invoice.DateUtil;

import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 中油站代號選單的監聽器

final class CpcStationListener extends SelectionAdapter{
  private MainPanel mainPanel; // MainPanel 對象
  // 構造中油站代號選單的監聽器對象
  CpcStationListener(MainPanel mainPanel){
    this.mainPanel=mainPanel;
  }
  // 某選單被選中後, 將啟動新線程執行內容
  public final void widgetSelected(SelectionEvent e){
    mainPanel.menuBusy=true; // 選單處理中
    // 取中油站代號與 host_int (網路IP), 有變更時存回設定
    if(AppContext.config.isClassicStation()){
      new Thread(new CpcStationSync(MainFrame.shell,"","elin_cpc_station","")).start(); // 查詢 elin_cpc_station
      // Classic station rows are read by position: 0 is the station code, 1 the gas station and 2
      // the host IP.
      Vector stationRow = AppContext.dialogResult.getStationRow();
      if(stationRow.size()>0){
        String CpcStation="",GasStation="";
        CpcStation = (String)stationRow.get(0);
        GasStation = (String)stationRow.get(1);
        String host_int = (String)stationRow.get(2);
        // An empty, malformed or unchanged address leaves the config untouched, so a save only
        // happens on a real change.
        if(host_int.length()>0 && DateUtil.isIpAddress(host_int) && !host_int.equals(AppContext.config.getHostIp())){
          AppContext.config.setCpcStation(CpcStation);
          AppContext.config.setGasStation(GasStation);
          AppContext.config.setHostIp(host_int);
          AppContext.config.setCpcCount(""); // 清除 CpcCount 的值
          AppContext.saveConfig();
        }
      }
    }else if(AppContext.config.isNsStation()){
      new Thread(new CpcStationSync(MainFrame.shell,"","ns_cpc_station","")).start(); // 查詢 ns_cpc_station
      // NS station rows use columns 0, 2 and 3 instead, so the classic and NS rows have different
      // layouts.
      Vector stationRow = AppContext.dialogResult.getStationRow();
      if(stationRow.size()>0){
        String CpcStation="",GasStation="";
        CpcStation = (String)stationRow.get(0);
        GasStation = (String)stationRow.get(2);
        // A host address ending in .102 has that last part replaced by .222 before it is validated
        // and compared.
        String host_int = ((String)stationRow.get(3)).replaceAll("\\.102$",".222");
        if(host_int.length()>0 && DateUtil.isIpAddress(host_int) && !host_int.equals(AppContext.config.getHostIp())){
          AppContext.config.setCpcStation(CpcStation);
          AppContext.config.setGasStation(GasStation);
          AppContext.config.setHostIp(host_int);
          AppContext.config.setCpcCount(""); // 清除 CpcCount 的值
          AppContext.saveConfig();
        }
      }                
    }
    mainPanel.menuBusy=false; // 選單處理結束
  }
}
