/*
 * Package-private class whose constructor takes a StationConfig and keeps no state.
 */
package app.invoice;

// 3S 伺服器連線狀態的訊息來源
final class StateHelper {
    StateHelper(StationConfig config) {
    }
}
