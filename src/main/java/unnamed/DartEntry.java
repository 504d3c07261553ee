/*
 * Names a Dart function and the bundle path that holds it. libraryUri is always null here, which
 * selects the default library.
 */
package unnamed;

/** A Dart entrypoint: a function in a bundle, in the default library (Flutter DartEntrypoint). */
public final class DartEntry {
    public final String bundlePath;
    public final String libraryUri;
    public final String functionName;

    public DartEntry(String bundlePath, String functionName) {
        this.bundlePath = bundlePath;
        this.libraryUri = null;
        this.functionName = functionName;
    }
}
