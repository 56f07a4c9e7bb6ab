package app.ui;

import app.invoice.AppContext;

import java.sql.ResultSet;
import java.sql.Statement;

// 報表與表格視窗的資料庫作業
public class ReportRegistry {

    // 在職員工姓名清單 (逗號分隔), 作為員工欄位的選項
    public static String getEmployeeTag() {
        String names = "";
        try (Statement statement = AppContext.getConnection().createStatement()) {
            ResultSet resultset = statement.executeQuery("select name from m_employee_l order by id");
            while (resultset.next()) {
                names += (names.length() > 0 ? "," : "") + resultset.getString(1);
            }
        } catch (Exception e) {
            System.err.println("ReportRegistry.getEmployeeTag : " + e);
        }
        return names;
    }
}
