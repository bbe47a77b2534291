/*
 * Holds one country's name, currency, code and dialing prefix. Two entries are equal when their
 * country codes match ignoring case, and an entry without a code equals nothing, not even itself.
 */
package com.solsatra.android.GloftAVEN;

public final class CountryEntry {
    String countryName = null;
    String currency = null;
    String countryCode = null;
    String dialingPrefix = null;

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || countryCode == null) {
            return false;
        }

        if (!(obj instanceof CountryEntry)) {
            return false;
        }

        return (countryCode.equalsIgnoreCase(((CountryEntry) obj).countryCode));
    }
}
