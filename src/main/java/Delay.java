/**
 * Both overloads return immediately, so callers get no pause from them.
 */
public class Delay {
    // Does nothing.
    public static void delay(int ms, int nanos) {
    }

    // Does nothing.
    public static void delay(long ms) {
    }
}
