/*
 * Combines message constraints so that a message passes when any one of them accepts it. They are
 * checked in array order, and checking stops at the first acceptance. Equality compares the held
 * arrays element by element.
 */
package dtv.util.message.constraint;

import dtv.util.message.IMessageConstraint;
import dtv.util.message.Message;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class OrMessageConstraint
    implements IMessageConstraint {

    private final IMessageConstraint[] constraints_;

    /**
     * Constructor.
     *
     * @param argConstraints will match iff any one constraint matches
     */
    public OrMessageConstraint(Collection<IMessageConstraint> argConstraints) {
        if (argConstraints == null) {
            // A null collection becomes an empty array, and an empty array refuses every message.
            argConstraints = Collections.emptyList();
        }
        constraints_ = argConstraints.toArray(new IMessageConstraint[argConstraints.size()]);
    }

    /**
     * Constructor
     *
     * @param argConstraints will match iff any one constraint matches
     */
    public OrMessageConstraint(IMessageConstraint[] argConstraints) {
        // The array is stored as passed, so later changes to it change this constraint. A null
        // array also refuses every message.
        constraints_ = argConstraints;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OrMessageConstraint)) {
            return false;
        }
        OrMessageConstraint compareObj = (OrMessageConstraint) obj;

        // Two null arrays count as equal. Otherwise the order of the constraints matters.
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
        if (constraints_ == null) {
            return false;
        }
        for (IMessageConstraint element : constraints_) {
            if (element.isSatisfied(candidate)) {
                return true;
            }
        }
        // Reached when the array is empty or no element accepts the message.
        return false;
    }

}
