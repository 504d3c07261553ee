/*
 * Immutable value key made of two Keys and a Priority, with null-safe equality over all three
 * fields.
 */
package unnamed;

import java.util.Objects;

public final class KeyTriple {
    public final Key first;
    public final Key second;
    public final Priority third;

    public KeyTriple(Key first, Key second, Priority third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof KeyTriple)) {
            return false;
        }
        KeyTriple o = (KeyTriple) other;
        return Objects.equals(this.first, o.first)
                && Objects.equals(this.second, o.second)
                && Objects.equals(this.third, o.third);
    }

    @Override
    public final int hashCode() {
        // XOR combines the hashes, so swapping first and second keeps the hash the same while
        // equals still tells the triples apart.
        return (Objects.hashCode(this.first) ^ Objects.hashCode(this.second))
                ^ Objects.hashCode(this.third);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("[ ");
        sb.append(this.first);
        sb.append(" , ");
        sb.append(this.second);
        sb.append(" : ");
        // Prints the priority's value field rather than the priority object.
        sb.append(this.third == null ? "null" : this.third.value);
        sb.append(" ]");
        return sb.toString();
    }
}
