package app.invoice;

// 與 LogUtil 同一工具
public class DbUtil extends LogUtil {
}
