/*
 * Combines message constraints so that a message passes only when every one of them accepts it.
 * They are checked in array order, and checking stops at the first refusal. Equality compares the
 * held arrays element by element.
 */
package dtv.util.message.constraint;

import dtv.util.message.IMessageConstraint;
import dtv.util.message.Message;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Constraint for value-matching when used with a MessageQueue. Matches if all of its component
 * constraints match.
 *
 */
public class AndMessageConstraint
    implements IMessageConstraint {

    private final IMessageConstraint[] constraints_;

    public AndMessageConstraint(Collection<IMessageConstraint> argConstraints) {
        if (argConstraints == null) {
            // A null collection becomes an empty array, and an empty array accepts every message.
            argConstraints = Collections.emptyList();
        }
        constraints_ = argConstraints.toArray(new IMessageConstraint[argConstraints.size()]);
    }

    /**
     * @param argConstraints constraints are '&&'ed together for match - ie individual matches use
     *        logical <i>and</i>
     */
    public AndMessageConstraint(IMessageConstraint[] argConstraints) {
        // The array is stored as passed, so later changes to it change this constraint. A null
        // array makes isSatisfied refuse every message.
        constraints_ = argConstraints;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AndMessageConstraint)) {
            return false;
        }
        AndMessageConstraint compareObj = (AndMessageConstraint) obj;

        // Two null arrays count as equal. Otherwise Arrays.equals compares position by position,
        // so the same constraints in a different order are not equal.
        if (compareObj.constraints_ == null) {
            return (constraints_ == null);
        }
        return Arrays.equals(compareObj.constraints_, constraints_);
    }

    /**
     * @see dtv.util.message.IMessageConstraint#isSatisfied(dtv.util.message.Message)
     */
    @Override
    public boolean isSatisfied(Message candidate) {
        // A null array refuses everything, while an empty array skips the loop and accepts.
        if (constraints_ == null) {
            return false;
        }
        for (int i = 0; i < constraints_.length; i++ ) {
            if (!constraints_[i].isSatisfied(candidate)) {
                return false;
            }
        }
        return true;
    }

}
