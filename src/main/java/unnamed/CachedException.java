package unnamed;

/**
 * Caches and reuses an instance of {@link ReaderException}. To obtain an instance, please
 * call {@link #getInstance()}.
 */
public final class CachedException extends ReaderException {

  public static final CachedException CACHED;
    static {
        CACHED = new CachedException();
        // The shared instance has no stack trace, so throwing it costs no trace capture.
        CACHED.setStackTrace(NO_TRACE);
    }

  public static CachedException getInstance() {
    // When stack traces are wanted, each call gets a fresh instance with its own trace.
    if (ReaderException.isStackTrace) {
      return new CachedException();
    }
    return CACHED;
  }

  public CachedException() {}

  public CachedException(Throwable cause) {
    super(cause);
  }

}
