/*
 * Stand-in for the J2ME-on-Android layer's display (outside code that the project does not ship):
 * b(midlet) gives the MIDlet's display, setCurrent(canvas) shows the canvas as the MIDlet
 * activity's content.
 */
package javax.microedition.b;

import javax.microedition.midlet.a;

public final class o {
    private final a midlet;

    private o(a midlet) {
        this.midlet = midlet;
    }

    public static o b(a midlet) {
        return new o(midlet);
    }

    public void setCurrent(c canvas) {
        this.midlet.runOnUiThread(() -> this.midlet.setContentView(canvas));
    }
}
