/*
 * Checks the same-package PropertyReference base through a minimal subclass: equality and hashing
 * by owner, name, signature and receiver, equality after Java serialization for an unbound
 * reference, the toString fallback when no reflected form exists, and how flags decide whether the
 * owner is a class.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

import kotlin.reflect.KCallable;
import kotlin.reflect.KClass;
import kotlin.reflect.KProperty;
import kotlin.reflect.KType;
import kotlin.reflect.KVisibility;

import org.junit.Test;

public class PropertyReferenceTest {

    /** A reference whose reflected form is the given one, or itself when none is given. */
    private static class Reference extends PropertyReference {
        private final KCallable reflected;

        Reference(Object receiver, String name, int flags, KCallable reflected) {
            // The owner is always this test class and the signature follows the getter shape, so
            // the name count gives "getcount()I".
            super(receiver, PropertyReferenceTest.class, name, "get" + name + "()I", flags);
            this.reflected = reflected;
        }

        @Override protected KCallable computeReflected() { return reflected == null ? this : reflected; }
        /**
         * These members exist only to satisfy abstract methods; no test here calls them directly.
         */
        @Override public KProperty.Getter getGetter() { return null; }
        @Override public boolean isLateinit() { return false; }
        @Override public boolean isConst() { return false; }
        @Override public Object call(Object... args) { return null; }
        @Override public Object callBy(Map args) { return null; }
        @Override public List getParameters() { return null; }
        @Override public KType getReturnType() { return null; }
        @Override public List getTypeParameters() { return null; }
        @Override public KVisibility getVisibility() { return null; }
        @Override public boolean isFinal() { return false; }
        @Override public boolean isOpen() { return false; }
        @Override public boolean isAbstract() { return false; }
        @Override public boolean isSuspend() { return false; }
        @Override public List getAnnotations() { return null; }
        /**
         * Only the reference named shown with nothing reflected reports a fixed Kotlin-style text,
         * so an outer reference can show that as its reflected form; every other case uses the
         * base class.
         */
        @Override public String toString() { return reflected == null && getName().equals("shown") ? "val shown: Int" : super.toString(); }
    }

    @Test
    public void referencesAreEqualOnlyWithTheSameOwnerNameSignatureAndReceiver() {
        Object receiver = new Object();
        Reference reference = new Reference(receiver, "count", 0, null);
        Reference same = new Reference(receiver, "count", 0, null);
        assertEquals(reference, same);
        assertEquals(reference.hashCode(), same.hashCode());
        // Changing only the receiver, or only the name and with it the signature, breaks equality.
        assertNotEquals(reference, new Reference(new Object(), "count", 0, null));
        assertNotEquals(reference, new Reference(receiver, "size", 0, null));
    }

    @Test
    public void unboundReferenceStaysEqualAfterSerialization() throws Exception {
        // NO_RECEIVER marks an unbound reference; the round trip must leave it comparing equal,
        // which the receiver part of equality requires.
        Reference unbound = new Reference(CallableReference.NO_RECEIVER, "count", 0, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(unbound);
        out.close();
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(unbound, copy);
    }

    @Test
    public void toStringGivesTheReflectedFormOrTheFallback() {
        // The first reference shows its reflected form's text; the second reflects itself, and the
        // base class then falls back to the fixed note.
        assertEquals("val shown: Int", new Reference(null, "count", 0, new Reference(null, "shown", 0, null)).toString());
        assertEquals("property count (Kotlin reflection is not available)", new Reference(null, "count", 0, null).toString());
    }

    @Test
    public void flagBitZeroMakesThePackageTheOwner() {
        // Flags 1 has bit zero set, so the owner is not a KClass; flags 2 leaves it clear and the
        // owner is the class.
        assertFalse(new Reference(null, "count", 1, null).getOwner() instanceof KClass);
        assertTrue(new Reference(null, "count", 2, null).getOwner() instanceof KClass);
    }
}
