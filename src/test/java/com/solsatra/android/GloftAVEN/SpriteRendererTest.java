package com.solsatra.android.GloftAVEN;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Sprite as a game uses it, on sprite bytes built here, drawn into Bitmaps. */
@RunWith(Host.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteRendererTest
{
  private static final int WHITE = 0xFFFFFFFF, RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;
  private static final int YELLOW = 0xFFFFFF00, MAGENTA = 0xFFFF00FF, BLACK = 0xFF000000;

  /** Little-endian sprite bytes. */
  private static final class Bytes
  {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    Bytes(int flags)
    {
      u16(1503).u32(flags);
    }

    Bytes u8(int... values)
    {
      for (int v : values)
        out.write(v);
      return this;
    }

    Bytes u16(int v)
    {
      return u8(v & 0xFF, v >> 8 & 0xFF);
    }

    Bytes u32(int v)
    {
      return u16(v).u16(v >>> 16);
    }

    /** A frame module: module, dx, dy, flags. */
    Bytes fm(int module, int dx, int dy)
    {
      return u8(module, dx & 0xFF, dy & 0xFF, 0);
    }

    Sprite load()
    {
      Sprite sprite = new Sprite();
      sprite.load(out.toByteArray(), 0);
      return sprite;
    }
  }

  private Bitmap bitmap;

  private Graphics surface(int width, int height)
  {
    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(WHITE);
    return new Graphics(new Canvas(bitmap));
  }

  private void assertPixel(int expected, int x, int y)
  {
    assertEquals("pixel " + x + "," + y, Integer.toHexString(expected), Integer.toHexString(bitmap.getPixel(x, y)));
  }

  /** Pixels x0..x1 by y0..y1 (inclusive) all of one colour. */
  private void assertArea(int expected, int x0, int y0, int x1, int y1)
  {
    for (int y = y0; y <= y1; y++)
      for (int x = x0; x <= x1; x++)
        assertPixel(expected, x, y);
  }

  /**
   * Modules: 0 red 4x2, 1 blue 2x2, 2 green outline 6x5, 3 black filled arc 20x20 from 0 to 45 degrees,
   * 4 yellow triangle (0,0) (8,0) (0,8), 5 magenta line 6x6, 6 gradient 8x2 blue to red from the left,
   * 7 half-transparent red 4x4. Frame 0: modules 0 and 1 side by side; frame k (1..6): module k + 1.
   * Animation 0: frame 0 for 3 ticks, then frame 0 flipped in X at (2, 1) for 5 ticks.
   */
  private static Sprite shapes()
  {
    Bytes b = new Bytes(0x1000).u16(8);
    b.u8(0xFE).u32(RED).u8(4, 2).u8(0xFE).u32(BLUE).u8(2, 2).u8(0xFF).u32(GREEN).u8(6, 5);
    b.u8(0xFB).u32(BLACK).u8(20, 20).u16(0).u16(45);
    b.u8(0xF9).u32(YELLOW).u16(8).u16(0).u16(0).u16(8);
    b.u8(0xF8).u32(MAGENTA).u8(6, 6);
    b.u8(0xF7).u32(BLUE).u32(RED).u8(0).u8(8, 2);
    b.u8(0xFE).u32(0x80FF0000).u8(4, 4);
    b.u16(8).fm(0, 0, 0).fm(1, 4, 0);
    for (int m = 2; m < 8; m++)
      b.fm(m, 0, 0);
    b.u16(7).u8(2).u16(0);
    for (int f = 1; f < 7; f++)
      b.u8(1).u16(f + 1);
    b.u16(2).u8(0, 3, 0, 0, 0).u8(0, 5, 2, 1, 1);
    b.u16(1).u8(2).u16(0);
    return b.load();
  }

  /**
   * One 3x2 pixel module, palettes in 8888 format, pixels I127RLE: row 0 = indices 0 1 2, row 1 = a run
   * of three 3s. Palette 0: transparent, red, green, blue; palette 1: transparent, yellow, magenta, black.
   */
  private static Sprite pixels()
  {
    Bytes b = new Bytes(0x1001000).u16(1).u8(0, 3, 2);
    b.u16(1).fm(0, 0, 0).u16(1).u8(1).u16(0).u16(1).u8(0, 1, 0, 0, 0).u16(1).u8(1).u16(0);
    b.u16(0x8888).u8(2, 4).u32(0).u32(RED).u32(GREEN).u32(BLUE).u32(0).u32(YELLOW).u32(MAGENTA).u32(BLACK);
    b.u16(0x27F1).u16(5).u8(0, 1, 2, 0x83, 3);
    return b.load();
  }

  /** The 3x2 module drawn at x, y by transform (flags 1 flip X, 2 flip Y, 4 turn), in colours c1 c2 c3. */
  private void assertModule(int x, int y, int transform, int c1, int c2, int c3)
  {
    switch (transform)
    {
    case 0:
      assertPixel(WHITE, x, y);
      assertPixel(c1, x + 1, y);
      assertPixel(c2, x + 2, y);
      assertArea(c3, x, y + 1, x + 2, y + 1);
      break;
    case 1: // frame mirrored about x
      assertPixel(c2, x - 3, y);
      assertPixel(c1, x - 2, y);
      assertPixel(WHITE, x - 1, y);
      assertArea(c3, x - 3, y + 1, x - 1, y + 1);
      break;
    case 2:
      assertArea(c3, x, y - 2, x + 2, y - 2);
      assertPixel(WHITE, x, y - 1);
      assertPixel(c1, x + 1, y - 1);
      assertPixel(c2, x + 2, y - 1);
      break;
    default: // turned clockwise: two columns left of x, three rows down
      assertArea(c3, x - 2, y, x - 2, y + 2);
      assertPixel(WHITE, x - 1, y);
      assertPixel(c1, x - 1, y + 1);
      assertPixel(c2, x - 1, y + 2);
    }
  }

  @Test
  public void animationFramesAtAPositionWithFlipsAndTurnAndTheirBounds()
  {
    Sprite s = shapes();
    Graphics g = surface(64, 40);
    assertEquals(2, s.getAnimFrameCount(0));
    assertEquals(3, s.getAFrameTime(0, 0));
    assertEquals(5, s.getAFrameTime(0, 1));

    s.paintAFrame(g, 0, 0, 10, 5, 0, 0, 0);
    assertArea(RED, 10, 5, 13, 6);
    assertArea(BLUE, 14, 5, 15, 6);
    assertPixel(WHITE, 16, 5);
    assertPixel(WHITE, 10, 7);
    // aframe 1: flipped in X by its own flags, moved by (2, 1)
    s.paintAFrame(g, 0, 1, 40, 5, 0, 0, 0);
    assertArea(BLUE, 36, 6, 37, 7);
    assertArea(RED, 38, 6, 41, 7);
    s.paintAFrame(g, 0, 0, 30, 20, 1, 0, 0);
    assertArea(BLUE, 24, 20, 25, 21);
    assertArea(RED, 26, 20, 29, 21);
    s.paintAFrame(g, 0, 0, 40, 20, 2, 0, 0);
    assertArea(RED, 40, 18, 43, 19);
    assertArea(BLUE, 44, 18, 45, 19);
    s.paintAFrame(g, 0, 0, 10, 20, 4, 0, 0);
    assertArea(RED, 8, 20, 9, 23);
    assertArea(BLUE, 8, 24, 9, 25);
    assertPixel(WHITE, 10, 20);

    int[] rect = new int[4];
    s.getFrameRect(rect, 0, 5, 7, 0);
    assertArrayEquals(new int[]{5, 7, 11, 9}, rect);
    s.getFrameRect(rect, 0, 0, 0, 4);
    assertArrayEquals(new int[]{-2, 0, 0, 6}, rect);
    s.getAnimFrameBounds(rect, 0, 1, 0, 0, 0);
    assertArrayEquals(new int[]{-4, 1, 2, 3}, rect);
    s.getAnimFrameBounds(rect, 0, 1, 0, 0, 1);
    assertArrayEquals(new int[]{-2, 1, 4, 3}, rect);
  }

  @Test
  public void shapeModulesInTheirColoursAndFlipped()
  {
    Sprite s = shapes();
    Graphics g = surface(120, 60);
    s.paintAt(g, 1, 2, 2, 0);
    assertArea(GREEN, 2, 2, 7, 2);
    assertArea(GREEN, 2, 6, 7, 6);
    assertArea(GREEN, 2, 3, 2, 5);
    assertArea(GREEN, 7, 3, 7, 5);
    assertArea(WHITE, 3, 3, 6, 5);
    assertPixel(WHITE, 8, 2);
    // arc 0..45 degrees: right of centre just above the middle, not near the top
    s.paintAt(g, 2, 20, 0, 0);
    assertPixel(BLACK, 36, 7);
    assertPixel(WHITE, 32, 2);
    assertPixel(WHITE, 36, 13);
    // mirrored in X: the box lies left of the position, the arc from 135 to 180 degrees
    s.paintAt(g, 2, 80, 0, 1);
    assertPixel(BLACK, 63, 7);
    assertPixel(WHITE, 76, 7);
    assertPixel(WHITE, 66, 2);
    s.paintAt(g, 3, 2, 20, 0);
    assertPixel(YELLOW, 4, 22);
    assertPixel(WHITE, 8, 26);
    // mirrored in X: the triangle lies left of the position, as a module of its extent would
    s.paintAt(g, 3, 30, 44, 1);
    assertPixel(YELLOW, 28, 45);
    assertPixel(WHITE, 32, 45);
    s.paintAt(g, 4, 20, 20, 0);
    assertPixel(MAGENTA, 20, 20);
    assertPixel(MAGENTA, 23, 23);
    assertPixel(MAGENTA, 26, 26);
    assertPixel(WHITE, 23, 20);
    s.paintAt(g, 4, 40, 20, 2);
    assertPixel(MAGENTA, 40, 20);
    assertPixel(MAGENTA, 46, 14);
    assertPixel(WHITE, 40, 14);
    s.paintAt(g, 5, 60, 20, 0);
    assertPixel(BLUE, 60, 20);
    assertPixel(RED, 67, 21);
    assertTrue((bitmap.getPixel(63, 20) & 0xFF) > 0x60 && (bitmap.getPixel(63, 20) >> 16 & 0xFF) > 0x60);
    s.paintAt(g, 5, 100, 20, 1);
    assertPixel(RED, 92, 20);
    assertPixel(BLUE, 99, 21);
    s.paintAt(g, 5, 100, 30, 4);
    assertPixel(BLUE, 98, 30);
    assertPixel(RED, 99, 37);
    // 0x80FF0000 blended over white
    s.paintAt(g, 6, 2, 40, 0);
    int blended = bitmap.getPixel(3, 41);
    assertEquals(0xFF, blended >> 16 & 0xFF);
    assertEquals(0x7F, blended >> 8 & 0xFF, 2);
    assertEquals(0x7F, blended & 0xFF, 2);
    assertPixel(WHITE, 6, 41);
  }

  @Test
  public void palettePixelModulesOnTheRgbAndTheCachedImagePaths()
  {
    Sprite s = pixels();
    Graphics g = surface(40, 40);
    int[] at = {5, 5, 15, 5, 20, 15, 30, 5};
    for (int t = 0; t < 4; t++)
      s.paintAFrame(g, 0, 0, at[2 * t], at[2 * t + 1], t == 3 ? 4 : t, 0, 0);
    for (int t = 0; t < 4; t++)
      assertModule(at[2 * t], at[2 * t + 1], t == 3 ? 4 : t, RED, GREEN, BLUE);
    s.setCurrentPalette(1);
    s.paintAt(g, 0, 5, 30, 0);
    assertModule(5, 30, 0, YELLOW, MAGENTA, BLACK);

    // with a cache pool the module becomes an Image per palette, drawn through drawRegion
    Sprite cached = pixels();
    Sprite.initCachePools(1);
    Sprite.initCachePool(0, 4);
    cached.setCachePool(0);
    g = surface(40, 40);
    for (int t = 0; t < 4; t++)
    {
      cached.paintAt(g, 0, at[2 * t], at[2 * t + 1], t == 3 ? 4 : t);
      assertModule(at[2 * t], at[2 * t + 1], t == 3 ? 4 : t, RED, GREEN, BLUE);
    }
    assertNotNull(cached.paletteImageCache[0][0]);
    cached.setCurrentPalette(1);
    cached.paintAt(g, 0, 20, 30, 4);
    assertModule(20, 30, 4, YELLOW, MAGENTA, BLACK);
    assertNotNull(cached.paletteImageCache[1][0]);

    // an extra palette half way from palette 1 to palette 0 (magenta, 0xFF00FF, stays transparent)
    s.setCurrentPalette(s.allocateExtraPalette(1, 0, 128, false, true));
    g = surface(10, 10);
    s.paintAt(g, 0, 2, 2, 0);
    assertModule(2, 2, 0, 0xFFFF7F00, WHITE, 0xFF00007F);
  }

  @Test
  public void paintFrameScaledScalesPixelsShapesAndOffsetsThenStops()
  {
    Sprite p = pixels();
    Graphics g = surface(60, 30);
    p.paintFrameScaled(g, 0, 2, 2, 0, 200);
    assertArea(WHITE, 2, 2, 3, 3);
    assertArea(RED, 4, 2, 5, 3);
    assertArea(GREEN, 6, 2, 7, 3);
    assertArea(BLUE, 2, 4, 7, 5);
    assertPixel(WHITE, 8, 2);
    Sprite s = shapes();
    s.paintFrameScaled(g, 0, 20, 2, 0, 200);
    assertArea(RED, 20, 2, 27, 5);
    assertArea(BLUE, 28, 2, 31, 5);
    assertPixel(WHITE, 32, 2);
    // effect 13 is off again: natural size
    p.paintAt(g, 0, 2, 20, 0);
    assertModule(2, 20, 0, RED, GREEN, BLUE);
    assertPixel(WHITE, 2, 22);
    s.paintAt(g, 0, 20, 20, 0);
    assertPixel(BLUE, 24, 20);
    assertPixel(WHITE, 20, 22);
    // with a cache pool, the scaled pixels are not kept as the module's image
    Sprite.initCachePools(1);
    Sprite.initCachePool(0, 4);
    Sprite cached = pixels();
    cached.setCachePool(0);
    cached.paintFrameScaled(g, 0, 40, 2, 0, 200);
    cached.paintAt(g, 0, 40, 20, 0);
    assertModule(40, 20, 0, RED, GREEN, BLUE);
    assertPixel(WHITE, 40, 22);
  }

  /**
   * Font: module 0 a marker, 1 a red 4x6 glyph, 2 a blue 4x6 glyph. Frame 0 holds the metrics (origin
   * 0, line height 8, 2 between lines); frames 1 and 2 are 'A' and 'B' (advance 5), frame 3 the space
   * (advance 3). The map hashes into 4 buckets; 'E' collides with 'A' and draws as 'B'.
   */
  private static Sprite font()
  {
    Bytes b = new Bytes(0x1000).u16(3).u8(0xFD, 1, 1).u8(0xFE).u32(RED).u8(4, 6).u8(0xFE).u32(BLUE).u8(4, 6);
    b.u16(8).fm(0, 0, 0).fm(0, 0, 8).fm(0, 0, 10).fm(0, 5, 0).fm(1, 0, 0).fm(0, 5, 0).fm(2, 0, 0).fm(0, 3, 0);
    b.u16(4).u8(3).u16(0).u8(2).u16(3).u8(2).u16(5).u8(1).u16(7).u16(0).u16(0);
    Sprite s = b.load();
    s.setCharMap(new short[]{4, ' ', 3, 'A', 1, 'B', 2, 'G', 1, 1, 1, 'E', 2});
    return s;
  }

  @Test
  public void textWithASpriteFont()
  {
    Sprite s = font();
    Graphics g = surface(100, 80);
    s.drawString(g, "AB E", 10, 2, 0);
    assertArea(RED, 10, 2, 13, 7);
    assertPixel(WHITE, 14, 2);
    assertArea(BLUE, 15, 2, 18, 7);
    assertArea(WHITE, 19, 2, 22, 7);
    assertArea(BLUE, 23, 2, 26, 7);
    assertPixel(WHITE, 10, 8);
    s.drawString(g, "AB", 60, 20, Graphics.RIGHT | Graphics.BOTTOM);
    assertArea(RED, 50, 12, 53, 17);
    assertArea(BLUE, 55, 12, 58, 17);

    s.updateStringSize("AB E");
    assertEquals(18, Sprite.getMeasuredWidth());
    assertEquals(8, Sprite.getMeasuredHeight());
    s.updateStringSize("AB\nA");
    assertEquals(10, Sprite.getMeasuredWidth());
    assertEquals(18, Sprite.getMeasuredHeight());

    // a space past the width breaks after it; a word past it breaks before the word
    short[] breaks = s.computeLineBreaks("AB AB AB", 12, 0);
    assertEquals(3, breaks[0]);
    assertArrayEquals(new short[]{3, 10, 6, 10, 8, 10}, Arrays.copyOfRange(breaks, 1, 7));
    assertEquals("A \nB \nAB", s.wrapText("A B AB", 12));
    breaks = s.computeLineBreaks("A B AB", 12, 0);
    assertArrayEquals(new short[]{3, 2, 5, 4, 5, 6, 10}, Arrays.copyOfRange(breaks, 0, 7));
    // a word past the width right after a new line stays on its line, like one at the start
    assertEquals("A B\nABABAB", s.wrapText("A B\nABABAB", 14));

    g = surface(100, 80);
    s.drawPage(g, "AB AB\nBA", s.computeLineBreaks("AB AB\nBA", 12, 0), 5, 3, 0, -1, 0);
    for (int line = 0; line < 2; line++)
    {
      assertArea(RED, 5, 3 + 10 * line, 8, 8 + 10 * line);
      assertArea(BLUE, 10, 3 + 10 * line, 13, 8 + 10 * line);
    }
    assertArea(BLUE, 5, 23, 8, 28);
    assertArea(RED, 10, 23, 13, 28);
    assertArea(WHITE, 15, 3, 40, 30);
    // the first line left out, at most one line
    g = surface(100, 80);
    s.drawPage(g, "AB AB\nBA", s.computeLineBreaks("AB AB\nBA", 12, 0), 5, 3, 1, 1, 0);
    assertArea(RED, 5, 3, 8, 8);
    assertArea(WHITE, 5, 13, 13, 30);
  }

  @Test
  public void textWithAByteCharMapWhenNewTextRenderingIsOff()
  {
    // frame 0 holds the glyphs: 'A' a red 4x6 module, 'B' a blue 3x6 one; the space is module 0 wide
    Bytes b = new Bytes(0x1000).u16(2).u8(0xFE).u32(RED).u8(4, 6).u8(0xFE).u32(BLUE).u8(3, 6);
    Sprite s = b.u16(2).fm(0, 0, 0).fm(1, 0, 0).u16(1).u8(2).u16(0).u16(0).u16(0).load();
    byte[] map = new byte[128];
    map['B'] = 1;
    GameConfig.useNewTextRendering = false;
    try
    {
      s.setCharMap(map);
      Graphics g = surface(40, 20);
      s.drawString(g, "AB A", 10, 2, 0);
      assertArea(RED, 10, 2, 13, 7);
      assertArea(BLUE, 14, 2, 16, 7);
      assertArea(WHITE, 17, 2, 20, 7);
      assertArea(RED, 21, 2, 24, 7);
      s.updateStringSize("AB A");
      assertEquals(15, Sprite.getMeasuredWidth());
    }
    finally
    {
      GameConfig.useNewTextRendering = true;
    }
  }

  @Test
  public void drawStringScaledThenNaturalSizeAgain()
  {
    Sprite s = font();
    Graphics g = surface(100, 60);
    s.drawStringScaled(g, "AB", 10, 4, 0, 200);
    assertArea(RED, 10, 4, 17, 15);
    assertArea(WHITE, 18, 4, 19, 15);
    assertArea(BLUE, 20, 4, 27, 15);
    assertPixel(WHITE, 10, 16);
    assertFalse(GLLib.isEffectActive(GLLib.EFFECT_SCALE));
    s.drawString(g, "AB", 10, 30, 0);
    assertArea(RED, 10, 30, 13, 35);
    assertArea(WHITE, 14, 30, 14, 36);
    assertArea(BLUE, 15, 30, 18, 35);
  }
}
