package unnamed;

/** Empty base of StringUtils. */
public abstract class TextBase {
}
