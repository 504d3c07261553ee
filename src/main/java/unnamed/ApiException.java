/*
 * The error code is also the exception's message; both fields are final and set only in the
 * constructor.
 */
package unnamed;

/** A refused server request: message is the error code, code the HTTP status. */
public final class ApiException extends RuntimeException {
    public final String message;
    public final int code;

    public ApiException(String message, int code) {
        super(message);
        this.message = message;
        this.code = code;
    }
}
