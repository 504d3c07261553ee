package unnamed;

/** One item of a ParamList. */
public interface Term {
}
