/*
 * Drives the program's start-up along three paths. In the first, the program runs as a separate
 * JVM in a fresh temporary directory on a private X display, shows a window, waits on it, and ends
 * after Return without printing POSTGRESQL. In the second, the gate dialog is passed, a wrong and
 * then a right pass code is given, and the main panel's controls, clock, connection labels and
 * table rows are checked. In the third, an exit is declined and the clock-in is then cancelled.
 * The two in-process tests compare AppRun.run's status with 1 after a confirmed exit and 0 after a
 * cancelled clock-in.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.invoice.AppContext;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class MainFrameTest {

    /**
     * The program runs in its own JVM so that its ending cannot end the test run; the test's
     * classpath is reused so unnamed.MainFrame resolves.
     */
    @Test
    void startWithoutKeyRefusesAndEnds() throws Exception {
        // a display of its own, which no window of the other tests holds
        String display = ":" + (150 + ProcessHandle.current().pid() % 100);
        // The display number is 150 plus the pid modulo 100, so it lies in :150 to :249; pid 12345
        // gives 12345 % 100 = 45, which is :195.
        Process xvfb = new ProcessBuilder("Xvfb", display, "-screen", "0", "800x600x24").start();
        try {
            // A fixed pause lets Xvfb start listening before the program connects to it.
            AppRun.sleep(1500);
            File dir = Files.createTempDirectory("nokey").toFile();
            ProcessBuilder start = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "unnamed.MainFrame");
            start.environment().put("DISPLAY", display);
            // Standard error is merged into standard output, so the later output check sees both
            // streams.
            Process process = start.directory(dir).redirectErrorStream(true).start();
            String windows = "";
            // Polls up to 100 times at 200 ms (about 20 s) until xdotool prints the id of a
            // visible window of the process with a name matching "."; empty output means no such
            // window yet.
            for (int i = 0; i < 100 && windows.isEmpty(); i++) {
                AppRun.sleep(200);
                windows = xdotool(display, "search", "--onlyvisible", "--pid", String.valueOf(process.pid()), "--name", ".");
            }
            assertFalse(windows.isEmpty(), "the refusal message is shown");
            assertTrue(process.isAlive(), "the program waits on the message");
            // Return is sent up to 10 times, each followed by up to 2 s of waiting, so a key that
            // arrives before the box takes input is repeated.
            for (int i = 0; i < 10 && process.isAlive(); i++) {
                xdotool(display, "mousemove", "40", "40", "key", "Return");
                process.waitFor(2, TimeUnit.SECONDS);
            }
            assertFalse(process.isAlive(), "the program ends after the message");
            // The output is read once the process has ended, so readAllBytes reaches end of stream
            // instead of blocking.
            String output = new String(process.getInputStream().readAllBytes());
            assertFalse(output.contains("POSTGRESQL"), "no connection is opened: " + output);
        } finally {
            // The X server is destroyed even when an assertion fails.
            xvfb.destroy();
        }
    }

    /**
     * Runs xdotool against the given display and returns its trimmed standard output; standard
     * error and the exit code are not read.
     */
    private static String xdotool(String display, String... args) throws Exception {
        ProcessBuilder command = new ProcessBuilder(args);
        // command() is the builder's own list, so inserting at index 0 puts "xdotool" before the
        // arguments.
        command.command().add(0, "xdotool");
        command.environment().put("DISPLAY", display);
        return new String(command.start().getInputStream().readAllBytes()).trim();
    }

    @Test
    void startPassesGateLogsInAndShowsDatabaseRows() throws Throwable {
        int status = AppRun.run(() -> {
            Shell gate = AppRun.dialog("是否開始作業");
            // The gate dialog's label text must mention GGA01 before it is accepted.
            assertTrue(AppRun.ui(() -> AppRun.labels(gate)).contains("GGA01"));
            AppRun.click(gate, "是");
            Shell login = AppRun.dialog("員工登入打卡");
            // Field 0 takes the employee id and field 1 the pass code; 9999 must be refused, and
            // then the same dialog is reused with 1234.
            AppRun.type(login, 0, "001");
            AppRun.type(login, 1, "9999");
            AppRun.click(login, "確定");
            AppRun.waitFor("the refusal", () -> AppRun.labels(login).contains("員工代號或通行碼錯誤"));
            AppRun.type(login, 1, "1234");
            AppRun.click(login, "確定");
            AppRun.waitFor("the clock-in", () -> MainPanel.clockedIn && login.isDisposed());
            assertEquals("王小明", AppContext.stationConfig.getUserName());
            // The main panel is taken to be the first child of the main shell.
            MainPanel panel = AppRun.ui(() -> (MainPanel) MainFrame.shell.getChildren()[0]);
            AppRun.waitFor("the main controls", () -> panel.mainControl.getEnabled() && panel.infoBar.getVisible());
            AppRun.waitFor("the clock", () -> AppRun.labels(panel.ipGroup).contains("星期"));
            AppRun.waitFor("the connections", () -> AppRun.labels(panel.panels[0]).startsWith("3S伺服器|連線|輔助主機|連線|"));
            // The check passes once some Table has a first row whose second column reads 待上傳.
            AppRun.waitFor("the shift-mark rows of pos_data", () -> AppRun.find(panel, c -> c instanceof org.eclipse.swt.widgets.Table
                    && ((org.eclipse.swt.widgets.Table) c).getItemCount() > 0 && ((org.eclipse.swt.widgets.Table) c).getItem(0).getText(1).equals("待上傳")) != null);
            AppRun.click(panel.exitButton);
            AppRun.click(AppRun.dialog("是否確認要關閉程式嗎"), "是");
        });
        assertEquals(1, status);
    }

    @Test
    void exitAsksFirstAndCancelledLoginEnds() throws Throwable {
        int status = AppRun.run(() -> {
            AppRun.click(AppRun.dialog("是否開始作業"), "是");
            Shell login = AppRun.dialog("員工登入打卡");
            // The exit button is pressed while the clock-in dialog is still open, and 否 must leave
            // the main shell alive.
            MainPanel panel = AppRun.ui(() -> (MainPanel) MainFrame.shell.getChildren()[0]);
            AppRun.click(panel.exitButton);
            AppRun.click(AppRun.dialog("是否確認要關閉程式嗎"), "否");
            // The pause gives a wrongly accepted exit time to dispose the shell before the check
            // runs.
            AppRun.sleep(500);
            assertFalse(AppRun.ui(() -> MainFrame.shell.isDisposed()), "否 keeps the program running");
            AppRun.click(login, "取消");
        });
        assertEquals(0, status, "a cancelled clock-in closes the window, which ends the program");
    }
}
