/*
 * Exposes one constant, fixed at interface initialization by GLLib.scale(132).
 */
package com.solsatra.android.GloftAVEN;

interface GLConstants {
   int scaledValue = GLLib.scale(132);
}
