/*
 * Base for a Kotlin function reference that carries a fixed arity plus the receiver, owner, name
 * and signature held by CallableMember. reflected returns this object itself. When that result
 * becomes the cached delegate, toString prints a fixed fallback text and equals compares other
 * KCallables against this object.
 */
package unnamed;

import kotlin.Function;
import kotlin.jvm.internal.FunctionBase;
import kotlin.reflect.KCallable;

public abstract class ReflectiveFunction extends CallableMember implements FunctionBase, KCallable, Function {
    public final int arity;

    public ReflectiveFunction(int arity, Object receiver, Class ownerClass, String name, String signature, int flags) {
        // Only bit 0 of flags is passed on, as a boolean.
        super(receiver, ownerClass, name, signature, (flags & 1) == 1);
        this.arity = arity;
    }

    public final KCallable reflected()
    {
        Reflection.factory.getClass();
        return this;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final boolean equals(Object other) {
        KCallable reflected;
        if (other == this) {
            return true;
        } else if (other instanceof ReflectiveFunction) {
            ReflectiveFunction otherFunction = (ReflectiveFunction) other;
            // Two references are equal when name, signature, receiver and resolved owner all
            // match; arity is not compared.
            return this.name.equals(otherFunction.name) && this.signature.equals(otherFunction.signature) && this.receiver.equals(otherFunction.receiver) && this.resolve().equals(otherFunction.resolve());
        } else if (other instanceof KCallable) {
            if ((reflected = this.cachedDelegate) == null) {
                reflected = this.reflected();
                this.cachedDelegate = reflected;
            }
            return other.equals(reflected);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // The receiver is left out, which keeps equal references equal in hash; references that
        // differ only in receiver share a hash.
        return ((this.resolve().hashCode() * 31) + this.name.hashCode()) * 31 + this.signature.hashCode();
    }

    @Override
    public final String toString() {
        KCallable reflected;
        if ((reflected = this.cachedDelegate) == null) {
            reflected = this.reflected();
            this.cachedDelegate = reflected;
        }

        if (reflected != this) {
            return reflected.toString();
        } else {
            // Example: name "<init>" gives "constructor (Kotlin reflection is not available)", and
            // name "run" gives "function run (Kotlin reflection is not available)".
            return "<init>".equals(name) ? "constructor (Kotlin reflection is not available)" : "function " + name + " (Kotlin reflection is not available)";
        }
    }
}
