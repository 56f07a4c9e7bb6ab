package app.state;

// Simple application state holder: a single static string value.
public final class AppState {
    /**
     * Starts empty and holds whatever setValue last stored, including null.
     */
    private static String value = "";

    public static String getValue() {
        return value;
    }

    public static void setValue(String v) {
        value = v;
    }
}
