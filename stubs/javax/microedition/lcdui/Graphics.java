/*
 * Stand-in for javax.microedition.lcdui.Graphics of the J2ME-on-Android layer (MIDP 2.0), which the
 * project does not ship: draws onto an android.graphics.Canvas with MIDP's meaning, and has only the
 * members that Sprite, GLLib and the game screen call. Colours are 0xRRGGBB (setColor drops the top
 * byte: drawing is opaque), nothing is anti-aliased, and anchors and drawRegion transforms are MIDP's.
 * The clip is the canvas's own clip bounds, which the canvas already applies to every drawing.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics
{
  public static final int HCENTER = 1;
  public static final int VCENTER = 2;
  public static final int LEFT = 4;
  public static final int RIGHT = 8;
  public static final int TOP = 16;
  public static final int BOTTOM = 32;

  // MIDP Sprite.TRANS_* 0..7 as a mirror about the vertical centre followed by clockwise quarter turns
  private static final boolean[] TRANS_MIRROR = {false, true, true, false, true, false, false, true};
  private static final int[] TRANS_TURNS = {0, 2, 0, 2, 3, 1, 3, 1};

  private final Canvas canvas;
  private final Paint paint = new Paint();
  private final int clipX;
  private final int clipY;
  private final int clipWidth;
  private final int clipHeight;

  public Graphics(Canvas canvas)
  {
    this.canvas = canvas;
    paint.setAntiAlias(false);
    paint.setColor(0xFF000000);
    Rect bounds = canvas.getClipBounds();
    clipX = bounds.left;
    clipY = bounds.top;
    clipWidth = bounds.width();
    clipHeight = bounds.height();
  }

  public void setColor(int rgb)
  {
    paint.setColor(0xFF000000 | rgb);
  }

  public int getClipX()
  {
    return clipX;
  }

  public int getClipY()
  {
    return clipY;
  }

  public int getClipWidth()
  {
    return clipWidth;
  }

  public int getClipHeight()
  {
    return clipHeight;
  }

  public void fillRect(int x, int y, int width, int height)
  {
    if (width <= 0 || height <= 0)
      return;
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(x, y, x + width, y + height, paint);
  }

  /** Outline covering width + 1 by height + 1 pixels, as MIDP draws it. */
  public void drawRect(int x, int y, int width, int height)
  {
    if (width < 0 || height < 0)
      return;
    fillRect(x, y, width + 1, 1);
    fillRect(x, y + height, width + 1, 1);
    fillRect(x, y, 1, height + 1);
    fillRect(x + width, y, 1, height + 1);
  }

  /** Both end points included. */
  public void drawLine(int x1, int y1, int x2, int y2)
  {
    int dx = Math.abs(x2 - x1);
    int dy = -Math.abs(y2 - y1);
    int stepX = x1 < x2 ? 1 : -1;
    int stepY = y1 < y2 ? 1 : -1;
    int error = dx + dy;
    paint.setStyle(Paint.Style.FILL);
    while (true)
    {
      canvas.drawRect(x1, y1, x1 + 1, y1 + 1, paint);
      if (x1 == x2 && y1 == y2)
        break;
      int twice = 2 * error;
      if (twice >= dy)
      {
        error += dy;
        x1 += stepX;
      }
      if (twice <= dx)
      {
        error += dx;
        y1 += stepY;
      }
    }
  }

  public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
  {
    Path path = new Path();
    path.moveTo(x1, y1);
    path.lineTo(x2, y2);
    path.lineTo(x3, y3);
    path.close();
    paint.setStyle(Paint.Style.FILL);
    canvas.drawPath(path, paint);
  }

  /** Angles in degrees, counter-clockwise from 3 o'clock; the outline covers width + 1 by height + 1. */
  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
  {
    arc(new RectF(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f), startAngle, arcAngle, Paint.Style.STROKE);
  }

  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
  {
    arc(new RectF(x, y, x + width, y + height), startAngle, arcAngle, Paint.Style.FILL);
  }

  private void arc(RectF oval, int startAngle, int arcAngle, Paint.Style style)
  {
    if (arcAngle < 0)
    {
      startAngle += arcAngle;
      arcAngle = -arcAngle;
    }
    // Android turns clockwise: the same arc starts where MIDP's ends
    paint.setStyle(style);
    canvas.drawArc(oval, -(startAngle + arcAngle), arcAngle, style == Paint.Style.FILL, paint);
  }

  public void drawImage(Image image, int x, int y, int anchor)
  {
    Bitmap bitmap = image.getBitmap();
    canvas.drawBitmap(bitmap, anchorX(x, bitmap.getWidth(), anchor), anchorY(y, bitmap.getHeight(), anchor), null);
  }

  /** The region turned by a MIDP Sprite.TRANS_* value; the anchor places the turned region. */
  public void drawRegion(Image image, int xSrc, int ySrc, int width, int height, int transform, int xDst, int yDst, int anchor)
  {
    int[] source = new int[width * height];
    image.getRGB(source, 0, width, xSrc, ySrc, width, height);
    int turns = TRANS_TURNS[transform];
    int outWidth = (turns & 1) != 0 ? height : width;
    int outHeight = (turns & 1) != 0 ? width : height;
    int[] out = new int[width * height];
    for (int sy = 0; sy < height; sy++)
    {
      for (int sx = 0; sx < width; sx++)
      {
        int px = TRANS_MIRROR[transform] ? width - 1 - sx : sx;
        int py = sy;
        int h = height;
        for (int t = 0; t < turns; t++)
        {
          int nx = h - 1 - py;
          py = px;
          px = nx;
          h = h == height ? width : height;
        }
        out[py * outWidth + px] = source[sy * width + sx];
      }
    }
    Bitmap bitmap = Bitmap.createBitmap(out, outWidth, outHeight, Bitmap.Config.ARGB_8888);
    canvas.drawBitmap(bitmap, anchorX(xDst, outWidth, anchor), anchorY(yDst, outHeight, anchor), null);
  }

  /** MIDP drawRGB: pixel (x + i, y + j) is rgbData[offset + i + j * scanlength]; without processAlpha it is opaque. */
  public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
  {
    if (width <= 0 || height <= 0)
      return;
    int[] pixels = new int[width * height];
    for (int row = 0; row < height; row++)
    {
      System.arraycopy(rgbData, offset + row * scanlength, pixels, row * width, width);
    }
    if (!processAlpha)
    {
      for (int i = 0; i < pixels.length; i++)
        pixels[i] |= 0xFF000000;
    }
    canvas.drawBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), x, y, null);
  }

  private static int anchorX(int x, int width, int anchor)
  {
    if ((anchor & HCENTER) != 0)
      return x - width / 2;
    if ((anchor & RIGHT) != 0)
      return x - width;
    return x;
  }

  private static int anchorY(int y, int height, int anchor)
  {
    if ((anchor & VCENTER) != 0)
      return y - height / 2;
    if ((anchor & BOTTOM) != 0)
      return y - height;
    return y;
  }
}
