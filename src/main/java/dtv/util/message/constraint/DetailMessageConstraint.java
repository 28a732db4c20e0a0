package dtv.util.message.constraint;

import dtv.util.ObjectUtils;
import dtv.util.message.IMessageConstraint;
import dtv.util.message.Message;

/**
 * Constraint for value-matching when used with a MessageQueue.
 *
 */
public class DetailMessageConstraint
    implements IMessageConstraint {
    private final Object key_;
    private final Object value_;
    /**
     * True matches when the detail value is equivalent to value_; false matches when it is not.
     */
    private final boolean equals_;

    /**
     * Constructor.
     *
     * @param argKey
     * @param argValue will match only on equality with queued detail value
     */
    public DetailMessageConstraint(Object argKey, Object argValue) {
        this(argKey, argValue, true);
    }

    /**
     * @param argKey
     * @param argValue
     * @param argEquals if <code>true</code> will consider match if corresponding detail key value
     *        equals the internal value.<br/>
     *        If <code>false</code>, will consider match if corresponding detail key value does NOT
     *        equal the internal value.
     */
    public DetailMessageConstraint(Object argKey, Object argValue, boolean argEquals) {
        key_ = argKey;
        value_ = argValue;
        equals_ = argEquals;
    }

    /**
     * @see dtv.util.message.IMessageConstraint#isSatisfied(dtv.util.message.Message)
     */
    @Override
    public boolean isSatisfied(Message msg) {
        // A missing key, a key mapped to null, and a message without details all give null here.
        Object detailValue = msg.getDetail(key_);
        boolean equiv = ObjectUtils.equivalent(value_, detailValue);
        if (equals_) {
            return equiv;
        }
        // Inverted match: satisfied whenever the detail value is not equivalent to value_.
        return !equiv;
    }
}
