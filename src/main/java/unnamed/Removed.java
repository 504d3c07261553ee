/*
 * Holds one removed element in a final field and prints it as Removed[element].
 */
package unnamed;

public final class Removed {
    public final Element item;

    public Removed(Element element) {
        this.item = element;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.item + "]";
    }
}
