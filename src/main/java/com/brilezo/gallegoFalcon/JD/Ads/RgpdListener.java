/*
 * Callback through which Rgpd signals that its consent flow may continue.
 */
package com.brilezo.gallegoFalcon.JD.Ads;

public interface RgpdListener {
    void rgpdNext();
}
