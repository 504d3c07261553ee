package unnamed;

/** Base of a record. */
public abstract class BaseRecord {
}
