/*
 * Holds one shared SessionUser, created when the class loads.
 */
package app.session;

// 登入使用者的持有者
public class SessionContext {
    public static SessionUser sessionUser = new SessionUser();
}
