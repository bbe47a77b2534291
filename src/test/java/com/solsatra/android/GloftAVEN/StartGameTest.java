/*
 * Tests how StartGame starts under Robolectric along two paths. With free storage it checks the
 * statics the start sets, draws the GameController view into a Bitmap to find the scaled
 * placeholder rectangle, and checks that the view's thread stops on pause and comes back on
 * resume. With no free storage it checks that a low-memory dialog appears in the device language,
 * falling back to English, and that its button or the back key ends the app with status 0. Every
 * test starts with a.NR false and GloftAVEN.gl null, and the game a test leaves behind is paused
 * and dropped.
 */
package com.solsatra.android.GloftAVEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.solsatra.android.wrapper.WrapperConfig;

import java.util.Locale;

import javax.microedition.b.c;
import javax.microedition.midlet.a;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(Host.Runner.class)
public class StartGameTest
{
  @Before
  public void freshProcess()
  {
    // Cleared before every test because startWithoutStorage asserts that a.NR turns true, which
    // only proves something if it starts false.
    a.NR = false;
    GloftAVEN.gl = null;
  }

  @After
  public void stopGame()
  {
    // Pauses a game a test left running before the static reference is dropped.
    if (GloftAVEN.gl != null)
      GloftAVEN.gl.pause();
    GloftAVEN.gl = null;
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void withFreeStorageTheMidletStartsAndPaintsThePlaceholderSprite()
  {
    // 1L << 20 is 1,048,576 bytes free on the files directory, enough for the start to reach the
    // game view; startWithoutStorage passes 0 instead to get the dialog.
    Host.setFreeStorage(RuntimeEnvironment.getApplication().getFilesDir().getPath(), 1L << 20);
    ActivityController<StartGame> controller = Robolectric.buildActivity(StartGame.class).setup();
    StartGame game = controller.get();
    assertSame(game, a.MW);
    assertSame(game, a.MX);
    assertFalse(a.NR);
    assertEquals("landscape", WrapperConfig.orientation);
    assertEquals("101", a.VERSION);
    assertEquals(1.5F, c.scaleX, 0F);

    GameController screen = GloftAVEN.gl;
    assertSame(screen, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // From the centre, the 32 by 32 rectangle scaled by 1.5 covers 48 by 48 pixels, so (x + 24, y
    // + 24) lies inside it and (x - 10, y - 10) lies above and to the left of it, on the black
    // background.
    int x = screen.getWidth() / 2;
    int y = screen.getHeight() / 2;
    // the 32 x 32 rectangle has its top-left at the centre, drawn 1.5 times as large
    assertEquals(0xFF3366CC, bitmap.getPixel(x + 24, y + 24));
    assertEquals(0xFF000000, bitmap.getPixel(x - 10, y - 10));

    // Kept in a local because screen.thread is null after the pause, and the old thread must still
    // be checked for being stopped.
    Thread thread = screen.thread;
    assertTrue(thread.isAlive());
    controller.pause();
    assertFalse(thread.isAlive());
    assertNull(screen.thread);
    // Resume gives the same screen a new live thread; the static GloftAVEN.gl still points at that
    // screen.
    controller.resume();
    assertTrue(screen.thread.isAlive());
    assertSame(screen, GloftAVEN.gl);
  }

  @Test
  public void withNoFreeStorageTheLowMemoryDialogShowsInTheDeviceLanguageAndEndsTheApp()
  {
    Host.trapExit();
    try
    {
      AlertDialog dialog = startWithoutStorage(Locale.FRANCE, R.string.LOW_MEMORY_FR, R.string.LOW_MEMORY_OK_FR);
      try
      {
        // The click posts its work to the main looper, and idle runs it; the trapped exit may
        // surface from either call as a RuntimeException.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
      }
      catch (RuntimeException trapped)
      {
        // the trapped System.exit, possibly wrapped by the looper
      }
      // Whichever way the exit surfaced, the trap must have recorded status 0.
      assertEquals(Integer.valueOf(0), Host.exitStatus());
    }
    finally
    {
      Host.releaseExit();
    }
    // Trapped again for the second locale, after the first round's trap was released in the
    // finally block.
    Host.trapExit();
    try
    {
      // A Dutch device is expected to get the English message and button text.
      AlertDialog dialog = startWithoutStorage(new Locale("nl"), R.string.LOW_MEMORY_EN, R.string.LOW_MEMORY_OK_EN);
      // Here the exit comes straight from the back key on the dialog, so Host.Exit is thrown
      // without the looper in between.
      assertThrows(Host.Exit.class, () -> dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
      assertEquals(Integer.valueOf(0), Host.exitStatus());
    }
    finally
    {
      Host.releaseExit();
    }
  }

  /**
   * Starts StartGame with 0 bytes free in the given locale and returns the dialog it shows, after
   * checking that its message and positive button match the given string resources, that a.NR is
   * set and that no game view was made.
   */
  private static AlertDialog startWithoutStorage(Locale locale, int message, int button)
  {
    Host.setLocale(locale);
    Host.setFreeStorage(RuntimeEnvironment.getApplication().getFilesDir().getPath(), 0);
    // Reset here as well, because @Before runs once per test and this helper runs twice in one
    // test.
    a.NR = false;
    StartGame game = Robolectric.buildActivity(StartGame.class).setup().get();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(game.getString(message), shadowOf(dialog).getMessage().toString());
    assertEquals(game.getString(button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    assertTrue(a.NR);
    assertNull(GloftAVEN.gl);
    return dialog;
  }
}
