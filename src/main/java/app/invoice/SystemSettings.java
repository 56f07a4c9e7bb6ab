/*
 * Loads station settings from the s_system table into fields, builds the island code, suffix and
 * name tables, checks the invoice printer over the network or a serial port, and caches serial
 * numbers from s_tp805. loadSystemSettings must run before checkPrinter, because it sets the
 * invoicePort and invoiceModel values that checkPrinter reads. It also refills the island arrays
 * in place, so arrays a caller got earlier from the getters see the new values. containsSerial
 * triggers loadSerials and then searches the serialBuffer that loadSerials fills. The static
 * methods take a table name and return, for that table, column spec strings, column index arrays,
 * default column values, action labels and default filter ranges.
 */
package app.invoice;

import app.session.SessionContext;
import app.session.SessionUser;
import app.ui.ReportRegistry;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/**
 * Most fields are package-private, so other classes in app.invoice can read or change them without
 * going through the getters.
 */
public class SystemSettings
{
    /**
     * Filled from settings. After the rows are read, it picks the stationKey value by exact match.
     */
    String stationCode = "";
    String companyName = "";
    String taxId = "";
    /**
     * Holds either a serial port name beginning with "COM" or an address containing a dot.
     * checkPrinter takes the network path when the text contains a dot and the serial path when it
     * begins with "COM".
     */
    String invoicePort = "";
    /**
     * Keeps this default unless a settings row supplies a value, or the remote model replaces it
     * at the end of a load.
     */
    String invoiceModel = "W810C";
    /**
     * checkPrinter clears this before a serial status command and treats any non-empty text
     * afterwards as a reply. On the network path, the exact value "fail" counts as not connected.
     */
    String pendingText = "";
    /**
     * checkPrinter reads this right after it opens a network or serial connection, to decide the
     * status and whether the serial port counts as open.
     */
    boolean printerConnected = false;
    /**
     * checkPrinter sets 1 when a reply arrives and -1 when none does. On the network path, a value
     * of -4 already present is kept instead of being replaced by -1.
     */
    int printerStatus = -1;
    boolean flagB = false;
    boolean flagC = false;
    String unusedTextA = "";
    String unusedTextB = "";
    String unusedTextC = "";
    String unusedTextD = "";
    String unusedTextE = "";
    String unusedTextF = "";
    int recordCount = 0;
    /**
     * loadSystemSettings replaces this only when stationCode matches one of its listed codes.
     * Otherwise it keeps whatever value it already had.
     */
    String stationKey = "YOUR_STATION_KEY";
    String companyShortName = "";
    String companyPhone = "";
    String companyAddress1 = "";
    String companyAddress2 = "";
    /**
     * Rebuilt on every load and filled in s_system id order, one trimmed value per matching row.
     */
    Vector invoiceFooterNotes = new Vector();
    boolean printRemark = false;
    /**
     * Only values from 1 to 3 are accepted from settings. Anything else leaves the current count
     * in place.
     */
    int invoicePrintCount = 1;
    boolean syncInvoiceRange = false;
    boolean refreshInvoiceInfo = false;
    String extraInfo = "";
    Vector itemList = new Vector();
    /**
     * The position in the configured comma list is the index here. Values 1 to 10 are kept and 0
     * marks an unused position. Only the first 20 list entries are used.
     */
    private int[] frontPortCodes = new int[20];
    /**
     * Parallel to frontPortCodes: index i holds the face number for code i, from 0 to 8.
     */
    private int[] frontPortFaces = new int[20];
    /**
     * An island number from 1 to 12, or 0 when none is configured. washIsland and giftIsland
     * follow the same rule.
     */
    int serviceIsland = 0;
    int washIsland = 0;
    int giftIsland = 0;
    /**
     * These three arrays are parallel: slot i of each describes one island. An empty string marks
     * an unused slot. loadSystemSettings packs the used slots at the front.
     */
    String[] islandCodes = new String[20];
    String[] islandSuffixes = new String[20];
    String[] islandNames = new String[20];
    int rowLimit = 250;
    /**
     * Overwritten by a settings row only when its value is all digits.
     */
    int maxDisplayCount = 3000;
    /**
     * Serial numbers joined as "a|b|c|". Once it is non-empty it serves as a cache and is not read
     * again.
     */
    private String serialBuffer = "";
    /**
     * Empty means no port is open, so the next checkPrinter call tries to open invoicePort again.
     */
    private String openPort = "";                      // 已開啟的發票機序列埠
    String keyHexA = "YOUR_KEY_HEX_A";
    String keyHexB = "YOUR_KEY_HEX_B";
    
    /**
     * Sets every island slot to an empty string, so getIslandCodes and getIslandSuffixes never
     * return null entries, even before the first load.
     */
    public SystemSettings(){
        for (int i = 0; i < frontPortCodes.length; i++) {
            frontPortCodes[i] = 0;
        }
        for (int i = 0; i < islandCodes.length; i++) {
            islandCodes[i] = "";
            islandSuffixes[i] = "";
            islandNames[i] = "";
        } 
    }
    
    public final String getInvoicePort()
    {
        return invoicePort;
    }

    public final String getInvoiceModel()
    {
        return invoiceModel;
    }

    public final int getPrinterStatus()
    {
        return printerStatus;
    }
    
    public final void setRefreshInvoiceInfo( boolean b )
    {
        refreshInvoiceInfo = b;
        return;
    }

    /**
     * Returns the Vector field itself, not a copy, so changes a caller makes are seen by this
     * object.
     */
    public final Vector getItemList()
    {
        return itemList;
    }

    public final String getExtraInfo()
    {
        return extraInfo;
    }
    
    public final int getServiceIsland()
    {
        return serviceIsland;
    }

    /**
     * Returns the array itself. loadSystemSettings writes into the same array, so a reference kept
     * by a caller sees each reload.
     */
    public final String[] getIslandCodes()
    {
        return islandCodes;
    }

    public final String[] getIslandSuffixes()
    {
        return islandSuffixes;
    }

    /**
     * Reads every s_system row as a name=value entry and matches it against a chain of prefixes.
     * Each match updates one field, and rows with unknown names are ignored. After the rows are
     * read, it rebuilds the island tables, picks stationKey and may apply the remote printer
     * override. Because rows are read in id order, a later row with the same name overwrites an
     * earlier one.
     */
    public final void loadSystemSettings()
    {
        // Replaced rather than cleared, so a reload does not append the notes a second time. The
        // Vector object held before the call is left untouched.
        invoiceFooterNotes = new Vector();
        // The remote values stay local until the end, where they replace the local port and model
        // only if both were found.
        String remotePort = "";
        String remoteModel = "";
        Statement statement = null;
        try
        {
            statement = AppContext.getConnection().createStatement();
            ResultSet resultset = statement.executeQuery("select * from s_system order by id");
            do
            {
                if (!resultset.next())
                    break;
                // A row with a null or empty name or value leaves entry empty, which matches none
                // of the prefixes, so the row is skipped.
                String name = resultset.getString("set_name");
                String value = resultset.getString("set_value");
                String entry = "";
                if (name != null && value != null && name.length() > 0 && value.length() > 0)
                    entry = name + "=" + value;
                String parts[];
                if (entry.startsWith("\u52A0\u6CB9\u7AD9\u4EE3\u78BC="))
                {
                    // A value is accepted only when splitting on "=" gives exactly two parts. A
                    // value that itself contains "=", such as "a=b", gives three parts, and the
                    // field is then set to an empty string.
                    if ((parts = entry.trim().split("=")).length == 2)
                        stationCode = parts[1].trim();
                    else
                        stationCode = "";
                } else
                if (entry.startsWith("\u516C\u53F8\u540D\u7A31="))
                {
                    if ((parts = entry.trim().split("=")).length == 2)
                        companyName = parts[1].trim();
                    else
                        companyName = "";
                } else
                if (entry.startsWith("\u7D71\u4E00\u7DE8\u865F="))
                {
                    if ((parts = entry.trim().split("=")).length == 2)
                        taxId = parts[1].trim();
                    else
                        taxId = "";
                } else
                if (entry.startsWith("\u7A05\u7C4D\u7DE8\u865F="))
                {
                    if ((parts = entry.trim().split("=")).length != 2);
                } else
                if (entry.startsWith("\u767C\u7968\u985E\u5225="))
                {
                    if ((parts = entry.trim().split("=")).length != 2);
                } else
                if (entry.startsWith("\u5A92\u9AD4\u7533\u5831\u6A94\u50B3\u9001\u6703\u8A08\u5E2BEMAIL="))
                {
                    if ((parts = entry.trim().split("=")).length != 2);
                } else
                if (entry.startsWith("\u7AD9\u52D9\u958B\u7ACB\u96FB\u5B50\u767C\u7968\u9023\u63A5\u57E0="))
                {
                    // The port is stored uppercased only if the value has at least 4 characters
                    // and either starts with "com" in any case or contains a dot. For example,
                    // "com3" becomes "COM3", while "COM" alone is rejected. A rejected value
                    // leaves the previous port unchanged.
                    if ((parts = entry.trim().split("=")).length == 2 && parts[1].length() >= 4 && (parts[1].toUpperCase().startsWith("COM") || parts[1].contains(".")))
                        invoicePort = parts[1].toUpperCase();
                } else
                if (entry.startsWith("(\u9060\u7AEF)\u7AD9\u52D9\u958B\u7ACB\u96FB\u5B50\u767C\u7968\u9023\u63A5\u57E0="))
                {
                    // Uses the same checks as the local port. The result goes into remotePort and
                    // is applied only at the end of the load.
                    if ((parts = entry.trim().split("=")).length == 2 && parts[1].length() >= 4 && (parts[1].toUpperCase().startsWith("COM") || parts[1].contains(".")))
                        remotePort = parts[1].toUpperCase();
                } else
                if (entry.startsWith("\u7AD9\u52D9\u958B\u7ACB\u96FB\u5B50\u767C\u7968\u6A5F\u578B="))
                {
                    // Stored trimmed and uppercased. If the entry does not split into two parts,
                    // the model keeps its current value.
                    if ((parts = entry.trim().split("=")).length == 2)
                        invoiceModel = parts[1].trim().toUpperCase();
                } else
                if (entry.startsWith("(\u9060\u7AEF)\u7AD9\u52D9\u958B\u7ACB\u96FB\u5B50\u767C\u7968\u6A5F\u578B="))
                {
                    if ((parts = entry.trim().split("=")).length == 2)
                        remoteModel = parts[1].trim().toUpperCase();
                } else
                if (entry.startsWith("\u7AD9\u52D9\u958B\u7ACB\u96FB\u5B50\u767C\u7968\u62AC\u982D\u516C\u53F8\u7C21\u7A31="))
                {
                    if ((parts = entry.trim().split("=")).length == 2)
                        companyShortName = parts[1].trim();
                    else
                        companyShortName = "";
                } else
                if (entry.startsWith("\u7AD9\u52D9\u958B\u7ACB\u96FB\u5B50\u767C\u7968\u516C\u53F8\u9023\u7D61\u96FB\u8A71="))
                {
                    if ((parts = entry.trim().split("=")).length == 2)
                        companyPhone = parts[1].trim();
                    else
                        companyPhone = "";
                } else
                if (entry.startsWith("\u7AD9\u52D9\u958B\u7ACB\u96FB\u5B50\u767C\u7968\u516C\u53F8\u5730\u57401="))
                {
                    if ((parts = entry.trim().split("=")).length == 2)
                        companyAddress1 = parts[1].trim();
                    else
                        companyAddress1 = "";
                } else
                if (entry.startsWith("\u7AD9\u52D9\u958B\u7ACB\u96FB\u5B50\u767C\u7968\u516C\u53F8\u5730\u57402="))
                {
                    if ((parts = entry.trim().split("=")).length == 2)
                        companyAddress2 = parts[1].trim();
                    else
                        companyAddress2 = "";
                } else
                if (entry.startsWith("\u7AD9\u52D9\u958B\u7ACB\u767C\u7968\u662F\u5426\u5217\u5370\u8A3B\u8A18="))
                {
                    // Any value other than "true" in any letter case sets the flag to false.
                    if ((parts = entry.trim().split("=")).length == 2)
                        printRemark = parts[1].toUpperCase().equals("TRUE");
                } else
                if (entry.startsWith("\u7AD9\u52D9\u958B\u7ACB\u767C\u7968(\u6709\u7D71\u7DE8\u8005)\u5217\u5370\u5F35\u6578="))
                {
                    int count;
                    // Accepts only numeric values from 1 to 3. For example, "5" or "0" leaves
                    // invoicePrintCount unchanged.
                    if ((parts = entry.trim().split("=")).length == 2 && CommonUtil.isNumeric(parts[1]) && (count = Integer.valueOf(parts[1]).intValue()) > 0 && count <= 3)
                        invoicePrintCount = count;
                } else
                if (entry.startsWith("\u7AD9\u52D9\u958B\u7ACB\u96FB\u5B50\u767C\u7968\u8868\u5C3E\u8A3B\u8A18"))
                {
                    if ((parts = entry.trim().split("=")).length == 2 && parts[1].length() > 0)
                        invoiceFooterNotes.addElement(parts[1].trim());
                } else
                if (entry.startsWith("\u914D\u865F\u524D\u53F0\u5CF6\u5225\u4EE3\u865F="))
                {
                    if ((parts = entry.trim().split("=")).length == 2 && parts[1].length() > 0)
                    {
                        // Both "," and "@" separate the values. For example, "3,12,x" sets index 0
                        // to 3 and index 1 to 0, because 12 is out of range. Index 2 is skipped
                        // because "x" throws inside the try block, so its previous value stays.
                        String codes[] = parts[1].replace(",", "@").split("@");
                        for (int idx = 0; idx < codes.length; idx++)
                            try
                            {
                                int code;
                                if ((code = Integer.valueOf(codes[idx]).intValue()) > 0 && code <= 10)
                                {
                                    if (idx < frontPortCodes.length)
                                        frontPortCodes[idx] = code;
                                } else
                                if (idx < frontPortCodes.length)
                                    frontPortCodes[idx] = 0;
                            }
                            catch (Exception e) { }
                    }
                } else
                if (entry.startsWith("\u914D\u865F\u5C0D\u61C9\u524D\u53F0\u5CF6\u5225\u9762\u865F="))
                {
                    if ((parts = entry.trim().split("=")).length == 2 && parts[1].length() > 0)
                    {
                        String faces[] = parts[1].replace(",", "@").split("@");
                        for (int idx = 0; idx < faces.length; idx++)
                            try
                            {
                                int face;
                                // Faces from 0 to 8 are stored. Out-of-range numbers store 0, and
                                // non-numeric entries leave the earlier value, because the
                                // exception is caught.
                                if ((face = Integer.valueOf(faces[idx]).intValue()) >= 0 && face <= 8 && idx < frontPortFaces.length)
                                    frontPortFaces[idx] = face;
                                else
                                if (idx < frontPortFaces.length)
                                    frontPortFaces[idx] = 0;
                            }
                            catch (Exception e) { }
                    }
                } else
                if (entry.startsWith("\u914D\u865F\u7AD9\u52D9\u5CF6\u5225\u4EE3\u865F="))
                {
                    if ((parts = entry.trim().split("=")).length == 2)
                    {
                        try
                        {
                            int island;
                            // A number from 1 to 12 is kept and any other number becomes 0. A
                            // non-numeric value throws inside the try block, so serviceIsland
                            // keeps its previous value.
                            if ((island = Integer.valueOf(parts[1]).intValue()) > 0 && island <= 12)
                                serviceIsland = island;
                            else
                                serviceIsland = 0;
                        }
                        catch (Exception e) { }
                    } else
                    {
                        // The entry did not split into exactly two parts, so no service island is
                        // configured.
                        serviceIsland = 0;
                    }
                } else
                if (entry.startsWith("\u914D\u865F\u6D17\u8ECA\u5CF6\u5225\u4EE3\u865F="))
                {
                    if ((parts = entry.trim().split("=")).length == 2)
                    {
                        try
                        {
                            int island;
                            // Same rule as the service island: 1 to 12 is kept, other numbers
                            // become 0, and non-numeric values keep the previous value.
                            if ((island = Integer.valueOf(parts[1]).intValue()) > 0 && island <= 12)
                                washIsland = island;
                            else
                                washIsland = 0;
                        }
                        catch (Exception e) { }
                    } else
                    {
                        washIsland = 0;
                    }
                } else
                if (entry.startsWith("\u914D\u865F\u8D08\u54C1\u5BA4\u5CF6\u5225\u4EE3\u865F="))
                {
                    if ((parts = entry.trim().split("=")).length == 2)
                    {
                        try
                        {
                            int island;
                            // Same rule again for giftIsland.
                            if ((island = Integer.valueOf(parts[1]).intValue()) > 0 && island <= 12)
                                giftIsland = island;
                            else
                                giftIsland = 0;
                        }
                        catch (Exception e) { }
                    } else
                    {
                        giftIsland = 0;
                    }
                } else
                if (entry.startsWith("\u7DB2\u8DEF\u81EA\u52D5\u914D\u865F\u4E26\u653E\u884C\u8207\u5426="))
                {
                    if ((parts = entry.trim().split("=")).length == 2 && !parts[1].toUpperCase().equals("TRUE"));
                } else
                if (entry.startsWith("\u96FB\u5B50\u767C\u7968\u700F\u89BD\u6700\u5927\u986F\u793A\u7B46\u6578=") && (parts = entry.trim().split("=")).length == 2 && parts[1].matches("[0-9]+"))
                    maxDisplayCount = Integer.valueOf(parts[1]).intValue();
            } while (true);
            // From here the method works only on fields, building the derived tables from what the
            // rows set.
            resultset.close();
            int slot;
            // Clears all slots first, so a reload that finds fewer islands does not leave stale
            // entries from an earlier load.
            for (slot = 0; slot < islandCodes.length; slot++)
            {
                islandCodes[slot] = "";
                islandSuffixes[slot] = "";
                islandNames[slot] = "";
            }

            slot = 0;
            // Compacts the 20 front positions into the front of the tables. Only positions with a
            // code above 0 take a slot, in index order. For example, codes {3,0,5} with faces
            // {0,0,2} fill slot 0 from code 3 and face 0, and slot 1 from code 5 and face 2.
            for (int idx = 0; idx < frontPortCodes.length; idx++)
            {
                int code = frontPortCodes[idx];
                int face = frontPortFaces[idx];
                if (code > 0 && slot < islandCodes.length)
                {
                    islandCodes[slot] = CommonUtil.padNumber(code, 2);
                    islandSuffixes[slot] = CommonUtil.padNumber(face, 2);
                    // The name depends only on whether the face is 0: face 0 gets one label and
                    // any other face gets the other.
                    islandNames[slot] = face != 0 ? "\u5176\u5B83" : "\u6CF5\u5CF6";
                    slot++;
                }
            }

            // The service, wash and gift islands are placed after the front islands, each with
            // suffix "00". Each is added only if its number is above 0 and a free slot remains.
            if (serviceIsland > 0 && slot < islandCodes.length)
            {
                islandCodes[slot] = CommonUtil.padNumber(serviceIsland, 2);
                islandSuffixes[slot] = "00";
                islandNames[slot] = "\u7AD9\u52D9";
                slot++;
            }
            if (washIsland > 0 && slot < islandCodes.length)
            {
                islandCodes[slot] = CommonUtil.padNumber(washIsland, 2);
                islandSuffixes[slot] = "00";
                islandNames[slot] = "\u6D17\u8ECA";
                slot++;
            }
            if (giftIsland > 0 && slot < islandCodes.length)
            {
                islandCodes[slot] = CommonUtil.padNumber(giftIsland, 2);
                islandSuffixes[slot] = "00";
                islandNames[slot] = "\u8D08\u54C1";
            }
            // Exact match on the code just loaded. A code that is not listed leaves stationKey as
            // it was, either the default or the value from an earlier load.
            if (stationCode.equals("SSB34"))
                stationKey = "YOUR_STATION_KEY_1";
            else
            if (stationCode.equals("HHA91"))
                stationKey = "YOUR_STATION_KEY_2";
            else
            if (stationCode.equals("GGA61"))
                stationKey = "YOUR_STATION_KEY_3";
            else
            if (stationCode.equals("GGA84"))
                stationKey = "YOUR_STATION_KEY_4";
            else
            if (stationCode.equals("GGA88"))
                stationKey = "YOUR_STATION_KEY_5";
            else
            if (stationCode.equals("HHA65") || stationCode.equals("HHA02"))
                stationKey = "YOUR_STATION_KEY_6";
            // Remote port and model replace the local ones unless the server address starts with "10."
            if (!AppContext.stationConfig.serverIp.startsWith("10.") && remotePort.length() > 0 && remoteModel.length() > 0)
            {
                // Both remote values must be non-empty. If only one was found, the local port and
                // model stay in place.
                invoicePort = remotePort;
                invoiceModel = remoteModel;
            }
        }
        catch (Exception e)
        {
            // Any failure stops the load here. Fields set by rows read before the failure keep
            // their new values, but the island tables, stationKey and remote override are applied
            // only when the loop finished.
            System.err.println("setBean_system : " + e);
            return;
        }
        finally
        {
            try
            {
                // statement is still null when getConnection or createStatement failed. The
                // NullPointerException that follows is caught by the empty handler.
                statement.close();
            }
            catch (Exception e) {}
        }
    }

    /**
     * Reads every serial_no from s_tp805 into serialBuffer, once per object, for containsSerial to
     * search.
     */
    public final void loadSerials()
    {
        // A non-empty buffer is the cache. If the table has no rows, the buffer stays empty and
        // every call queries again.
        if (serialBuffer.length() > 0)
            return;
        if (AppContext.getConnection() == null)
            return;
        Statement statement = null;
        try
        {
            statement = AppContext.getConnection().createStatement();
            ResultSet resultset = statement.executeQuery("select * from s_tp805");
            do
            {
                if (!resultset.next())
                    break;
                String serial = resultset.getString("serial_no");
                // Each value is followed by "|". Following Java string concatenation, a null
                // serial_no is appended as the text "null|".
                serialBuffer += serial + "|";
            } while (true);
            resultset.close();
        }
        catch (Exception e)
        {
            // Rows appended before the failure stay in the buffer. Because it is then non-empty,
            // later calls treat that partial list as complete.
            System.err.println(e);
            return;
        }
        finally
        {
            try
            {
                statement.close();
            }
            catch (Exception e) {}
        }
    }

    // 發票機狀態: 連接埠為 IP 時經 TCP 9100, 為 COMn 時經序列埠送狀態查詢 (DLE EOT 1); 有回應為連線 (1), 無回應為斷線 (-1)
    public final synchronized void checkPrinter()
    {
        // The same three bytes are sent on both paths.
        byte[] status = { 0x10, 0x04, 0x01 };
        // The dot test runs before the "COM" test, so a value containing a dot always takes the
        // network path. A port that matches neither test leaves printerStatus unchanged.
        if (invoicePort.contains("."))
        {
            NetworkPrinterConnection.sendBytes(invoicePort, 9100, status);
            // Yields 1 when printerConnected is true and pendingText is not "fail". Otherwise a
            // current status of -4 stays -4 and any other status becomes -1.
            printerStatus = printerConnected && !pendingText.equals("fail") ? 1 : printerStatus == -4 ? -4 : -1;
        } else
        if (invoicePort.startsWith("COM"))
        {
            // A new serial connection is made only when the configured port differs from the one
            // already open, so repeated checks reuse the open port.
            if (!invoicePort.equals(openPort))
            {
                new SerialPortConnection(invoicePort + ",9600,N,8,1");
                // The port is recorded as open only if printerConnected is true after the
                // constructor. Otherwise openPort becomes empty and the next call tries again.
                openPort = printerConnected ? invoicePort : "";
            }
            if (openPort.length() > 0)
            {
                // Cleared before sending, so any text present after sendCommand returns counts as
                // the printer's reply. Without clearing, an old reply would look like a new one.
                pendingText = "";
                SerialPortConnection.sendCommand(status);
                printerStatus = pendingText.length() > 0 ? 1 : -1;
            }
        }
    }

    /**
     * An empty serial returns false without querying. Any other value loads the cache if needed
     * and does a substring test on the "|"-joined buffer. Because of that, a value that is only
     * part of a stored serial also returns true, and a null argument throws.
     */
    public final boolean containsSerial( String serial )
    {
        if (serial.length() == 0)
        {
            return false;
        } else
        {
            loadSerials();
            return serialBuffer.contains(serial);
        }
    }

    /**
     * Returns one spec string per column for the given table name, or null for a name that is not
     * listed. Each string holds a label, then "%", then codes in parentheses. It may also hold
     * segments wrapped in "#", "|" with comma-separated options (some as value=label), "*" with
     * four comma-separated parts, or "^". The checks run in order and stop at the first match, so
     * "d_prd_1" matches any name that begins with it.
     */
    public static String[] getColumnSpecs( String s )
    {
        String categoryOptions = "|101,102,103,104,105|";
        String supplierColumn = "\u4F9B\u61C9\u5EE0\u5546%(r)#d_prd_supply_name#";
        // A contains test on the dash-joined list, so any station id that is a substring of the
        // list, not only a whole code, swaps in the other column.
        if ("TTA95-TTA59-TTA71-TTB79-GGA30-HHA24-HHB27".contains(AppContext.stationConfig.stationId))
            supplierColumn = "\u514C\u63DB\u5C0D\u61C9\u6D17\u8ECA\u7DE8\u865F%#exg_wash#";
        if (s.equals("s_invfast"))
            return (new String[] {
                "\u7522\u751F\u6642\u9593%(x)#date_time#", "\u52A0\u6CB9\u7AD9\u4EE3\u78BC%(x)(u)(r)#ns_cpc_station#", "\u767C\u7968\u6708\u4EFD%(x)(r)#inv_month#", "\u6372\u6578(50\u5F35)%(i)", "\u5B8C\u6210\u6642\u9593%(x)#date_time#", "\u8D77\u59CB\u865F\u78BC%(u)(r)(x)", "\u7D50\u675F\u865F\u78BC%(u)(r)(x)",
                "\u8A3B\u8A18%"
            });
        if (s.startsWith("d_prd_1"))
            return (new String[] {
                "\u5546\u54C1\u7DE8\u865F%(u)(r)(x)(m)#d_prd#", "\u540D\u7A31\u898F\u683C%(r)(m)", "\u55AE\u4F4D%(u)", "\u985E\u5225%(i)(r)(m)" + categoryOptions, "\u5546\u54C1\u689D\u78BC%(u)(r)", "\u552E\u50F9%(d)(1)", "\u671F\u521D\u6210\u672C%(d)(2" + ")",
                "\u7121\u5F62\u5546\u54C1%(r)|N=\u5426,Y=\u662F|", "\u5B89\u5168\u5B58\u91CF%(i)(r)", "\u671F\u521D\u5EAB\u5B58%(i)", "\u7E3D\u7570\u52D5\u91CF%(x)(i)", "\u7E3D\u5009\u5EAB\u91CF%(x)(i)", "\u8A3B\u8A18%(r)", "\u96C6\u9EDE\u514C\u63DB\u5546\u54C1\u985E\u5225%(r)#exg_eid#",
                "\u96C6\u9EDE\u514C\u63DB\u9EDE\u6578%(i)", "\u96C6\u9EDE\u514C\u63DB\u8A3B\u92B7%|0=\u5426,1=\u662F|", "\u96C6\u9EDE\u514C\u63DB\u5FEB\u9078%|0=\u5426,1=\u662F|", supplierColumn, "\u54E1\u5DE5\u8CFC\u8CB7\u50F9%(i)",
                "\u88DC\u8CBC\u9EDE\u6578%(i)", "\u88DC\u8CBC\u91D1\u984D%(i)", "\u5EFA\u6A94\u65E5\u671F%(r)#date#", "\u7570\u52D5\u6642\u9593%(r)(x)#date#", "\u7570\u52D5\u54E1\u5DE5%(x)"
            });
        if (s.equals("d_prd_supply"))
            return (new String[] {
                "\u5EE0\u5546\u7DE8\u865F%(r)(u)(m)(x)#d_prd_supply#", "\u5EE0\u5546\u540D\u7A31%(m)(r)", "\u7D71\u4E00\u7DE8\u865F%(r)(i)", "\u9023\u7D61\u4EBA%(r)", "\u96FB\u8A71%", "\u50B3\u771F%", "\u624B\u6A5F%(r)", "\u9023\u7D61\u5730\u5740%",
                "\u96FB\u5B50\u90F5\u4EF6\u4FE1\u7BB1%(l)", "\u8A3B\u8A18%"
            });
        if (s.equals("d_prd_iq"))
            return (new String[] {
                "\u73ED\u5225%(r)(x)(m)#shift#", "\u5546\u54C1\u7DE8\u865F%(u)(r)(x)(m)#d_prd#", "\u540D\u7A31\u898F\u683C%(x)(r)", "\u8ABF\u64A5\u6578\u91CF%(I)", "\u4F86\u6E90\u5CF6\u5009%(i)#prd_dot#", "\u76EE\u5730\u5CF6\u5009%(i)#prd_dot#", "\u8A3B\u8A18%",
                "\u7DE8\u8F2F\u6642\u9593%(x)#date_time#", "\u767B\u9304\u8005%(x)"
            });
        if (s.equals("d_prd_qty"))
        {
            // The period code becomes part of the table name inside this column's "*" segment, so
            // the lookup follows the current period at each call.
            String periodCode = DateUtil.getPeriodCode();
            return (new String[] {
                "\u5546\u54C1\u7DE8\u865F%(u)(r)(x)(m)#d_prd#*d_prd_" + periodCode + ",id,name,\u540D\u7A31*", "\u8D77\u59CB\u65E5\u671F%(x)#date#", "\u7D50\u675F\u65E5\u671F%(x)#date#", "\u92B7\u552E\u6578\u91CF%(i)", "\u552E\u50F9%(i)", "\u8A3B\u8A18%",
                "\u767B\u9304\u8005%(x)"
            });
        }
        if (s.equals("d_wash_island"))
        {
            // The employee names are inserted between "^" marks when the specs are built, so each
            // call takes the current list.
            String employeeNames = ReportRegistry.getEmployeeNames();
            return (new String[] {
                "\u5CF6\u5225%(u)(r)(x)(m)#island#", "\u65E5\u671F\u6642\u9593%(x)(r)#date_time#", "\u73ED\u5225%(r)#shift#", "\u4ED8\u6B3E\u65B9\u5F0F%(i)(r)", "\u6D17\u8ECA\u7DE8\u865F%(r)(x)", "\u6D17\u8ECA\u540D\u7A31%(x)", "\u6578\u91CF%(i)(x)", "\u55AE\u50F9%(i)(x)",
                "\u91D1\u984D%(i)(x)", "\u6703\u54E1\u5361\u865F%(r)(u)(x)", "\u514C\u63DB\u9EDE\u6578%(i)(x)", "\u9918\u984D%(i)(x)", "\u514C\u63DB\u6642\u9593%(r)(x)#date_time#", "\u767C\u7968\u865F\u78BC%(r)(u)(x)", "\u767C\u7968\u8ECA\u865F%(r)(u)(x)", "\u7D71\u4E00\u7DE8\u865F%(r)(i)(x)",
                "\u767C\u7968\u8F09\u5177%(r)(x)", "\u767C\u7968\u6642\u9593%(r)(x)#date_time#", "\u5217\u5370%(x)(r)(i)", "\u8A3B\u8A18%(r)", "\u54E1\u5DE5%(r)^" + employeeNames + "^"
            });
        }
        if (s.equals("d_wash_island_total"))
        {
            // A single station id gets a different set of label texts. Both arrays have 11 entries
            // with the same codes in the same positions.
            if (AppContext.stationConfig.stationId.equals("GGA88"))
                return (new String[] {
                    "\u73ED\u5225%(x)(r)#shift#", "\u767B\u9304\u6642\u9593%(x)(r)#date_time#", "A \u9226\u91D1\u934D\u819C\u6D17\u8ECA\u7D2F\u7A4D\u503C%(i)", "A\u53F0 RS-2\u7F8E\u5BB9\u814A\u7D2F\u7A4D\u503C%(i)", "A\u53F0 \u7D72\u83EF\u9E97\u5C01\u819C%(i)",
                    "B\u53F0 \u9226\u91D1\u934D\u819C\u6D17\u8ECA\u7D2F\u7A4D\u503C%(i)", "B\u53F0 RS-2\u7F8E\u5BB9\u814A\u7D2F\u7A4D\u503C%(i)", "B\u53F0 \u7D72\u83EF\u9E97\u5C01\u819C%(i)", "\u53F0\u6578\u88DC\u6B63%(I)", "\u8A3B\u8A181%",
                    "\u8A3B\u8A182%"
                });
            else
                return (new String[] {
                    "\u73ED\u5225%(x)(r)#shift#", "\u767B\u9304\u6642\u9593%(x)(r)#date_time#", "A \u91D1\u947D\u91C9\u934D\u819C\u7D2F\u7A4D\u503C%(i)", "A\u53F0 FK-2\u8ECA\u6F06\u5948\u819C\u7D2F\u7A4D\u503C%(i)", "A\u53F0 \u6CE2\u9E97\u65AF\u5948\u819C%(i)",
                    "B\u53F0 \u91D1\u947D\u91C9\u934D\u819C\u7D2F\u7A4D\u503C%(i)", "B\u53F0 FK-2\u8ECA\u6F06\u5948\u819C\u7D2F\u7A4D\u503C%(i)", "B\u53F0 \u6CE2\u9E97\u65AF\u5948\u819C%(i)", "\u53F0\u6578\u88DC\u6B63%(I)", "\u8A3B\u8A181%",
                    "\u8A3B\u8A182%"
                });
        }
        if (s.equals("customer"))
            return (new String[] {
                "\u7DE8\u865F%(x)(r)", "\u516C\u53F8\u540D\u7A31%(r)", "\u7C21\u7A31%(r)", "\u985E\u5225%(r)", "\u8CA0\u8CAC\u4EBA%", "\u7D71\u4E00\u7DE8\u865F%(i)(r)", "\u4F4F\u5740%", "\u96FB\u8A71%", "\u50B3\u771F%", "\u63A7\u7BA1\u8ECA\u8F1B%(r)|N=\u5426,Y=\u662F|",
                "\u5217\u5370\u767C\u7968%(r)|0=\u5426,1=\u662F|", "\u7C3D\u6838%(r)|0=\u7121\u6548,1=\u6709\u6548|", "\u8A3B\u8A18%", "\u61C9\u6536\u5E33\u660E\u7D30\u8A3B\u8A18%"
            });
        if (s.equals("cust_unit"))
            return (new String[] {
                "\u7DE8\u865F%(x)(r)#customer#*customer,cust_id,m_name,\u540D\u7A31*", "\u90E8\u9580\u7DE8\u865F%(r)", "\u90E8\u9580\u540D\u7A31%", "\u6C7D\u6CB9\u6298\u8B93%(d)(2)",
                "\u67F4\u6CB9\u6298\u8B93%(d)(2)"
            });
        if (s.equals("car_data"))
            return (new String[] {
                "\u8ECA\u865F%(u)(r)(x)", "\u5BA2\u6236\u7DE8\u865F%(r)#customer#*customer,cust_id,m_name,\u540D\u7A31*", "\u90E8\u9580\u4EE3\u865F%(r)", "\u6CB9\u54C1\u4EE3\u78BC%(r)#product_101#",
                "\u555F\u7528\u72C0\u614B%(r)|0=\u5426,1=\u662F|", "\u4F86\u7AD9\u52A0\u6CB9\u6642\u9593%(x)(r)#date_time#"
            });
        if (s.equals("credit_disc"))
            return (new String[] {
                "\u5BA2\u6236\u7DE8\u865F%(x)(r)#customer#*customer,cust_id,m_name,\u540D\u7A31*", "\u6C7D\u6CB9\u6298\u6263(\u7121\u6548)%(d)(1)(x)", "\u6C7D\u6CB9\u6298\u8B93%(d)(1)", "\u67F4\u6CB9\u6298\u6263(\u7121\u6548)%(d)(1)(x)",
                "\u67F4\u6CB9\u6298\u8B93%(d)(1)", "\u4FDD\u7559\u6298\u6263(\u7121\u6548)%(d)(1)(x)", "\u4FDD\u7559\u6298\u8B93(\u7121\u6548)%(d)(1)(x)"
            });
        if (s.equals("s_cust_disc"))
            return (new String[] {
                "\u5BA2\u6236\u7DE8\u865F%(x)(r)#d_customer#*d_customer,cust_id,m_name,\u540D\u7A31*", "\u8D77\u59CB\u6708\u4EFD%(r)#month_tw#", "\u7D50\u675F\u6708\u4EFD%(r)#month_tw#", "\u6C7D\u6CB9\u6BCF\u516C\u5347\u6298\u8B93%(d)(2)",
                "\u67F4\u6CB9\u6BCF\u516C\u5347\u6298\u8B93%(d)(2)", "\u5C3F\u7D20\u6BCF\u516C\u5347\u6298\u8B93%(d)(2)"
            });
        if (s.equals("s_cust_mode"))
            return (new String[] {
                "\u5BA2\u6236\u7DE8\u865F%(x)(r)#d_customer#*d_customer,cust_id,m_name,\u540D\u7A31*", "\u6536\u6B3E\u6A21\u5F0F%(r)#accept_type#", "\u55AE\u64DA\u62AC\u982D%", "\u63A5\u6D3D\u54E1\u5DE5%", "\u8A3B\u8A18%"
            });
        if (s.equals("cust"))
            return (new String[] {
                "\u5BA2\u6236\u7DE8\u865F%(x)(r)", "\u662F\u5426\u8981\u516C\u91CC\u6578%|N=\u5426,Y=\u662F|", "\u6C7D\u6CB9\u9EDE\u6578\u4E58\u6578%(d)(2)", "\u67F4\u6CB9\u9EDE\u6578\u4E58\u6578%(d)(2)"
            });
        if (s.equals("product"))
            return (new String[] {
                "\u5546\u54C1\u7DE8\u865F%(x)(r)#product#", "\u5546\u54C1\u540D\u7A31%(r)", "\u898F\u683C%(r)", "\u5927\u985E%(r)(i)", "\u4E2D\u985E%(r)(i)", "\u5C0F\u985E%(r)(i)", "\u5546\u54C1\u985E\u5225%(r)(i)" + categoryOptions, "\u57FA\u672C\u55AE\u4F4D%(u)",
                "\u552E\u50F9%(d)(1)", "\u6210\u672C%(d)(5)", "\u689D\u78BC%", "\u7A05\u5225%|0=\u61C9\u7A05,1=\u514D\u7A05|", "\u6700\u5C0F\u8A02\u8CFC\u91CF%(d)(0)", "\u4F9B\u61C9\u5546%",
                "\u6700\u4F4E\u5B89\u5168\u91CF%(d)(0)", "\u662F\u5426\u5217\u5370\u767C\u7968%|0=\u5426,1=\u662F|", "\u662F\u5426\u5217\u5370\u7C3D\u55AE%|0=\u5426,1=\u662F|", "\u662F\u5426\u70BA\u5546\u5E97\u5546\u54C1%|0=\u5426,1=\u662F|",
                "\u662F\u5426\u6709\u5EAB\u5B58%|0=\u5426,1=\u662F|", "\u662F\u5426\u6709\u7269\u6D41\u63A7\u7BA1%|0=\u5426,1=\u662F|", "\u662F\u5426\u505C\u552E\u6216\u66AB\u65B7%|0=\u5426,1=\u662F|", "\u8D08\u54C1\u514C\u63DB\u6240\u9700\u9EDE\u6578%(i)",
                "\u4FC3\u92B7\u65B9\u6848%", "\u4FC3\u92B7\u985E\u5225%|0=\u5426,1=\u662F|", "\u662F\u5426\u4FC3\u92B7%|0=\u5426,1=\u662F|", "\u8A3B\u8A181%", "\u8A3B\u8A182%", "\u8A3B\u8A183%",
                "\u662F\u5426\u5831\u5EE2%|0=\u5426,1=\u662F|", "\u662F\u5426\u5065\u5EB7\u6350%|0=\u5426,1=\u662F|", "\u8A3B\u8A184%", "\u8A3B\u8A185%"
            });
        if (s.equals("d_inv_range"))
            return (new String[] {
                "\u516C\u53F8\u4EE3\u78BC%(u)(r)(x)", "\u767C\u7968\u6708\u4EFD%#(i)(r)#inv_month#", "\u578B\u5F0F%(u)(r)(x)|E=\u96FB\u5B50\u767C\u7968|", "\u8D77\u59CB\u865F\u78BC%(r)(u)", "\u7D50\u675F\u865F\u78BC%(r)(u)"
            });
        if (s.equals("d_inv_prize"))
            return (new String[] {
                "\u6708\u4EFD%(x)(r)#month_tw#", "\u5343\u842C\u7279\u734E%(x)", "\u7279\u734E1%(x)", "\u7279\u734E2%(x)", "\u7279\u734E3%(x)", "\u982D\u734E1%(x)", "\u982D\u734E2%(x)", "\u982D\u734E3%(x)",
                "\u982D\u734E4%(x)", "\u982D\u734E5%(x)", "\u982D\u734E6%(x)", "\u982D\u734E7%(x)", "\u982D\u734E8%(x)", "\u982D\u734E9%(x)", "\u982D\u734E10%(x)", "\u516D\u734E 1%(x)",
                "\u516D\u734E 2%(x)", "\u516D\u734E 3%(x)", "\u516D\u734E 4%(x)", "\u516D\u734E5%(x)", "\u516D\u734E 6%(x)", "\u5343\u842C\u7279\u734E\u91D1\u984D%(x)",
                "\u7279\u734E\u91D1\u984D%(x)", "\u982D\u734E\u91D1\u984D%(x)", "\u4E8C\u734E\u91D1\u984D%(x)", "\u4E09\u734E\u91D1\u984D%(x)", "\u56DB\u734E\u91D1\u984D%(x)", "\u4E94\u734E\u91D1\u984D%(x)", "\u516D\u734E\u91D1\u984D%(x)"
            });
        if (s.equals("d_operator"))
            return (new String[] {
                "\u4EE3\u865F%(x)(r)(m)", "\u59D3\u540D%", "\u7B49\u7D1A%(u)|A,B,C,X|", "\u901A\u884C\u78BC%"
            });
        if (s.equals("d_cust"))
            return (new String[] {
                "\u624B\u6A5F\u865F\u78BC%(x)(r)(m)", "\u59D3\u540D%(r)", "\u5730\u5740%"
            });
        if (s.equals("d_inv_cust"))
            return (new String[] {
                "\u5BA2\u6236\u7DE8\u865F%(r)(u)(m)(x)#d_inv_cust#", "\u5BA2\u6236\u540D\u7A31%(m)(r)", "\u7D71\u4E00\u7DE8\u865F%(r)(i)", "\u9023\u7D61\u4EBA%(r)", "\u96FB\u8A71%", "\u50B3\u771F%", "\u624B\u6A5F%(r)", "\u9023\u7D61\u5730\u5740%",
                "\u96FB\u5B50\u90F5\u4EF6\u4FE1\u7BB1%", "\u8A3B\u8A18%"
            });
        if (s.equals("tran"))
            return (new String[] {
                "\u7AD9\u5225\u4EE3\u78BC%(u)", "\u5361\u865F%(u)(r)", "\u4EA4\u6613\u6642\u9593%(r)#date_time#", "\u5546\u54C1\u7DE8\u865F%(r)", "\u5546\u54C1\u540D\u7A31%(r)", "\u6578\u91CF%(d)(2)", "\u91D1\u984D%(i)", "\u589E\u52A0\u9EDE\u6578%(i)",
                "\u514C\u63DB\u9EDE\u6578%(i)", "\u7570\u52D5\u9EDE\u6578%(i)", "\u6A5F\u53F0%", "\u8A3B\u8A18%", "MARK%"
            });
        if (s.equals("d_exg"))
            return (new String[] {
                "\u514C\u63DB\u985E\u5225%(u)(r)(x)(m)", "\u985E\u5225\u540D\u7A31%", "\u8A3B\u8A18%"
            });
        if (s.equals("d_other_prd"))
            return (new String[] {
                "\u7DE8\u865F%(x)(r)", "\u540D\u7A31%(r)", "\u552E\u50F9(\u5927)%(i)", "\u552E\u50F9(\u4E2D)%(i)", "\u672C\u7AD9\u6703\u54E1[\u9322+\u9EDE]\u5143(\u5927)%(i)", "\u672C\u7AD9\u6703\u54E1[\u9322+\u9EDE]\u9EDE(\u5927)%(i)", "\u672C\u7AD9\u6703\u54E1[\u9322+\u9EDE]\u5143(\u4E2D)%(i)",
                "\u672C\u7AD9\u6703\u54E1[\u9322+\u9EDE]\u9EDE(\u4E2D)%(i)", "\u4E2D\u6CB9VIP[\u9322+\u9EDE]\u5143(\u5927)%(i)", "\u4E2D\u6CB9VIP[\u9322+\u9EDE]\u9EDE(\u5927)%(i)", "\u4E2D\u6CB9VIP[\u9322+\u9EDE]\u5143(\u4E2D)%(i)", "\u4E2D\u6CB9VIP[\u9322+\u9EDE]\u9EDE(\u4E2D)%(i)",
                "\u672C\u7AD9\u6703\u54E1[\u7D14\u9EDE\u6578]\u9EDE(\u5927)%(i)", "\u672C\u7AD9\u6703\u54E1[\u7D14\u9EDE\u6578]\u9EDE(\u4E2D)%(i)", "\u4E2D\u6CB9VIP[\u7D14\u9EDE\u6578]\u9EDE(\u5927)%(i)", "\u4E2D\u6CB9VIP[\u7D14\u9EDE\u6578]\u9EDE(\u4E2D)%(i)", "\u662F\u5426\u505C\u552E%|0=\u5426,1=\u662F|",
                "\u8A3B\u8A18%"
            });
        if (s.equals("d_other_discount_prd"))
            return (new String[] {
                "\u7DE8\u865F%(x)(r))#d_other_prd#*d_other_prd,id,name,\u5546\u54C1\u540D\u7A31*", "\u6578\u91CF%(i)", "\u552E\u50F9%(i)", "\u662F\u5426\u505C\u552E%|0=\u5426,1=\u662F|"
            });
        if (s.equals("d_other_order_prd"))
            return (new String[] {
                "\u7DE8\u865F%(x)(r)", "\u540D\u7A31%(r)", "\u6578\u91CF%(i)", "\u552E\u50F9%(i)", "\u53E3\u5473\u8A3B\u8A18%", "\u662F\u5426\u505C\u552E%|0=\u5426,1=\u662F|"
            });
        if (s.equals("d_special_prd"))
            return (new String[] {
                "\u5546\u54C1\u7DE8\u865F%(x)(r)", "\u5546\u54C1\u540D\u7A31%(r)", "\u552E\u50F9%(d)(2)", "\u8A3B\u8A18%"
            });
        if (s.equals("tank_data"))
            return (new String[] {
                "\u6CB9\u69FD\u4EE3\u78BC%(i)(x)", "\u6CB9\u54C1\u4EE3\u78BC%(x)", "\u555F\u7528\u65E5\u671F\u6642\u9593%(x)", "\u6CB9\u69FD\u6700\u5927\u5BB9\u91CF%(x)(d)(0)", "\u6CB9\u69FD\u5B89\u5168\u91CF%(x)(d)(0)", "\u65B7\u6CB9\u6CB9\u91CF%(x)(d)(0)",
                "\u6CB9\u69FD\u5EAB\u5B58\u91CF%(x)(d)(0)", "\u91CF\u6CB9\u5668\u5EE0\u724C%(x)", "\u555F\u7528%(x)|0=\u5426,1=\u662F|", "\u523B\u5EA61%(i)(x)", "\u523B\u5EA62%(i)(x)", "\u6C34\u4F4D\u9AD8\u5EA6%(i)(x)",
                "\u6CB9\u69FD\u578B\u5F0F%(i)(x)", "\u8A18\u9304\u6B21\u6578%(i)(x)"
            });
        if (s.equals("shift_mark"))
            return (new String[] {
                "\u73ED\u5225%(x)(r)", "\u73ED\u5831\u7522\u751F\u6642\u9593%#date_time#", "\u7522\u751F\u6B21\u6578%(i)", "\u72C0\u614B%(i)|1=\u662F,0=\u5426|"
            });
        // The two stations below get an option list without the "A" choice. The leading " ," keeps
        // a blank first option in both lists.
        String levelOptions = " ,A=\u9AD8\u968E,B=\u4E2D\u968E,C=\u4F4E\u968E";
        if (AppContext.stationConfig.stationId.equals("HHA24") || AppContext.stationConfig.stationId.equals("HHB27"))
            levelOptions = " ,B=\u4E2D\u968E,C=\u4F4E\u968E";
        // Both employee table names share one spec, which ends with the station-dependent level
        // list.
        if (s.equals("m_employee_l") || s.equals("m_employee_q"))
            return (new String[] {
                "\u516C\u53F8\u4EE3\u78BC%(x)(u)(r)#station#", "\u8EAB\u4EFD\u8B49\u865F%(x)(u)(r)", "\u59D3\u540D%(r)", "\u6027\u5225%|\u7537,\u5973|", "\u751F\u65E5%#date#", "\u96FB\u8A71%", "\u624B\u6A5F\u865F\u78BC%(i)", "\u5B78\u7D93\u6B77%",
                "\u9023\u7D61\u5730\u5740%", "\u6236\u7C4D\u5730\u5740%", "\u8077\u7A31%", "\u4E0A\u73ED\u65E5\u671F%#date#", "\u96E2\u8077\u65E5\u671F%#date#", "\u9280\u884C\u5E33\u865F%(u)", "\u8A3B\u8A18%", "\u52A0\u4FDD\u65E5\u671F%#date#",
                "\u767B\u9304\u5DE5\u6642\u73ED\u6B21%(i)| ,0=\u7686\u6709,1=\u7B2C\u4E00\u73ED,2=\u7B2C\u4E8C\u73ED,3=\u7B2C\u4E09\u73ED,4=\u7B2C\u56DB\u73ED,5=\u7B2C\u4E94\u73ED|", "\u6253\u5361\u6A21\u7D44%(i)", "\u64CD\u4F5C\u7CFB\u7D71\u7B49\u7D1A%(u)|" + levelOptions + "|"
            });
        if (s.equals("d_exg_tran"))
            return (new String[] {
                "\u73ED\u5225%(r)#shift#", "\u65E5\u671F\u6642\u9593%(r)#date_time#", "\u5CF6\u5225%(r)#island#", "\u9EDE\u5238\u7E3D\u9EDE\u6578%(r)", "\u627E\u9EDE\u6578%", "\u627E\u9EDE\u7DE8\u865F%", "\u6703\u54E1\u5361\u865F%(r)", "\u539F\u9EDE\u6578%(r)",
                "\u5269\u9918\u9EDE\u6578%(r)", "\u91D1\u984D%", "\u767C\u7968\u865F\u78BC%", "\u54E1\u5DE5%(r)", "\u4F5C\u5EE2%(r)"
            });
        if (s.equals("rfid"))
            return (new String[] {
                "\u5361\u865F%(r)(x)", "\u958B\u5361\u7AD9\u5225%(r)(x)", "\u958B\u5361\u65E5\u671F%(r)(x)#date#", "\u8ECA\u865F%(r)(u)", "\u7D71\u4E00\u7DE8\u865F%(r)(i)", "\u59D3\u540D%(r)", "\u751F\u65E5%(r)", "\u96FB\u8A71%(r)",
                "\u624B\u6A5F%(i)(r)", "\u9023\u7D61\u5730\u5740%", "\u90F5\u4EF6%", "\u7D50\u9918\u9EDE\u6578%(x)", "\u6A19\u8A3B%|=\u6B63\u5E38,-1=\u4F5C\u5EE2,-2=\u505C\u7528,-3=\u5DF2\u79FB\u8F49\u9EDE\u6578|", "\u6A19\u8A3B\u7AD9\u5225%(x)",
                "\u6A19\u8A3B\u6642\u9593%#date#", "\u6A19\u8A3B\u54E1\u5DE5%(r)", "\u8ECA\u578B%", "XX%"
            });
        if (s.equals("s_cust_strd_accept"))
            return (new String[] {
                "\u5BA2\u6236\u7DE8\u865F%(r)#d_customer#*d_customer,cust_id,s_name,\u7C21\u7A31*", "\u52A0\u503C\u65E5\u671F\u6642\u9593%(r)#date_time#", "\u91D1\u984D%(I)", "\u8A3B\u8A18%"
            });
        if (s.equals("snp"))
            return (new String[] {
                "\u8ECA\u865F%(r)(u)", "\u5C64\u7D1A%(i)(r)", "\u9078\u9805%(r)(i)", "\u6CB9\u54C1%", "\u73FE\u5728\u9078\u9805%(i)", "\u6C38\u4E45\u6703\u54E1\u8A3B\u8A18%", "XX%"
            });
        else
            return null;
    }

    /**
     * Returns a fixed index array for each table name, or null when the name is not listed.
     * Matching works the same way as in getColumnSpecs, though the two methods do not cover
     * exactly the same names.
     */
    public static int[] getColumnIndexes( String s )
    {
        if (s.equals("s_invfast"))
            return (new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8});
        if (s.startsWith("d_prd_1"))
            return (new int[] {0, 1, 3, 4, 5, 11, 12, 14, 21, 22, 23});
        if (s.equals("d_prd_supply"))
            return (new int[] {0, 1, 2});
        if (s.equals("d_prd_iq"))
            return (new int[] {0, 1, 2, 3, 4, 5});
        if (s.equals("d_prd_qty"))
            return (new int[] {0, 1, 2, 3, 4});
        if (s.equals("d_wash_island"))
            return (new int[] {0, 1, 2, 3, 4, 5, 8, 9, 10, 18});
        if (s.equals("d_wash_island_total"))
            return (new int[] {0, 2, 3, 4, 8});
        if (s.equals("customer"))
            return (new int[] {0, 1, 2, 5, 9, 10, 11});
        if (s.equals("cust_unit"))
            return (new int[] {0, 1, 2});
        if (s.equals("car_data"))
        {
            // In legacyMode the car table leaves out index 5.
            if (AppContext.stationConfig.legacyMode)
                return (new int[] {0, 1, 2, 3, 4});
            else
                return (new int[] {0, 1, 2, 3, 4, 5});
        }
        if (s.equals("credit_disc"))
            return (new int[] {0, 2, 4});
        if (s.equals("s_cust_disc"))
            return (new int[] {0, 1, 2, 3, 4, 5});
        if (s.equals("s_cust_mode"))
            return (new int[] {0, 1, 2, 3});
        if (s.equals("cust"))
            return (new int[] {0, 1, 2, 3});
        if (s.equals("product"))
            return (new int[] {0, 1, 6, 8});
        if (s.startsWith("d_inv_range"))
            return (new int[] {0, 1, 2, 3, 4});
        if (s.equals("d_operator"))
            return (new int[] {0, 1});
        if (s.equals("d_cust"))
            return (new int[] {0, 1});
        if (s.equals("d_inv_cust"))
            return (new int[] {0, 1});
        if (s.equals("tran"))
            return (new int[] {0, 1, 2, 4, 5, 6, 7, 8, 9});
        if (s.equals("d_other_prd"))
            return (new int[] {0, 1, 2, 3, 16});
        if (s.equals("d_other_discount_prd"))
            return (new int[] {0, 1, 2, 3});
        if (s.equals("d_other_order_prd"))
            return (new int[] {0, 1, 2, 3, 5});
        if (s.equals("d_exg"))
            return (new int[] {0, 1});
        if (s.equals("tank_data"))
            return (new int[] {0, 1, 3, 6, 8});
        if (s.equals("shift_mark"))
            return (new int[] {0, 1, 2, 3});
        if (s.equals("m_employee_l") || s.equals("m_employee_q"))
            return (new int[] {0, 1, 2, 10});
        if (s.equals("d_exg_tran"))
            return (new int[] {0, 1, 2, 3, 6, 7, 8, 11, 12});
        if (s.equals("rfid"))
            return (new int[] {0, 2, 3, 5, 11, 15});
        if (s.equals("d_special_prd"))
            return (new int[] {0, 1, 2});
        if (s.equals("s_cust_strd_accept"))
            return (new int[] {0, 1, 2, 3});
        if (s.equals("snp"))
            return (new int[] {0, 1, 2});
        else
            return null;
    }

    /**
     * Builds {column, value} pairs for each table name, using the time, shift, month and user at
     * the moment of the call. The employee tables instead get {index, "true" or "false", value}
     * triples. A name that is not listed gets an empty Vector, never null.
     */
    public static Vector getQueryParams( String s )
    {
        Vector vector = new Vector();
        if (s.equals("s_invfast"))
        {
            vector.addElement(new String[] {
                "tran_time", DateUtil.getDateTime()
            });
            vector.addElement(new String[] {
                "id", AppContext.stationConfig.stationId
            });
            String month = DateUtil.formatMonth(DateUtil.getCurrentMonth());
            vector.addElement(new String[] {
                "month", month
            });
            vector.addElement(new String[] {
                "roll", "5"
            });
        } else
        if (s.startsWith("d_prd_1"))
        {
            vector.addElement(new String[] {
                "add_date", DateUtil.getDate()
            });
            vector.addElement(new String[] {
                "modify_time", DateUtil.getDateTime()
            });
            vector.addElement(new String[] {
                "modify_person", AppContext.stationConfig.userName
            });
        } else
        if (s.equals("d_prd_iq"))
        {
            // The current shift code with "_1" appended. The two fixed dot codes that follow are
            // literal defaults.
            vector.addElement(new String[] {
                "shift", DateUtil.getShiftCode("") + "_1"
            });
            vector.addElement(new String[] {
                "source_dot", "08"
            });
            vector.addElement(new String[] {
                "target_dot", "00"
            });
            vector.addElement(new String[] {
                "modify_time", DateUtil.getDateTime()
            });
            vector.addElement(new String[] {
                "employee_name", AppContext.stationConfig.userName
            });
        } else
        if (s.equals("d_wash_island_total"))
        {
            vector.addElement(new String[] {
                "shift", DateUtil.getShiftCode("") + "_1"
            });
            vector.addElement(new String[] {
                "tran_time", DateUtil.getDateTime()
            });
        } else
        if (s.equals("d_prd_qty"))
        {
            vector.addElement(new String[] {
                "date1", DateUtil.getDate()
            });
            vector.addElement(new String[] {
                "date2", DateUtil.getDate()
            });
            vector.addElement(new String[] {
                "qty", "2"
            });
            vector.addElement(new String[] {
                "employee_name", AppContext.stationConfig.userName
            });
        } else
        if (s.equals("d_inv_range"))
        {
            SessionUser sessionUser = SessionContext.sessionUser;
            vector.addElement(new String[] {
                "station_id", AppContext.stationConfig.stationId
            });
            // formatMonth is called with an empty string here, whereas s_invfast passes the
            // current month explicitly.
            vector.addElement(new String[] {
                "inv_month", DateUtil.formatMonth("")
            });
            vector.addElement(new String[] {
                "invoice_type", "E"
            });
        } else
        if (s.equals("shift_mark"))
        {
            vector.addElement(new String[] {
                "shift", DateUtil.getShiftCode("") + "_1"
            });
            vector.addElement(new String[] {
                "time", DateUtil.getDateTime()
            });
            vector.addElement(new String[] {
                "times", "1"
            });
            vector.addElement(new String[] {
                "status", "0"
            });
        } else
        if (s.equals("m_employee_l") || s.equals("m_employee_q"))
        {
            // Only entry 0 carries a value, the station id. The other six have empty values and
            // differ only in their "true" or "false" text.
            vector.addElement(new String[] {
                "0", "true", AppContext.stationConfig.stationId
            });
            vector.addElement(new String[] {
                "1", "true", ""
            });
            vector.addElement(new String[] {
                "2", "true", ""
            });
            vector.addElement(new String[] {
                "3", "false", ""
            });
            vector.addElement(new String[] {
                "4", "false", ""
            });
            vector.addElement(new String[] {
                "5", "false", ""
            });
            vector.addElement(new String[] {
                "6", "false", ""
            });
        } else
        if (s.startsWith("s_cust_strd_accept"))
            vector.addElement(new String[] {
                "tran_time", DateUtil.getDateTime()
            });
        return vector;
    }

    /**
     * Returns action label strings for each table name, in a fixed order, with some added only for
     * certain stations or conditions. A name that is not listed gets an empty Vector.
     */
    public static Vector getActionLabels( String s )
    {
        Vector vector = new Vector();
        if (s.startsWith("d_prd_1"))
        {
            vector.addElement("\u8A2D\u5B9A\u505C\u7528");
            vector.addElement("\u8A2D\u5B9A\u555F\u7528");
            // This label's text changes with offlineMode: one suffix when it is true and another
            // when it is false.
            vector.addElement("\u505C\u7528\u986F\u793A(" + (AppContext.stationConfig.offlineMode ? "\u662F" : "\u5426") + ")");
            vector.addElement("\u8D08\u54C1\u514C\u63DB\u985E\u5225");
            vector.addElement("\u671F\u521D\u91CF\u6B78\u96F6");
            vector.addElement("\u8F49\u81F33S\u5546\u54C1\u6A94");
            vector.addElement("\u532F\u5165\u5546\u54C1\u6A94");
            vector.addElement("\u6B78\u96F6\u6821\u6B63");
            vector.addElement("\u5FEB\u901F\u8A2D\u5B9A\u985E\u5225");
            vector.addElement("\u5FEB\u901F\u8A2D\u5B9A\u514C\u63DB\u985E\u5225");
            vector.addElement("\u7522\u751F\u5546\u54C1\u6A19\u7C64");
            vector.addElement("\u6821\u6B63\u5EAB\u5B58\u6578\u91CF");
            vector.addElement("\u6821\u6B63\u671F\u521D\u5EAB\u5B58\u91CF");
            vector.addElement("\u5546\u54C1\u78BC\u91CD\u8907\u5206\u6790");
            // The same substring-style contains test as getColumnSpecs, so part of an id in the
            // list also adds the extra label.
            if ("GGA61-GGA84-GGA88-HHA91".contains(AppContext.stationConfig.stationId))
                vector.addElement("\u532F\u5165\u552E\u50F9\u6210\u672C\u6A94");
        } else
        if (s.equals("d_prd_iq"))
            vector.addElement("\u5546\u54C1\u7DE8\u865F");
        else
        if (s.equals("d_prd_qty"))
            vector.addElement("\u5546\u54C1\u7DE8\u865F");
        else
        if (s.equals("d_wash_island"))
        {
            vector.addElement("\u6D17\u8ECA\u7DE8\u865F");
            vector.addElement("\u6D17\u8ECA\u4EA4\u6613\u4F5C\u5EE2");
            vector.addElement("\u6D17\u8ECA\u4EA4\u6613\u9084\u539F");
            vector.addElement("\u54E1\u5DE5\u540D\u55AE\u5FEB\u901F\u767B\u9304");
        } else
        if (s.equals("d_wash_island_total"))
            vector.addElement("\u6D17\u8ECA\u7DE8\u865F");
        else
        if (s.equals("customer"))
        {
            vector.addElement("\u7C3D\u5E33\u90E8\u9580");
            vector.addElement("\u7C3D\u5E33\u8ECA\u865F");
            vector.addElement("\u6CF5\u5CF6\u6298\u8B93\u8A2D\u5B9A");
            vector.addElement("\u6536\u6B3E\u6298\u8B93\u8A2D\u5B9A");
            vector.addElement("\u6536\u6B3E\u6A21\u5F0F\u8A2D\u5B9A");
            if ("HHA24-HHB27-TTA95-TTA59-TTA71-GGA30".contains(AppContext.stationConfig.stationId))
                vector.addElement("\u91CC\u7A0B\u9EDE\u6578\u8A2D\u5B9A");
        } else
        if (s.equals("cust_unit"))
        {
            vector.addElement("\u7C3D\u5E33\u5BA2\u6236");
            vector.addElement("\u7C3D\u5E33\u8ECA\u865F");
        } else
        if (s.equals("car_data"))
        {
            vector.addElement("\u7C3D\u5E33\u5BA2\u6236");
            vector.addElement("\u7C3D\u5E33\u90E8\u9580");
        } else
        if (s.equals("credit_disc"))
        {
            vector.addElement("\u7C3D\u5E33\u5BA2\u6236");
            vector.addElement("\u7C3D\u5E33\u8ECA\u865F");
        } else
        if (s.equals("s_cust_disc"))
        {
            vector.addElement("\u7C3D\u5E33\u5BA2\u6236");
            vector.addElement("\u7C3D\u5E33\u8ECA\u865F");
        } else
        if (s.equals("s_cust_mode"))
        {
            vector.addElement("\u7C3D\u5E33\u5BA2\u6236");
            vector.addElement("\u7C3D\u5E33\u8ECA\u865F");
        } else
        if (s.equals("cust"))
        {
            vector.addElement("\u7C3D\u5E33\u5BA2\u6236");
            vector.addElement("\u7C3D\u5E33\u8ECA\u865F");
        } else
        if (s.equals("product"))
        {
            vector.addElement("\u8F49\u81F3\u8F14\u52A9\u7CFB\u7D71\u5546\u54C1\u6A94");
            vector.addElement("\u5FEB\u901F\u8A2D\u5B9A\u985E\u5225");
        } else
        if (s.equals("tank_data"))
            vector.addElement("\u5FEB\u901F\u66F4\u6539\u6CB9\u69FD\u5EAB\u5B58\u91CF(3S)");
        else
        if (s.equals("shift_mark"))
        {
            vector.addElement("\u91CD\u5EFA\u65E5\u5831(3S)");
            vector.addElement("\u5FEB\u901F\u66F4\u6539\u73ED\u5225\u72C0\u614B(3S)");
        } else
        if (s.equals("m_employee_l"))
        {
            vector.addElement("\u8F49\u96E2\u8077\u54E1\u5DE5");
            // The extra employee action appears only when a POS connection exists at call time.
            if (AppContext.getPosConnection() != null)
                vector.addElement("\u8F49\u6CF5\u5CF6\u64CD\u4F5C\u54E1\u5DE5");
        } else
        if (s.equals("m_employee_q"))
            vector.addElement("\u8F49\u5728\u8077\u54E1\u5DE5");
        else
        if (s.equals("rfid"))
        {
            vector.addElement("\u79FB\u8F49\u9EDE\u6578");
            vector.addElement("\u7570\u52D5\u9EDE\u6578");
            vector.addElement("\u7D71\u8A08\u5206\u6790");
        } else
        if (s.equals("d_other_prd"))
            vector.addElement("\u532F\u5165\u7279\u5B9A\u5546\u54C1\u6A94");
        else
        if (s.equals("d_other_order_prd"))
            vector.addElement("\u532F\u5165\u5BC4\u676F\u5546\u54C1\u6A94");
        else
        if (s.equals("d_special_prd"))
        {
            vector.addElement("\u5F9E3S\u8F49\u5165\u5546\u54C1\u540D\u7A31\u552E\u50F9");
            vector.addElement("\u66F4\u65B0\u81F33S\u5546\u54C1\u540D\u7A31\u552E\u50F9");
        }
        return vector;
    }

    /**
     * Returns {column, from, to} filter ranges for each table name, computed relative to the
     * current date at each call. A name that is not listed gets an empty Vector.
     */
    public static Vector getDefaultFilters( String s )
    {
        Vector vector = new Vector();
        if (s.startsWith("d_prd_1"))
        {
            String className;
            // The class filter is added only when a class name is set in the query state. The same
            // name is used as both bounds of the range.
            if ((className = AppContext.queryState.className).length() > 0)
                vector.addElement(new String[] {
                    "class", className, className
                });
        } else
        if (s.equals("d_prd_iq"))
        {
            // The date 60 days back loses its "/" and "-" separators and gets "_1" appended, so it
            // compares like a shift code. The upper bound is the fixed string that follows.
            String fromShift = DateUtil.getOffsetDate(-60).replace("/", "").replace("-", "") + "_1";
            vector.addElement(new String[] {
                "shift", fromShift, "1991231_1"
            });
        } else
        if (s.equals("d_wash_island"))
        {
            // The same shift-style lower bound, 20 days back.
            String fromShift = DateUtil.getOffsetDate(-20).replace("/", "").replace("-", "") + "_1";
            vector.addElement(new String[] {
                "shift", fromShift, "1991231_1"
            });
        } else
        if (s.equals("d_wash_island_total"))
        {
            // The same shift-style lower bound, 30 days back.
            String fromShift = DateUtil.getOffsetDate(-30).replace("/", "").replace("-", "") + "_1";
            vector.addElement(new String[] {
                "shift", fromShift, "1991231_1"
            });
        } else
        if (s.equals("tran"))
        {
            // A time range from midnight five days back to 23:59:59 today, both built as text.
            String fromTime = DateUtil.getOffsetDateText(-5) + " 00:00:00";
            String toTime = DateUtil.getDate() + " 23:59:59";
            vector.addElement(new String[] {
                "tran_time", fromTime, toTime
            });
        } else
        if (s.equals("shift_mark"))
        {
            // The same shift-style lower bound, 5 days back.
            String fromShift = DateUtil.getOffsetDate(-5).replace("/", "").replace("-", "") + "_1";
            vector.addElement(new String[] {
                "shift", fromShift, "1991231_1"
            });
        } else
        if (s.equals("d_exg_tran"))
        {
            String fromShift = DateUtil.getOffsetDate(-60).replace("/", "").replace("-", "") + "_1";
            vector.addElement(new String[] {
                "shift", fromShift, "1991231_1"
            });
            // A second range on rfid_id that adds a fixed pair of eight-character bounds.
            vector.addElement(new String[] {
                "rfid_id", "00000000", "ZZZZZZZZ"
            });
        } else
        if (s.equals("rfid"))
        {
            // The rfid range runs from 90 days back to a fixed far-off end date.
            String fromDate = DateUtil.getOffsetDateText(-90);
            vector.addElement(new String[] {
                "app_date", fromDate, "2099/12/31"
            });
        } else
        if (s.equals("s_cust_strd_accept"))
        {
            // A time range from midnight 35 days back through the end of today.
            String fromTime = DateUtil.getOffsetDateText(-35) + " 00:00:00";
            String toTime = DateUtil.getDate() + " 23:59:59";
            vector.addElement(new String[] {
                "tran_time", fromTime, toTime
            });
        }
        return vector;
    }
}
