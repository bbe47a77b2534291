/*
 * Stand-in for a settings class of the J2ME-on-Android layer (outside code that the project does
 * not ship): a(first, second) keeps the two flags that StartGame passes.
 */
package javax.microedition.b;

public final class t {
    public static boolean first = false;
    public static boolean second = false;

    public static void a(boolean firstFlag, boolean secondFlag) {
        first = firstFlag;
        second = secondFlag;
    }
}
