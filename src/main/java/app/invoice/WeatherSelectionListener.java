/*
 * Opens the editor for one named entry when its button is selected. It first makes sure a weather
 * value exists for the shift, in the same way as TableClickListener. "油槍錶" starts FetchAllTask
 * with island code "01"; any other name opens EditTablePanel with that name and an empty code.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class WeatherSelectionListener extends SelectionAdapter {

    private ShiftReport2 view;

    /**
     * classNames[index] is the entry this listener stands for.
     */
    private final String[] classNames;

    private final int index;

    WeatherSelectionListener(ShiftReport2 view, String[] classes, int i) {
        this.view = view;
        this.classNames = classes;
        this.index = i;
    }

    public final void widgetSelected(SelectionEvent event) {
        Vector vector;
        // With no weather set, a sync is started, its first result is saved and shown, and the
        // handler stops if the value is still empty.
        if (view.weather.length() == 0) {
            new Thread(new CpcStationSync(view.shell, "", "weather", view.weather)).start();
            vector = AppContext.queryState.results;
            if (vector.size() > 0) {
                final String s = (String) vector.get(0);
                if (s.length() > 0) {
                    view.weather = s;
                }
                ShiftReport2.saveWeather(view.selectedShift, view.weather);
                view.weatherButton.setText("天氣 " + view.weather);
            }
            if (view.weather.length() == 0) {
                return;
            }
        }
        
        if (classNames[index].equals("油槍錶")) {
            new Thread(new FetchAllTask(view.shell, view.selectedShift, view.islandCount, "01")).start();
        } else {
            new Thread(new EditTablePanel(view.shell, view.selectedShift, classNames[index], "")).start();
        }
        // If the help flag is set, the summary is reloaded and the flag cleared.
        if (ShiftReport2.getHelpOpen()) {
            view.summaryRows = view.loadSummary(true);
            view.refreshSummary();
            ShiftReport2.setHelpOpen(false);
        }
    }
}
