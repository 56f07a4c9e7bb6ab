/*
 * Supplies per-table metadata and recalculation for the SWT entry forms, selected by matching
 * table-name strings. getColumnNames gives each table's column specs; getColumnIndexes,
 * getDefaultValues and getDateRanges give the chosen columns, initial field values and default
 * query ranges for the same names. Tables that are not listed get null from the first two and an
 * empty Vector from the other two. calculateRows is called with the form's header labels, footer
 * texts, per-row Text editors and the visible Table. It normalises quantity, price and amount,
 * copies them into the Table and writes totals and tax back into the header labels.
 */
package app.invoice;

import java.math.BigDecimal;
import java.util.Vector;

import dialog.ChoiceDialog;
import app.form.SupplierLookup;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

// 表單公用方法
public class PosFormUtil {

  /**
   * The only instance state here, exposed by getRows; none of the static methods read or write it.
   */
  Vector rows = new Vector();

  /* 傳回資料列 */
  public final Vector getRows() {
    return rows;
  }

  /* 欄位名稱 */
  public static String[] getColumnNames(final String tableName) {
    // Bar-delimited option list, appended to a column spec so that column gets these three tax
    // choices.
    final String taxGroup = "|應稅內含,應稅外加,免稅|";
    /* 進貨單 */
    if (tableName.equals("d_prd_inx")) {
      // Each spec starts with the column title before the percent sign, followed by bracketed
      // markers, optional #...# segments and optional |...| option lists; the order of entries is
      // the column order that getColumnIndexes and calculateRows index into.
      return new String[] { "編輯時間%(r)(x)#date_time#", "進貨班別%(r)(m)#shift#",
          "廠商編號%(r)(m)#d_prd_supply#*d_prd_supply," + "supply_id,supply_name,名稱*", "發票號碼%(u)", "稅別%" + taxGroup,
          "總金額%(x)(i)", "稅額%(x)(i)", "註記%", "登錄員工%(x)", "備註%" };
      /* 進貨明細 */
    } else if (tableName.equals("d_prd_inx_detl")) {
      return new String[] { "編輯時間%(r)(x)", "序號%(x)", "商品編號%#d_prd_cost#",
          "名稱規格%(x)", "數量%(I)", "單價%(D)(" + 2 + ")",
          "金額%(D)(" + 2 + ")", "備註%" };
      /* 點券收支 */
    } else if (tableName.equals("d_exg_tran")) {
      return new String[] { "班別%(r)#shift#", "日期時間%(r)#date_time#", "島別%(r)#island#",
          "點券總點數%(r)", "找點數%", "找點編號%", "會員卡號%(r)", "原點數%(r)",
          "剩餘點數%", "金額%", "發票號碼%", "員工%(r)", "作廢%(r)" };
      /* 點券兌換 */
    } else if (tableName.equals("d_exg_prd")) {
      return new String[] { "班別%(x)", "日期時間%", "島別%", "序號%(x)", "商品編號%",
          "名稱規格%(x)", "單價%", "所需點數%(i)", "數量%(i)", "補貼點數%(i)", "補貼金額%(i)", "作廢%" };
      /* 點數明細 */
    } else if (tableName.equals("d_exg_point")) {
      return new String[] { "班別%(x)", "日期時間%", "島別%", "序號%(x)", "點數編號%",
          "點數%(i)", "作廢%" };
      /* 金額券兌換 */
    } else if (tableName.equals("d_exg_voucher")) {
      return new String[] { "班別%(x)", "日期時間%", "島別%", "序號%(x)", "商品編號%",
          "名稱規格%(x)", "金額券%", "張數%(i)", "總金額%(i)", "加碼乘數%(d)", "加碼後金額%(i)", "作廢%" };
      /* 商品調整單 */
    } else if (tableName.equals("d_prd_iox")) {
      // The adjustment category column embeds its own bar-delimited choice list instead of reusing
      // taxGroup.
      return new String[] { "編輯時間%(r)(x)#date_time#", "調整班別%(r))#shift#",
          "註記1%", "註記2%", "登錄員工%(x)",
          "調整歸類%(r)" + "|盤點,贈送,組合,自用,報廢,其它|", "作廢時間%#date_time#" };
      /* 商品調整明細 */
    } else if (tableName.equals("d_prd_iox_detl")) {
      return new String[] { "編輯時間%(r)(x)", "序號%(x)", "商品編號%#d_prd#", "名稱規格%(x)",
          "調整數量%(I)", "備註%" };
      /* 總盤點單 */
    } else if (tableName.equals("d_prd_ivtx")) {
      return new String[] { "編輯時間%(r)(x)#date_time#", "盤點班別%(r))#shift#",
          "轉調整單時間%(x)#date_time#", "註記%", "登錄員工%(x)" };
      /* 盤點明細 */
    } else if (tableName.equals("d_prd_ivtx_detl")) {
      return new String[] { "編輯時間%(r)(x)", "序號%(x)", "商品編號%#d_prd#",
          "名稱規格%(x)", "商品碼%(x)", "原始數量%(I)(x)", "盤點數量%(I)", "註記%(x)" };
      /* 其它銷售單 */
    } else if (tableName.equals("d_other_tran")) {
      return new String[] { "島別%(r)(x)#island#", "日期時間%(r)(x)#date_time#",
          "班別%(r)#shift#", "付款方式%(r)", "會員卡號%(r)(x)", "兌換點數%(i)(x)",
          "剩餘點數%(i)(x)", "稅別%(x)", "總金額%(i)(x)", "發票號碼%(x)", "統一編號%(x)",
          "載具號碼%", "信用卡號%", "捷利卡號%(x)", "中油扣點%(x)", "註記%(x)", "作廢時間%(x)",
          "銷售員工%(r)" };
      /* 其它銷售明細 */
    } else if (tableName.equals("d_other_tran_detl")) {
      return new String[] { "島別%(r)(x)", "日期時間%(r)(x)", "班別%(r)(x)", "序號%(x)",
          "商品編號%(x)", "名稱規格%(x)", "數量%(i)(x)", "單價%(i)(x)", "金額%(i)(x)", "稅別%(x)" };
      /* 咖啡寄杯交易 */
    } else if (tableName.equals("d_other_order_tran")) {
      return new String[] { "島別%(r)(x)", "日期時間%(r)(x)", "班別%(x)", "會員卡號%(x)", "寄杯商品%(x)",
          "寄杯數量%(i)(x)", "剩餘杯數%(i)", "總金額%(i)(x)", "發票號碼%(x)", "註記%", "銷售員工%(x)" };
      /* 咖啡寄杯取杯明細 */
    } else if (tableName.equals("d_other_order_tran_detl")) {
      return new String[] { "島別%(x)", "日期時間%(x)", "序號%(x)", "取杯時間%(x)", "數量%(i)(x)", "員工%(x)" };
      /* 班別結帳 */
    } else if (tableName.equals("s_shift_lock")) {
      return new String[] { "班別%(r)(x)#shift#", "狀態%(x)|0=未鎖,1=鎖定|" };
      /* 班別結帳-明細 */
    } else if (tableName.equals("s_shift_lock_detl")) {
      return new String[] { "班別%(x)", "序號%(x)", "狀態%(x)", "日期時間%(x)", "員工姓名%(x)",
          "註記%(x)" };
      /* 油槍結帳 */
    } else if (tableName.equals("s_gun_lock")) {
      return new String[] { "班別%(r)(x)#shift#", "狀態%(x)|0=未鎖,1=鎖定|" };
      /* 油槍結帳-明細 */
    } else if (tableName.equals("s_gun_lock_detl")) {
      return new String[] { "班別%(x)", "序號%(x)", "狀態%(x)", "日期時間%(x)", "員工姓名%(x)",
          "註記%(x)" };
    }
    // Unknown table names, including any with different letter case, fall through to null, so
    // callers must check before using the array.
    return null;
  }

  /* 欄位指標 */
  public static int[] getColumnIndexes(final String tableName) {
    /* 進貨單 */
    if (tableName.startsWith("d_prd_inx")) {
      // startsWith means a detail table such as d_prd_inx_detl gets the same indexes as its header
      // table.
      return new int[] { 0, 1, 2, 3, 5, 7 };
      /* 點券收支 */
    } else if (tableName.startsWith("d_exg_tran")) {
      return new int[] { 0, 1, 2, 3, 6, 7, 8, 9, 10, 11, 12 };
      /* 商品調整單 */
    } else if (tableName.startsWith("d_prd_iox")) {
      return new int[] { 0, 1, 2, 3, 5, 6 };
      /* 總盤點單 */
    } else if (tableName.startsWith("d_prd_ivtx")) {
      return new int[] { 0, 1, 2, 3 };
      /* 其它銷售單 */
    } else if (tableName.startsWith("d_other_tran")) {
      // Also matches d_other_tran_detl, but not d_other_order_tran, whose prefix differs.
      return new int[] { 0, 1, 2, 3, 4, 5, 8, 16, 17 };
      /* 班別結帳 */
    } else if (tableName.startsWith("s_shift_lock")) {
      return new int[] { 0, 1 };
      /* 油槍結帳 */
    } else if (tableName.startsWith("s_gun_lock")) {
      return new int[] { 0, 1 };
    }
    // Tables such as d_exg_prd and d_exg_voucher match no prefix and get null.
    return null;
  }

  /* 載入欄位預設值 */
  public static Vector getDefaultValues(final String tableName) {
    // Returned even when nothing matches, so callers always get a Vector, possibly empty.
    final Vector vt = new Vector();
    /* 進貨單 */
    if (tableName.equals("d_prd_inx")) {
      vt.addElement(new String[] { "tran_time", DateUtil.getDateTime() });
      // The current shift value gets the suffix _1 appended.
      vt.addElement(new String[] { "shift", DateUtil.getShift("") + "_1" });
      vt.addElement(new String[] { "tax_fg", "應稅內含" });
      vt.addElement(new String[] { "employee_name", AppContext.stationConfig.userName });
    } else if (tableName.equals("d_prd_iox")) {
      vt.addElement(new String[] { "tran_time", DateUtil.getDateTime() });
      vt.addElement(new String[] { "shift", DateUtil.getShift("") + "_1" });
      vt.addElement(new String[] { "employee_name", AppContext.stationConfig.userName });
    } else if (tableName.startsWith("d_prd_ivtx")) {
      // startsWith here, unlike the equals tests above, so d_prd_ivtx_detl also receives these
      // defaults.
      vt.addElement(new String[] { "tran_time", DateUtil.getDateTime() });
      vt.addElement(new String[] { "shift", DateUtil.getShift("") + "_1" });
      vt.addElement(new String[] { "employee_name", AppContext.stationConfig.userName });
    }
    return vt;
  }

  /* 設定查詢日期範圍 */
  public static Vector getDateRanges(final String tableName) {
    final Vector vt = new Vector();
    if (tableName.equals("d_prd_inx")) {
      // Each entry is {field, start, end}; the start is offset backwards from now by a per-table
      // amount, and the end is a fixed far-future timestamp, so the range stays open-ended.
      final String dt = DateUtil.offsetDateTime(-2678400);
      vt.addElement(new String[] { "tran_time", dt, "2099/12/31 00:00:00" });
    } else if (tableName.equals("d_exg_tran")) {
      final String dt = DateUtil.offsetDateTime(-432000);
      vt.addElement(new String[] { "tran_time", dt, "2099/12/31 00:00:00" });
    } else if (tableName.equals("d_prd_iox")) {
      final String dt = DateUtil.offsetDateTime(-5356800);
      vt.addElement(new String[] { "tran_time", dt, "2099/12/31 00:00:00" });
    } else if (tableName.equals("d_prd_ivtx")) {
      final String dt = DateUtil.offsetDateTime(-5356800);
      vt.addElement(new String[] { "tran_time", dt, "2099/12/31 00:00:00" });
    } else if (tableName.equals("d_other_tran")) {
      final String dt = DateUtil.offsetDateTime(-5356800);
      vt.addElement(new String[] { "tran_time", dt, "2099/12/31 00:00:00" });
    }
    /* 設定查詢日期範圍 -- 三十天 */
    else if (tableName.equals("s_shift_lock")) {
      final String day = DateUtil.offsetDate(-30);
      // Rebuilds the date as a shift key: for day 2024/03/05 the year 2024 minus 1911 gives 113,
      // substring(4) gives /03/05, and removing the slashes gives 0305, so tmp is 1130305_1.
      final String tmp = String.valueOf(DateUtil.pad(Integer
          .valueOf(day.substring(0, 4)).intValue()
          - 1911, 3))
          + day.substring(4).replace("/", "") + "_1";
      // The upper bound uses the same key layout with suffix _x, so both ends are compared as
      // shift keys, not timestamps.
      vt.addElement(new String[] { "shift", tmp, "1991231_x" });
    } else if (tableName.equals("s_gun_lock")) {
      final String day = DateUtil.offsetDate(-30);
      final String tmp = String.valueOf(DateUtil.pad(Integer
          .valueOf(day.substring(0, 4)).intValue()
          - 1911, 3))
          + day.substring(4).replace("/", "") + "_1";
      vt.addElement(new String[] { "shift", tmp, "1991231_x" });
    }
    return vt;
  }

  /* 計算加總 */
  public static boolean calculateRows(final Shell shell, final String formName,
      final String tableName, final Text[] labels, final Text[][] texts,
      final Table table, final Text[] footer, final boolean isFooter, final int r) {
    double total = 0;
    int qty = 0;
    // Nothing to compute without header labels or row editors; false tells the caller the
    // calculation did not run.
    if (labels == null || texts == null) {
      return false;
    }
    if (tableName.equals("d_prd_inx_detl")) {
      // Supplier id and name are read first and written back after all rows are processed.
      String pcSid = labels[2].getText(); // 廠商代號
      String pcName = footer[2].getText(); // 廠商名稱
      if (!isFooter && r < 0) {
        // The supplier name is looked up only when neither the footer nor a single row triggered
        // this call.
        pcName = SupplierLookup.lookupName(pcSid);
      }
      String taxFg = labels[4].getText(); // 稅捐分類
      // The row loop runs only for a footer recalculation; a single-row edit is handled in the r
      // >= 0 branch below.
      for (int i = 0; isFooter && i < texts.length; i++) {
        // Because && binds tighter than ||, a row is skipped if column 1, 2 or 3 is empty, or if
        // price and amount are both empty.
        if (texts[i][1].getText().length() == 0 || texts[i][2].getText().length() == 0
            || texts[i][3].getText().length() == 0
            || texts[i][4].getText().length() == 0 && texts[i][5].getText().length() == 0) {
          continue;
        }
        // Quantity is rounded to a whole number, and price and amount to two decimals, before they
        // are used.
        qty = (int) DateUtil.round(Double.valueOf(texts[i][3].getText()).doubleValue(), 0);
        double price = texts[i][4].getText().length() == 0 ? 0.0D
            : DateUtil.round(Double.valueOf(texts[i][4].getText()).doubleValue(), 2);
        double sales = texts[i][5].getText().length() == 0 ? 0.0D
            : DateUtil.round(Double.valueOf(texts[i][5].getText()).doubleValue(), 2);
        // With no price but a quantity and amount, price is derived: qty 4 and amount 100 give
        // price 25.0. Otherwise the amount is recomputed: qty 3 at 12.5 gives 37.5.
        if (price == 0.0D && qty != 0 && sales != 0.0D) {
          price = DateUtil.divide(sales, qty, 2);
        } else {
          sales = DateUtil.multiply(qty, price, 2);
        }
        texts[i][3].setText(String.valueOf(qty));
        texts[i][4].setText(String.valueOf(price));
        texts[i][5].setText(String.valueOf(sales));
        /* 加總反應 */
        total = DateUtil.round(new BigDecimal(Double.toString(total)).add(new BigDecimal(Double.toString(sales))).doubleValue(), 2);
        // Assumes Table item i is the same row as texts[i]; the columns are packed so the widths
        // fit the new values.
        for (int j = 3; j <= 5; j++) {
          table.getItems()[i].setText(j, texts[i][j].getText());
          table.getColumn(j).pack();
        }
      }
      if (isFooter) {
        // The total is truncated to a whole amount and then reuses qty.
        qty = (int) DateUtil.round(total, 0);
        int tax = 0;
        if (taxFg.equals("應稅外加")) {
          // Tax-added: tax is 5% added on top, so 1000 becomes 1050 with tax 50.
          tax = (int) Math.round(DateUtil.multiply(qty, 0.05D, 1));
          qty += tax;
        } else if (taxFg.equals("應稅內含")) {
          // Tax-included: tax is taken out of the total, so 1000 gives about 47.6, rounded to 48,
          // and the total stays 1000.
          tax = (int) Math.round(DateUtil.multiply(qty / 1.05D, 0.05D, 1));
        }
        labels[5].setText(String.valueOf(qty));
        labels[6].setText(String.valueOf(tax));
      } else if (r >= 0) {
        // A single edited row is recalculated only when all its required fields are present;
        // header totals are left untouched.
        if (texts[r][1].getText().length() > 0 && texts[r][2].getText().length() > 0
            && texts[r][3].getText().length() > 0
            && (texts[r][4].getText().length() > 0 || texts[r][5].getText().length() > 0)) {
          qty = (int) DateUtil.round(Double.valueOf(texts[r][3].getText()).doubleValue(), 0);
          double price = texts[r][4].getText().length() == 0 ? 0.0D
              : DateUtil.round(Double.valueOf(texts[r][4].getText()).doubleValue(), 2);
          double sales = texts[r][5].getText().length() == 0 ? 0.0D
              : DateUtil.round(Double.valueOf(texts[r][5].getText()).doubleValue(), 2);
          if (price == 0.0D && qty != 0 && sales != 0.0D) {
            price = DateUtil.divide(sales, qty, 2);
          } else {
            sales = DateUtil.multiply(qty, price, 2);
          }
          texts[r][3].setText(String.valueOf(qty));
          texts[r][4].setText(String.valueOf(price));
          texts[r][5].setText(String.valueOf(sales));
          for (int j = 3; j <= 5; j++) {
            table.getItems()[r].setText(j, texts[r][j].getText());
            table.getColumn(j).pack();
          }
        }
      }
      labels[2].setText(pcSid);
      footer[2].setText(pcName);
      // A supplier id with no resolvable name stops the save path: the user is told and false is
      // returned.
      if (pcSid.length() > 0 && pcName.length() == 0) {
        ChoiceDialog.show(shell, "查無廠商編號 " + pcSid, true);
        return false;
      }
    } else if (isFooter) {
      // Only the stock-count form gets per-row variance notes on a footer recalculation.
      if (formName.equals("d_prd_ivtx")) {
        for (int row = 0; row < texts.length; row++) {
          if (texts[row][1].getText().length() == 0) {
            continue;
          }
          // Column 4 is the original quantity and column 5 the counted quantity, both rounded to
          // integers.
          int sl = (int) DateUtil.round(Double
              .valueOf(texts[row][4].getText()).doubleValue(), 0);
          int cl = (int) DateUtil.round(Double
              .valueOf(texts[row][5].getText()).doubleValue(), 0);
          String f = "";
          // Counts of 99999 or more leave the note blank. Otherwise 10 original and 12 counted
          // gives 盤盈 2, 10 and 7 gives 盤虧 -3, and equal counts give an empty note.
          if (cl < 99999) {
            if (cl > sl) {
              f = "盤盈 " + (cl - sl);
            } else if (cl < sl) {
              f = "盤虧 " + (cl - sl);
            }
          }
          // The note is written even when empty, which clears any stale variance text from an
          // earlier recalculation.
          texts[row][6].setText(f);
          for (int c = 4; c <= 6; c++) {
            table.getItems()[row].setText(c, texts[row][c].getText());
            table.getColumn(c).pack();
          }
        }
      }
    }
    // Reached for every table other than d_prd_inx_detl, including the ones that skip all work.
    return true;
  }

}
