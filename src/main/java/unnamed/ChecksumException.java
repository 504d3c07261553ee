package unnamed;

/** A row was read but its check digit did not match. */
public final class ChecksumException extends ReaderException {
}
