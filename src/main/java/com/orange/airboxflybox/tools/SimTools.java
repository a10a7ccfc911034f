package com.orange.airboxflybox.tools;

/**
 * String.matches requires the whole string to match, so "12345" passes as a PIN but " 1234" fails.
 * Only ASCII digits count, and a null argument throws.
 */
public final class SimTools {

    private SimTools() {
    }

    /**
     * Check is PIN is well formatted : 4 to 8 digits
     *
     * @param pin : PIN to be checked
     * @return true if it is well formatted
     */
    public static boolean isPinWellFormed(final String pin) {
        // regexp
        final String regexp = "[0-9]{4,8}";
        // return match
        return pin.matches(regexp);
    }

    /**
     * Check is PUK is well formatted : 8 digits
     *
     * @param puk : PUK to be checked
     * @return true if it is well formatted
     */
    public static boolean isPukWellFormed(final String puk) {
        // regexp
        final String regexp = "[0-9]{8}";
        // return match
        return puk.matches(regexp);
    }
}
