/*
 * Empty final subclass of BaseRecord that adds no state or behavior.
 */
package unnamed;

public final class NoOpRoot extends BaseRecord {
}
