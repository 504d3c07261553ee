package unnamed;

/** Empty base of Sequences. */
public abstract class SequencesBase {
}
