package dtv.config;

import dtv.util.StringUtils;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * An abstract representation of a configuration's context. Instances are
 * mutable; the modifying methods return the instance for method chaining.
 * Although instances of this class have the ability to represent a context of
 * any depth, including the root context, they themselves do not guarantee to
 * be valid in all such states, as the formation and depth of a context is
 * dependent upon the parsing and instantiation of various configuration
 * objects.
 * 
 */
public final class ConfigContext {
    /**
     * Represents the possible relationships between two contexts.
     * 
     */
    public enum Relationship {
        /**
         * Indicates the context is a less specific context of the context it is
         * being compared to and is somewhere beneath the root of that parent
         * context (A) (e.g., /,{A} or /{X},{A,B,C}).
         */
        ANCESTOR,
        /**
         * Indicated the context is the direct parent (one level up in terms of
         * specificity) of the context it is being compared to (A) (e.g., /,{A}
         * or /{X}{A,B}).
         */
        PARENT,
        /**
         * Indicates the context is indistinguishable from the context it is
         * being compared to (A) (e.g., /{X},{A,B} or /{X,Y,Z},{A,B}).
         */
        EQUAL,
        /**
         * Indicates the context is a sibling context to the context it is being
         * compared to (A) (e.g., /{X},{A,B} or /{X}{C,Y}).
         */
        SIBLING,
        /**
         * Indicates the context is a more specific context of the context it is
         * being compared to and is more than one level beneath that context.
         */
        DESCENDANT,
        /**
         * Indicated the context is the direct child (one level down in terms of
         * specificity) of the context it is being compared to (A) (e.g.,
         * /{X},{A,B} or /{A,B}{Y,Z}). Note, no data validation is performed, so
         * it is possible to represent a context's direct relationship to the
         * root as either an ANCESTOR or a PARENT and equally as possible as a
         * CHILD or a DESCENDANT.
         */
        CHILD,
        /**
         * Indicates the context has no recognizable relationship to the context
         * it is being compared to (A) (e.g., /{X},{Y} or /{A,B}{C,D}).
         */
        UNRELATED;
    }

    /**
     * Lexically normalizes a context element's value, preparing it for
     * comparison and internal storage.
     * 
     * @param argElement
     *            the value to be normalized.
     * @return the employ-able value
     */
    private static String normalize(final String argElement) {
        // Elements are compared and stored in trimmed upper case, so " abc" and "ABC" count as the
        // same element; a null argument throws NullPointerException.
        return argElement.trim().toUpperCase();
    }

    /** An ordered listing of each context element */
    private final LinkedList<String> elements_;

    /**
     * Constructs a new context with no elements.
     */
    public ConfigContext() {
        elements_ = new LinkedList<String>();
    }

    /**
     * Copy constructor.
     * 
     * @param argContext
     *            the ConfigContext to copy.
     */
    public ConfigContext(final ConfigContext argContext) {
        // A null source yields an empty context rather than failing; the element list is copied,
        // so later changes to either instance do not affect the other.
        elements_ = (argContext == null ? new LinkedList<String>()
                : new LinkedList<String>(argContext.elements_));
    }

    /**
     * Constructor accepting elements to start this instance with.
     * 
     * @param argElements
     *            the context elements to use.
     */
    public ConfigContext(final String... argElements) {
        elements_ = new LinkedList<String>();

        if (argElements != null) {
            for (String element : argElements) {
                // Null and empty elements are skipped, so new ConfigContext("a", null, "", "b")
                // holds two elements, A and B.
                if (!StringUtils.isEmpty(element)) {
                    elements_.add(normalize(element));
                }
            }
        }
    }

    /**
     * Appends the context elements of the passed in context to the end of this
     * instance. This instance is not guaranteed to be in a valid state upon
     * return.
     * 
     * @param argContext
     *            the ConfigContext to append.
     * @return this for method chaining.
     */
    public ConfigContext append(final ConfigContext argContext) {
        if (argContext != null) {
            // Elements from another context are already normalized, so they are added as they are.
            elements_.addAll(argContext.elements_);
        }

        return this;
    }

    /**
     * Appends the element to the end of this instance. This instance is not
     * guaranteed to be in a valid state upon return.
     * 
     * @param argElement
     *            the context element to append.
     * @return this for method chaining.
     */
    public ConfigContext append(final String argElement) {
        if (argElement != null) {
            // Unlike the varargs constructor, an empty string is still appended here, as an empty
            // element.
            elements_.offer(normalize(argElement));
        }

        return this;
    }

    /**
     * Clears this context.
     * 
     * @return this for method chaining.
     */
    public ConfigContext clear() {
        elements_.clear();

        return this;
    }

    /**
     * Compares the elements of this instance and the specified object for
     * equality. Note that two instances are only considered equal if they are
     * both instances of ConfigContext and the elements contained in each are
     * equivalent and are in the exact same order.
     * 
     * @param argObj
     *            the object to compare.
     * @return whether this instance is identical to the passed in instance.
     */
    @Override
    public boolean equals(final Object argObj) {
        if (argObj instanceof ConfigContext) {
            return elements_.equals(((ConfigContext) argObj).elements_);
        }

        return false;
    }

    /**
     * Yields the identifier of the configuration that is relatable to this
     * context. Specifically, it is the context's most specific context element.
     * 
     * @return the last context element or {@code null} if no such element is
     *         present.
     */
    public String getEffectiveId() {
        // The last element is the most specific, so ("X","A") yields "A".
        return elements_.isEmpty() ? null : elements_.getLast();
    }

    /**
     * Derives and resolves the relationship of this context to the specified
     * context. See {@link Relationship} for more details.
     * 
     * @param argContext
     *            another context to determine the relationship to.
     * @return the relationship.
     */
    public Relationship getRelationshipTo(final ConfigContext argContext) {
        // Throws NullPointerException when the argument is null.
        int count = elements_.size();
        int otherCount = argContext.elements_.size();
        int max = Math.max(count, otherCount);

        for (int index = 0; index < max; index++) {
            // This context ran out first, so it is a prefix of the other: ("X") against ("X","A")
            // is PARENT, and against ("X","A","B") it is ANCESTOR.
            if (index >= count) {
                // this context is the parent of specified context
                return count == (otherCount - 1) ? Relationship.PARENT
                        : Relationship.ANCESTOR;
            } else if (index >= otherCount) {
                // the specified context is the parent of this context
                return otherCount == (count - 1) ? Relationship.CHILD
                        : Relationship.DESCENDANT;
            } else if (!elements_.get(index).equals(argContext.elements_.get(index))) {
                // the contexts diverge at this element
                return (index == (count - 1) && index == (otherCount - 1)) ? Relationship.SIBLING
                        : Relationship.UNRELATED;
            }
        }

        // this context and specified context are identical
        return Relationship.EQUAL;
    }

    /**
     * Yields the hash code of this instance as aggregate of the hash codes of
     * each element string.
     * 
     * @return the hash code.
     */
    @Override
    public int hashCode() {
        // Summing the element hashes ignores order, so ("A","B") and ("B","A") share a hash code
        // while equals still tells them apart; this is consistent with equals.
        int code = 0;

        for (String element : elements_) {
            code += element.hashCode();
        }

        return code;
    }

    /**
     * Prepends the context elements of the passed in context to the beginning
     * of this instance. This instance is not guaranteed to be in a valid state
     * upon return.
     * 
     * @param argContext
     *            the ConfigContext to prepend.
     * @return this for method chaining.
     */
    public ConfigContext prepend(final ConfigContext argContext) {
        if (argContext != null) {
            elements_.addAll(0, argContext.elements_);
        }

        return this;
    }

    /**
     * Prepends the context element to the beginning of this instance. This
     * instance is not guaranteed to be in a valid state upon return.
     * 
     * @param argElement
     *            the context element to prepend.
     * @return this for method chaining.
     */
    public ConfigContext prepend(final String argElement) {
        if (argElement != null) {
            elements_.addFirst(normalize(argElement));
        }

        return this;
    }

    /**
     * Yields a ConfigContext instance that is related to the passed in context.
     * If the passed in context is irrelatable to this context, a new context is
     * returned that is not only related but a more specific instance of the
     * passed in context (the elements of this instance are prepended to a copy
     * of the specified context).
     * 
     * @param argContext
     *            the context in question.
     * @return the related context.
     */
    public ConfigContext toRelated(final ConfigContext argContext) {
        ConfigContext absContext = argContext;

        // Any relationship other than UNRELATED returns the argument instance itself rather than a
        // copy, so callers may end up holding and changing the caller's own object.
        if (getRelationshipTo(absContext) == Relationship.UNRELATED) {
            // Copying first keeps the argument unchanged; for this ("X") and argument ("Y"), the
            // result is ("X","Y").
            absContext = new ConfigContext(argContext);
            absContext.prepend(this);
        }

        return absContext;
    }

    /**
     * Yields a string representation of this context's elements.
     * 
     * @return the dump.
     */
    @Override
    public String toString() {
        return elements_.toString();
    }

    /**
     * Truncates the most specific element in this context's hierarchy. This
     * context is not guaranteed to be in a valid state upon return.
     * 
     * @return this for method chaining.
     */
    public ConfigContext truncate() {
        if (!elements_.isEmpty()) {
            elements_.removeLast();
        }

        return this;
    }
}
