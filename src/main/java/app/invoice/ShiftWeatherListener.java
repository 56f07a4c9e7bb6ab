/*
 * Updates the weather for the selected, unlocked shift. It ensures a session and starts a
 * CpcStationSync seeded with the current weather, then reads the first entry of the shared query
 * results. A non-empty entry replaces the window's weather, which is then saved for the shift and
 * shown on the weather button.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class ShiftWeatherListener extends SelectionAdapter {
  private ShiftReport2 window;

  ShiftWeatherListener(ShiftReport2 sr) {
    super();
    window = sr;
  }

  public final void widgetSelected(SelectionEvent se) {
      if(LogUtil.isLocked(window.selectedShift)) {
        MessageBox mb;
        mb = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
        mb.setText("");
        mb.setMessage("班別 : " + window.selectedShift + " 已被鎖定\n\n"  + "不得編輯!!");
        mb.open();
        return;
      }
      LogUtil.ensureSession(window.shell);
      // Only a nine-character shift code goes on; others end after the session check.
      if(window.selectedShift.length() == 9) {
        new Thread(new CpcStationSync(window.shell, "", "weather", window.weather)).start();
        Vector results = AppContext.queryState.results;
        // With no results nothing is saved. An empty first result keeps the old weather but still
        // saves it and relabels the button.
        if(results.size() > 0) {
          String weather = (String) results.get(0);
          if(weather.length() > 0) {
            window.weather = weather;
          }
          ShiftReport2.saveWeather(window.selectedShift, window.weather);
          window.weatherButton.setText("天氣 " + window.weather);
        }
      }
    }
}
