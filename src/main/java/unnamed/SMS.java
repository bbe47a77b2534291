/*
 * Empty subclass of the GloftAVEN SMS class, inheriting all its behavior unchanged.
 */
package unnamed;

public class SMS extends com.solsatra.android.GloftAVEN.SMS {}
