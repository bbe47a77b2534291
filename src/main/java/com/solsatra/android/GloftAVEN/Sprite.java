package com.solsatra.android.GloftAVEN;

import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
  private static int savedPalette;
  private static int maxLineWidth;
  private static int textHeight;
  private static short[] lineBreaks;
  static int[] tempIntBuffer;
  private static byte[] tempByteBuffer;
  private static int[] transformIntBuffer;
  private static int boundLeft;
  private static int boundTop;
  private static int boundRight;
  private static int boundBottom;
  private static int[] spareIntBuffer;
  static short[][] cacheKeys;
  private static int[] cacheCursors;
  private static int[] cacheSizes;
  static Sprite[][] cacheOwners;
  private static byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
  private static byte[] pngIhdrType = {73, 72, 68, 82};
  private static byte[] pngPlteType = {80, 76, 84, 69};
  private static byte[] pngTrnsType = {116, 82, 78, 83};
  private static byte[] pngIdatType = {73, 68, 65, 84};
  private static byte[] pngIhdrTail;
  private static byte[] pngIendChunk;
  private static byte[] zlibHeader;
  private static int[] colorLookup;
  public static boolean pngFlag;
  private static boolean pngState;
  private static int pngLength;
  private static int pngPosition;
  private static final boolean useCache;
  private static int[] cachedBuffer;
  private static int charStart;
  private static int charEnd;
  private static int charLimit;
  private static int scratchIndexA;
  private static int scratchIndexB;
  private static int operationMode;
  static int viewWidth;
  static int viewHeight;
  private static int paintCounter;
  private static int[] transformMapH;
  private static int[] transformMapV;
  private static int[] transformMapHV;
  private static int[] transformMapRot;
  static int[] rectScratch;
  private static boolean paintEnabled;
  static boolean globalFlag;
  static char markerChar;
  private static boolean cacheFlagPending;
  private static boolean cacheFlagReleased;
  private static int pendingCacheIndex;
  private static int releasedCacheIndex;
  private int lineHeight;
  private int lineSpacing;
  private int charSpacing;
  private int spaceWidth;
  private int originX;
  private short[][] charMap;
  private short charMapCount;
  private byte[] moduleIds;
  private short[] moduleIdsWide;
  private byte[] moduleFlags;
  private short[] fmOffsetX;
  private short[] fmOffsetY;
  private byte[] fmOffsetXByte;
  private byte[] fmOffsetYByte;
  private byte[] fmPalette;
  private byte[] frameExtraBytes;
  public short[] frameStart;
  private byte[] unusedSlot;
  private byte[] afFrameIds;
  private short[] afFrameIdsWide;
  private byte[] afTimes;
  private short[] afOffsetXWide;
  private short[] afOffsetYWide;
  private byte[] afOffsetXByte;
  private byte[] afOffsetYByte;
  private byte[] afFlags;
  private short[][] moduleMappings;
  private int currentModuleMapping;
  byte[] pixelData;
  int[] moduleDataOffsets;
  int flags;
  private short[][][] cachedShortData;
  int[][][] palettes;
  private int moduleCount;
  private byte[] unusedBytes1;
  private byte[] unusedBytes2;
  private short[] moduleX;
  private short[] moduleY;
  private short[] moduleWidth;
  private short[] moduleHeight;
  private byte[] moduleWidthByte;
  private byte[] moduleHeightByte;
  private short[] collisionOpExtra;
  private short[] collisionOpIndex;
  private byte[] moduleTypes;
  private short[] frameFirstModule;
  private byte[] frameRectBytes;
  private short[] frameRectShorts;
  private byte[] frameRectExtraBytes;
  private short[] frameRectExtraShorts;
  private byte[] frameRectsBytes;
  private short[] frameRectsShorts;
  private short[] frameRectPrefix;
  private byte[] unusedPrefixBytes;
  private byte[] moduleOpType;
  private byte[] moduleExtra;
  private int[] moduleColor;
  private byte[] unusedBytes3;
  public int paletteCount;
  private int[] paletteSizes;
  private int currentPalette;
  boolean hasTransparency;
  private boolean hasAlpha;
  private int cacheFlags;
  short encodeFormat;
  int[] pixelBitMask;
  int[] pixelBitShift;
  private int[][][] cacheRGBArrays;
  Image[][] paletteImageCache;
  private byte[][] paletteIndexCache;
  private Image[] unusedImages;
  private int[] scratchA;
  private int[] scratchB;
  private int[] scratchC;
  private int[] scratchD;
  private int[] scratchE;
  private byte[] moduleBlendStamp;
  private int cacheId = -1;
  private int blendPaletteA = -1;
  private int blendPaletteB = -1;
  private int blendResultPalette = -1;
  private int currentBlend = -1;
  private boolean blendWithColor = false;
  private boolean blendPending = false;
  private boolean loadPending = false;
  private int textLayoutMode = 0;
  private boolean underlineOn = false;
  private boolean shadowOn = false;
  private byte[] charWidthTable = null;
  private int scalePercent = -1;
  private int[] rectBuffer = new int[4];
  private boolean textWrapEnabled = false;
  private int rgbDrawParam = -1;

  static
  {
    byte[] iendType = {73, 69, 78, 68};
    byte[] ihdrRgbaTail = {8, 6, 0, 0, 0};
    pngIhdrTail = new byte[]{8, 3, 0, 0, 0};
    pngIendChunk = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
    zlibHeader = new byte[]{120, -100, 1};
    colorLookup = new int[256];
    pngFlag = false;
    pngState = false;
    pngLength = 0;
    pngPosition = 0;
    useCache = GameConfig.enableRangeRequests;
    cachedBuffer = null;
    charStart = -1;
    charEnd = -1;
    charLimit = -1;
    scratchIndexA = -1;
    scratchIndexB = -1;
    operationMode = 0;
    viewWidth = GameConfig.defaultViewWidth;
    viewHeight = GameConfig.defaultViewHeight;
    paintCounter = 0;
    transformMapH = new int[]{0, 2, 1, 3, 5, 7, 4, 6};
    transformMapV = new int[]{1, 0, 3, 2, 6, 7, 4, 5};
    transformMapHV = new int[]{2, 3, 0, 1, 5, 4, 7, 6};
    transformMapRot = new int[]{4, 5, 6, 7, 3, 2, 1, 0};
    rectScratch = new int[4];
    paintEnabled = true;
    globalFlag = false;
    markerChar = '|';
    cacheFlagPending = false;
    cacheFlagReleased = false;
    pendingCacheIndex = -1;
    releasedCacheIndex = -1;
  }

  private int[] decodeModule(int module)
  {
    if (GameConfig.useCreateRGB)
    {
      if (hasDecodedData(module) && decodeImage(getModuleExtra(module), pixelData, getModuleDataOffset(module), getModuleWidth(module), getModuleHeight(module)))
      {
        return tempIntBuffer;
      }
    }
    else
    {
      GLLib.log("DecodeImage_int: sprite_useCreateRGB is FALSE, can't use this function!");
    }
    return null;
  }

  private int mapChar(int ch)
  {
    short result = 0;
    if (charMap == null)
    {
      GLLib.log("ERROR: _pMapCharShort is null!!! Did you set the Char Map?");
    }
    else
    {
      int bucket = ch % charMapCount;
      if (charMap[bucket][0] == ch)
      {
        result = charMap[bucket][1];
      }
      else
      {
        int k = 2;
        int length = charMap[bucket].length;
        for (; k < length && charMap[bucket][k] != ch; k += 2) {}
        if (k >= length)
          result = 1;
        else
          result = charMap[bucket][k + 1];
      }
    }
    return result;
  }

  private final int charWidth(int ch)
  {
    int width;
    if (GameConfig.useNewTextRendering)
    {
      width = GameConfig.useEffectScale && scalePercent >= 0 ? getFrameModuleX(ch, 0) * scalePercent >> 8 : getFrameModuleX(ch, 0);
    }
    else
    {
      int module;
      if (GameConfig.allowShortIndexForFModules && (flags & 0x100000) != 0)
        module = moduleIdsWide[ch];
      else
        module = moduleIds[ch] & 0xFF;
      width = module >= moduleCount ? 0 : GameConfig.useEffectScale && scalePercent >= 0
          ? (getModuleWidth(module) - getModuleOffsetX(ch)) * scalePercent >> 8
          : getModuleWidth(module) - getModuleOffsetX(ch);
    }
    return width;
  }

  private int loadModuleTable(int offset, byte[] data)
  {
    int low = data[offset++] & 0xFF;
    moduleCount = (short) (((data[offset++] & 0xFF) << 8) + low);
    if (moduleCount > 0)
    {
      if (GameConfig.useModuleXYShort && (!GameConfig.useBSpriteFlags || (flags & 0x20) != 0))
      {
        moduleX = new short[moduleCount];
        moduleY = new short[moduleCount];
      }
      if (GameConfig.useModuleWHShort)
      {
        moduleWidth = new short[moduleCount];
        moduleHeight = new short[moduleCount];
      }
      else
      {
        moduleWidthByte = new byte[moduleCount];
        moduleHeightByte = new byte[moduleCount];
      }
      if (GameConfig.useModuleShapes && (flags & 0x4) != 0)
      {
        moduleExtra = new byte[moduleCount];
      }
      int hasColor = 0;
      int hasPosition = 0;
      int hasSize = 0;
      int extraTotal = 0;
      int extraCount = 0;
      short[][] extraParams = null;
      for (int module = 0; module < moduleCount; module++)
      {
        int hasArc;
        int hasTriangle;
        int hasGradient;
        if (GameConfig.useModuleShapes)
        {
          if ((data[offset] & 0xFF) == 0)
          {
            offset++;
            if ((flags & 0x4) != 0)
            {
              moduleExtra[module] = data[offset];
              offset++;
            }
            hasArc = 0;
            hasTriangle = 0;
            hasColor = 0;
            hasGradient = 0;
            hasPosition = 1;
            hasSize = 1;
          }
          else if ((data[offset] & 0xFF) == 255)
          {
            offset++;
            allocModuleOps(moduleCount);
            moduleOpType[module] = 1;
            hasArc = 0;
            hasTriangle = 0;
            hasColor = 1;
            hasGradient = 0;
            hasPosition = 0;
            hasSize = 1;
          }
          else if ((data[offset] & 0xFF) == 254)
          {
            offset++;
            allocModuleOps(moduleCount);
            moduleOpType[module] = 2;
            hasArc = 0;
            hasTriangle = 0;
            hasColor = 1;
            hasGradient = 0;
            hasPosition = 0;
            hasSize = 1;
          }
          else if ((data[offset] & 0xFF) == 253)
          {
            offset++;
            allocModuleOps(moduleCount);
            moduleOpType[module] = 5;
            hasArc = 0;
            hasTriangle = 0;
            hasColor = 0;
            hasGradient = 0;
            hasPosition = 0;
            hasSize = 1;
          }
          else if ((data[offset] & 0xFF) == 252)
          {
            allocModuleOps(moduleCount);
            moduleOpType[module] = 3;
            hasSize = 1;
            hasArc = 1;
            hasGradient = 0;
            hasPosition = 0;
            offset++;
            hasTriangle = 0;
            hasColor = 1;
          }
          else if ((data[offset] & 0xFF) == 251)
          {
            allocModuleOps(moduleCount);
            moduleOpType[module] = 4;
            hasSize = 1;
            hasArc = 1;
            hasGradient = 0;
            hasPosition = 0;
            offset++;
            hasTriangle = 0;
            hasColor = 1;
          }
          else if ((data[offset] & 0xFF) == 250)
          {
            allocModuleOps(moduleCount);
            moduleOpType[module] = 6;
            hasSize = 0;
            hasArc = 0;
            hasTriangle = 1;
            hasGradient = 0;
            hasPosition = 0;
            offset++;
            hasColor = 1;
          }
          else if ((data[offset] & 0xFF) == 249)
          {
            allocModuleOps(moduleCount);
            moduleOpType[module] = 7;
            hasSize = 0;
            hasArc = 0;
            hasTriangle = 1;
            hasGradient = 0;
            hasPosition = 0;
            offset++;
            hasColor = 1;
          }
          else if ((data[offset] & 0xFF) == 248)
          {
            allocModuleOps(moduleCount);
            moduleOpType[module] = 8;
            hasSize = 1;
            hasArc = 0;
            hasTriangle = 0;
            hasGradient = 0;
            hasPosition = 0;
            offset++;
            hasColor = 1;
          }
          else if ((data[offset] & 0xFF) == 247)
          {
            allocModuleOps(moduleCount);
            moduleOpType[module] = 9;
            hasGradient = 1;
            hasPosition = 0;
            hasSize = 1;
            hasArc = 0;
            hasTriangle = 0;
            offset++;
            hasColor = 1;
          }
          else
          {
            GLLib.assertTrue(false, new StringBuffer("Invalid module type : ").append(data[offset] & 0xFF).append("   module #").append(module).toString());
            hasArc = 0;
            hasTriangle = 0;
            hasGradient = 0;
          }
        }
        else if ((data[offset] & 0xFF) == 0)
        {
          offset++;
          hasArc = 0;
          hasTriangle = 0;
          hasColor = 0;
          hasGradient = 0;
          hasPosition = 1;
          hasSize = 1;
        }
        else
        {
          GLLib.assertTrue(false, new StringBuffer("Invalid module type : ").append(data[offset] & 0xFF).append("   module #").append(module).toString());
          hasArc = 0;
          hasTriangle = 0;
          hasGradient = 0;
        }

        if (GameConfig.useModuleShapes)
        {
          if (hasColor != 0)
          {
            moduleColor[module] = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8) + ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 24);
          }
          if (hasGradient != 0)
          {
            if (extraParams == null)
            {
              extraParams = new short[moduleCount][];
            }
            short[] params = new short[3];
            int colors = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8) + ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 24);
            params[0] = (short) colors;
            params[1] = (short) (colors >> 16);
            params[2] = (short) data[offset];
            extraParams[module] = params;
            extraCount++;
            extraTotal += 3;
            offset++;
          }
        }

        if (hasPosition != 0 && GameConfig.useModuleXYShort && (!GameConfig.useBSpriteFlags || (flags & 0x20) != 0))
        {
          moduleX[module] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
          moduleY[module] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
        }

        if (hasSize != 0)
        {
          if (GameConfig.useModuleWHShort)
          {
            if (GameConfig.useBSpriteFlags && (flags & 0x10) == 0)
            {
              moduleWidth[module] = (short) (data[offset++] & 0xFF);
              moduleHeight[module] = (short) (data[offset++] & 0xFF);
            }
            else
            {
              moduleWidth[module] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
              moduleHeight[module] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
            }
          }
          else
          {
            moduleWidthByte[module] = data[offset++];
            moduleHeightByte[module] = data[offset++];
          }
        }

        if (GameConfig.useModuleShapes)
        {
          if (hasArc != 0)
          {
            if (extraParams == null)
            {
              extraParams = new short[moduleCount][];
            }
            short[] params = new short[2];
            params[0] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
            params[1] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
            extraParams[module] = params;
            extraCount++;
            extraTotal += 2;
          }
          if (hasTriangle != 0)
          {
            if (extraParams == null)
            {
              extraParams = new short[moduleCount][];
            }
            short[] params = new short[4];
            params[0] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
            params[1] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
            params[2] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
            params[3] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
            extraParams[module] = params;
            extraCount++;
            extraTotal += 4;
            moduleWidth[module] = (short) (GLLib.abs(params[0]) > GLLib.abs(params[2]) ? GLLib.abs(params[0]) : GLLib.abs(params[2]));
            moduleHeight[module] = (short) (GLLib.abs(params[1]) > GLLib.abs(params[3]) ? GLLib.abs(params[1]) : GLLib.abs(params[3]));
          }
        }
      }

      if (GameConfig.useModuleShapes && extraCount > 0)
      {
        collisionOpExtra = new short[extraTotal];
        collisionOpIndex = new short[extraCount << 1];
        int entry = 0;
        int extraPos = 0;
        for (int module = 0; module < moduleCount; module = (short) (module + 1))
        {
          int paramCount;
          if (moduleOpType[module] == 3 || moduleOpType[module] == 4)
            paramCount = 2;
          else if (moduleOpType[module] == 6 || moduleOpType[module] == 7)
            paramCount = 4;
          else if (moduleOpType[module] == 9)
            paramCount = 3;
          else
            paramCount = -1;
          if (paramCount > 0)
          {
            collisionOpIndex[entry << 1] = (short) module;
            collisionOpIndex[(entry << 1) + 1] = (short) extraPos;
            for (int p = 0; p < paramCount; p++)
            {
              collisionOpExtra[extraPos] = extraParams[module][p];
              extraPos = (short) (extraPos + 1);
            }
            extraParams[module] = null;
            entry++;
          }
        }
      }
    }
    return offset;
  }

  private int loadPalettes(int offset, byte[] data, int colorMask, int reserved)
  {
    if ((!GameConfig.useBSpriteFlags || (flags & 0x1000000) != 0) && offset < data.length)
    {
      int low = data[offset++] & 0xFF;
      short pixelFormat = (short) (((data[offset++] & 0xFF) << 8) + low);
      byte imageCount;
      if ((flags & 0x40000000) != 0)
      {
        imageCount = data[offset];
        offset++;
      }
      else
      {
        imageCount = 1;
      }
      if (paletteSizes == null)
      {
        paletteSizes = new int[imageCount];
      }
      for (int image = 0; image < imageCount; image++)
      {
        int count = data[offset++] & 0xFF;
        if (paletteCount != count && image > 0)
        {
          GLLib.assertTrue(false, "You must use same palettes number for all images in sprite!");
        }
        paletteCount = count;
        if (paletteCount > GameConfig.maxPalettes)
        {
          GLLib.assertTrue(false, "Sprite is using more palettes than MAX_SPRITE_PALETTES, please increase this value in GLLibConfig!");
        }
        int colors = data[offset++] & 0xFF;
        if ((GameConfig.useEncodeFormatI256 || GameConfig.useEncodeFormatI256RLE || GameConfig.useEncodeFormatA256I256RLE) && colors == 0)
        {
          colors = 256;
        }
        paletteSizes[image] = colors;
        if (palettes == null)
        {
          int[] dims = {imageCount, GameConfig.maxPalettes};
          palettes = (int[][][]) Array.newInstance(int[].class, dims);
        }
        for (int pal = 0; pal < paletteCount; pal++)
        {
          palettes[image][pal] = new int[colors];
          int[] palette = palettes[image][pal];
          if (GameConfig.usePixelFormat8888 && pixelFormat == -30584)
          {
            for (int c = 0; c < colors; c++)
            {
              int color = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8) + ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 24);
              if ((~0xFFFFFF & color) != -16777216)
              {
                hasTransparency = true;
                if ((~0xFFFFFF & color) != 0)
                {
                  hasAlpha = true;
                }
              }
              palette[c] = color;
            }
          }
          else if (GameConfig.usePixelFormat4444 && pixelFormat == 17476)
          {
            for (int c = 0; c < colors; c++)
            {
              short value = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
              if ((0xF000 & value) != 61440)
              {
                hasTransparency = true;
                if ((0xF000 & value) != 0)
                {
                  hasAlpha = true;
                }
              }
              palette[c] = value & 0xF | ((0xF000 & value) << 16 | (0xF000 & value) << 12 | (value & 0xF00) << 12
                  | (value & 0xF00) << 8 | (value & 0xF0) << 8 | (value & 0xF0) << 4 | (value & 0xF) << 4);
            }
          }
          else if (GameConfig.usePixelFormat1555 && pixelFormat == 21781)
          {
            for (int c = 0; c < colors; c++)
            {
              short value = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
              int alpha = -16777216;
              if ((0x8000 & value) != 32768)
              {
                alpha = 0;
                hasTransparency = true;
              }
              int color = alpha | (value & 0x7C00) << 9 | (value & 0x3E0) << 6 | (value & 0x1F) << 3;
              if (color == 16253176)
              {
                color = 16711935;
              }
              palette[c] = color;
            }
          }
          else if (GameConfig.usePixelFormat0565 && pixelFormat == 25861)
          {
            for (int c = 0; c < colors; c++)
            {
              short value = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
              int alpha = -16777216;
              if ((0xFFFF & value) == 63519)
              {
                alpha = 0;
                hasTransparency = true;
              }
              int color = alpha | (0xF800 & value) << 8 | (value & 0x7E0) << 5 | (value & 0x1F) << 3;
              if (color == 16253176)
              {
                color = 16711935;
              }
              palette[c] = color;
            }
          }
          else if (GameConfig.usePixelFormat0888 && pixelFormat == -30712)
          {
            hasAlpha = false;
            for (int c = 0; c < colors; c++)
            {
              int color = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8) + ((data[offset++] & 0xFF) << 16);
              if (color == 16711935)
              {
                hasTransparency = true;
              }
              else
              {
                color |= 0xFF000000;
              }
              palette[c] = color;
            }
          }
          else
          {
            GLLib.assertTrue(false, new StringBuffer("Sprite Pixel Format Error: Unsupported format! Format ID: 0x").append(Integer.toHexString(pixelFormat)).toString());
          }

          if (pixelFormat == -30584)
          {
            if (!GameConfig.usePixelFormat8888)
              GLLib.assertTrue(false, "Sprite Pixel Format Error: Using 8888 but it is not enabled! Set sprite_usePixelFormat8888 to TRUE!");
          }
          else if (pixelFormat == -30712)
          {
            if (!GameConfig.usePixelFormat0888)
              GLLib.assertTrue(false, "Sprite Pixel Format Error: Using 0888 but it is not enabled! Set sprite_usePixelFormat0888 to TRUE!");
          }
          else if (pixelFormat == 17476)
          {
            if (!GameConfig.usePixelFormat4444)
              GLLib.assertTrue(false, "Sprite Pixel Format Error: Using 4444 but it is not enabled! Set sprite_usePixelFormat4444 to TRUE!");
          }
          else if (pixelFormat == 21781)
          {
            if (!GameConfig.usePixelFormat1555)
              GLLib.assertTrue(false, "Sprite Pixel Format Error: Using 1555 but it is not enabled! Set sprite_usePixelFormat1555 to TRUE!");
          }
          else if (pixelFormat == 25861)
          {
            if (!GameConfig.usePixelFormat0565)
              GLLib.assertTrue(false, "Sprite Pixel Format Error: Using 0565 but it is not enabled! Set sprite_usePixelFormat0565 to TRUE!");
          }
          else if (pixelFormat == 12803)
          {
            GLLib.assertTrue(false, "Sprite Pixel Format Error: Using 0332 but it is not enabled! Set sprite_usePixelFormat0332 to TRUE!");
          }
        }
      }
      low = data[offset++] & 0xFF;
      encodeFormat = (short) (low + ((data[offset++] & 0xFF) << 8));
      if (GameConfig.useEncodeFormatA256I256RLE && encodeFormat == -23978 || GameConfig.useEncodeFormatA256I256 && encodeFormat == -23198)
      {
        hasTransparency = true;
        hasAlpha = true;
      }
      if (GameConfig.useEncodeFormatI64RLE && (encodeFormat == 25840 || encodeFormat == -22976))
      {
        if (pixelBitMask == null)
        {
          pixelBitMask = new int[imageCount];
          pixelBitShift = new int[imageCount];
        }
        for (int image = 0; image < imageCount; image++)
        {
          int bits = paletteSizes[image] - 1;
          pixelBitMask[image] = 1;
          pixelBitShift[image] = 0;
          while (bits != 0)
          {
            bits >>= 1;
            pixelBitMask[image] <<= 1;
            pixelBitShift[image]++;
          }
          pixelBitMask[image]--;
        }
      }
      if (moduleCount > 0)
      {
        moduleDataOffsets = new int[moduleCount];
        int totalSize = 0;
        int pos = offset;
        for (int module = 0; module < moduleCount; module++)
        {
          int size;
          if ((flags & 0x80) != 0)
          {
            size = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8) + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
          }
          else
          {
            size = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            if (size < 0)
            {
              GLLib.assertTrue(false, new StringBuffer("LoadingModules: module ").append(module).append(" size read as short is negative. You need to add BS_IMAGE_SIZE_INT to this sprites export flags").toString());
            }
          }
          moduleDataOffsets[module] = totalSize;
          totalSize += size;
          pos += size;
        }
        pixelData = new byte[totalSize];
        for (int module = 0; module < moduleCount; module++)
        {
          int size;
          if ((flags & 0x80) != 0)
          {
            size = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8) + ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 24);
          }
          else
          {
            size = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
            if (size < 0)
            {
              GLLib.assertTrue(false, new StringBuffer("LoadingModules: module ").append(module).append(" size read as short is negative. You need to add BS_IMAGE_SIZE_INT to this sprites export flags").toString());
            }
          }
          System.arraycopy(data, offset, pixelData, getModuleDataOffset(module), size);
          offset += size;
        }
      }
    }
    return offset;
  }

  private static int readShorts(byte[] data, int offset, short[] out, int outOffset, int count, boolean signedBytes)
  {
    int i = 0;
    while (i < count)
    {
      short value;
      if (signedBytes)
        value = (short) data[offset++];
      else
        value = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
      out[i] = value;
      i++;
    }
    return offset;
  }

  private static final int getLineEnd(short[] breaks, int line)
  {
    return breaks[(line << 1) + 1];
  }

  private void allocModuleOps(int count)
  {
    if (moduleOpType == null)
    {
      moduleOpType = new byte[count];
      for (int i = 0; i < count; i++)
        moduleOpType[i] = 0;
    }
    if (moduleColor == null)
      moduleColor = new int[count];
  }

  private final void cacheImage(int module, Object image)
  {
    if (GameConfig.useCachePools && cacheId >= 0 && (GameConfig.useManualCacheRGBArrays && (cacheFlags & 0x1) != 0
        ? cacheRGBArrays[currentPalette][module] == null : paletteImageCache[currentPalette][module] == null))
    {
      int slot = cacheCursors[cacheId];
      short key = cacheKeys[cacheId][slot];
      int oldPalette = key >> 10;
      int oldModule = key & 0x3FF;
      if (key >= 0)
      {
        Sprite owner = cacheOwners[cacheId][slot];
        if (owner != null)
        {
          if (GameConfig.useManualCacheRGBArrays && (cacheFlags & 0x1) != 0)
            owner.cacheRGBArrays[oldPalette][oldModule] = null;
          else
            owner.paletteImageCache[oldPalette][oldModule] = null;
        }
      }
      short newKey = (short) ((module & 0x3FF) + (currentPalette << 10));
      cacheKeys[cacheId][slot] = newKey;
      cacheOwners[cacheId][slot] = this;
      cacheCursors[cacheId] = (cacheCursors[cacheId] + 1) % cacheSizes[cacheId];
      if (GameConfig.useManualCacheRGBArrays && (cacheFlags & 0x1) != 0)
      {
        if (cacheRGBArrays[currentPalette][module] == null || cacheRGBArrays[currentPalette][module].length != 0)
        {
          cacheRGBArrays[currentPalette][module] = new int[0];
        }
        System.arraycopy((int[]) image, 0, cacheRGBArrays[currentPalette][module], 0, 0);
      }
      else
      {
        paletteImageCache[currentPalette][module] = (Image) image;
      }
    }
  }

  private void measureText(String text, char[] chars)
  {
    if (text != null || chars != null)
    {
      maxLineWidth = 0;
      textHeight = getLineSpacing();
      int useString = text != null ? 1 : 0;
      int i = charStart >= 0 ? charStart : 0;
      int end = useString != 0 ? (charEnd >= 0 ? charEnd : text.length()) : (charEnd >= 0 ? charEnd : chars.length);
      boolean bold = shadowOn;
      int lineWidth = 0;
      for (; i < end; i++)
      {
        char c = useString != 0 ? text.charAt(i) : chars[i];
        if (GameConfig.useTextEscapes && c == '\\')
        {
          i++;
          if ((useString != 0 ? text.charAt(i) : chars[i]) == '^')
          {
            bold = !bold;
          }
        }
        else
        {
          int frame;
          measure:
          {
            if (c <= ' ')
            {
              if (c != ' ')
              {
                if (!GameConfig.useAltSpaceChar || c != markerChar)
                {
                  if (c == ' ')
                  {
                    lineWidth += getSpaceWidth();
                    if (GameConfig.useNewTextRendering) {}
                    continue;
                  }
                  if (c == '\n')
                  {
                    if (lineWidth > maxLineWidth)
                    {
                      maxLineWidth = lineWidth;
                    }
                    textHeight += getLineSpacingScaled() + getLineSpacing();
                    lineWidth = 0;
                    continue;
                  }
                  if (c == '\u0001')
                  {
                    i++;
                    continue;
                  }
                  if (c == '\u0002')
                  {
                    i++;
                    if (useString != 0)
                    {
                      frame = text.charAt(i);
                      break measure;
                    }
                    frame = chars[i];
                    break measure;
                  }
                  continue;
                }
              }
              if (!GameConfig.useAltSpaceChar && !GameConfig.enableStrictSsl || c == ' ')
              {
                lineWidth = getSpaceWidth() + lineWidth;
              }
              if (GameConfig.useNewTextRendering) {}
              continue;
            }
            if (GameConfig.useNewTextRendering)
              frame = mapChar(c);
            else
              frame = charWidthTable[c] & 0xFF;
          }
          if (GameConfig.useNewTextRendering)
          {
            lineWidth += charWidth(frame) + getCharSpacing();
            Math.abs(0);
          }
          else
          {
            lineWidth += charWidth(frame) + getCharSpacing();
          }
          if (bold)
          {
            lineWidth++;
          }
        }
      }
      if (lineWidth > maxLineWidth)
      {
        maxLineWidth = lineWidth;
      }
      if (GameConfig.useNewTextRendering)
      {
        if (maxLineWidth > 0)
          maxLineWidth -= getCharSpacing();
      }
      else if (maxLineWidth > 0)
      {
        maxLineWidth -= getCharSpacing();
      }
    }
  }

  private final void paintModule(Graphics g, int module, int x, int y, int transform, int[] size)
  {
    if (GameConfig.useModuleMappings && currentModuleMapping >= 0)
    {
      module = moduleMappings[currentModuleMapping][module];
    }
    if (operationMode == 3)
    {
      GLLib.assertTrue(false, "PaintModule: Using OPERATION_MARK but sprite_useOperationMark is FALSE!");
    }
    int width = size[0];
    int height = size[1];
    int drawHeight;
    int drawWidth;
    if ((transform & 0x4) != 0)
    {
      drawHeight = width;
      drawWidth = height;
    }
    else
    {
      drawHeight = height;
      drawWidth = width;
    }

    if (GameConfig.useModuleShapes && getModuleOpType(module) != 0 && g != null)
    {
      if (GameConfig.useEffectColorFilter && GLLib.isEffectActive(9))
        g.setColor(GLLib.filterColor(moduleColor[module]));
      else if (GameConfig.useEffectColor && GLLib.isEffectActive(14))
        g.setColor(GLLib.getEffectParam(14, 0));
      else
        g.setColor(moduleColor[module]);
      if (GameConfig.useEffectScale && GLLib.isEffectActive(13))
      {
        int scaleX = GLLib.getScaleX();
        int scaleY = GLLib.getScaleY();
        drawWidth = scaleX * drawWidth / 100;
        drawHeight = drawHeight * scaleY / 100;
      }
      switch (moduleOpType[module])
      {
      case 1:
        drawWidth--;
        drawHeight--;
        if (GameConfig.useEffectAlpha && GLLib.isEffectActive(12))
        {
          int alpha = GLLib.getEffectParam(12, 1);
          GLLib.drawRectArgb(g, x, y, drawWidth, drawHeight, moduleColor[module] & 0xFFFFFF | alpha << 24);
          break;
        }
        GLLib.drawRect(g, x, y, drawWidth, drawHeight);
        break;
      case 2:
        if ((moduleColor[module] & ~0xFFFFFF) != -16777216 && (moduleColor[module] & ~0xFFFFFF) != 0)
        {
          if (GameConfig.useEffectColorFilter && GLLib.isEffectActive(9))
          {
            GLLib.setArgbColor(GLLib.filterColor(moduleColor[module]));
            GLLib.fillRectArgb(g, x, y, drawWidth, drawHeight);
            break;
          }
          GLLib.setArgbColor(moduleColor[module]);
          GLLib.fillRectArgb(g, x, y, drawWidth, drawHeight);
          break;
        }
        if (GameConfig.useEffectAlpha && GLLib.isEffectActive(12))
        {
          GLLib.setArgbColor(GLLib.getEffectParam(12, 1) << 24 | moduleColor[module] & 0xFFFFFF);
          GLLib.fillRectArgb(g, x, y, drawWidth, drawHeight);
          break;
        }
        GLLib.fillRect(g, x, y, drawWidth, drawHeight);
        break;
      case 3:
      case 4:
      {
        int index = findOpIndex(module);
        if (index != -1)
        {
          int startAngle = collisionOpExtra[index];
          index++;
          int arcAngle = collisionOpExtra[index];
          if ((transform & 0x1) != 0)
          {
            startAngle = 180 - startAngle - arcAngle;
          }
          if ((transform & 0x2) != 0)
          {
            startAngle = -startAngle;
            arcAngle = -arcAngle;
          }
          if ((transform & 0x4) != 0)
          {
            startAngle -= 90;
          }
          if (moduleOpType[module] == 3)
          {
            GLLib.drawArc(g, x, y, drawWidth, drawHeight, startAngle, arcAngle);
            break;
          }
          GLLib.fillArc(g, x, y, drawWidth, drawHeight, startAngle, arcAngle);
        }
        break;
      }
      case 6:
      case 7:
      {
        int index = findOpIndex(module);
        if (index != -1)
        {
          int x1 = collisionOpExtra[index];
          int y1 = collisionOpExtra[index + 1];
          int x2 = collisionOpExtra[index + 2];
          index += 3;
          int y2 = collisionOpExtra[index];
          int baseX;
          if ((transform & 0x1) != 0)
          {
            x1 = -x1;
            x2 = -x2;
            baseX = x + (GLLib.abs(x1) > GLLib.abs(x2) ? GLLib.abs(x1) : GLLib.abs(x2));
          }
          else
          {
            baseX = x;
          }
          int baseY;
          if ((transform & 0x2) != 0)
          {
            y1 = -y1;
            y2 = -y2;
            baseY = y + (GLLib.abs(y1) > GLLib.abs(y2) ? GLLib.abs(y1) : GLLib.abs(y2));
          }
          else
          {
            baseY = y;
          }
          int pointAX;
          int drawY;
          int pointBX;
          if ((transform & 0x4) != 0)
          {
            int extent = GLLib.abs(y1) > GLLib.abs(y2) ? GLLib.abs(y1) : GLLib.abs(y2);
            pointAX = -y1;
            drawY = baseX - x + y;
            pointBX = -y2;
            y2 = x2;
            baseX = x - (baseY - y) + extent;
          }
          else
          {
            drawY = baseY;
            pointBX = x2;
            pointAX = x1;
            x1 = y1;
          }
          if (moduleOpType[module] == 6)
          {
            GLLib.drawLine(g, baseX, drawY, baseX + pointAX, drawY + x1);
            GLLib.drawLine(g, pointAX + baseX, x1 + drawY, baseX + pointBX, drawY + y2);
            GLLib.drawLine(g, baseX, drawY, baseX + pointBX, y2 + drawY);
            break;
          }
          GLLib.fillTriangle(g, baseX, drawY, pointAX + baseX, x1 + drawY, pointBX + baseX, drawY + y2);
        }
        break;
      }
      case 8:
      {
        int lineX1 = x + drawWidth;
        int lineY1 = y + drawHeight;
        int lineX2;
        if ((transform & 0x1) != 0)
        {
          lineX2 = lineX1;
          lineX1 = x;
        }
        else
        {
          lineX2 = x;
        }
        if ((transform & 0x2) == 0)
        {
          int swap = lineY1;
          lineY1 = y;
          y = swap;
        }
        if ((transform & 0x4) == 0)
        {
          int swap = lineX1;
          lineX1 = lineX2;
          lineX2 = swap;
        }
        GLLib.drawLine(g, lineX1, lineY1, lineX2, y);
        break;
      }
      case 9:
      {
        int index = findOpIndex(module);
        if (index != -1)
        {
          int first = moduleColor[module];
          int second = collisionOpExtra[index] & 0xFFFF | collisionOpExtra[index + 1] << 16 & ~0xFFFF;
          index += 2;
          short direction = collisionOpExtra[index];
          int from;
          if ((transform & 0x1) != 0 && direction < 2)
          {
            from = first;
          }
          else
          {
            from = second;
            second = first;
          }
          int to;
          if ((transform & 0x2) != 0 && direction > 1)
          {
            to = second;
          }
          else
          {
            to = from;
            from = second;
          }
          int mode;
          if (direction == 0)
            mode = 4;
          else if (direction == 1)
            mode = 8;
          else if (direction == 2)
            mode = 16;
          else
            mode = 32;
          if ((transform & 0x4) != 0)
          {
            if (mode == 4)
              mode = 16;
            else if (mode == 8)
              mode = 32;
            else if (mode == 16)
              mode = 8;
            else if (mode == 32)
              mode = 4;
          }
          GLLib.fillGradientRect(g, x, y, drawWidth, drawHeight, from, to, mode);
        }
        break;
      }
      default:
        break;
      }
    }
    else
    {
      if (GameConfig.useOperationRect)
      {
        if (operationMode == 1)
        {
          if (GameConfig.useModuleShapes && getModuleOpType(module) == 5)
          {
            x -= drawWidth >> 1;
            y -= drawHeight >> 1;
          }
          if (x < boundLeft)
            boundLeft = x;
          if (y < boundTop)
            boundTop = y;
          if (x + drawWidth > boundRight)
            boundRight = x + drawWidth;
          if (y + drawHeight > boundBottom)
            boundBottom = y + drawHeight;
          return;
        }
      }
      else if (operationMode == 1)
      {
        GLLib.assertTrue(false, "Error: Trying to use COMPUTE RECT OPERATION but sprite_useOperationRect is FALSE!!!");
      }
      // the blended palette is rebuilt lazily when the blend value changed since this module was cached
      if (GameConfig.useBlendStamps && currentPalette == blendResultPalette && moduleBlendStamp != null && moduleBlendStamp[module] != (byte) currentBlend)
      {
        boolean wasPaintEnabled = paintEnabled;
        paintEnabled = false;
        buildCacheImages(currentPalette, module, module, -1);
        paintEnabled = wasPaintEnabled;
        moduleBlendStamp[module] = (byte) currentBlend;
      }
      if (drawWidth > 0 && drawHeight > 0 && (!GLLib.hasClip(g) || isOnScreen(g, x, y, drawWidth, drawHeight)))
      {
        int[] rgb = null;
        if (GameConfig.enableHints && (!GameConfig.useBSpriteFlags || (flags & 0x1000008) != 0))
        {
          Image image;
          if (paletteImageCache != null && paletteImageCache[currentPalette] != null)
            image = paletteImageCache[currentPalette][module];
          else
            image = null;
          if (cacheRGBArrays != null && cacheRGBArrays[currentPalette] != null)
          {
            rgb = cacheRGBArrays[currentPalette][module];
          }
          if (GameConfig.usePaletteIndexCache)
          {
            if (image == null && (cacheFlags & 0x8) != 0 && (paletteIndexCache == null || paletteIndexCache[module] == null))
            {
              if (!GameConfig.usePaletteIndexCache)
              {
                GLLib.assertTrue(false, "BuildPaletteIndexCacheImages: you must enable sprite_usePaletteIndexCache to use this.");
              }
              if (module < 0)
              {
                GLLib.assertTrue(false, new StringBuffer("BuildPaletteIndexCacheImages: Module index is ").append(module).append(", it can't be negative!").toString());
              }
              if (moduleCount != 0)
              {
                int lastModule = module == -1 ? moduleCount - 1 : module;
                if (paletteIndexCache == null)
                {
                  paletteIndexCache = new byte[moduleCount][];
                }
                int savedPal = currentPalette;
                int colors = paletteSizes[0];
                setCurrentPalette(0);
                int[] backup = new int[colors];
                int[] firstPalette = (int[]) getPalette(0, 0);
                System.arraycopy(firstPalette, 0, backup, 0, colors);
                // palette 0 temporarily maps each index to itself so decoding yields raw indices
                int c = colors;
                while (--c >= 0)
                {
                  firstPalette[c] = c;
                }
                for (int m = module; m <= lastModule; m++)
                {
                  if (!GameConfig.useModuleShapes || getModuleOpType(m) == 0)
                  {
                    int pixels = getModuleWidth(m) * getModuleHeight(m);
                    if (paletteIndexCache[m] == null)
                    {
                      paletteIndexCache[m] = new byte[pixels];
                    }
                    int[] decoded = decodeModule(m);
                    byte[] indices = paletteIndexCache[m];
                    while (--pixels >= 0)
                    {
                      indices[pixels] = (byte) decoded[pixels];
                    }
                  }
                }
                setCurrentPalette(savedPal);
                System.arraycopy(backup, 0, firstPalette, 0, colors);
              }
            }
          }
          else if ((cacheFlags & 0x8) != 0)
          {
            GLLib.assertTrue(false, "PaintModule: Using FLAG_USE_PAL_INDEX_CACHE but sprite_usePaletteIndexCache is FALSE!");
          }

          boolean transparent = hasTransparency;
          if (GameConfig.useManualCacheRGBArrays && (cacheFlags & 0x1) != 0 || GameConfig.usePaletteIndexCache && image == null && (cacheFlags & 0x8) != 0)
          {
            if (rgb == null && (!GameConfig.usePaletteIndexCache || (cacheFlags & 0x8) == 0))
            {
              rgb = decodeModule(module);
            }
            if (GLLib.effectsEnabled && GLLib.getActiveEffectCount() != 0)
            {
              if (GameConfig.usePaletteIndexCache && (cacheFlags & 0x8) != 0)
              {
                int[] palette = (int[]) getPalette(getModuleExtra(module), currentPalette);
                rgb = GLLib.applyEffectsIndexed(g, paletteIndexCache[module], palette, x, y, width, height, transform, hasTransparency, hasAlpha);
              }
              else
              {
                rgb = GLLib.applyEffects(g, rgb, x, y, width, height, transform, transparent, hasAlpha);
              }
              if (rgb == null)
              {
                return;
              }
              transparent = GLLib.effectHasAlpha;
              width = GLLib.effectWidth;
              height = GLLib.effectHeight;
              drawWidth = width;
              drawHeight = height;
              transform = 0;
            }
            else if (GameConfig.usePaletteIndexCache && (cacheFlags & 0x8) != 0)
            {
              rgb = getTransformBuffer(null);
              int[] palette = (int[]) getPalette(getModuleExtra(module), currentPalette);
              byte[] indices = paletteIndexCache[module];
              int n = indices.length;
              while (--n >= 0)
              {
                rgb[n] = palette[indices[n] & 0xFF];
              }
            }
            if (checkOperation(rgb, x, y, drawWidth, drawHeight, transform, 0, 0))
            {
              GLLib.drawRGBExtended(g, rgb, 0, width, x, y, width, height, transparent, transparent, transform, rgbDrawParam, true);
            }
          }
          else
          {
            if (image == null)
            {
              if (rgb == null)
              {
                rgb = decodeModule(module);
              }
              if (rgb == null)
              {
                return;
              }
              if (GameConfig.enableDefaultServer || GLLib.effectsEnabled && GLLib.getActiveEffectCount() != 0)
              {
                int drawnWithEffects = 0;
                if (GLLib.effectsEnabled && GLLib.getActiveEffectCount() != 0)
                {
                  rgb = GLLib.applyEffects(g, rgb, x, y, width, height, transform, transparent, hasAlpha);
                  if (rgb == null)
                  {
                    return;
                  }
                  transparent = GLLib.effectHasAlpha;
                  width = GLLib.effectWidth;
                  height = GLLib.effectHeight;
                  GLLib.drawRGBExtended(g, rgb, 0, width, x, y, width, height, transparent, transparent, 0, -1, false);
                  drawnWithEffects = 1;
                  drawHeight = height;
                  drawWidth = width;
                  transform = 0;
                }
                if (drawnWithEffects == 0 && GameConfig.useCachePools && cacheId >= 0)
                {
                  if (paletteImageCache == null)
                  {
                    paletteImageCache = new Image[paletteCount][];
                    for (int p = 0; p < paletteCount; p++)
                    {
                      paletteImageCache[p] = new Image[moduleCount];
                    }
                  }
                  Image created;
                  if ((transform & 0x4) != 0)
                    created = GLLib.createRGBImage(rgb, drawHeight, drawWidth, hasTransparency);
                  else
                    created = GLLib.createRGBImage(rgb, drawWidth, drawHeight, hasTransparency);
                  cacheImage(module, created);
                  if (drawnWithEffects == 0 && checkOperation(created, x, y, drawWidth, drawHeight, transformMapH[transform & 0x7], 0, 0))
                  {
                    if (transformMapH[transform & 0x7] == 0)
                    {
                      g.drawImage(created, x, y, 0);
                      return;
                    }
                    if ((transform & 0x4) != 0)
                    {
                      g.drawRegion(created, 0, 0, drawHeight, drawWidth, transformMapH[transform & 0x7], x, y, 0);
                      return;
                    }
                    g.drawRegion(created, 0, 0, drawWidth, drawHeight, transformMapH[transform & 0x7], x, y, 0);
                  }
                  return;
                }
                if (drawnWithEffects == 0)
                {
                  GLLib.drawRGB(g, rgb, 0, width, x, y, width, height, transparent, transparent, transform);
                }
                return;
              }
              if ((transform & 0x4) != 0)
                image = GLLib.createRGBImage(rgb, drawHeight, drawWidth, hasTransparency);
              else
                image = GLLib.createRGBImage(rgb, drawWidth, drawHeight, hasTransparency);
            }
            if (GLLib.effectsEnabled && GLLib.getActiveEffectCount() != 0)
            {
              int[] result = GLLib.applyEffectsImage(g, image, x, y, width, height, transform, transparent, hasAlpha);
              if (result != null)
              {
                boolean resultAlpha = GLLib.effectHasAlpha;
                int resultWidth = GLLib.effectWidth;
                GLLib.drawRGBSimple(g, result, 0, resultWidth, x, y, resultWidth, GLLib.effectHeight, resultAlpha);
              }
            }
            else
            {
              cacheImage(module, image);
              if (checkOperation(image, x, y, width, height, transformMapH[transform & 0x7], 0, 0))
              {
                if (transformMapH[transform & 0x7] == 0)
                  g.drawImage(image, x, y, 0);
                else
                  g.drawRegion(image, 0, 0, width, height, transformMapH[transform & 0x7], x, y, 0);
              }
            }
          }
        }
      }
    }
  }

  private void drawTextLine(Graphics g, String text, int x, int y, int anchor, boolean restorePalette)
  {
    GLLib.beginProfile("DrawString");
    if (text != null)
    {
      int lineY;
      if (GameConfig.useNewTextRendering)
      {
        if (GameConfig.useEffectScale && scalePercent >= 0)
          lineY = y + (originX * scalePercent >> 8);
        else
          lineY = y + originX;
      }
      else
      {
        lineY = y - getModuleOffsetY(0);
      }
      int useString = text != null ? 1 : 0;
      measureText(text, null);
      if ((anchor & 0x2B) != 0)
      {
        if ((anchor & 0x8) != 0)
          x -= maxLineWidth;
        else if ((anchor & 0x1) != 0)
          x -= maxLineWidth >> 1;
        if ((anchor & 0x20) != 0)
          lineY -= textHeight;
        else if ((anchor & 0x2) != 0)
          lineY -= textHeight >> 1;
      }
      if (restorePalette)
        savedPalette = currentPalette;
      int i = charStart >= 0 ? charStart : 0;
      int end;
      if (useString != 0)
      {
        if (charEnd >= 0)
          end = charEnd;
        else
          end = text.length();
      }
      else if (charEnd >= 0)
      {
        end = charEnd;
      }
      else
      {
        end = ((Object[]) null).length;
      }
      int limit = charLimit >= 0 && end > charLimit ? charLimit : end;
      int penX = x;
      for (; i < limit; i++)
      {
        char c;
        if (useString != 0)
          c = text.charAt(i);
        else
          c = ((char[]) null)[i];
        if (GameConfig.useTextEscapes && c == '\\')
        {
          i++;
          char code;
          if (useString != 0)
            code = text.charAt(i);
          else
            code = ((char[]) null)[i];
          if (code == '_')
            underlineOn = !underlineOn;
          else if (code == '^')
            shadowOn = !shadowOn;
          else
            setCurrentPalette((code & 0xFF) - 48);
        }
        else
        {
          if (!GameConfig.useAltSpaceChar || c != markerChar)
          {
            int frame;
            if (c > ' ')
            {
              if (GameConfig.useNewTextRendering)
                frame = mapChar(c);
              else
                frame = charWidthTable[c] & 0xFF;
            }
            else
            {
              if (c == ' ')
              {
                if (underlineOn)
                {
                  if (GameConfig.useNewTextRendering)
                  {
                    int underscore = mapChar(95);
                    paintAt(g, underscore, penX + (getSpaceWidth() - charWidth(underscore) >> 1), lineY, 0);
                  }
                  else
                  {
                    int underscore = charWidthTable[95] & 0xFF;
                    paintFrameAll(g, 0, underscore, penX + (getSpaceWidth() - charWidth(underscore) >> 1), lineY, 0, 0, 0);
                  }
                }
                penX += getSpaceWidth();
                continue;
              }
              if (c == '\n')
              {
                lineY += getLineSpacingScaled() + getLineSpacing();
                penX = x;
                continue;
              }
              if (c == '\u0001')
              {
                i++;
                char palette;
                if (useString != 0)
                  palette = text.charAt(i);
                else
                  palette = ((char[]) null)[i];
                if (palette < paletteCount)
                  setCurrentPalette(palette);
                if (palette == '\u00ff')
                  currentPalette = savedPalette;
                continue;
              }
              if (c != '\u0002')
                continue;
              i++;
              if (useString != 0)
                frame = text.charAt(i);
              else
                frame = ((char[]) null)[i];
            }
            if (GameConfig.useNewTextRendering)
            {
              paintAt(g, frame, penX, lineY, 0);
              if (underlineOn)
              {
                int underscore = mapChar(95);
                paintAt(g, underscore, penX + (charWidth(frame) - charWidth(underscore) >> 1), lineY, 0);
              }
              if (shadowOn)
              {
                penX++;
                paintAt(g, frame, penX, lineY, 0);
              }
              penX += charWidth(frame) + getCharSpacing();
            }
            else
            {
              if (underlineOn)
              {
                int underscore = charWidthTable[95] & 0xFF;
                paintFrameAll(g, 0, underscore, penX + (charWidth(frame) - charWidth(underscore) >> 1), lineY, 0, 0, 0);
              }
              paintFrameAll(g, 0, frame, penX, lineY, 0, 0, 0);
              penX += charWidth(frame) + getCharSpacing();
            }
          }
        }
      }
      if (restorePalette)
        currentPalette = savedPalette;
      GLLib.endProfile();
    }
  }

  private boolean decodeImage(int image, byte[] data, int offset, int width, int height)
  {
    int pos = 0;
    int pixelCount = width * height;
    if (GameConfig.useCreateRGB)
    {
      if (tempIntBuffer == null)
      {
        tempIntBuffer = new int[GameConfig.tempBufferSize];
      }
      if (pixelCount > tempIntBuffer.length)
      {
        GLLib.assertTrue(false, new StringBuffer("DecodeImage_Algorithm: Module WxH > temp_int.length (").append(width).append(" x ").append(height).append(" = ").append(pixelCount).append(" > ").append(tempIntBuffer.length).append(")! Either decrease module size or increase GLLibConfig.TMP_BUFFER_SIZE!").toString());
      }
    }
    else
    {
      if (tempByteBuffer == null)
      {
        tempByteBuffer = new byte[GameConfig.tempBufferSize];
      }
      if (pixelCount > tempByteBuffer.length)
      {
        GLLib.assertTrue(false, new StringBuffer("DecodeImage_Algorithm: Module WxH > temp_byte.length (").append(width).append(" x ").append(height).append(" = ").append(pixelCount).append(" > ").append(tempByteBuffer.length).append(")!  Either decrease module size or increase GLLibConfig.TMP_BUFFER_SIZE!").toString());
      }
    }
    int[] palette = null;
    if (GameConfig.useCreateRGB)
    {
      palette = (int[]) getPalette(image, currentPalette);
      if (palette == null)
      {
        return false;
      }
    }
    int runColor = 0;
    byte runIndex = 0;
    if (GameConfig.useEncodeFormatI64RLE && encodeFormat == 25840)
    {
      int color = 0;
      while (pos < pixelCount)
      {
        int value = data[offset++] & 0xFF;
        if (GameConfig.useCreateRGB)
          color = palette[pixelBitMask[image] & value];
        else
          runIndex = (byte) (pixelBitMask[image] & value);
        int run = value >> pixelBitShift[image];
        while (run-- >= 0)
        {
          if (GameConfig.useCreateRGB)
          {
            tempIntBuffer[pos] = color;
            pos++;
            continue;
          }
          tempByteBuffer[pos] = runIndex;
          pos++;
        }
      }
    }
    else if (GameConfig.useEncodeFormatI127RLE && encodeFormat == 10225)
    {
      int color = 0;
      while (pos < pixelCount)
      {
        int value = data[offset++] & 0xFF;
        if (value > 127)
        {
          int index = data[offset++] & 0xFF;
          if (GameConfig.useCreateRGB)
            color = palette[index];
          else
            runIndex = (byte) index;
          int run = value - 128;
          while (run-- > 0)
          {
            if (GameConfig.useCreateRGB)
            {
              tempIntBuffer[pos] = color;
              pos++;
              continue;
            }
            tempByteBuffer[pos] = runIndex;
            pos++;
          }
          continue;
        }
        if (GameConfig.useCreateRGB)
        {
          tempIntBuffer[pos] = palette[value];
          pos++;
          continue;
        }
        tempByteBuffer[pos] = (byte) value;
        pos++;
      }
    }
    else if (GameConfig.useEncodeFormatI256RLE && encodeFormat == 22258)
    {
      int last = -1;
      int lastIndex = pixelCount - 1;
      byte runByte = 0;
      int src = offset - 1;
      int color = 0;
      while (last < lastIndex)
      {
        src++;
        int count = data[src];
        if (count < 0)
        {
          count += 128;
          do
          {
            if (GameConfig.useCreateRGB)
            {
              last++;
              src++;
              tempIntBuffer[last] = palette[data[src] & 0xFF];
            }
            else
            {
              last++;
              src++;
              tempByteBuffer[last] = data[src];
            }
          }
          while (--count > 0);
          continue;
        }
        src++;
        if (GameConfig.useCreateRGB)
          color = palette[data[src] & 0xFF];
        else
          runByte = data[src];
        do
        {
          if (GameConfig.useCreateRGB)
          {
            last++;
            tempIntBuffer[last] = color;
          }
          else
          {
            last++;
            tempByteBuffer[last] = runByte;
          }
        }
        while (--count > 0);
      }
    }
    else if (GameConfig.useEncodeFormatI16 && encodeFormat == 5632)
    {
      int bytes = ((pixelCount & 1) == 0 ? 0 : 2) + pixelCount >> 1;
      while (--bytes >= 0)
      {
        byte packed = data[offset++];
        if (GameConfig.useCreateRGB)
        {
          tempIntBuffer[pos++] = palette[packed >> 4 & 0xF];
          tempIntBuffer[pos++] = palette[packed & 0xF];
          continue;
        }
        tempByteBuffer[pos++] = (byte) (packed >> 4 & 0xF);
        tempByteBuffer[pos++] = (byte) (packed & 0xF);
      }
    }
    else if (GameConfig.useEncodeFormatI4 && encodeFormat == 1024)
    {
      int bytes = ((pixelCount & 3) == 0 ? 0 : 4) + pixelCount >> 2;
      while (--bytes >= 0)
      {
        byte packed = data[offset++];
        if (GameConfig.useCreateRGB)
        {
          tempIntBuffer[pos++] = palette[packed >> 6 & 0x3];
          tempIntBuffer[pos++] = palette[packed >> 4 & 0x3];
          tempIntBuffer[pos++] = palette[packed >> 2 & 0x3];
          tempIntBuffer[pos++] = palette[packed & 0x3];
          continue;
        }
        tempByteBuffer[pos++] = (byte) (packed >> 6 & 0x3);
        tempByteBuffer[pos++] = (byte) (packed >> 4 & 0x3);
        tempByteBuffer[pos++] = (byte) (packed >> 2 & 0x3);
        tempByteBuffer[pos++] = (byte) (packed & 0x3);
      }
    }
    else if (GameConfig.useEncodeFormatI2 && encodeFormat == 512)
    {
      int bytes = ((pixelCount & 7) == 0 ? 0 : 8) + pixelCount >> 3;
      while (--bytes >= 0)
      {
        byte packed = data[offset++];
        if (GameConfig.useCreateRGB)
        {
          tempIntBuffer[pos++] = palette[packed >> 7 & 0x1];
          tempIntBuffer[pos++] = palette[packed >> 6 & 0x1];
          tempIntBuffer[pos++] = palette[packed >> 5 & 0x1];
          tempIntBuffer[pos++] = palette[packed >> 4 & 0x1];
          tempIntBuffer[pos++] = palette[packed >> 3 & 0x1];
          tempIntBuffer[pos++] = palette[packed >> 2 & 0x1];
          tempIntBuffer[pos++] = palette[packed >> 1 & 0x1];
          tempIntBuffer[pos++] = palette[packed & 0x1];
          continue;
        }
        tempByteBuffer[pos++] = (byte) (packed >> 7 & 0x1);
        tempByteBuffer[pos++] = (byte) (packed >> 6 & 0x1);
        tempByteBuffer[pos++] = (byte) (packed >> 5 & 0x1);
        tempByteBuffer[pos++] = (byte) (packed >> 4 & 0x1);
        tempByteBuffer[pos++] = (byte) (packed >> 3 & 0x1);
        tempByteBuffer[pos++] = (byte) (packed >> 2 & 0x1);
        tempByteBuffer[pos++] = (byte) (packed >> 1 & 0x1);
        tempByteBuffer[pos++] = (byte) (packed & 0x1);
      }
    }
    else if (GameConfig.useEncodeFormatI256 && encodeFormat == 22018)
    {
      while (--pixelCount >= 0)
      {
        if (GameConfig.useCreateRGB)
        {
          tempIntBuffer[pos] = palette[data[offset] & 0xFF];
          pos++;
          offset++;
          continue;
        }
        tempByteBuffer[pos] = data[offset];
        pos++;
        offset++;
      }
    }
    else if (GameConfig.useEncodeFormatA256I256 && encodeFormat == -23198)
    {
      int count = pixelCount;
      while (--count >= 0)
      {
        if (GameConfig.useCreateRGB)
        {
          int alpha = (data[offset++] & 0xFF) << 24;
          tempIntBuffer[pos] = palette[data[offset++] & 0xFF] & 0xFFFFFF | alpha;
          pos++;
          continue;
        }
        tempByteBuffer[pos] = data[offset];
        pos++;
        offset++;
      }
    }
    else if (GameConfig.useEncodeFormatA256I256RLE && encodeFormat == -23978)
    {
      int src = offset;
      int out;
      for (; pos < pixelCount; pos = out)
      {
        int next = src + 1;
        int value = data[src] & 0xFF;
        int after;
        if (value > 127)
        {
          value -= 128;
          int run = value;
          out = pos;
          after = next;
          while (run-- > 0)
          {
            if (GameConfig.useCreateRGB)
            {
              tempIntBuffer[out] = palette[data[after] & 0xFF];
              out++;
              after++;
              continue;
            }
            tempByteBuffer[out] = data[after];
            out++;
            after++;
          }
        }
        else
        {
          int run;
          if (GameConfig.useCreateRGB)
          {
            runColor = palette[data[next] & 0xFF];
            out = pos;
            after = next + 1;
            run = value;
          }
          else
          {
            runIndex = data[next];
            out = pos;
            after = next + 1;
            run = value;
          }
          while (run-- > 0)
          {
            if (GameConfig.useCreateRGB)
            {
              tempIntBuffer[out] = runColor;
              out++;
              continue;
            }
            tempByteBuffer[out] = runIndex;
            out++;
          }
        }
        src = after;
      }
      // the alpha channel follows as its own run-length stream, 254 marking a run
      int alphaPos = 0;
      int alphaSrc = src;
      while (alphaPos < pixelCount)
      {
        int next = alphaSrc + 1;
        int alpha = data[alphaSrc] & 0xFF;
        if (alpha == 254)
        {
          int run = data[next] & 0xFF;
          int value = data[next + 1] & 0xFF;
          while (run-- > 0)
          {
            if (GameConfig.useCreateRGB)
            {
              tempIntBuffer[alphaPos] = value << 24 | tempIntBuffer[alphaPos] & 0xFFFFFF;
              alphaPos++;
            }
          }
          alphaSrc = next + 2;
          continue;
        }
        if (GameConfig.useCreateRGB)
        {
          tempIntBuffer[alphaPos] = alpha << 24 | tempIntBuffer[alphaPos] & 0xFFFFFF;
          alphaPos++;
        }
        alphaSrc = next;
      }
    }
    else
    {
      switch (encodeFormat)
      {
      case -24476:
        GLLib.log("    -. ENCODE_FORMAT_A256_I64");
        break;
      case -24281:
        GLLib.log("    -. ENCODE_FORMAT_A256_I127RLE");
        break;
      case -24280:
        GLLib.log("    -. ENCODE_FORMAT_A256_I128");
        break;
      case -23978:
        GLLib.log("    -. ENCODE_FORMAT_A256_I256RLE");
        break;
      case -23198:
        GLLib.log("    -. ENCODE_FORMAT_A256_I256");
        break;
      case -22976:
        GLLib.log("    -. ENCODE_FORMAT_A256_I64RLE");
        break;
      case 512:
        GLLib.log("    -. ENCODE_FORMAT_I2");
        break;
      case 933:
        GLLib.log("    -. ENCODE_FORMAT_A8_I32");
        break;
      case 1024:
        GLLib.log("    -. ENCODE_FORMAT_I4");
        break;
      case 1443:
        GLLib.log("    -. ENCODE_FORMAT_A32_I8");
        break;
      case 5632:
        GLLib.log("    -. ENCODE_FORMAT_I16");
        break;
      case 10225:
        GLLib.log("    -. ENCODE_FORMAT_I127RLE");
        break;
      case 22018:
        GLLib.log("    -. ENCODE_FORMAT_I256");
        break;
      case 22258:
        GLLib.log("    -. ENCODE_FORMAT_I256RLE");
        break;
      case 25840:
        GLLib.log("    -. ENCODE_FORMAT_I64RLE");
        break;
      default:
        break;
      }
      GLLib.assertTrue(false, new StringBuffer("ERROR : sprite encoding for ").append(Integer.toHexString(encodeFormat)).append(" is not enabled. Check sprite_useEncodeFormat in GllibConfiguration").toString());
    }
    return true;
  }

  private boolean checkOperation(Object image, int x, int y, int width, int height, int transform, int offsetX, int offsetY)
  {
    boolean ok;
    if (image == null)
    {
      GLLib.log("ERROR\t\t: CheckOperation img is null");
      ok = false;
    }
    else
    {
      ok = true;
    }
    return ok;
  }

  private static boolean isOnScreen(Graphics g, int x, int y, int width, int height)
  {
    boolean visible = true;
    int clipX = GLLib.getClipX(g);
    int clipY = GLLib.getClipY(g);
    int clipWidth = GLLib.getClipWidth(g);
    int clipHeight = GLLib.getClipHeight(g);
    if (GameConfig.useEffectScale && GLLib.isEffectActive(13))
    {
      int scaleX = GLLib.getScaleX();
      int scaleY = GLLib.getScaleY();
      width = scaleX * width / 100;
      height = height * scaleY / 100;
    }
    else if (GameConfig.useEffectScale && GLLib.isEffectActive(15))
    {
      return visible;
    }
    if (x + width < clipX || y + height < clipY || x >= clipX + clipWidth || y >= clipY + clipHeight)
    {
      visible = false;
    }
    return visible;
  }

  static final byte[] transformBytes(byte[] source, int width, int height, int transform)
  {
    int srcPos = 0;
    if ((transform & 0x7) != 0)
    {
      byte[] output;
      if (source != null && source == tempByteBuffer)
      {
        GLLib.log("GetPixelBuffer_byte: Error - passed buffer equals temp_byte");
        output = null;
      }
      else
      {
        if (tempByteBuffer == null)
        {
          tempByteBuffer = new byte[GameConfig.tempBufferSize];
        }
        output = tempByteBuffer;
      }
      if (output.length < width * height)
      {
        GLLib.assertTrue(false, new StringBuffer("TransformRGB ERROR: The output buffer specified is not big enough (").append(width).append(" x ").append(height).append(" = ").append(width * height).append(" > ").append(output.length).append(")! (increase GLLibConfig.TMP_BUFFER_SIZE)").toString());
      }
      switch (transform & 0x7)
      {
      case 1:
      {
        int out = width * height;
        int src = (height - 1) * width;
        while (--height >= 0)
        {
          int col = width;
          while (--col >= 0)
          {
            out--;
            output[out] = source[src];
            src++;
          }
          src -= width << 1;
        }
        break;
      }
      case 2:
      {
        int out = (height - 1) * width;
        while (--height >= 0)
        {
          System.arraycopy(source, srcPos, output, out, width);
          out -= width;
          srcPos += width;
        }
        break;
      }
      case 3:
      {
        int src = width * height - 1;
        int out = 0;
        while (src >= 0)
        {
          output[out] = source[src];
          src--;
          out++;
        }
        break;
      }
      case 4:
      {
        int out = width * height;
        int row = height;
        while (--row >= 0)
        {
          int col = width;
          int src = row;
          while (--col >= 0)
          {
            out--;
            output[out] = source[src];
            src += height;
          }
        }
        break;
      }
      case 5:
      {
        int out = width * height;
        int row = height;
        while (--row >= 0)
        {
          int src = height - 1 - row;
          int col = width;
          while (--col >= 0)
          {
            out--;
            output[out] = source[src];
            src += height;
          }
        }
        break;
      }
      case 6:
      {
        int out = width * height;
        int src = out - 1;
        int row = height;
        while (--row >= 0)
        {
          int nextSrc = src - 1;
          int col = width;
          while (--col >= 0)
          {
            out--;
            output[out] = source[src];
            src -= height;
          }
          src = nextSrc;
        }
        break;
      }
      case 7:
      {
        int out = width * height;
        int src = out - height;
        int row = height;
        while (--row >= 0)
        {
          int nextSrc = src + 1;
          int col = width;
          while (--col >= 0)
          {
            out--;
            output[out] = source[src];
            src -= height;
          }
          src = nextSrc;
        }
        break;
      }
      default:
        break;
      }
      source = output;
    }
    return source;
  }

  public static int[] getTransformBuffer(int[] buffer)
  {
    int[] result;
    if (buffer != null && buffer == tempIntBuffer)
    {
      if (buffer != null && buffer == transformIntBuffer)
      {
        GLLib.log("GetPixelBuffer_int: Error - passed buffer equals both temp_int AND transform_int, this means temp_int == transform_int?!?!");
        result = null;
      }
      else if (GameConfig.usePaletteIndexCache && spareIntBuffer != null && buffer != spareIntBuffer && (transformIntBuffer == null || GameConfig.cacheSize > GameConfig.tempBufferSize && GameConfig.cacheSize > GameConfig.unsetIndex))
      {
        result = spareIntBuffer;
      }
      else
      {
        if (transformIntBuffer == null)
        {
          if (GameConfig.unsetIndex > 0)
            transformIntBuffer = new int[GameConfig.unsetIndex];
          else
            transformIntBuffer = new int[GameConfig.tempBufferSize];
        }
        result = transformIntBuffer;
      }
    }
    else if (GameConfig.usePaletteIndexCache && spareIntBuffer != null && buffer != spareIntBuffer && (tempIntBuffer == null || GameConfig.cacheSize > GameConfig.tempBufferSize))
    {
      result = spareIntBuffer;
    }
    else
    {
      if (tempIntBuffer == null)
      {
        tempIntBuffer = new int[GameConfig.tempBufferSize];
      }
      result = tempIntBuffer;
    }
    return result;
  }

  static final int[] getTransformBufferSized(int[] buffer, int width, int height)
  {
    return getTransformBuffer(buffer);
  }

  static final int[] transformInts(int[] source, int width, int height, int transform)
  {
    int srcPos = 0;
    int[] output = null;
    if ((transform & 0x7) != 0)
    {
      if (0 != 0)
      {
        if (((Object[]) null).length < width * height)
        {
          GLLib.assertTrue(false, "TransformRGB ERROR: The output_image buffer specified is not big enough");
        }
      }
      else
      {
        output = getTransformBuffer(source);
        if (output.length < width * height)
        {
          GLLib.assertTrue(false, new StringBuffer("TransformRGB ERROR: The output buffer specified is not big enough (").append(width).append(" x ").append(height).append(" = ").append(width * height).append(" > ").append(output.length).append(")! (increase GLLibConfig.TMP_BUFFER_SIZE)").toString());
        }
      }
      switch (transform & 0x7)
      {
      case 1:
      {
        int out = width * height;
        int src = (height - 1) * width;
        while (--height >= 0)
        {
          int col = width;
          while (--col >= 0)
          {
            out--;
            output[out] = source[src];
            src++;
          }
          src -= width << 1;
        }
        break;
      }
      case 2:
      {
        int out = (height - 1) * width;
        while (--height >= 0)
        {
          System.arraycopy(source, srcPos, output, out, width);
          out -= width;
          srcPos += width;
        }
        break;
      }
      case 3:
      {
        int src = width * height - 1;
        int out = 0;
        while (src >= 0)
        {
          output[out] = source[src];
          src--;
          out++;
        }
        break;
      }
      case 4:
      {
        int out = width * height;
        int row = height;
        while (--row >= 0)
        {
          int col = width;
          int src = row;
          while (--col >= 0)
          {
            out--;
            output[out] = source[src];
            src += height;
          }
        }
        break;
      }
      case 5:
      {
        int out = width * height;
        int row = height;
        while (--row >= 0)
        {
          int src = height - 1 - row;
          int col = width;
          while (--col >= 0)
          {
            out--;
            output[out] = source[src];
            src += height;
          }
        }
        break;
      }
      case 6:
      {
        int out = width * height;
        int src = out - 1;
        int row = height;
        while (--row >= 0)
        {
          int nextSrc = src - 1;
          int col = width;
          while (--col >= 0)
          {
            out--;
            output[out] = source[src];
            src -= height;
          }
          src = nextSrc;
        }
        break;
      }
      case 7:
      {
        int out = width * height;
        int src = out - height;
        int row = height;
        while (--row >= 0)
        {
          int nextSrc = src + 1;
          int col = width;
          while (--col >= 0)
          {
            out--;
            output[out] = source[src];
            src -= height;
          }
          src = nextSrc;
        }
        break;
      }
      default:
        break;
      }
      source = output;
    }
    return source;
  }

  private int loadFrameModules(int offset, byte[] data)
  {
    int low = data[offset++] & 0xFF;
    short count = (short) (((data[offset++] & 0xFF) << 8) + low);
    if (count > 0)
    {
      if (GameConfig.allowShortIndexForFModules && (flags & 0x100000) != 0)
        moduleIdsWide = new short[count];
      else
        moduleIds = new byte[count];
      if (GameConfig.useFModuleOffsetShort)
      {
        fmOffsetX = new short[count];
        fmOffsetY = new short[count];
      }
      else
      {
        fmOffsetXByte = new byte[count];
        fmOffsetYByte = new byte[count];
      }
      moduleFlags = new byte[count];
      if (GameConfig.useFModulePalette && (!GameConfig.useBSpriteFlags || (flags & 0x4000) != 0))
      {
        fmPalette = new byte[count];
      }
      for (int i = 0; i < count; i++)
      {
        if (GameConfig.allowShortIndexForFModules && (flags & 0x100000) != 0)
          moduleIdsWide[i] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
        else
          moduleIds[i] = data[offset++];
        if (GameConfig.useFModuleOffsetShort)
        {
          if (GameConfig.useBSpriteFlags && (flags & 0x400) == 0)
          {
            fmOffsetX[i] = (short) data[offset++];
            fmOffsetY[i] = (short) data[offset++];
          }
          else
          {
            fmOffsetX[i] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
            fmOffsetY[i] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
          }
        }
        else
        {
          fmOffsetXByte[i] = data[offset++];
          fmOffsetYByte[i] = data[offset++];
        }
        if (GameConfig.useFModulePalette && (!GameConfig.useBSpriteFlags || (flags & 0x4000) != 0))
        {
          fmPalette[i] = data[offset];
          offset++;
        }
        moduleFlags[i] = data[offset++];
      }
    }
    return offset;
  }

  private static final int getLineWidth(short[] breaks, int line)
  {
    return breaks[(line << 1) + 2];
  }

  private void paintFrameAll(Graphics g, int frame, int fmodule, int x, int y, int transform, int offsetX, int offsetY)
  {
    int index = frameFirstModule[frame] + fmodule;
    int fmFlags = moduleFlags[index] & 0xFF;
    int moduleId;
    if (GameConfig.allowShortIndexForFModules && (flags & 0x100000) != 0)
      moduleId = moduleIdsWide[index];
    else
      moduleId = moduleIds[index] & 0xFF;
    if (GameConfig.useFModulePalette && (!GameConfig.useBSpriteFlags || (flags & 0x4000) != 0) && (cacheFlags & 0x10) == 0)
    {
      currentPalette = fmPalette[index] & 0xFF;
    }
    int mapped;
    if (GameConfig.useModuleMappings && (!GameConfig.useHyperFrames || (fmFlags & 0x10) == 0) && currentModuleMapping >= 0)
      mapped = moduleMappings[currentModuleMapping][moduleId];
    else
      mapped = moduleId;
    int width = 0;
    int height = 0;
    if (!GameConfig.useHyperFrames || (fmFlags & 0x10) == 0)
    {
      width = getModuleWidth(mapped);
      height = getModuleHeight(mapped);
    }
    int dy;
    int dx;
    if (GameConfig.useTransMappings)
    {
      int offX = getModuleOffsetX(index);
      int offY = getModuleOffsetY(index);
      int extentH;
      int extentW;
      if ((fmFlags & 0x4) != 0)
      {
        extentH = width;
        extentW = height;
      }
      else
      {
        extentH = height;
        extentW = width;
      }
      if ((transform & 0x1) != 0)
      {
        fmFlags = fmFlags & ~7 | transformMapV[fmFlags & 0x7];
        offX = -offX - extentW;
      }
      if ((transform & 0x2) != 0)
      {
        fmFlags = fmFlags & ~7 | transformMapHV[fmFlags & 0x7];
        offY = -offY - extentH;
      }
      if ((transform & 0x4) != 0)
      {
        fmFlags = fmFlags & ~7 | transformMapRot[fmFlags & 0x7];
        dx = -offY - extentH;
        dy = offX;
      }
      else
      {
        dx = offX;
        dy = offY;
      }
    }
    else
    {
      if ((fmFlags & 0x4) != 0 && (transform & 0x3) != 0)
      {
        GLLib.log("Warning: Applying FLIP to frame that contains a ROTATED module! This will not work correctly, please enable sprite_useTransMappings to have this work properly!");
      }
      fmFlags ^= transform;
      int extentH;
      int extentW;
      if ((fmFlags & 0x4) != 0)
      {
        extentH = width;
        extentW = height;
      }
      else
      {
        extentH = height;
        extentW = width;
      }
      if (GameConfig.allowFrameRotation && (transform & 0x4) != 0)
      {
        if (GameConfig.allowFrameFlip)
        {
          if ((transform & 0x1) != 0)
            dy = -(extentH + getModuleOffsetX(index));
          else
            dy = getModuleOffsetX(index);
          if ((transform & 0x2) != 0)
            dx = extentW + getModuleOffsetY(index);
          else
            dx = -(extentW + getModuleOffsetY(index));
        }
        else
        {
          dy = getModuleOffsetX(index);
          dx = -(extentW + getModuleOffsetY(index));
        }
      }
      else if (GameConfig.allowFrameFlip)
      {
        if ((transform & 0x1) != 0)
          dx = -(extentW + getModuleOffsetX(index));
        else
          dx = getModuleOffsetX(index);
        if ((transform & 0x2) != 0)
          dy = -(extentH + getModuleOffsetY(index));
        else
          dy = getModuleOffsetY(index);
      }
      else
      {
        dx = getModuleOffsetX(index);
        dy = getModuleOffsetY(index);
      }
    }
    if (GameConfig.useEffectScale && GLLib.isEffectActive(13) && (!GameConfig.useOperationRect || operationMode != 1))
    {
      int scaleX = GLLib.getScaleX();
      int scaleY = GLLib.getScaleY();
      dx = dx * scaleX / 100;
      dy = dy * scaleY / 100;
    }
    int drawX = x + dx;
    int drawY = y + dy;
    if (GameConfig.useHyperFrames && (fmFlags & 0x10) != 0)
      paintFrameWithOffset(g, mapped, drawX, drawY, fmFlags & 0xF, offsetX, offsetY);
    else
      paintModuleSized(g, moduleId, drawX, drawY, fmFlags & 0xF, width, height);
  }

  private void CacheImage_Algorithm_RGB(int[] rgb, int width, int height, int palette, int module)
  {
    boolean transparent = false;
    int pixels = width * height;
    if (!GameConfig.useManualCacheRGBArrays || (cacheFlags & 0x1) == 0)
    {
      for (int i = 0; i < pixels; i++)
      {
        if ((rgb[i] & ~0xFFFFFF) != -16777216)
        {
          transparent = true;
          break;
        }
      }
      paletteImageCache[palette][module] = GLLib.createRGBImage(rgb, width, height, transparent);
      return;
    }
    if (cacheRGBArrays[palette][module] == null || cacheRGBArrays[palette][module].length != pixels)
    {
      cacheRGBArrays[palette][module] = new int[pixels];
    }
    System.arraycopy(rgb, 0, cacheRGBArrays[palette][module], 0, pixels);
  }

  private int loadFrameRects(int offset, byte[] data)
  {
    int i = 0;
    if (GameConfig.enableFrameRects && (flags & 0x8000) != 0)
    {
      int low = data[offset++] & 0xFF;
      short rectCount = (short) (((data[offset++] & 0xFF) << 8) + low);
      if ((flags & 0x400) == 0)
      {
        frameRectsBytes = new byte[rectCount << 2];
        System.arraycopy(data, offset, frameRectsBytes, 0, rectCount << 2);
        offset += rectCount << 2;
      }
      else
      {
        frameRectsShorts = new short[rectCount << 2];
        offset = readShorts(data, offset, frameRectsShorts, 0, rectCount << 2, false);
      }
    }
    int low = data[offset++] & 0xFF;
    short frameCount = (short) (((data[offset++] & 0xFF) << 8) + low);
    if (frameCount > 0)
    {
      moduleTypes = new byte[frameCount];
      frameFirstModule = new short[frameCount];
      if (GameConfig.enableFrameRects && (flags & 0x8000) != 0)
      {
        frameRectPrefix = new short[frameCount + 1];
      }
      short rectTotal = 0;
      for (int frame = 0; frame < frameCount; frame++)
      {
        moduleTypes[frame] = data[offset++];
        frameFirstModule[frame] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
        if (GameConfig.enableFrameRects && (flags & 0x8000) != 0 && (flags & 0x8000) != 0)
        {
          frameRectPrefix[frame] = rectTotal;
          rectTotal += data[offset++];
        }
      }
      if (GameConfig.enableFrameRects && (flags & 0x8000) != 0)
      {
        frameRectPrefix[frameRectPrefix.length - 1] = rectTotal;
      }
      if ((flags & 0x1000) == 0)
      {
        if (GameConfig.usePrecomputedFrameRect)
        {
          int total = frameCount << 2;
          if ((flags & 0x400) == 0)
          {
            frameRectBytes = new byte[total];
            while (i < total)
            {
              frameRectBytes[i] = data[offset];
              i++;
              offset++;
            }
          }
          else
          {
            frameRectShorts = new short[total];
            for (; i < total; i++)
            {
              frameRectShorts[i] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
            }
          }
        }
        else if ((flags & 0x400) == 0)
        {
          offset = (frameCount << 2) + offset;
        }
        else
        {
          offset = (frameCount << 3) + offset;
        }
      }
    }
    return offset;
  }

  private int getFrameModuleType(int frame)
  {
    return moduleTypes[frame] & 0xFF;
  }

  private int loadAfData(int offset, byte[] data)
  {
    int low = data[offset++] & 0xFF;
    short count = (short) (((data[offset++] & 0xFF) << 8) + low);
    if (count > 0)
    {
      if (GameConfig.allowShortIndexForAFrames && (flags & 0x200000) != 0)
        afFrameIdsWide = new short[count];
      else
        afFrameIds = new byte[count];
      afTimes = new byte[count];
      if (GameConfig.useAFrameOffsetShort && (flags & 0x40000) != 0)
      {
        afOffsetXWide = new short[count];
        afOffsetYWide = new short[count];
      }
      else
      {
        afOffsetXByte = new byte[count];
        afOffsetYByte = new byte[count];
      }
      afFlags = new byte[count];
      for (int i = 0; i < count; i++)
      {
        if (GameConfig.allowShortIndexForAFrames && (flags & 0x200000) != 0)
          afFrameIdsWide[i] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
        else
          afFrameIds[i] = data[offset++];
        afTimes[i] = data[offset++];
        if (GameConfig.useAFrameOffsetShort && (flags & 0x40000) != 0)
        {
          if (GameConfig.useBSpriteFlags && (flags & 0x40000) == 0)
          {
            afOffsetXWide[i] = (short) data[offset++];
            afOffsetYWide[i] = (short) data[offset++];
          }
          else
          {
            afOffsetXWide[i] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
            afOffsetYWide[i] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
          }
        }
        else
        {
          afOffsetXByte[i] = data[offset++];
          afOffsetYByte[i] = data[offset++];
        }
        afFlags[i] = data[offset++];
      }
    }
    return offset;
  }

  private int getModuleOpType(int module)
  {
    return GameConfig.useModuleShapes && moduleOpType != null ? (int) moduleOpType[module] : 0;
  }

  private int loadFrameExtras(int offset, byte[] data)
  {
    int low = data[offset++] & 0xFF;
    short count = (short) (((data[offset++] & 0xFF) << 8) + low);
    if (count > 0)
    {
      frameExtraBytes = new byte[count];
      frameStart = new short[count];
      int i = 0;
      while (i < count)
      {
        frameExtraBytes[i] = data[offset++];
        frameStart[i] = (short) ((data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8));
        i++;
      }
    }
    return offset;
  }

  private int getModuleWidth(int module)
  {
    return GameConfig.useModuleWHShort ? moduleWidth[module] & 0xFFFF : moduleWidthByte[module] & 0xFF;
  }

  private int getFrameModuleFlags(int frame, int fmodule)
  {
    return moduleFlags[frameFirstModule[frame] + fmodule] & 0xFF;
  }

  static final int getMeasuredWidth()
  {
    return maxLineWidth;
  }

  private int getModuleHeight(int module)
  {
    return GameConfig.useModuleWHShort ? moduleHeight[module] & 0xFFFF : moduleHeightByte[module] & 0xFF;
  }

  private int getFrameModuleX(int frame, int fmodule)
  {
    return getModuleOffsetX(frameFirstModule[frame] + fmodule);
  }

  static final int getMeasuredHeight()
  {
    return textHeight;
  }

  private int getAFrameOffsetX(int index)
  {
    return GameConfig.useAFrameOffsetShort && (flags & 0x40000) != 0 ? (int) afOffsetXWide[index] : (int) afOffsetXByte[index];
  }

  private int getFrameModuleY(int frame, int fmodule)
  {
    return getModuleOffsetY(frameFirstModule[frame] + fmodule);
  }

  private int getAFrameOffsetY(int index)
  {
    return GameConfig.useAFrameOffsetShort && (flags & 0x40000) != 0 ? (int) afOffsetYWide[index] : (int) afOffsetYByte[index];
  }

  private int getModuleOffsetX(int index)
  {
    return GameConfig.useFModuleOffsetShort ? (int) fmOffsetX[index] : (int) fmOffsetXByte[index];
  }

  private Object getPalette(int image, int palette)
  {
    return palette >= 0 && palette < paletteCount && palettes != null && palette < palettes[image].length ? palettes[image][palette] : null;
  }

  private int getModuleOffsetY(int index)
  {
    return GameConfig.useFModuleOffsetShort ? (int) fmOffsetY[index] : (int) fmOffsetYByte[index];
  }

  private int getSpaceWidth()
  {
    return GameConfig.useEffectScale && scalePercent >= 0 ? spaceWidth * scalePercent >> 8 : spaceWidth;
  }

  public static final void setViewSize(int width, int height)
  {
    viewWidth = width;
    viewHeight = height;
  }

  private int getCharSpacing()
  {
    return GameConfig.useEffectScale && scalePercent >= 0 ? charSpacing * scalePercent >> 8 : charSpacing;
  }

  private int getLineSpacing()
  {
    return GameConfig.useEffectScale && scalePercent >= 0 ? lineHeight * scalePercent >> 8 : lineHeight;
  }

  public static void initCachePool(int pool, int size)
  {
    if (GameConfig.useCachePools)
    {
      cacheSizes[pool] = size;
      cacheKeys[pool] = new short[size];
      cacheOwners[pool] = new Sprite[size];
      for (int i = 0; i < cacheKeys[pool].length; i++)
      {
        cacheKeys[pool][i] = -1;
      }
    }
  }

  private int getModuleExtra(int module)
  {
    return moduleExtra == null ? 0 : (int) moduleExtra[module];
  }

  private boolean hasDecodedData(int module)
  {
    return moduleDataOffsets != null && pixelData != null;
  }

  private int getModuleDataOffset(int module)
  {
    return moduleDataOffsets != null ? moduleDataOffsets[module] : -1;
  }

  private static int getMarkerId(int module)
  {
    return !GameConfig.useModuleShapes ? -1 : module;
  }

  private void ensureCacheArrays(int palette)
  {
    if (GameConfig.useManualCacheRGBArrays && (cacheFlags & 0x1) != 0)
    {
      if (cacheRGBArrays == null)
      {
        cacheRGBArrays = new int[paletteCount][][];
      }
      if (cacheRGBArrays[palette] == null)
      {
        cacheRGBArrays[palette] = new int[moduleCount][];
      }
    }
    else
    {
      if (paletteImageCache == null)
      {
        paletteImageCache = new Image[paletteCount][];
      }
      if (paletteImageCache[palette] == null)
      {
        paletteImageCache[palette] = new Image[moduleCount];
      }
    }
  }

  private int allocateExtraCache(int palette)
  {
    if (palette < 0)
    {
      GLLib.assertTrue(false, new StringBuffer("AllocateExtraCache: cache id(").append(palette).append(") must be >= 0.").toString());
    }
    if (GameConfig.useManualCacheRGBArrays && (cacheFlags & 0x1) != 0)
    {
      if (cacheRGBArrays != null)
      {
        if (palette >= cacheRGBArrays.length)
        {
          int[][][] old = cacheRGBArrays;
          cacheRGBArrays = new int[palette + 1][][];
          int length = old.length;
          while (--length >= 0)
          {
            cacheRGBArrays[length] = old[length];
          }
        }
      }
      else
      {
        palette = -1;
      }
    }
    else if (paletteImageCache != null)
    {
      if (palette >= paletteImageCache.length)
      {
        Image[][] old = paletteImageCache;
        paletteImageCache = new Image[palette + 1][];
        int length = old.length;
        while (--length >= 0)
        {
          paletteImageCache[length] = old[length];
        }
      }
    }
    else
    {
      palette = -1;
    }
    if (palette >= 0)
    {
      if (paletteCount <= palette)
      {
        paletteCount = palette + 1;
      }
      ensureCacheArrays(palette);
    }
    return palette;
  }

  private int findOpIndex(int module)
  {
    if (collisionOpIndex != null)
    {
      for (int i = 0; i < collisionOpIndex.length; i += 2)
      {
        if (collisionOpIndex[i] == module)
        {
          return collisionOpIndex[i + 1];
        }
      }
    }
    return -1;
  }

  public static void initCachePools(int count)
  {
    if (GameConfig.useCachePools)
    {
      cacheKeys = new short[count][];
      cacheOwners = new Sprite[count][];
      cacheCursors = new int[count];
      cacheSizes = new int[count];
    }
  }

  public static void freeCachePool(int pool)
  {
    if (GameConfig.useCachePools)
    {
      cacheKeys[pool] = null;
      cacheOwners[pool] = null;
      cacheCursors[pool] = 0;
      cacheSizes[pool] = 0;
    }
  }

  public final void setLineSpacing(int spacing)
  {
    lineSpacing = spacing;
  }

  final void setSpaceWidth(int width)
  {
    spaceWidth = width;
  }

  public final void setCurrentPalette(int palette)
  {
    int valid = 1;
    if (palette < paletteCount && palette >= 0)
    {
      currentPalette = palette;
      if (palette < 0)
      {
        GLLib.assertTrue(false, new StringBuffer("DeallocatePalette: invalid palette(").append(palette).append(") passed").toString());
      }
      if (palette >= GameConfig.maxPalettes)
      {
        GLLib.assertTrue(false, new StringBuffer("DeallocatePalette: palId(").append(palette).append(") is bigger then MAX_SPRITE_PALETTES. Increase this value in GLLibConfig!").toString());
      }
      if (palette < paletteCount)
      {
        if (palettes != null && getPalette(0, palette) == null)
        {
          valid = 0;
        }
      }
      else
      {
        valid = 0;
      }
      if (valid == 0)
      {
        GLLib.assertTrue(false, "SetCurrentPalette: palette data is not allocated!");
      }
    }
  }

  final void applyAlphaFromLastPalette(int palette)
  {
    applyAlphaFromPalette(palette, paletteCount - 1);
  }

  public final int getAFrameTime(int anim, int aframe)
  {
    return afTimes[frameStart[anim] + aframe] & 0xFF;
  }

  final int allocateExtraPalette(int firstPalette, int secondPalette, int blendValue, boolean withColor, boolean rebuild)
  {
    int i = 0;
    blendWithColor = withColor;
    blendPaletteA = firstPalette;
    blendPaletteB = secondPalette;
    int newPalette = paletteCount;
    if (newPalette < 0)
    {
      GLLib.assertTrue(false, new StringBuffer("AllocateExtraPalette: invalid palette(").append(newPalette).append(") passed").toString());
    }
    if (newPalette >= GameConfig.maxPalettes)
    {
      GLLib.assertTrue(false, "AllocateExtraPalette: Sprite is using more palettes than MAX_SPRITE_PALETTES, please increase this value in GLLibConfig!");
    }
    if ((flags & 0x40000000) != 0)
    {
      GLLib.assertTrue(false, "AllocateExtraPalette do not supported multiple images sprites");
    }
    int colors = paletteSizes[0];
    palettes[0][newPalette] = new int[colors];
    if (allocateExtraCache(newPalette) < 0 && newPalette >= paletteCount)
    {
      paletteCount = newPalette + 1;
    }
    blendResultPalette = newPalette;
    blendPalettes(blendValue);
    buildCacheImages(blendResultPalette, 0, -1, -1);
    int result = blendResultPalette;
    if (GameConfig.useBlendStamps)
    {
      moduleBlendStamp = new byte[moduleCount];
      for (; i < moduleCount; i++)
      {
        moduleBlendStamp[i] = (byte) currentBlend;
      }
    }
    return blendResultPalette;
  }

  final String wrapText(String text, int maxWidth)
  {
    String result = "";
    short[] breaks = computeLineBreaks(text, maxWidth, 0);
    short start = 0;
    for (int line = 0; line < breaks[0]; line++)
    {
      if (start != 0 && (start >= text.length() || text.charAt(start) != '\n'))
      {
        result = new StringBuffer().append(result).append("\n").toString();
      }
      result = new StringBuffer().append(result).append(text.substring(start, breaks[(line << 1) + 1])).toString();
      start = breaks[(line << 1) + 1];
    }
    return result;
  }

  final void unload()
  {
    int i = 0;
    if (GameConfig.useModuleXYShort)
    {
      moduleY = null;
      moduleX = null;
    }
    else
    {
      unusedBytes1 = null;
      unusedBytes2 = null;
    }
    if (GameConfig.useModuleWHShort)
    {
      moduleWidth = null;
      moduleHeight = null;
    }
    else
    {
      moduleWidthByte = null;
      moduleHeightByte = null;
    }
    if (GameConfig.allowShortIndexForFModules)
    {
      moduleIdsWide = null;
    }
    moduleIds = null;
    moduleTypes = null;
    if (GameConfig.allowShortIndexForAFrames)
    {
      afFrameIdsWide = null;
    }
    afFrameIds = null;
    frameExtraBytes = null;
    frameFirstModule = null;
    frameRectBytes = null;
    frameRectShorts = null;
    frameRectExtraBytes = null;
    frameRectExtraShorts = null;
    frameRectsBytes = null;
    frameRectsShorts = null;
    frameRectPrefix = null;
    unusedPrefixBytes = null;
    frameStart = null;
    unusedSlot = null;
    if (moduleMappings != null)
    {
      for (int p = 0; p < moduleMappings.length; p++)
      {
        moduleMappings[p] = null;
      }
      moduleMappings = null;
    }
    if (GameConfig.useCreateRGB && palettes != null)
    {
      for (int p = 0; p < palettes.length; p++)
      {
        palettes[p] = null;
      }
      palettes = null;
    }
    if (GameConfig.useManualCacheRGBArrays && (cacheFlags & 0x1) != 0)
    {
      if (cacheRGBArrays != null)
      {
        for (int p = 0; p < cacheRGBArrays.length; p++)
        {
          if (cacheRGBArrays[p] != null)
          {
            for (int m = 0; m < cacheRGBArrays[p].length; m++)
            {
              cacheRGBArrays[p][m] = null;
            }
            cacheRGBArrays[p] = null;
          }
        }
        cacheRGBArrays = null;
      }
    }
    else if (paletteImageCache != null)
    {
      for (int p = 0; p < paletteImageCache.length; p++)
      {
        paletteImageCache[p] = null;
      }
      paletteImageCache = null;
    }
    if (GameConfig.usePaletteIndexCache && paletteIndexCache != null)
    {
      for (; i < paletteIndexCache.length; i++)
      {
        paletteIndexCache[i] = null;
      }
      paletteIndexCache = null;
    }
    unusedImages = null;
    scratchA = null;
    scratchB = null;
    scratchC = null;
    scratchD = null;
    scratchE = null;
  }

  public final void buildCacheImages(int palette, int first, int last, int sourcePalette)
  {
    ensureCacheArrays(palette);
    boolean cache = useCache;
    if (moduleCount != 0)
    {
      if (last == -1)
      {
        last = moduleCount - 1;
      }
      if (GameConfig.enableHints && (!GameConfig.useBSpriteFlags || (flags & 0x1000008) != 0))
      {
        if (sourcePalette >= 0)
        {
          for (; first <= last; first++)
          {
            if (GameConfig.useManualCacheRGBArrays && (cacheFlags & 0x1) != 0)
              cacheRGBArrays[palette][first] = cacheRGBArrays[sourcePalette][first];
            else
              paletteImageCache[palette][first] = paletteImageCache[sourcePalette][first];
          }
        }
        else
        {
          int oldPalette = currentPalette;
          currentPalette = palette;
          for (; first <= last; first++)
          {
            if (!GameConfig.useModuleShapes || getModuleOpType(first) == 0)
            {
              int width = getModuleWidth(first);
              int height = getModuleHeight(first);
              if (width > 0 && height > 0)
              {
                int[] rgb = decodeModule(first);
                if (rgb != null)
                {
                  if (GLLib.effectsEnabled && GLLib.getActiveEffectCount() != 0)
                  {
                    rgb = GLLib.applyEffectsEx(null, rgb, 0, 0, width, height, 0, hasTransparency, hasAlpha, false);
                    width = GLLib.effectOutWidth;
                    height = GLLib.effectOutHeight;
                  }
                  CacheImage_Algorithm_RGB(rgb, width, height, palette, first);
                }
              }
            }
          }
          currentPalette = oldPalette;
        }
      }
    }
  }

  final void getAFrameRect(int anim, int aframe, int rectIndex, int[] rect, int transform)
  {
    if (GameConfig.enableFrameRects && GameConfig.enableFrameRects)
    {
      int index = frameStart[anim] + aframe;
      int frame;
      if (GameConfig.allowShortIndexForAFrames && (flags & 0x200000) != 0)
        frame = afFrameIdsWide[index];
      else
        frame = afFrameIds[index] & 0xFF;
      if (GameConfig.useAFrameIndexHighBits && (!GameConfig.allowShortIndexForAFrames || (flags & 0x200000) == 0))
      {
        frame |= (afFlags[index] & 0xC0) << 2;
      }
      int frameFlags = afFlags[index] & 0xF ^ transform;
      if (GameConfig.enableFrameRects && frameRectPrefix != null && rect != null)
      {
        short firstRect = frameRectPrefix[frame];
        int rectCount = frameRectPrefix[frame + 1] - firstRect;
        if (rectCount > 0 && rectIndex < rectCount)
        {
          int pos = firstRect + rectIndex << 2;
          if (GameConfig.useFModuleOffsetShort && (flags & 0x400) != 0)
          {
            if (frameRectsShorts != null)
            {
              rect[0] = frameRectsShorts[pos];
              rect[1] = frameRectsShorts[pos + 1];
              rect[2] = frameRectsShorts[pos + 2] & 0xFFFF;
              rect[3] = frameRectsShorts[pos + 3] & 0xFFFF;
            }
          }
          else if (frameRectsBytes != null)
          {
            rect[0] = frameRectsBytes[pos];
            rect[1] = frameRectsBytes[pos + 1];
            rect[2] = frameRectsBytes[pos + 2] & 0xFF;
            rect[3] = frameRectsBytes[pos + 3] & 0xFF;
          }
          if ((frameFlags & 0x1) != 0)
          {
            rect[0] = -rect[0] - rect[2];
          }
          if ((frameFlags & 0x2) != 0)
          {
            rect[1] = -rect[1] - rect[3];
          }
        }
        else
        {
          rect[0] = 0;
          rect[1] = 0;
          rect[2] = 0;
          rect[3] = 0;
        }
      }
    }
  }

  final void shareModuleImages(Sprite other)
  {
    if (GameConfig.useManualCacheRGBArrays && (cacheFlags & 0x1) != (other.cacheFlags & 0x1))
    {
      GLLib.assertTrue(false, "Error in SetModuleImagesArray: both sprites must have same cache format");
    }
    Object[][] images;
    if (GameConfig.useManualCacheRGBArrays && (other.cacheFlags & 0x1) != 0)
      images = other.cacheRGBArrays;
    else
      images = other.paletteImageCache;
    if (GameConfig.useManualCacheRGBArrays && (cacheFlags & 0x1) != 0)
      cacheRGBArrays = (int[][][]) images;
    else
      paletteImageCache = (Image[][]) images;
  }

  public final void updateStringSize(String text)
  {
    measureText(text, null);
  }

  public final void paintAFrameAt(Graphics g, int anim, int aframe, int x, int y, int transform)
  {
    paintAFrame(g, anim, aframe, x, y, transform, 0, 0);
  }

  public final void paintFrameWithOffset(Graphics g, int frame, int x, int y, int transform, int offsetX, int offsetY)
  {
    paintFrameModules(g, frame, x, y, transform, offsetX, offsetY);
  }

  public final void paintAFrame(Graphics g, int anim, int aframe, int x, int y, int transform, int offsetX, int offsetY)
  {
    if (GameConfig.useTransMappings)
    {
      int index = frameStart[anim] + aframe;
      int frameId;
      if (GameConfig.allowShortIndexForAFrames && (flags & 0x200000) != 0)
        frameId = afFrameIdsWide[index];
      else
        frameId = afFrameIds[index] & 0xFF;
      int frame = GameConfig.useAFrameIndexHighBits && (!GameConfig.allowShortIndexForAFrames || (flags & 0x200000) == 0) ? frameId | (afFlags[index] & 0xC0) << 2 : frameId;
      int offX = getAFrameOffsetX(index);
      int offY = getAFrameOffsetY(index);
      int frameFlags = afFlags[index] & 0xF;
      if ((transform & 0x1) != 0)
      {
        frameFlags = transformMapV[frameFlags & 0x7] | frameFlags & ~7;
        offX = -offX;
      }
      if ((transform & 0x2) != 0)
      {
        frameFlags = transformMapHV[frameFlags & 0x7] | frameFlags & ~7;
        offY = -offY;
      }
      int dx;
      int dy;
      if ((transform & 0x4) != 0)
      {
        frameFlags = transformMapRot[frameFlags & 0x7] | frameFlags & ~7;
        dx = -offY;
        dy = offX;
      }
      else
      {
        dx = offX;
        dy = offY;
      }
      if (GameConfig.useEffectScale && GLLib.isEffectActive(13))
      {
        int scaleX = GLLib.getScaleX();
        int scaleY = GLLib.getScaleY();
        dx = dx * scaleX / 100;
        dy = dy * scaleY / 100;
      }
      paintFrameWithOffset(g, frame, x + dx, y + dy, frameFlags, 0, 0);
    }
    else
    {
      int index = frameStart[anim] + aframe;
      int frameId;
      if (GameConfig.allowShortIndexForAFrames && (flags & 0x200000) != 0)
        frameId = afFrameIdsWide[index];
      else
        frameId = afFrameIds[index] & 0xFF;
      int frame = GameConfig.useAFrameIndexHighBits && (!GameConfig.allowShortIndexForAFrames || (flags & 0x200000) == 0) ? frameId | (afFlags[index] & 0xC0) << 2 : frameId;
      int shiftX;
      int shiftY;
      if (GameConfig.allowFrameFlip)
      {
        if ((transform & 0x1) != 0)
          shiftX = getAFrameOffsetX(index) + 0;
        else
          shiftX = 0 - getAFrameOffsetX(index);
        if ((transform & 0x2) != 0)
          shiftY = getAFrameOffsetY(index) + 0;
        else
          shiftY = 0 - getAFrameOffsetY(index);
      }
      else
      {
        shiftX = 0 - getAFrameOffsetX(index);
        shiftY = 0 - getAFrameOffsetY(index);
      }
      paintFrameWithOffset(g, frame, x - shiftX, y - shiftY, transform ^ afFlags[index] & 0xF, shiftX, shiftY);
    }
  }

  public final void drawString(Graphics g, String text, int x, int y, int anchor)
  {
    drawTextLine(g, text, x, y, anchor, true);
  }

  public final void drawStringScaled(Graphics g, String text, int x, int y, int anchor, int scale)
  {
    if (GameConfig.useEffectScale)
    {
      GLLib.enableEffect(13);
      GLLib.setScalePercent(scale);
      scalePercent = scale * 256 / 100;
      drawTextLine(g, text, x, y, anchor, true);
      GLLib.disableEffect(13);
      scalePercent = -1;
    }
    else
    {
      GLLib.log("DrawStringScaled: Functionality is not enabled, you must set pfx_useSpriteEffectScale to TRUE!");
    }
  }

  public final void drawPage(Graphics g, String text, short[] breaks, int x, int y, int firstLine, int lineCount, int anchor)
  {
    short lines = breaks[0];
    int baseHeight = getLineSpacing();
    if (lineCount == -1)
    {
      lineCount = lines;
    }
    if (firstLine + lineCount > lines)
    {
      lineCount = lines - firstLine;
    }
    int step = getLineSpacingScaled() + baseHeight;
    if ((anchor & 0x20) != 0)
      y -= (lineCount - 1) * step;
    else if ((anchor & 0x2) != 0)
      y -= (lineCount - 1) * step >> 1;
    savedPalette = currentPalette;
    boolean bold = shadowOn;
    boolean underline = underlineOn;
    int clipY = GLLib.getClipY(g);
    int clipBottom = GLLib.getClipHeight(g) + clipY;
    int top = clipY - step;
    int bottom = clipBottom + step;
    int line = 0;
    for (; firstLine < lines && line <= lineCount - 1; firstLine++, line++)
    {
      charStart = firstLine > 0 ? getLineEnd(breaks, firstLine - 1) : 0;
      charEnd = getLineEnd(breaks, firstLine);
      if (charStart < text.length() && text.charAt(charStart) == '\n')
      {
        charStart++;
      }
      int lineY = y + line * step;
      if (lineY >= top)
      {
        if (lineY > bottom)
        {
          break;
        }
        int lineX;
        if ((anchor & 0x2B) != 0)
        {
          if (GameConfig.useEffectScale && scalePercent >= 0)
          {
            if ((anchor & 0x8) != 0)
              lineX = x - (getLineWidth(breaks, firstLine) * scalePercent >> 8);
            else if ((anchor & 0x1) != 0)
              lineX = x - (getLineWidth(breaks, firstLine) * scalePercent >> 9);
            else
              lineX = x;
          }
          else if ((anchor & 0x8) != 0)
          {
            lineX = x - getLineWidth(breaks, firstLine);
          }
          else if ((anchor & 0x1) != 0)
          {
            lineX = x - (getLineWidth(breaks, firstLine) >> 1);
          }
          else
          {
            lineX = x;
          }
          if ((anchor & 0x20) != 0)
          {
            if (GameConfig.useNewTextRendering)
            {
              lineY -= getLineSpacing();
            }
            else
            {
              lineY -= getModuleHeight(1);
            }
          }
          else if ((anchor & 0x2) != 0)
          {
            if (GameConfig.useNewTextRendering)
            {
              lineY -= getLineSpacing() >> 1;
            }
            else
            {
              lineY -= getModuleHeight(1) >> 1;
            }
          }
        }
        else
        {
          lineX = x;
        }
        drawTextLine(g, text, lineX, lineY, 0, false);
      }
    }
    charStart = -1;
    charEnd = -1;
    charLimit = -1;
    currentPalette = savedPalette;
  }

  final void setUseCacheRGB(boolean use)
  {
    if (GameConfig.useManualCacheRGBArrays)
    {
      if (use)
        cacheFlags |= 0x1;
      else
        cacheFlags &= ~0x1;
    }
    else
    {
      GLLib.log("SetUseCacheRGB: You need to enable sprite_useManualCacheRGBArrays to use this functionality!");
    }
  }

  public final void load(byte[] data, int offset)
  {
    try
    {
      if (data == null)
      {
        GLLib.assertTrue(false, "Cant load sprite, file[] is null");
      }
      else
      {
        short version = (short) ((data[0] & 0xFF) + ((data[1] & 0xFF) << 8));
        if (version != 1503)
        {
          GLLib.assertTrue(false, new StringBuffer("ASprite.Load.Invalid BSprite version !  GLLib supports only (0x").append(Integer.toHexString(1503)).append(")    this sprite version (0x").append(Integer.toHexString(version)).append(")").toString());
        }
        int low = data[2] & 0xFF;
        flags = ((data[3] & 0xFF) << 8) + low + ((data[4] & 0xFF) << 16) + ((data[5] & 0xFF) << 24);
        int spriteFlags = flags;
        if (GameConfig.useBSpriteFlags)
        {
          if ((spriteFlags & 0x2) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: Using BS_MODULES_XY but sprite_useModuleXY is FALSE!");
          }
          if (!GameConfig.useModuleWHShort && (spriteFlags & 0x10) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: Using BS_MODULES_WH_SHORT but sprite_useModuleWHShort is FALSE!");
          }
          if (!GameConfig.useModuleXYShort && (spriteFlags & 0x20) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: Using BS_MODULES_XY_SHORT but sprite_useModuleXYShort is FALSE!");
          }
          if ((spriteFlags & 0x40) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: Using BS_MODULES_USAGE but sprite_useModuleUsageFromSprite is FALSE!");
          }
          if (!GameConfig.useFModuleOffsetShort && (spriteFlags & 0x400) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: Using BS_FM_OFF_SHORT but sprite_useFMOffShort and sprite_allowFMOffShort are FALSE! Enable only one of them.");
          }
          if ((spriteFlags & 0x2000) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: Using BS_FRAME_COLL_RC but sprite_useFrameCollRC is FALSE!");
          }
          if (!GameConfig.useFModulePalette && (spriteFlags & 0x4000) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: Using BS_FM_PALETTE but sprite_useFMPalette is FALSE!");
          }
          if (!GameConfig.enableFrameRects && (0x8000 & spriteFlags) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: Using BS_FRAME_RECTS but sprite_useFrameRects is FALSE!");
          }
          if (!GameConfig.useAFrameOffsetShort && (0x40000 & spriteFlags) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: Using BS_AF_OFF_SHORT but sprite_useAfOffShort is FALSE!");
          }
          if ((spriteFlags & 0x8) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: sprite has RAW format but this is not enabled, please set sprite_allowRAWSprites to TRUE");
          }
          if (!GameConfig.allowShortIndexForFModules && (0x100000 & spriteFlags) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: sprite has BS_FM_INDEX_SHORT flag set but this is not enabled, please set sprite_forceShortIndexForFModules or sprite_allowShortIndexForFModules to TRUE");
          }
          if (GameConfig.allowShortIndexForFModules && !GameConfig.useBSpriteFlags)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: configuration does not support bsprite flags but you are using sprite_allowShortIndexForFModules! Either enable bsprite flags or use sprite_forceShortIndexForFModules instead.");
          }
          if ((spriteFlags & 0x800) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: sprite has BS_NFM_SHORT flag set but this is not enabled, please set sprite_forceShortNumOfFModules or sprite_allowShortNumOfFModules to TRUE");
          }
          if (!GameConfig.allowShortIndexForAFrames && (0x200000 & spriteFlags) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: sprite has BS_AF_INDEX_SHORT flag set but this is not enabled, please set sprite_forceShortIndexForAFrames or sprite_allowShortIndexForAFrames to TRUE");
          }
          if (GameConfig.allowShortIndexForAFrames && !GameConfig.useBSpriteFlags)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: configuration does not support bsprite flags but you are using sprite_allowShortIndexForAFrames! Either enable bsprite flags or use sprite_forceShortIndexForAFrames instead.");
          }
          if ((0x80000 & spriteFlags) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: sprite has BS_NAF_SHORT flag set but this is not enabled, please set sprite_forceShortNumOfAFrames or sprite_allowShortNumOfAFrames to TRUE");
          }
          if ((spriteFlags & 0x400000) != 0)
          {
            GLLib.assertTrue(false, "Sprite Flag Error: Using Extra Flags but sprite_useBSpriteExtraFlags is FALSE!");
          }
        }
        int next = loadFrameExtras(loadAfData(loadFrameRects(loadFrameModules(loadModuleTable(6, data), data), data), data), data);
        if (moduleCount <= 0)
        {
          boolean paint2 = paintEnabled;
        }
        else
        {
          if (GameConfig.enableHints && (!GameConfig.useBSpriteFlags || (flags & 0x1000000) != 0))
          {
            loadPalettes(next, data, 16777215, 1);
          }
          int count = paletteCount;
          if (GameConfig.useModuleMappings)
          {
            moduleMappings = new short[GameConfig.moduleMappingCount][];
            currentModuleMapping = -1;
          }
          if (GameConfig.usePrecomputedFrameRect && (flags & 0x1000) != 0)
          {
            int frames = getFrameCount();
            if (frames > 0)
            {
              if ((flags & 0x400) == 0 && (cacheFlags & 0x4) == 0)
              {
                frameRectBytes = new byte[frames << 2];
                int frame = 0;
                int pos = 0;
                while (frame < frames)
                {
                  getFrameRect(rectScratch, frame, 0, 0, 0);
                  frameRectBytes[pos++] = (byte) rectScratch[0];
                  frameRectBytes[pos++] = (byte) rectScratch[1];
                  frameRectBytes[pos++] = (byte) (rectScratch[2] - rectScratch[0]);
                  frameRectBytes[pos++] = (byte) (rectScratch[3] - rectScratch[1]);
                  frame++;
                }
              }
              else
              {
                frameRectShorts = new short[frames << 2];
                int frame = 0;
                int pos = 0;
                while (frame < frames)
                {
                  getFrameRect(rectScratch, frame, 0, 0, 0);
                  frameRectShorts[pos++] = (short) rectScratch[0];
                  frameRectShorts[pos++] = (short) rectScratch[1];
                  frameRectShorts[pos++] = (short) (rectScratch[2] - rectScratch[0]);
                  frameRectShorts[pos++] = (short) (rectScratch[3] - rectScratch[1]);
                  frame++;
                }
              }
            }
          }
          else if ((cacheFlags & 0x4) != 0)
          {
            GLLib.log("SetForceShortFrameRC: You need to enable sprite_alwaysBsSkipFrameRc or export the sprite with BS_SKIP_FRAME_RC sprite flag to use this functionality!");
            if (GameConfig.usePrecomputedFrameRect)
              cacheFlags &= ~4;
            else
              GLLib.log("SetForceShortFrameRC: You need to enable sprite_usePrecomputedFrameRect to use this functionality!");
          }
        }
      }
    }
    catch (Exception e)
    {
      GLLib.assertTrue(false, new StringBuffer("Asprite.Load. error while loading sprite : ").append(e).toString());
    }
  }

  public final void getFrameRect(int[] rect, int frame, int x, int y, int transform)
  {
    boundLeft = Integer.MAX_VALUE;
    boundTop = Integer.MAX_VALUE;
    boundRight = Integer.MIN_VALUE;
    boundBottom = Integer.MIN_VALUE;
    operationMode = 1;
    paintAt((Graphics) null, frame, x, y, transform);
    operationMode = 0;
    rect[0] = boundLeft;
    rect[1] = boundTop;
    rect[2] = boundRight;
    rect[3] = boundBottom;
  }

  public final void getAnimFrameBounds(int[] rect, int anim, int aframe, int x, int y, int transform)
  {
    boundLeft = Integer.MAX_VALUE;
    boundTop = Integer.MAX_VALUE;
    boundRight = Integer.MIN_VALUE;
    boundBottom = Integer.MIN_VALUE;
    operationMode = 1;
    paintAFrameAt((Graphics) null, anim, aframe, x, y, transform);
    operationMode = 0;
    rect[0] = boundLeft;
    rect[1] = boundTop;
    rect[2] = boundRight;
    rect[3] = boundBottom;
  }

  public final void setCharMap(short[] map)
  {
    if (GameConfig.useNewTextRendering)
    {
      charMapCount = map[0];
      charMap = new short[charMapCount][];
      int pos = 1;
      for (int i = 0; i < charMapCount; i++)
      {
        charMap[i] = new short[2];
        charMap[i][0] = map[pos++];
        charMap[i][1] = map[pos++];
      }
      // remaining entries list the extra characters that collide in a bucket
      while (pos < map.length)
      {
        short bucket = map[pos++];
        short count = map[pos++];
        short[] entries = new short[(count << 1) + 2];
        entries[0] = charMap[bucket][0];
        entries[1] = charMap[bucket][1];
        for (int i = 0; i < count; i++)
        {
          entries[(i << 1) + 2] = map[pos++];
          entries[(i << 1) + 3] = map[pos++];
        }
        charMap[bucket] = entries;
      }
      originX = -getFrameModuleY(0, 0);
      lineHeight = getFrameModuleY(0, 1) + originX;
      updateLineSpacing();
      if (GameConfig.useNewTextRendering)
        spaceWidth = getFrameModuleX(mapChar(32), 0);
      else
        spaceWidth = getModuleWidth(0);
    }
    else
    {
      GLLib.log("SetCharMap: sprite_newTextRendering is FALSE so the character map can not be a short[]!");
    }
  }

  public final void setCharMap(byte[] map)
  {
    charWidthTable = map;
    updateLineSpacing();
    spaceWidth = getModuleWidth(0);
  }

  public final int[] getMarkerPositions(int frame, int markerId, int[] out)
  {
    int found = 0;
    if (GameConfig.useModuleShapes)
    {
      int count = countMarkers(frame, markerId);
      if (count > 0)
      {
        int needed = count << 1;
        if (out == null || out.length < needed)
        {
          out = new int[needed];
        }
        int modules = getFrameModuleType(frame);
        for (int i = 0; i < modules; i++)
        {
          int moduleId = getFrameModuleId(frame, i);
          if ((getFrameModuleFlags(frame, i) & 0x10) == 0 && getModuleOpType(moduleId) == 5 && (markerId == -1 || markerId == getMarkerId(moduleId)))
          {
            out[found] = getFrameModuleX(frame, i);
            out[found + 1] = getFrameModuleY(frame, i);
            found += 2;
          }
        }
        return out;
      }
    }
    else if (out != null)
    {
      int modules = getFrameModuleType(frame);
      int length = out.length;
      int pos = 0;
      for (int i = 0; i < modules && pos < length; i++)
      {
        if (markerId == getFrameModuleId(frame, i))
        {
          out[pos] = getFrameModuleX(frame, i);
          out[pos + 1] = getFrameModuleY(frame, i);
          pos += 2;
          found++;
        }
      }
      if (found != 0)
      {
        return out;
      }
    }
    out = null;
    return out;
  }

  public final short[] computeLineBreaks(String text, int maxWidth, int reserved)
  {
    if (lineBreaks == null)
    {
      lineBreaks = new short[GameConfig.lineBreakBufferSize];
    }
    int length = text.length();
    short lineWidth = 0;
    short count = 1;
    int lastSpace = 0;
    boolean savedBold = shadowOn;
    boolean savedUnderline = underlineOn;
    int savedPal = currentPalette;
    int wordStarted = 0;
    short wordWidth = 0;
    boolean bold = shadowOn;
    boolean underline = underlineOn;
    int palette = currentPalette;
    for (int i = 0; i < length; i++)
    {
      char c = text.charAt(i);
      if (c != ' ')
      {
        if (!GameConfig.useAltSpaceChar || c != markerChar)
        {
          if (GameConfig.useTextEscapes && c == '\\')
          {
            i++;
            bold = text.charAt(i) == '^' ? !bold : bold;
            continue;
          }
          if (c == '\n')
          {
            short[] breaks = lineBreaks;
            short next = (short) (count + 1);
            breaks[count] = (short) i;
            lineBreaks[next] = lineWidth;
            lineWidth = 0;
            wordWidth = 0;
            wordStarted = 0;
            count = (short) (next + 1);
            continue;
          }
          int frame;
          if (c < ' ')
          {
            if (c == '\u0001')
            {
              i++;
              continue;
            }
            if (c != '\u0002')
            {
              continue;
            }
            i++;
            frame = text.charAt(i);
          }
          else if (GameConfig.useNewTextRendering)
          {
            frame = mapChar(c);
          }
          else
          {
            frame = charWidthTable[c] & 0xFF;
          }
          int advance;
          if (GameConfig.useNewTextRendering)
          {
            if (frame > getFrameCount())
            {
              frame = 0;
            }
            advance = charWidth(frame) + getCharSpacing();
          }
          else
          {
            if (frame >= getFrameModuleType(0))
            {
              frame = 0;
            }
            advance = charWidth(frame) + getCharSpacing();
          }
          if (bold)
          {
            advance++;
          }
          wordWidth += (short) advance;
          lineWidth = (short) ((short) advance + lineWidth);
          if (lineWidth > maxWidth && wordStarted != 0)
          {
            for (int k = lastSpace; k >= 0; k--)
            {
              if (text.charAt(k) != ' ')
              {
                if (!GameConfig.useAltSpaceChar || text.charAt(k) != markerChar)
                {
                  break;
                }
              }
              if (!GameConfig.useAltSpaceChar && !GameConfig.enableStrictSsl || text.charAt(k) == ' ')
              {
                lineWidth -= (short) getSpaceWidth();
              }
            }
            short[] breaks = lineBreaks;
            short next = (short) (count + 1);
            breaks[count] = (short) (lastSpace + 1);
            lineBreaks[next] = (short) (lineWidth - wordWidth);
            count = (short) (next + 1);
            lineWidth = 0;
            i = lastSpace;
            wordStarted = 0;
            bold = savedBold;
          }
          continue;
        }
      }
      if (!GameConfig.useAltSpaceChar && !GameConfig.enableStrictSsl || c == ' ')
      {
        lineWidth = (short) ((short) getSpaceWidth() + lineWidth);
      }
      lastSpace = (short) i;
      if (lineWidth > maxWidth)
      {
        for (int k = lastSpace; k >= 0; k--)
        {
          if (text.charAt(k) != ' ')
          {
            if (!GameConfig.useAltSpaceChar || text.charAt(k) != markerChar)
            {
              break;
            }
          }
          if (!GameConfig.useAltSpaceChar && !GameConfig.enableStrictSsl || text.charAt(k) == ' ')
          {
            lineWidth -= (short) getSpaceWidth();
          }
        }
        for (; lastSpace < length; lastSpace = (short) (lastSpace + 1))
        {
          if (text.charAt(lastSpace) != ' ')
          {
            if (!GameConfig.useAltSpaceChar || text.charAt(lastSpace) != markerChar)
            {
              break;
            }
          }
        }
        i = (short) (lastSpace - 1);
        short[] breaks = lineBreaks;
        short next = (short) (count + 1);
        breaks[count] = (short) (i + 1);
        lineBreaks[next] = lineWidth;
        count = (short) (next + 1);
        lineWidth = 0;
        lastSpace = i;
        wordWidth = 0;
        wordStarted = 0;
        savedBold = bold;
        continue;
      }
      savedBold = bold;
      wordWidth = 0;
      wordStarted = 1;
    }
    short[] breaks = lineBreaks;
    short next = (short) (count + 1);
    breaks[count] = (short) length;
    lineBreaks[next] = lineWidth;
    lineBreaks[0] = (short) ((short) (next + 1) / 2);
    return lineBreaks;
  }

  final int getAFrameFlags(int anim, int aframe)
  {
    return afFlags[frameStart[anim] + aframe] & 0xF;
  }

  final void freePixelData()
  {
    unusedBytes3 = null;
    cachedShortData = null;
    palettes = null;
    pixelData = null;
    moduleDataOffsets = null;
  }

  final void setModuleMapping(int mapping)
  {
    if (GameConfig.useModuleMappings)
    {
      currentModuleMapping = mapping;
    }
  }

  public final void paintAt(Graphics g, int frame, int x, int y, int transform)
  {
    paintFrameWithOffset(g, frame, x, y, transform, 0, 0);
  }

  final void paintFrameScaled(Graphics g, int frame, int x, int y, int transform, int scale)
  {
    if (GameConfig.useEffectScale)
    {
      GLLib.enableEffect(13);
      GLLib.setScalePercent(scale);
      paintFrameWithOffset(g, frame, x, y, transform, 0, 0);
      GLLib.disableEffect(13);
    }
    else
    {
      GLLib.log("PaintFrameScaled: Functionality is not enabled, you must set pfx_useSpriteEffectScale to TRUE!");
    }
  }

  final void paintFrameModules(Graphics g, int frame, int x, int y, int transform, int offsetX, int offsetY)
  {
    int modules = getFrameModuleType(frame);
    if (modules > 0)
    {
      for (int i = 0; i < modules; i++)
      {
        paintFrameAll(g, frame, i, x, y, transform, offsetX, offsetY);
      }
    }
  }

  final void drawStringCentered(Graphics g, String text, int x, int y, int anchor)
  {
    int length = text.length();
    int lines = 2;
    for (int i = 0; i < length; i++)
    {
      if (text.charAt(i) == '\n')
      {
        lines++;
      }
    }
    int[] breaks = new int[lines];
    int i = 0;
    int count = 0;
    breaks[0] = -1;
    for (; i < length; i++)
    {
      if (text.charAt(i) == '\n')
      {
        count++;
        breaks[count] = i;
      }
    }
    int total = count + 1;
    breaks[total] = length;
    int step = getLineSpacingScaled() + getLineSpacing();
    int top = y - ((total - 1) * step >> 1);
    for (int line = 0; line < total; line++)
    {
      charStart = breaks[line] + 1;
      charEnd = breaks[line + 1];
      drawTextLine(g, text, x, top + line * step, anchor, false);
    }
    charStart = -1;
    charEnd = -1;
  }

  final void getAnimFrameBoundsDefault(int[] rect, int anim, int aframe, int x, int y, int transform)
  {
    getAnimFrameBounds(rect, anim, aframe, x, y, 0);
  }

  final int getAnimCount()
  {
    return frameExtraBytes == null ? 0 : frameExtraBytes.length;
  }

  public final int getAnimFrameCount(int anim)
  {
    return frameExtraBytes[anim] & 0xFF;
  }

  final int getAFrameX(int anim, int aframe)
  {
    return getAFrameOffsetX(frameStart[anim] + aframe);
  }

  public final void paintModuleSized(Graphics g, int module, int x, int y, int transform, int width, int height)
  {
    rectScratch[0] = width;
    rectScratch[1] = height;
    paintModule(g, module, x, y, transform, rectScratch);
  }

  final int getFrameCount()
  {
    return moduleTypes == null ? 0 : moduleTypes.length;
  }

  final int getAFrameY(int anim, int aframe)
  {
    return getAFrameOffsetY(frameStart[anim] + aframe);
  }

  public final int getPaletteCount()
  {
    return paletteCount;
  }

  final int getFrameModuleId(int frame, int fmodule)
  {
    int index = frameFirstModule[frame] + fmodule;
    byte[] flagsArray = moduleFlags;
    return GameConfig.allowShortIndexForFModules && (flags & 0x100000) != 0 ? (int) moduleIdsWide[index] : moduleIds[index] & 0xFF;
  }

  final int getCurrentBlend()
  {
    return currentBlend;
  }

  final void loadModuleMapping(int mapping, byte[] data)
  {
    int pos = 0;
    if (GameConfig.useModuleMappings)
    {
      if (moduleMappings[mapping] == null)
      {
        moduleMappings[mapping] = new short[moduleCount];
        for (int i = 0; i < moduleCount; i++)
        {
          moduleMappings[mapping][i] = (short) i;
        }
      }
      if (data != null)
      {
        while (pos < data.length)
        {
          int from = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
          int to = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
          moduleMappings[mapping][from] = (short) to;
        }
      }
    }
  }

  final int getLineSpacingScaled()
  {
    return GameConfig.useEffectScale && scalePercent >= 0 ? lineSpacing * scalePercent >> 8 : lineSpacing;
  }

  final int getAFrameFrame(int anim, int aframe)
  {
    int index = frameStart[anim] + aframe;
    int frame;
    if (GameConfig.allowShortIndexForAFrames && (flags & 0x200000) != 0)
      frame = afFrameIdsWide[index];
    else
      frame = afFrameIds[index] & 0xFF;
    return GameConfig.useAFrameIndexHighBits && (!GameConfig.allowShortIndexForAFrames || (flags & 0x200000) == 0) ? frame | (afFlags[index] & 0xC0) << 2 : frame;
  }

  public final void updateLineSpacing()
  {
    if (GameConfig.useNewTextRendering)
      lineSpacing = getFrameModuleY(0, 2) - getFrameModuleY(0, 1);
    else
      lineSpacing = getModuleHeight(0) >> 1;
  }

  final int getFontHeight()
  {
    return GameConfig.useEffectScale && scalePercent >= 0
        ? GameConfig.useNewTextRendering ? lineHeight * scalePercent >> 8 : GameConfig.useModuleWHShort ? (moduleHeight[0] & 0xFF) * scalePercent >> 8 : (moduleHeightByte[0] & 0xFF) * scalePercent >> 8
        : GameConfig.useNewTextRendering ? lineHeight : GameConfig.useModuleWHShort ? moduleHeight[0] & 0xFF : moduleHeightByte[0] & 0xFF;
  }

  public final int countMarkers(int frame, int markerId)
  {
    int count = 0;
    if (GameConfig.useModuleShapes)
    {
      int modules = getFrameModuleType(frame);
      for (int i = 0; i < modules; i++)
      {
        int moduleId = getFrameModuleId(frame, i);
        if ((getFrameModuleFlags(frame, i) & 0x10) == 0 && getModuleOpType(moduleId) == 5 && (markerId == -1 || markerId == getMarkerId(moduleId)))
        {
          count++;
        }
      }
    }
    return count;
  }

  final int getFrameWidth(int frame)
  {
    int width;
    if (GameConfig.usePrecomputedFrameRect)
    {
      width = (flags & 0x400) == 0 && (cacheFlags & 0x4) == 0 ? frameRectBytes[(frame << 2) + 2] & 0xFF : frameRectShorts[(frame << 2) + 2] & 0xFFFF;
    }
    else
    {
      getFrameRect(rectScratch, frame, 0, 0, 0);
      width = rectScratch[2] - rectScratch[0];
    }
    return width;
  }

  final int getFrameHeight(int frame)
  {
    int height;
    if (GameConfig.usePrecomputedFrameRect)
    {
      height = (flags & 0x400) == 0 && (cacheFlags & 0x4) == 0 ? frameRectBytes[(frame << 2) + 3] & 0xFF : frameRectShorts[(frame << 2) + 3] & 0xFFFF;
    }
    else
    {
      getFrameRect(rectScratch, frame, 0, 0, 0);
      height = rectScratch[3] - rectScratch[1];
    }
    return height;
  }

  final void freeModuleCache(int palette, int module)
  {
    if (GameConfig.useManualCacheRGBArrays && (cacheFlags & 0x1) != 0)
    {
      if (cacheRGBArrays != null && palette < cacheRGBArrays.length)
      {
        if (module == -1)
          cacheRGBArrays[palette] = null;
        else if (cacheRGBArrays[palette] != null)
          cacheRGBArrays[palette][module] = null;
      }
    }
    else if (paletteImageCache != null && palette < paletteImageCache.length)
    {
      if (module == -1)
        paletteImageCache[palette] = null;
      else if (paletteImageCache[palette] != null)
        paletteImageCache[palette][module] = null;
    }
  }

  final int getFrameX(int frame)
  {
    int x;
    if (GameConfig.usePrecomputedFrameRect)
    {
      x = (flags & 0x400) == 0 && (cacheFlags & 0x4) == 0 ? (int) frameRectBytes[frame << 2] : (int) frameRectShorts[frame << 2];
    }
    else
    {
      getFrameRect(rectScratch, frame, 0, 0, 0);
      x = rectScratch[0];
    }
    return x;
  }

  final int getCurrentPalette()
  {
    return currentPalette;
  }

  final int getFrameY(int frame)
  {
    int y;
    if (GameConfig.usePrecomputedFrameRect)
    {
      y = (flags & 0x400) == 0 && (cacheFlags & 0x4) == 0 ? (int) frameRectBytes[(frame << 2) + 1] : (int) frameRectShorts[(frame << 2) + 1];
    }
    else
    {
      getFrameRect(rectScratch, frame, 0, 0, 0);
      y = rectScratch[1];
    }
    return y;
  }

  final void modifyPaletteAlpha(int palette, int alpha)
  {
    boolean transparent = hasTransparency;
    boolean alphaPalette = hasAlpha;
    if (palette < 0)
    {
      GLLib.assertTrue(false, "ModifyPaletteAlpha: Trying to modify palette of negative index!");
    }
    if (palette >= paletteCount)
    {
      GLLib.assertTrue(false, new StringBuffer("ModifyPaletteAlpha: Trying to modify palette which is out-of-range: ").append(palette).toString());
    }
    int[] colors = (int[]) getPalette(0, palette);
    if (palettes == null)
    {
      GLLib.assertTrue(false, "ModifyPaletteAlpha: This palette data is null!");
    }
    int length = colors.length;
    if (alphaPalette)
    {
      for (int i = length - 1; i >= 0; i--)
      {
        colors[i] = ((colors[i] >>> 24) * alpha >> 8 & 0xFF) << 24 | colors[i] & 0xFFFFFF;
      }
    }
    else if (transparent)
    {
      int alphaBits = (alpha & 0xFF) << 24;
      for (int i = length - 1; i >= 0; i--)
      {
        if ((colors[i] & 0xFFFFFF) != 16711935 && colors[i] >> 24 != 0)
        {
          colors[i] = colors[i] & 0xFFFFFF | alphaBits;
        }
      }
    }
    else
    {
      int alphaBits = (alpha & 0xFF) << 24;
      for (int i = length - 1; i >= 0; i--)
      {
        colors[i] = colors[i] & 0xFFFFFF | alphaBits;
      }
    }
  }

  final void applyAlphaFromPalette(int palette, int alphaPalette)
  {
    int i = 0;
    if (palette < 0)
    {
      GLLib.assertTrue(false, "ModifyPaletteAlphaUsingAltPalette: trying to modify palette of negative index!");
    }
    if (palette >= paletteCount)
    {
      GLLib.assertTrue(false, new StringBuffer("ModifyPaletteAlphaUsingAltPalette: trying to modify palette which is out-of-range: ").append(palette).toString());
    }
    if (alphaPalette < 0)
    {
      GLLib.assertTrue(false, "ModifyPaletteAlphaUsingAltPalette: trying to use alpha palette of negative index!");
    }
    if (alphaPalette >= paletteCount)
    {
      GLLib.assertTrue(false, new StringBuffer("ModifyPaletteAlphaUsingAltPalette: trying to use alpha palette which is out-of-range: ").append(alphaPalette).toString());
    }
    hasTransparency = true;
    hasAlpha = true;
    int[] colors = (int[]) getPalette(0, palette);
    int[] alphaColors = (int[]) getPalette(0, alphaPalette);
    for (; i < colors.length; i++)
    {
      if ((colors[i] & 0xFFFFFF) != 16711935 && colors[i] >> 24 != 0)
      {
        colors[i] &= 0xFFFFFF;
        colors[i] |= (alphaColors[i] & 0xFF0000) << 8;
      }
    }
  }

  public final void setCachePool(int pool)
  {
    int i = 0;
    if (GameConfig.useCachePools)
    {
      cacheId = pool;
      if (GameConfig.useManualCacheRGBArrays && (cacheFlags & 0x1) != 0)
      {
        if (cacheRGBArrays == null)
        {
          cacheRGBArrays = new int[paletteCount][][];
          for (; i < paletteCount; i++)
          {
            cacheRGBArrays[i] = new int[moduleCount][];
          }
        }
      }
      else if (paletteImageCache == null)
      {
        paletteImageCache = new Image[paletteCount][];
        for (; i < paletteCount; i++)
        {
          paletteImageCache[i] = new Image[moduleCount];
        }
      }
    }
  }

  final void blendPalettes(int blend)
  {
    int hasAlphaResult = 0;
    if (blend < 0 || blend > 255)
    {
      GLLib.assertTrue(false, "PaletteBlending: Blend value must be [0,255]!");
    }
    if (blend < 0)
      blend = 0;
    else if (blend > 255)
      blend = 255;
    if (blend != currentBlend)
    {
      int sourceA = blendPaletteA;
      int sourceB = blendPaletteB;
      int target = blendResultPalette;
      boolean withColor = blendWithColor;
      if (blend < 0 || blend > 255)
      {
        GLLib.assertTrue(false, "PaletteBlending: Blend value must be [0,255]!");
      }
      if (sourceA < 0 || sourceA >= paletteCount)
      {
        GLLib.assertTrue(false, "PaletteBlending: Palette parameter 1 must be a valid palette");
      }
      if (target < 0 || target >= paletteCount)
      {
        GLLib.assertTrue(false, "PaletteBlending: Palette parameter 3 must be a valid palette");
      }
      if (!withColor && (sourceB < 0 || sourceB >= paletteCount))
      {
        GLLib.assertTrue(false, "PaletteBlending: Palette parameter 2 must be a valid palette");
      }
      int[] paletteA = (int[]) getPalette(0, sourceA);
      int[] result = (int[]) getPalette(0, target);
      int colors = paletteSizes[0];
      if (!withColor)
      {
        int[] paletteB = (int[]) getPalette(0, sourceB);
        if (blend < 0 || blend > 255)
        {
          GLLib.assertTrue(false, "PaletteBlending: Blend value must be [0,255]!");
        }
        if (paletteA == null || paletteA.length < colors)
        {
          GLLib.assertTrue(false, new StringBuffer("PaletteBlending: Palette array palA must be a valid palette with min size: ").append(colors).toString());
        }
        if (paletteB == null || paletteB.length < colors)
        {
          GLLib.assertTrue(false, new StringBuffer("PaletteBlending: Palette array palB must be a valid palette with min size: ").append(colors).toString());
        }
        if (result == null || result.length < colors)
        {
          GLLib.assertTrue(false, new StringBuffer("PaletteBlending: Palette array palR must be a valid palette with min size: ").append(colors).toString());
        }
        while (--colors >= 0)
        {
          int colorA = paletteA[colors];
          if ((0xFFFFFF & colorA) == 16711935)
          {
            result[colors] = 16711935;
            hasAlphaResult = 1;
            continue;
          }
          int colorB = paletteB[colors];
          int redBlue = colorA & 0xFF00FF;
          result[colors] = redBlue + (((colorB & 0xFF00FF) - redBlue) * blend >> 8) & 0xFF00FF;
          int alphaGreen = colorA >> 8 & 0xFF00FF;
          result[colors] = ((colorB >> 8 & 0xFF00FF) - alphaGreen) * blend + (alphaGreen << 8) & ~0xFF00FF | result[colors];
          if ((result[colors] & ~0xFFFFFF) != -16777216)
          {
            hasAlphaResult = 1;
          }
        }
      }
      else
      {
        int redBlue = (sourceB & 0xFF00FF) * blend;
        int alphaGreen = (sourceB >> 8 & 0xFF00FF) * blend;
        int inverse = 256 - blend;
        hasAlphaResult = 0;
        while (--colors >= 0)
        {
          if ((paletteA[colors] & 0xFFFFFF) == 16711935)
          {
            result[colors] = 16711935;
            hasAlphaResult = 1;
            continue;
          }
          result[colors] = (paletteA[colors] & 0xFF00FF) * inverse + redBlue >> 8 & 0xFF00FF;
          result[colors] |= (paletteA[colors] >> 8 & 0xFF00FF) * inverse + alphaGreen & ~0xFF00FF;
          if ((result[colors] & ~0xFFFFFF) != -16777216)
          {
            hasAlphaResult = 1;
          }
        }
      }
      if (hasAlphaResult == 0 && hasTransparency) {}
      currentBlend = blend;
    }
  }
}
