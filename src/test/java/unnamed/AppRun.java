package unnamed;

import app.invoice.AppContext;
import app.state.AppState;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// Test driver: runs MainFrame.main on the test thread while a script drives its windows from another thread.
// System.exit is trapped and its status returned.
public final class AppRun {
    public interface Script { void run() throws Exception; }

    /**
     * Extending SecurityException lets checkExit throw it in place of exiting.
     */
    static final class Exit extends SecurityException {
        final int status;
        Exit(int status) { super("exit " + status); this.status = status; }
    }

    /**
     * volatile because checkExit may run on any thread while the test thread sets this.
     */
    private static volatile boolean trapping;

    // The program's directory holds its settings file, as a station's does.
    static {
        try {
            File dir = Files.createTempDirectory("assistweb").toFile();
            Files.write(new File(dir, "assistWeb.properties").toPath(), "cpc_station=GGA01\ngas_station=範例加油站\n".getBytes("UTF-8"));
            // The program looks for its settings file under user.dir.
            System.setProperty("user.dir", dir.getPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed. Only exits are intercepted, and only while
            // trapping.
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { if (trapping) throw new Exit(status); }
        });
    }

    // Returns the exit status of the program started with the server IP, or -1 if main returned.
    public static int run(Script script) throws Throwable {
        // Resets shared static state that a previous run may have left behind.
        AppState.setValue("127.0.0.1");
        MainPanel.clockedIn = false;
        AppContext.shutdown();
        AppContext.posConnection = AppContext.invConnection = null;
        AppContext.stationConfig.counter = 0;
        AppContext.stationConfig.serverIp = "127.0.0.1";
        AppContext.stationConfig.userName = "";
        AppContext.stationConfig.reportReady = false;
        Throwable[] failure = { null };
        Thread driver = new Thread(() -> {
            try {
                script.run();
            } catch (Throwable t) {
                failure[0] = t;
                // A script failure ends the main loop with status -2.
                MainFrame.display.asyncExec(() -> { throw new Exit(-2); });
                // Tries up to 10 times, 1 s apart, and stops once the window is gone or trapping
                // ends.
                for (int i = 0; i < 10 && MainFrame.display != null && !MainFrame.shell.isDisposed() && trapping; i++) {
                    sleep(1000);   // a native message box left open holds the program: answer it
                    try { new ProcessBuilder("xdotool", "mousemove", "40", "40", "key", "Return").start().waitFor(); } catch (Exception e) {}
                }
            }
        });
        driver.start();
        int status = -1;
        // Set only around main, so exits after it returns are not trapped.
        trapping = true;
        try {
            MainFrame.main(new String[] { "127.0.0.1" });
        } catch (Throwable t) {
            while (!(t instanceof Exit) && t.getCause() != null) t = t.getCause();
            if (!(t instanceof Exit)) throw t;
            status = ((Exit) t).status;
        } finally {
            trapping = false;
        }
        // Waits up to 30 s for the script to finish.
        driver.join(30000);
        // Disposes leftover windows so the next run starts clean.
        for (Shell shell : MainFrame.display.getShells()) shell.dispose();
        // A script failure is reported ahead of the exit status.
        if (failure[0] != null) throw failure[0];
        return status;
    }

    public static <T> T ui(Supplier<T> supplier) {
        Object[] result = { null };
        while (MainFrame.display == null) sleep(200);
        MainFrame.display.syncExec(() -> result[0] = supplier.get());
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    public static void sleep(long millis) {
        try { Thread.sleep(millis); } catch (InterruptedException e) {}
    }

    // Waits until the condition (checked on the UI thread) holds.
    public static void waitFor(String what, Supplier<Boolean> condition) {
        // 150 polls of 200 ms give a timeout of about 30 s.
        for (int i = 0; i < 150; i++) {
            if (ui(condition)) return;
            sleep(200);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    // The open dialog (not the main window) that holds a text containing the given words.
    public static Shell dialog(String words) {
        Shell[] found = { null };
        waitFor("a dialog with " + words, () -> {
            // The main window is excluded. If several dialogs match, the last one found is used.
            for (Shell shell : MainFrame.display.getShells())
                if (shell != MainFrame.shell && !shell.isDisposed() && (shell.getText().contains(words) || find(shell, c -> c instanceof Label && ((Label) c).getText().contains(words)) != null))
                    found[0] = shell;
            return found[0] != null;
        });
        return found[0];
    }

    public static Control find(Composite parent, Predicate<Control> test) {
        // Depth-first search that returns the first match in child order.
        for (Control control : parent.getChildren()) {
            if (test.test(control)) return control;
            if (control instanceof Composite) {
                Control inner = find((Composite) control, test);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    public static String labels(Composite parent) {
        StringBuilder text = new StringBuilder();
        // The test always returns false, so every label in the tree is visited. The output is
        // "a|b|" with a trailing bar.
        find(parent, c -> { if (c instanceof Label) text.append(((Label) c).getText()).append('|'); return false; });
        return text.toString();
    }

    // Types into the n-th text field of the dialog.
    public static void type(Shell shell, int n, String value) {
        ui(() -> {
            int[] count = { 0 };
            ((Text) find(shell, c -> c instanceof Text && count[0]++ == n)).setText(value);
            return null;
        });
    }

    // Presses a button, as the user's click does; later, so that a modal loop it opens does not hold the driver.
    public static void click(Button button) {
        // Uses a bare Event with no coordinates or modifiers.
        MainFrame.display.asyncExec(() -> button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event()));
    }

    public static void click(Shell shell, String buttonText) {
        click(ui(() -> (Button) find(shell, c -> c instanceof Button && ((Button) c).getText().equals(buttonText))));
    }

    // Presses a button of the main window by its text.
    public static void clickMain(String buttonText) {
        click(MainFrame.shell, buttonText);
    }

    // Passes the start-up check and clocks in operator 001 (level A), as at every start.
    public static void login() {
        // Answers the start-up prompt, then clocks in as operator 001 with password 1234.
        click(dialog("是否開始作業"), "是");
        Shell login = dialog("員工登入打卡");
        type(login, 0, "001");
        type(login, 1, "1234");
        click(login, "確定");
        waitFor("the clock-in", () -> MainPanel.clockedIn && login.isDisposed());
    }

    // Ends the program through its exit control.
    public static void exit() {
        clickMain("離開");
        // Confirms the close prompt that the exit button opens.
        click(dialog("是否確認要關閉程式嗎"), "是");
    }
}
