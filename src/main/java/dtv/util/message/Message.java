/*
 * Wraps an event source together with an optional details map. Callers read single values by key
 * through getDetail. toString renders the source and every detail once and then reuses that text.
 */
package dtv.util.message;

import java.util.EventObject;
import java.util.Map;
import java.util.Set;

/**
 * Value object carrying one message from its source, with optional details.
 */
public class Message
    extends EventObject {

    static final long serialVersionUID = 3828389421614099062L;

    private final Map<?, ?> details_;
    /**
     * Built on the first toString call and kept, so later changes to the details map do not show
     * in it.
     */
    private String toString_;

    /**
     * Creates a new Message object.
     */
    public Message(Object source) {
        // With null details, getDetail returns null for every key and toString prints only the
        // source.
        this(source, null);
    }

    public Message(Object source, Map<?, ?> details) {
        super(source);
        details_ = details;
    }

    public Object getDetail(Object argDescriptor) {
        // Null both when there are no details and when the key is absent.
        return (details_ == null) ? null
                                  : details_.get(argDescriptor);
    }

    public Map<?, ?> getDetails() {
        return details_;
    }

    /**
     * @see java.util.EventObject#toString()
     */
    @Override
    @SuppressWarnings("nls")
    public String toString() {
        // For source "s" and details {a=1}, the text is "{source=[s];a=[1]}".
        if (toString_ == null) {
            StringBuilder sb = new StringBuilder(256);
            sb.append("{source=[").append(getSource()).append(']');
            Set<?> keys = (details_ == null) ? null : details_.keySet();
            if (keys != null) {
                for (Object key : details_.keySet()) {
                    sb.append(';');
                    sb.append(key);
                    sb.append("=[").append(details_.get(key)).append(']');
                }
            }
            sb.append('}');
            toString_ = sb.toString();
        }
        return toString_;
    }
}
