package com.solsatra.android.GloftAVEN;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(J2meTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "com.solsatra.android.GloftAVEN")
public class DemoTest {
  @Test
  public void explore() throws Exception {
    Host.setDevice("Google", "Pixel 4a"); Host.setNoSim(); Host.setLocale(java.util.Locale.UK); Host.setFreeStorage("/", 1L << 30); Host.installInbox();
    Host.trapExit();
    try {
      ActivityController<Start> c = Robolectric.buildActivity(Start.class).setup();
      Start s = c.get();
      View content = ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
      System.out.println("layout " + s.getResources().getResourceEntryName(content.getSourceLayoutResId()));
      System.out.println("text " + ((TextView) s.findViewById(R.id.text_view_trials_messasge)).getText());
      long t0 = System.currentTimeMillis();
      System.out.println("cur " + t0 + " " + android.os.SystemClock.uptimeMillis());
      s.findViewById(R.id.button_play_demo).performClick();
      ShadowActivity.IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
      System.out.println("started " + r.intent + " " + r.requestCode + " " + r.intent.getStringExtra("IS_DEMO"));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
      System.out.println("cur after " + (System.currentTimeMillis() - t0) + " app " + (System.currentTimeMillis() - SmsModel.demoStartTime));
      c.pause().stop();
      ActivityController<StartGame> g = Robolectric.buildActivity(StartGame.class, r.intent).setup();
      System.out.println("gl " + GloftAVEN.gl); Start.pauseDemoOnMinimize=false;
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
      Intent next = shadowOf(s).getNextStartedActivity();
      System.out.println("next " + next + " ended " + SmsModel.demoEnded);
      GloftAVEN.gl.pause();
    } finally { Host.releaseExit(); }
  }
}
