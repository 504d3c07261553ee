/*
 * Abstract base that fixes an integer type code for subclasses at construction.
 */
package unnamed;

public abstract class TypedHolder{

    public final int type;
    
    public TypedHolder(int type)
    {
        this.type = type;
    
    }
    
}
