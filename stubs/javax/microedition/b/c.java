/*
 * Stand-in for the J2ME-on-Android layer's canvas (outside code that the project does not ship):
 * an Android View whose drawing goes to paint(Graphics), scaled by setScale. The other statics keep
 * the values StartGame gives them.
 */
package javax.microedition.b;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import javax.microedition.lcdui.Graphics;

public abstract class c extends View {
    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    public static boolean sFlag = false;
    public static boolean uFlag = false;
    public static int cLKey = 0;
    public static int cMKey = 0;

    protected c(Context context) {
        super(context);
    }

    public static void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    public static void s(boolean value) {
        sFlag = value;
    }

    public static void u(boolean value) {
        uFlag = value;
    }

    public static void cL(int value) {
        cLKey = value;
    }

    public static void cM(int value) {
        cMKey = value;
    }

    /** Draws the canvas in its own units: the view's size divided by the scale. */
    protected abstract void paint(Graphics g);

    /** Asks for paint to run again, from any thread. */
    public final void repaint() {
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scaleX, scaleY);
        this.paint(new Graphics(canvas));
        canvas.restore();
    }
}
