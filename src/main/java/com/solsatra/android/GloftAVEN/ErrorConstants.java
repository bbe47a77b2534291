/*
 * Defines one constant, the negation of GLLib.scale(10), computed once at interface
 * initialization.
 */
package com.solsatra.android.GloftAVEN;

interface ErrorConstants {
   int negativeErrorCode = -GLLib.scale(10);
}
