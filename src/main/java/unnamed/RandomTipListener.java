/*
 * Handles a promotion button. It hides both status panels, picks a random slot from 0 to 99, and
 * starts a PromotionTask for that button and slot. When the slot's code is exactly three
 * characters long, it runs that code as a command with the slot's text. Focus then returns to the
 * main control.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.DataHelper;
import app.invoice.PromotionTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RandomTipListener extends SelectionAdapter {

    RandomTipListener(MainPanel window, int buttonIndex) {
        this.window = window;
        this.buttonIndex = buttonIndex;
    }

    @Override
    public final void widgetSelected(SelectionEvent e) {
        window.busy = true;
        // Math.random() is below 1.0, so the cast gives 0–99; the clamp keeps the lookup index at
        // most 99.
        int index = (int) (Math.random() * 100.0);
        if (index >= 100) {
            index = 99;
        }
        window.invoicePanel.setVisible(false);
        window.salesPanel.setVisible(false);
        new Thread(new PromotionTask(window.ipGroup, window.promoButtons[buttonIndex], buttonIndex, index)).start();
        String keyCode = AppContext.promoInfo.getPromoCodes()[index];
        String keyText = AppContext.promoInfo.getPromoTexts()[index];
        if (keyText.length() > 1) {
            // The first character is dropped only from texts longer than one character; a
            // one-character text is passed as is.
            keyText = keyText.substring(1);
        }
        AppContext.stationConfig.setPromoCode("");
        if (keyCode.length() == 3) {
            DataHelper.runCommand(MainFrame.shell, keyCode, keyText);
        }
        window.mainControl.setFocus();
        window.busy = false;
    }

    private MainPanel window;
    private final int buttonIndex;

}
