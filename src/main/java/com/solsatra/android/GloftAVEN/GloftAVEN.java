/*
 * Forwards host lifecycle calls to one lazily created GameController: the first ay call builds and
 * initializes it, each ay call resumes it, and az pauses it.
 */
package com.solsatra.android.GloftAVEN;

import javax.microedition.b.o;
import javax.microedition.midlet.a;

public class GloftAVEN extends a
{
  public static GloftAVEN instance;
  static GameController gl = null;
  
  public GloftAVEN()
  {
    instance = this;
  }
  
  @Override
  public final void ay()
  {
    if (gl == null)
    {
      gl = new GameController(this, o.b(this));
      gl.init();
    }
    gl.resume();
  }
  
  @Override
  public final void az()
  {
    gl.pause();
  }
}
