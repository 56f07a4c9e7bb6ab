package app.session;

// 登入使用者
public class SessionUser {
}
