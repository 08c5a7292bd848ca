/*
 * Gives property references value equality, hashing and readable text. Two property references are
 * equal when their owner, name, signature and bound receiver match. Any other KProperty is
 * compared against this reference's reflected form.
 */
package app.reflect;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KCallable;
import kotlin.reflect.KProperty;

public abstract class PropertyReference extends CallableReference implements KProperty {
    public PropertyReference() {
    }

    public PropertyReference(Object receiver, Class owner, String name, String signature, int flags) {
        // Bit 0 of flags sets isTopLevel: flags 3 gives 3 & 1 = 1, so top level, while flags 2
        // gives 0.
        super(receiver, owner, name, signature, (flags & 1) == 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;

        if (obj instanceof PropertyReference) {
            PropertyReference other = (PropertyReference) obj;
            return getOwner().equals(other.getOwner()) &&
                    getName().equals(other.getName()) &&
                    getSignature().equals(other.getSignature()) &&
                    Intrinsics.areEqual(getBoundReceiver(), other.getBoundReceiver());
        }

        if (obj instanceof KProperty) {
            return obj.equals(getReflected());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The receiver is left out of the hash, so references that differ only by receiver share a
        // hash, while equal references still hash alike.
        return (getOwner().hashCode() * 31 + getName().hashCode()) * 31 + getSignature().hashCode();
    }

    @Override
    public String toString() {
        KCallable reflected = getReflected();
        // computeReflected may hand back the reference itself, which is read as full reflection
        // being unavailable, so a fallback text is built instead.
        if (reflected != this) {
            return reflected.toString();
        }
        return "property " + getName() + " (Kotlin reflection is not available)";
    }
}
