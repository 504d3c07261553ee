/*
 * Abstract base that adds nothing to Checks; subclasses inherit its members unchanged.
 */
package unnamed;

public abstract class BaseComponent extends Checks {}
