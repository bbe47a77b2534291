/*
 * The static drawing, effect and debug helpers under Sprite, on MIDP's Graphics and Image. A transform
 * argument is Sprite's raw module flags: 0x1 flip X, 0x2 flip Y, 0x4 a clockwise quarter turn after the
 * flips (0x8 is not a transform and is ignored). The one pixel effect is 13, the scale of
 * setScalePercent; Sprite also asks about effects 9, 12, 14 and 15, which this library does not have,
 * so they are always off.
 */
package com.solsatra.android.GloftAVEN;

import android.util.Log;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GLLib
{
  static final int EFFECT_SCALE = 13;
  private static final String TAG = "GLLib";

  /** True while an effect is on: Sprite then sends pixel modules through the applyEffects* methods. */
  static boolean effectsEnabled = false;
  /** Size and alpha of the last applyEffects, applyEffectsIndexed or applyEffectsImage result. */
  static int effectWidth;
  static int effectHeight;
  static boolean effectHasAlpha;
  /** Size of the last applyEffectsEx result. */
  static int effectOutWidth;
  static int effectOutHeight;

  private static int activeEffects = 0;
  private static int scalePercent = 100;
  private static int argbColor;
  private static int[] argbRow = new int[0];
  private static int[] effectPixels = new int[0];
  private static int[] sourcePixels = new int[0];
  private static int[] drawPixels = new int[0];
  private static int resultWidth;
  private static int resultHeight;
  private static String profileName;
  private static long profileStart;

  /** A length of the 854 x 480 design scaled to the current screen width. */
  static int scale(int value)
  {
    return value * GameConfig.screenWidth / GameConfig.defaultViewWidth;
  }

  /** Reports a failed condition in the log; the caller carries on. */
  static void assertTrue(boolean condition, String message)
  {
    if (!condition)
      Log.e(TAG, "assertion failed: " + message);
  }

  static void log(String message)
  {
    Log.d(TAG, message);
  }

  static void beginProfile(String name)
  {
    profileName = name;
    profileStart = System.nanoTime();
  }

  static void endProfile()
  {
    if (profileName != null)
    {
      Log.v(TAG, profileName + ": " + (System.nanoTime() - profileStart) / 1000 + " us");
      profileName = null;
    }
  }

  static int abs(int value)
  {
    return value < 0 ? -value : value;
  }

  static boolean isEffectActive(int id)
  {
    return (activeEffects & 1 << id) != 0;
  }

  static void enableEffect(int id)
  {
    if (id != EFFECT_SCALE)
    {
      log("enableEffect: effect " + id + " is not available");
      return;
    }
    activeEffects |= 1 << id;
    effectsEnabled = true;
  }

  static void disableEffect(int id)
  {
    activeEffects &= ~(1 << id);
    effectsEnabled = activeEffects != 0;
  }

  static int getActiveEffectCount()
  {
    return Integer.bitCount(activeEffects);
  }

  /** The scale of effect 13 in percent for both axes, 100 being natural size. */
  static void setScalePercent(int percent)
  {
    scalePercent = percent;
  }

  static int getScaleX()
  {
    return scalePercent;
  }

  static int getScaleY()
  {
    return scalePercent;
  }

  /** A parameter of effect id: effect 13 has its scale (both indices); the others have none, so 0. */
  static int getEffectParam(int id, int index)
  {
    return id == EFFECT_SCALE ? scalePercent : 0;
  }

  /** A colour as the colour-filter effect leaves it; that effect (9) is not available, so unchanged. */
  static int filterColor(int argb)
  {
    return argb;
  }

  /**
   * The active effects applied to a module of width x height pixels (row after row): flipped and turned
   * by transform, then scaled when effect 13 is on. Sets effectWidth, effectHeight and effectHasAlpha;
   * null when nothing is left to draw.
   */
  static int[] applyEffects(Graphics g, int[] argb, int x, int y, int width, int height, int transform, boolean hasTransparency, boolean hasAlpha)
  {
    int[] result = transformScaled(argb, width, height, transform);
    effectWidth = resultWidth;
    effectHeight = resultHeight;
    effectHasAlpha = hasTransparency || hasAlpha;
    return result;
  }

  static int[] applyEffectsIndexed(Graphics g, byte[] indices, int[] palette, int x, int y, int width, int height, int transform, boolean hasTransparency, boolean hasAlpha)
  {
    int[] argb = sourceBuffer(width * height);
    for (int i = width * height - 1; i >= 0; i--)
      argb[i] = palette[indices[i] & 0xFF];
    return applyEffects(g, argb, x, y, width, height, transform, hasTransparency, hasAlpha);
  }

  static int[] applyEffectsImage(Graphics g, Image image, int x, int y, int width, int height, int transform, boolean hasTransparency, boolean hasAlpha)
  {
    int[] argb = sourceBuffer(width * height);
    image.getRGB(argb, 0, width, 0, 0, width, height);
    return applyEffects(g, argb, x, y, width, height, transform, hasTransparency, hasAlpha);
  }

  /** As applyEffects, but sets effectOutWidth and effectOutHeight; with draw the result is also drawn at x, y. */
  static int[] applyEffectsEx(Graphics g, int[] argb, int x, int y, int width, int height, int transform, boolean hasTransparency, boolean hasAlpha, boolean draw)
  {
    int[] result = transformScaled(argb, width, height, transform);
    effectOutWidth = resultWidth;
    effectOutHeight = resultHeight;
    if (draw && result != null && g != null)
      g.drawRGB(result, 0, resultWidth, x, y, resultWidth, resultHeight, hasTransparency || hasAlpha);
    return result;
  }

  private static int[] transformScaled(int[] argb, int width, int height, int transform)
  {
    boolean turned = (transform & 0x4) != 0;
    int turnedWidth = turned ? height : width;
    int turnedHeight = turned ? width : height;
    resultWidth = turnedWidth;
    resultHeight = turnedHeight;
    if (isEffectActive(EFFECT_SCALE))
    {
      resultWidth = turnedWidth * getScaleX() / 100;
      resultHeight = turnedHeight * getScaleY() / 100;
    }
    if (resultWidth <= 0 || resultHeight <= 0)
      return null;
    if (effectPixels.length < resultWidth * resultHeight)
      effectPixels = new int[resultWidth * resultHeight];
    for (int oy = 0; oy < resultHeight; oy++)
    {
      int ty = oy * turnedHeight / resultHeight;
      for (int ox = 0; ox < resultWidth; ox++)
      {
        int tx = ox * turnedWidth / resultWidth;
        effectPixels[oy * resultWidth + ox] = argb[sourceIndex(tx, ty, width, height, transform, 0, width)];
      }
    }
    return effectPixels;
  }

  /** Index in the source of pixel (tx, ty) of its flipped and turned image. */
  private static int sourceIndex(int tx, int ty, int width, int height, int transform, int offset, int scanlength)
  {
    int fx = tx;
    int fy = ty;
    if ((transform & 0x4) != 0)
    {
      // a clockwise quarter turn sent (fx, fy) to (height - 1 - fy, fx)
      fx = ty;
      fy = height - 1 - tx;
    }
    if ((transform & 0x1) != 0)
      fx = width - 1 - fx;
    if ((transform & 0x2) != 0)
      fy = height - 1 - fy;
    return offset + fy * scanlength + fx;
  }

  private static int[] sourceBuffer(int size)
  {
    if (sourcePixels.length < size)
      sourcePixels = new int[size];
    return sourcePixels;
  }

  static Image createRGBImage(int[] argb, int width, int height, boolean processAlpha)
  {
    return Image.createRGBImage(argb, width, height, processAlpha);
  }

  /**
   * Draws width x height pixels flipped and turned by transform (turned, the area is height x width,
   * top-left at x, y). Without processAlpha the pixels are opaque; with processAlpha but not
   * blendAlpha a pixel is either left out (alpha 0) or opaque; with both, alpha is blended.
   */
  static void drawRGB(Graphics g, int[] argb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha, boolean blendAlpha, int transform)
  {
    drawRGBExtended(g, argb, offset, scanlength, x, y, width, height, processAlpha, blendAlpha, transform, -1, true);
  }

  /** drawRGB with an opacity 0..255 over the pixels' own (-1: none), and the transform used only when useTransform. */
  static void drawRGBExtended(Graphics g, int[] argb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha, boolean blendAlpha, int transform, int opacity, boolean useTransform)
  {
    if (width <= 0 || height <= 0)
      return;
    if (!useTransform)
      transform = 0;
    boolean turned = (transform & 0x4) != 0;
    int outWidth = turned ? height : width;
    int outHeight = turned ? width : height;
    if (drawPixels.length < width * height)
      drawPixels = new int[width * height];
    for (int oy = 0; oy < outHeight; oy++)
    {
      for (int ox = 0; ox < outWidth; ox++)
      {
        int pixel = argb[sourceIndex(ox, oy, width, height, transform, offset, scanlength)];
        if (!processAlpha || !blendAlpha && (pixel & 0xFF000000) != 0)
          pixel |= 0xFF000000;
        if (opacity >= 0)
          pixel = ((pixel >>> 24) * opacity / 255) << 24 | pixel & 0xFFFFFF;
        drawPixels[oy * outWidth + ox] = pixel;
      }
    }
    g.drawRGB(drawPixels, 0, outWidth, x, y, outWidth, outHeight, true);
  }

  static void drawRGBSimple(Graphics g, int[] argb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
  {
    g.drawRGB(argb, offset, scanlength, x, y, width, height, processAlpha);
  }

  static void fillRect(Graphics g, int x, int y, int width, int height)
  {
    g.fillRect(x, y, width, height);
  }

  static void drawRect(Graphics g, int x, int y, int width, int height)
  {
    g.drawRect(x, y, width, height);
  }

  /** The ARGB colour of fillRectArgb. */
  static void setArgbColor(int argb)
  {
    argbColor = argb;
  }

  /** Fills in the colour of setArgbColor, blending its alpha over what is drawn. */
  static void fillRectArgb(Graphics g, int x, int y, int width, int height)
  {
    fillArgb(g, x, y, width, height, argbColor);
  }

  /** Outline as drawRect (width + 1 by height + 1 pixels) in a blended ARGB colour. */
  static void drawRectArgb(Graphics g, int x, int y, int width, int height, int argb)
  {
    if (width < 0 || height < 0)
      return;
    fillArgb(g, x, y, width + 1, 1, argb);
    if (height > 0)
      fillArgb(g, x, y + height, width + 1, 1, argb);
    fillArgb(g, x, y + 1, 1, height - 1, argb);
    if (width > 0)
      fillArgb(g, x + width, y + 1, 1, height - 1, argb);
  }

  private static void fillArgb(Graphics g, int x, int y, int width, int height, int argb)
  {
    if (width <= 0 || height <= 0)
      return;
    if (argbRow.length < width)
      argbRow = new int[width];
    Arrays.fill(argbRow, 0, width, argb);
    // scanlength 0 repeats the one row over every line
    g.drawRGB(argbRow, 0, 0, x, y, width, height, true);
  }

  static void drawArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle)
  {
    g.drawArc(x, y, width, height, startAngle, arcAngle);
  }

  static void fillArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle)
  {
    g.fillArc(x, y, width, height, startAngle, arcAngle);
  }

  static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
  {
    g.drawLine(x1, y1, x2, y2);
  }

  static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3)
  {
    g.fillTriangle(x1, y1, x2, y2, x3, y3);
  }

  /**
   * Fills with colour from at the edge that mode names (Graphics.LEFT, RIGHT, TOP or BOTTOM) turning
   * evenly into colour to at the opposite edge; all four ARGB channels are interpolated.
   */
  static void fillGradientRect(Graphics g, int x, int y, int width, int height, int from, int to, int mode)
  {
    boolean across = mode == Graphics.LEFT || mode == Graphics.RIGHT;
    int steps = across ? width : height;
    for (int i = 0; i < steps; i++)
    {
      int weight = steps > 1 ? i * 255 / (steps - 1) : 0;
      int color = 0;
      for (int shift = 0; shift < 32; shift += 8)
      {
        int a = from >>> shift & 0xFF;
        int b = to >>> shift & 0xFF;
        color |= a + (b - a) * weight / 255 << shift;
      }
      int pos = mode == Graphics.RIGHT || mode == Graphics.BOTTOM ? steps - 1 - i : i;
      if (across)
        fillArgb(g, x + pos, y, 1, height, color);
      else
        fillArgb(g, x, y + pos, width, 1, color);
    }
  }

  static boolean hasClip(Graphics g)
  {
    return g != null;
  }

  static int getClipX(Graphics g)
  {
    return g.getClipX();
  }

  static int getClipY(Graphics g)
  {
    return g.getClipY();
  }

  static int getClipWidth(Graphics g)
  {
    return g.getClipWidth();
  }

  static int getClipHeight(Graphics g)
  {
    return g.getClipHeight();
  }
}
