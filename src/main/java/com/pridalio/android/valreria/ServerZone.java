package com.pridalio.android.valreria;

/**
 * Which settings host the SDK talks to. REAL is the default; any other zone selects the alpha
 * host (see ConsoleThread).
 */
public enum ServerZone {
    REAL, ALPHA
}
