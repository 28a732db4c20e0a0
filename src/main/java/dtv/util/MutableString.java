package dtv.util;

import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * The purpose of this class to provide a set of methods that has UI-model like
 * functionality allowing a user and programmatically to set and get the text
 * and perform actions based on positive or negative changes in the content.
 * 
 * 
 */
public class MutableString {
    private static final Logger logger_ = Logger.getLogger(MutableString.class);
    /**
     * Read once when the class loads, so later changes to the logger level do not affect
     * construction logging.
     */
    private static final boolean isDebugEnabled_ = logger_.isDebugEnabled();

    /**
     * EMPTY will return an empty string in the toString() method and can never
     * be modified.
     */
    public static final MutableString EMPTY = new MutableString() {

        @Override
        public void addChangeListener(final ChangeListener argListener) {
            // no action
        }

        @Override
        public void removeChangeListener(final ChangeListener argListener) {
            // no action
        }

        @Override
        public void setText(final String argText) {
            // no action
        }

        @Override
        public String toString() {
            return "";
        }
    };


    /**
     * This tests a MutableString since it is nullable for an empty String.
     * 
     * @param argString
     *            Null or not null string.
     * @return a boolean
     */
    public static boolean isEmpty(final MutableString argString) {
         // Treats null, null text and "" all as empty.
         return argString == null || StringUtils.isEmpty(argString.toString());
    }

    private final Object referent_;
    private String text_;

    private Set<ChangeListener> listeners_;

    private ChangeEvent changeEvent_;

    /**
     * Empty Constructor
     */
    public MutableString() {
        this(null);
    }

    /**
     * Constructor that assigns some text content
     * 
     * @param argText
     *            a String
     */
    public MutableString(final String argText) {
        this(argText, null);
    }

    /**
     * Constructor that allows you to store a reference to an associated data
     * object or other relevant object.
     * 
     * @param argText
     *            a String that is the intent of this MutableString
     * @param argReferent
     *            a reference to some object that may be useful. If the argText
     *            was retrieved from a data source, than it may show as got
     *            refactored into locally retrieved object. This should be
     *            narrowed to the specific use.
     */
    public MutableString(final String argText, final Object argReferent) {
        if (isDebugEnabled_) {
            logger_.debug("Creating " + getClass().getName() + ":: text = [" + argText
                    + "], referent = [" + argReferent + "].");
        }
        text_ = argText;
        referent_ = argReferent;
    }

    /**
     * This will add a change listener aa a weak set so that is doesn't leak.
     * 
     * @param argListener
     *            The listener you want to add.
     */
    public void addChangeListener(final ChangeListener argListener) {
        if (listeners_ == null) {
            // Created only when the first listener is added. A weak set means a listener held only
            // here can be collected, so callers must keep their own reference.
            listeners_ = WeakCollections.makeWeakSet(WeakCollections.OptimizationType.ADDING);
        }
        listeners_.add(argListener);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof MutableString)) {
            return false;
        } else {
            // Equality and hash use only the text; the referent and listeners are ignored.
            return ObjectUtils.equivalent(((MutableString) obj).text_, text_);
        }
    }

    @Override
    public int hashCode() {
        // Null text hashes to -1, consistent with equals treating two null texts as equal.
        return text_ != null ? text_.hashCode() : -1;
    }

    /**
     * This will remove a change listener.
     * 
     * @param argListener
     *            The listener you want to remove.
     */
    public void removeChangeListener(final ChangeListener argListener) {
        if (listeners_ != null) {
            listeners_.remove(argListener);
        }
    }

    /**
     * This will set the String. If it is different from the previous text, a
     * ChangeEvent will be dispatched to listeners.
     * 
     * @param newText
     *            A new String.
     */
    public void setText(final String newText) {
        // Setting the same text, including null to null, fires no event.
        if (!ObjectUtils.equivalent(text_, newText)) {
            text_ = newText;
            fireChange();
        }
    }

    /**
     * This will return a String or null value.
     * 
     * @return A String or null value
     */
    @Override
    public String toString() {
        // May return null, unlike EMPTY.
        return text_;
    }

    private void fireChange() {
        if (listeners_ != null) {
            // One event object is created lazily and reused for every later notification.
            if (changeEvent_ == null) {
                changeEvent_ = new ChangeEvent(this);
            }

            for (ChangeListener listener : listeners_) {

                // Entries of the weak set may already be collected and read as null.
                if (listener != null) {
                    listener.stateChanged(changeEvent_);
                }
            }
        }
    }
}
