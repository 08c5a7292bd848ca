/*
 * Holds what a reference to a callable needs: an optional bound receiver, the declaring class, a
 * name, a signature and whether the owner is a package rather than a class. Subclasses build the
 * full Kotlin reflection object in computeReflected. getReflected builds it on the first call and
 * keeps it in a transient field, so it is not serialized and is rebuilt after deserialization.
 */
package app.reflect;

import java.io.Serializable;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KCallable;
import kotlin.reflect.KDeclarationContainer;

public abstract class CallableReference implements KCallable, Serializable {
    /**
     * Default receiver for references not bound to an object, so getBoundReceiver returns this
     * marker rather than null.
     */
    public static final Object NO_RECEIVER = NoReceiverHolder.INSTANCE;
    private transient KCallable reflected;

    protected final Object receiver;
    private final Class owner;
    private final String name;
    private final String signature;
    private final boolean isTopLevel;

    public CallableReference() {
        this(NO_RECEIVER);
    }

    protected CallableReference(Object receiver) {
        this(receiver, null, null, null, false);
    }

    /**
     * The shorter constructors pass null for owner, name and signature, so getOwner, getName and
     * getSignature can all return null.
     */
    protected CallableReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public KCallable getReflected() {
        KCallable reflected = this.reflected;
        if (reflected == null) {
            reflected = computeReflected();
            this.reflected = reflected;
        }
        return reflected;
    }

    protected abstract KCallable computeReflected();

    public Object getBoundReceiver() {
        return receiver;
    }

    public String getName() {
        return name;
    }

    public KDeclarationContainer getOwner() {
        if (owner == null) return null;
        // isTopLevel decides whether owner is wrapped as a Kotlin package or as a Kotlin class.
        return isTopLevel ? Reflection.getOrCreateKotlinPackage(owner) : Reflection.getOrCreateKotlinClass(owner);
    }

    public String getSignature() {
        return signature;
    }

    // Marker used as the receiver of references that are not bound to an object. Deserialization
    // gives back the shared instance, so equality with NO_RECEIVER holds.
    private static class NoReceiverHolder implements Serializable {
        private static final NoReceiverHolder INSTANCE = new NoReceiverHolder();

        private Object readResolve() {
            return INSTANCE;
        }
    }
}
