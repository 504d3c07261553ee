/*
 * Immutable pair of an integer format code and an item array; the two-term constructor fixes the
 * format to 62, and the other constructors take it from the caller.
 */
package unnamed;

public final class ParamList {
    public final int format;
    public final Object[] items;

    public ParamList(Term first, Term second){
        this.format = 62;
        this.items = new Term[] {first, second};
    }
    public ParamList(int format, Term item) {
        this.format = format;
        this.items = new Term[]{item};
    }

    public ParamList(int format, Object[] items) {
        this.format = format;
        this.items = items;
    }
}
