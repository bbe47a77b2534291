/*
 * Stand-in for javax.microedition.lcdui.Image of the J2ME-on-Android layer (MIDP 2.0), which the project
 * does not ship: an immutable image held in an android.graphics.Bitmap, with only the members that
 * Sprite, GLLib and the game screen use.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;

public class Image
{
  private final Bitmap bitmap;

  private Image(Bitmap bitmap)
  {
    this.bitmap = bitmap;
  }

  /** MIDP createRGBImage: copies the first width * height ARGB values; without processAlpha every pixel is opaque. */
  public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha)
  {
    int[] pixels = new int[width * height];
    System.arraycopy(rgb, 0, pixels, 0, pixels.length);
    if (!processAlpha)
    {
      for (int i = 0; i < pixels.length; i++)
        pixels[i] |= 0xFF000000;
    }
    return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
  }

  /** MIDP getRGB: the ARGB values of the region x, y, width, height, row after row scanlength apart. */
  public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height)
  {
    bitmap.getPixels(rgb, offset, scanlength, x, y, width, height);
  }

  public Bitmap getBitmap()
  {
    return bitmap;
  }
}
