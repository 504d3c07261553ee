/*
 * Wraps an iterator as a Sequence and collects a sequence into a list, picking the list form by
 * size.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.EmptyList;
import kotlin.sequences.Sequence;

public abstract class Sequences extends SequencesBase {

    public static Sequence toSequence(Iterator it) {
        return new SequenceImpl(new IteratorWrapper(it));
    }

    /**
     * An empty sequence gives EmptyList.INSTANCE and one element gives a singleton list. Only two
     * or more elements allocate an ArrayList, so callers cannot assume the result is an ArrayList.
     */
    public static List toList(Sequence sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return SingletonLists.of(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
