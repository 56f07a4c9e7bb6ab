/*
 * Starts the application. It reads the launch argument, may write license key files, checks the
 * license, loads shared resources and starts the worker threads, then builds a maximised main
 * window centred on the first monitor and runs the SWT event loop until that window is disposed.
 * When the first argument is an IP address, it is stored in the app state and every key and
 * license step is skipped. The static display, shell and cursor fields are how listeners and tasks
 * reach the UI.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.AppInit;
import app.invoice.CommonUtil;
import app.invoice.DateUtil;
import app.state.AppState;
import worker.BackgroundWorker;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

// 應用程式主框類別, 單列設計
public class MainFrame {
    public static Display         display;                                            // display 對象
    private static Monitor        monitors[];                                         // monitors 對象
    public static Shell           shell;                                              // shell 對象
    private static MainFrame      instance;                                           // MainFrame 對象
    private static MainPanel      mainPanel;                                          // mainPanel 對象
    public static Cursor          cursor;                                             // 當前光標
    private static int            shellWidth;                                         // shell 寬
    private static int            shellHeight;                                        // shell 高
    private static String         launchArg      = "";                                // 命令列參數
    /**
     * This year value is appended to every key seed string, as in the form code_station@ followed
     * by this value.
     */
    private static String         keyDate        = "2028";                            // 產生授權碼用的年份

    /**
     * 主函數.
     *
     * @param args
     *            命令參數
     */
    public static void main(String[] args) {
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog"); // 關閉 commons-logging 日誌

        if (args.length > 0 && DateUtil.isIpAddress(args[0])) {
            launchArg = args[0];
            AppState.setValue(launchArg);
        } else {
            String appDir = System.getProperty("user.dir").replace("/", File.separator); //應用程式目錄為當前路徑
            if (!appDir.endsWith(File.separator)) appDir = appDir + File.separator; //如果末尾沒有分隔符則添加它
            if (!new File(appDir).exists()) new File(appDir).mkdirs(); //如果應用程式目錄不存在則新建

            // 產生授權碼檔
            File file = new File(appDir + "wangdaming");
            // When the first marker file exists, one key file is made for each of the two station
            // types. Each has its own try, so a failure in the first does not stop the second.
            // Existing key files are not overwritten, and the marker is deleted afterwards.
            if (file.getAbsoluteFile().exists()) {
                try {
                    String key = DateUtil.generateKey("wangdaming", "elin_station@" + keyDate, false);
                    if (key != null && key.length() > 0) {
                        String keyFile = appDir + "assistWeb_elin.key";
                        File keyTarget = new File(keyFile);
                        if (!keyTarget.getAbsoluteFile().exists()) {
                            CommonUtil.writeFile(keyFile, key);
                            System.err.println("產生授權碼 " + keyFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String key = DateUtil.generateKey("wangdaming", "ns_station@" + keyDate, false);
                    if (key != null && key.length() > 0) {
                        String keyFile = appDir + "assistWeb_ns.key";
                        File keyTarget = new File(keyFile);
                        if (!keyTarget.getAbsoluteFile().exists()) {
                            CommonUtil.writeFile(keyFile, key);
                            System.err.println("產生授權碼 " + keyFile);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                file.delete();
            }

            // 產生各油站授權碼檔
            file = new File(appDir + "wangdaming_ns");
            // A second marker file triggers one key per listed station code, written into an Ns
            // subfolder as assistWeb_ plus the code plus .key. The whole loop shares one try, so
            // an exception skips the remaining codes.
            if (file.getAbsoluteFile().exists()) {
                try {
                    String stationStr = "AAA24,AAA33,CCB77,CCC22,CCD86,CCE07,CCE85,CCF11,GGA40,HHA55,IIB81,IIC62,IIC66,IIC69,IIC76,IIC77,KKA05,KKA35,KKA36,KKA48,NNC83,NNC94,NNC96,NND04,NND09,NND11,NND12,NND13,SSA46,SSE24,SSE25,SSE26,SSE32,SSE34,SSE36,SSE37,SSE52,SSE63,SSE64,SSE67,SSE73,SSE75,SSE76,TTA09,TTB68,TTB95,TTC37,TTC42,TTC97,TTD14,TTD22,UUA39,UUA50,UUA56,UUA59,UUA60,UUN00,UUN01,UUN02,UUN03,UUN04,UUN05,UUN06,UUN07,YYA18,YYA96,YYB46,YYB61,YYB83,YYC85,YYE02,YYE26"; //油站代碼字串
                    // Commas become @ and the string is then split on @, which gives one array
                    // entry per station code.
                    stationStr = stationStr.replace(",", "@");
                    String stationArray[] = stationStr.split("@"); // 所有油站代號

                    String nsKeyDir = appDir + "Ns" + File.separator;
                    if (!new File(nsKeyDir).exists()) new File(nsKeyDir).mkdirs(); // 建立 "Ns" 資料夾

                    for (int i = 0; i < stationArray.length; i++) {
                        String stationCode = stationArray[i];
                        String key = DateUtil.generateKey("wangdaming", stationCode + "_station@" + keyDate, false);
                        if (key != null && key.length() > 0) {
                            String keyFile = nsKeyDir + "assistWeb_" + stationCode + ".key";
                            File keyTarget = new File(keyFile);
                            if (!keyTarget.getAbsoluteFile().exists()) {
                                CommonUtil.writeFile(keyFile, key);
                                System.err.println("產生授權碼 " + keyFile);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                file.delete();
            }

            // 解譯授權金鑰碼
            if (!AppContext.config.isLicensed()) {
                // Without a license, startup continues only if MainFrame.java is found under src
                // in the working directory. Otherwise an error box is shown and main returns
                // before any initialisation or window is created.
                String javaFile = System.getProperty("user.dir").replace("/", File.separator) + File.separator + "src" + File.separator + "MainFrame.java"; //應用程式目標 java 全檔名
                file = new File(javaFile);
                if (!file.getAbsoluteFile().exists()) {
                    MessageBox messageDialog = new MessageBox(new Shell(SWT.CLOSE), SWT.ICON_ERROR | SWT.OK);
                    messageDialog.setText("提示訊息");
                    messageDialog.setMessage("無授權key檔或授權碼key錯誤");
                    messageDialog.open();

                    return;
                }
            }
        }

        // App setup runs first, then resource loading, which the window icon relies on, then
        // worker settings. All of this happens before the two worker threads start.
        AppInit.init();
        AppContext.resources.load();
        BackgroundWorker.settings.load();

        new Thread(new AppContext()).start();
        new Thread(new BackgroundWorker()).start();

        try {
            // The main thread pauses six seconds after starting the workers and before the display
            // is created. Any exception during the wait is ignored.
            Thread.sleep(6000);
        } catch (Exception ex) {}

        display = Display.getDefault();
        cursor = new Cursor(display, SWT.CURSOR_HAND);
        // 構造 MainFrame 單列對象
        instance = new MainFrame();
        // 獲得所有顯示屏對象
        monitors = display.getMonitors();
        shell = new Shell(SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE);
        shellWidth = monitors[0].getBounds().width;
        // The window takes the first monitor's full width, and its height is that monitor's height
        // passed through CommonUtil.scale with factor 1.0.
        shellHeight = (int) CommonUtil.scale(monitors[0].getBounds().height, 1.0, 0);
        shell.setSize(shellWidth, shellHeight);
        shell.setText("AssistWeb 加油站輔助管理系統   範例科技 王大明  0900000000  版權所有 翻拷必究 版別 (" + AppContext.config.getVersion() + ")");
        shell.setImage(AppContext.resources.getImage("Eagle"));// 圖示
        shell.setBackground(new Color(display, new RGB(255, 255, 200))); // 背景色
        shell.setLayout(new GridLayout(1, false));// 不等寬排列
        Rectangle bounds = shell.getBounds(); // 此shell的位置與大小
        // 置中於第一個顯示屏
        int frameX = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - bounds.width) / 2);
        int frameY = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - bounds.height) / 2);
        shell.setBounds(frameX, frameY, shellWidth, shellHeight);
        mainPanel = new MainPanel(shell, SWT.BORDER);
        mainPanel.setLayout(new GridLayout(1, false));
        mainPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // 增加 Shell 監聽器
        shell.addShellListener(new ShellExitListener(instance));
        shell.setMaximized(true);
        open();
    }

    // 打開 Shell, 進入消息迴圈
    private static void open() {
        // Open blocks main: events are dispatched, the loop sleeps when none are pending, and the
        // display is disposed once the shell is gone.
        shell.open();
        shell.layout();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        display.dispose();
    }
}
