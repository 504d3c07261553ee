/*
 * Example: a code with spaces around it comes back without them, and a code of only whitespace
 * throws IllegalArgumentException.
 */
package unnamed;

/** Activation codes are checked by the server; here they are only trimmed and must not be blank. */
public final class ActivationCodec {
    public static String normalize(String code) {
        String trimmed = code.trim();
        if (trimmed.isEmpty()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return trimmed;
    }
}
