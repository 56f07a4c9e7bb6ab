package app.invoice;

// 程式初始化: 載入 PostgreSQL JDBC 驅動程式
public class AppInit {
    public static void init() {
        try {
            Class.forName("org.postgresql.Driver");
        } catch (Exception e) {
            System.err.println("AppInit : " + e);
        }
    }
}
