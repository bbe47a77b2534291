package com.solsatra.android.GloftAVEN;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that also loads the J2ME layer's stand-ins (javax.microedition.*, in stubs/) in
 * its sandbox. Robolectric never loads a javax.* class there itself, so those stand-ins would see the
 * plain android-all classes (no native graphics, another Activity class) instead of the sandbox's.
 */
public class J2meTestRunner extends RobolectricTestRunner
{
  public J2meTestRunner(Class<?> testClass) throws InitializationError
  {
    super(testClass);
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
  {
    InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
    return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
        b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
        b.packagesToNotInstrument, b.classesToNotInstrumentRegex)
    {
      @Override
      public boolean shouldAcquire(String name)
      {
        return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
      }
    };
  }
}
