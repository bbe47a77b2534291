/*
 * The game's screen: a canvas that init puts on the MIDlet's display, painting the placeholder
 * sprite's first animation (assets/placeholder.sprite, loaded through Sprite.load). The thread that
 * resume starts and pause stops steps the aframes, holding each for its getAFrameTime in ticks,
 * and asks for a repaint on every tick.
 */
package com.solsatra.android.GloftAVEN;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.b.c;
import javax.microedition.b.o;
import javax.microedition.lcdui.Graphics;

final class GameController extends c implements Runnable
{
  private static final String SPRITE_ASSET = "placeholder.sprite";
  private static final int TICK_MS = 66;
  private final GloftAVEN midlet;
  private final o display;
  private final Sprite sprite = new Sprite();
  private volatile int aframe = 0;
  volatile Thread thread = null;
  
  GameController(GloftAVEN midlet, o display)
  {
    super(midlet);
    this.midlet = midlet;
    this.display = display;
  }
  
  final void init()
  {
    try (InputStream in = midlet.getAssets().open(SPRITE_ASSET))
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      for (int n; (n = in.read(buffer)) > 0; )
        bytes.write(buffer, 0, n);
      sprite.load(bytes.toByteArray(), 0);
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Cannot read " + SPRITE_ASSET, e);
    }
    display.setCurrent(this);
  }
  
  final void resume()
  {
    if (thread == null)
    {
      thread = new Thread(this, "game");
      thread.start();
    }
  }
  
  final void pause()
  {
    Thread running = thread;
    thread = null;
    if (running != null)
    {
      running.interrupt();
      try
      {
        running.join();
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
  }
  
  @Override
  public final void run()
  {
    int ticks = 0;
    while (thread == Thread.currentThread())
    {
      if (++ticks >= sprite.getAFrameTime(0, aframe))
      {
        ticks = 0;
        aframe = (aframe + 1) % sprite.getAnimFrameCount(0);
      }
      repaint();
      try
      {
        Thread.sleep(TICK_MS);
      }
      catch (InterruptedException e)
      {
        return;
      }
    }
  }
  
  @Override
  protected final void paint(Graphics g)
  {
    int width = (int) (getWidth() / c.scaleX);
    int height = (int) (getHeight() / c.scaleY);
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    sprite.paintAFrame(g, 0, aframe, width / 2, height / 2, 0, 0, 0);
  }
}
