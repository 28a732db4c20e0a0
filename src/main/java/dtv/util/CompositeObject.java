package dtv.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An immutable value made of several elements; equal when its class and elements are equal.
 */
public class CompositeObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object[] elements_;

    /**
     * @param argElements the elements, in order
     */
    public CompositeObject(Object... argElements) {
        // This is a shallow copy: later changes to the caller's array do not alter the value, but
        // mutable elements are shared. Serializing needs every element to be serializable.
        elements_ = argElements.clone();
    }

    /**
     * @param argIndex the element's position
     * @return the element
     */
    protected Object get(int argIndex) {
        return elements_[argIndex];
    }

    @Override
    public boolean equals(Object argOther) {
        // Exact class equality keeps equals symmetric: different subclasses with the same elements
        // are never equal. Null elements compare equal to null.
        return argOther != null && argOther.getClass() == getClass()
                && Arrays.equals(elements_, ((CompositeObject) argOther).elements_);
    }

    @Override
    public int hashCode() {
        // Including the class hash keeps hashCode consistent with equals, which also compares
        // classes.
        return getClass().hashCode() * 31 + Arrays.hashCode(elements_);
    }

    @Override
    public String toString() {
        return Arrays.toString(elements_);
    }

    /**
     * A pair.
     * 
     * @param <A> the type of the first element
     * @param <B> the type of the second element
     */
    public static class TwoPiece<A, B> extends CompositeObject {
        private static final long serialVersionUID = 1L;

        public TwoPiece(A argA, B argB) {
            super(argA, argB);
        }

        /** @return the first element */
        @SuppressWarnings("unchecked")
        public A a() {
            // The cast is unchecked; a wrong type argument only fails where the caller uses the
            // value.
            return (A) get(0);
        }

        /** @return the second element */
        @SuppressWarnings("unchecked")
        public B b() {
            return (B) get(1);
        }
    }
}
