package dtv.util.message;

/**
 * Constraint for value-matching when used with a MessageQueue.
 */
public interface IMessageConstraint {

    /**
     * @param argMessage the candidate message
     * @return true if the message matches
     */
    boolean isSatisfied(Message argMessage);
}
