package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.ClassReference;
import kotlin.reflect.KCallable;
import kotlin.reflect.KClass;

/** Base for callable references holding a receiver, owner class, name and signature. */
public abstract class CallableMember implements KCallable, Serializable {
	/**
	 * Transient, so it is not serialized and is null after deserialization.
	 */
	public transient KCallable cachedDelegate;
    public final Class<?> ownerClass;
    public final Object receiver;
    public final boolean isStatic;
    public final String name;
    public final String signature;

    public CallableMember(Object receiver, Class<?> ownerClass, String name, String signature, boolean isStatic) {
        this.receiver = receiver;
        this.ownerClass = ownerClass;
        this.name = name;
        this.signature = signature;
        this.isStatic = isStatic;
    }

    /** @return the class reference of the owner class*/
    public final KClass resolve() {
        if (isStatic) {
            Reflection.factory.getClass();
            return new ClassReference(ownerClass);
        } else return Reflection.getKotlinClass(ownerClass);
    }

}
