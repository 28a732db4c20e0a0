/*
 * Holds the identifying attributes of one configuration object (id, name, type, category, value,
 * source location, attribute flag and extended ids) as mutable fields set through plain setters.
 * Extended ids are kept lazily: the set stays null until the first add and goes back to null when
 * a removal empties it, while getExtendedIds substitutes a shared empty set so callers never
 * receive null.
 */
package dtv.config;

import dtv.config.util.SourceInfo;
import dtv.util.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Describes the identifying attributes, value and source of a configuration
 * object.
 * 
 */
public class ConfigDescriptor {

    /** Shared, immutable empty Set of ID's */
    private static final Set<String> noExtendedIds_ = Collections.emptySet();

    private String id_;

    private String type_;

    private String value_;

    private String name_;

    private String category_;

    /**
     * Null until addExtendedIds receives a non-null array; reset to null whenever removal leaves
     * it empty.
     */
    private Set<String> extendedIds_;

    private SourceInfo sourceInfo_;

    private boolean isAttribute_;

    /**
     * The cast selects the String constructor, since a bare null would be ambiguous between it and
     * the copy constructor; every field ends up unset.
     */
    public ConfigDescriptor() {
        this((String) null);
    }

    /**
     * Source info and extended ids get new instances, so later changes to this copy's set do not
     * reach the original; a null argument leaves every field at its default.
     */
    public ConfigDescriptor(final ConfigDescriptor argDescriptor) {
        if (argDescriptor != null) {
            id_ = argDescriptor.id_;
            type_ = argDescriptor.type_;
            value_ = argDescriptor.value_;
            name_ = argDescriptor.name_;
            category_ = argDescriptor.category_;

            if (argDescriptor.sourceInfo_ != null) {
                sourceInfo_ = new SourceInfo(argDescriptor.sourceInfo_);
            }

            if (argDescriptor.extendedIds_ != null) {
                extendedIds_ = new HashSet<String>(argDescriptor.extendedIds_);
            }

            isAttribute_ = argDescriptor.isAttribute_;
        }
    }

    public ConfigDescriptor(final String argValue) {
        id_ = null;
        type_ = null;
        value_ = argValue;
        name_ = null;
        category_ = null;
        extendedIds_ = null;
        sourceInfo_ = null;
        isAttribute_ = false;
    }

    public void addExtendedIds(final String... argExtendedIds) {
        if (argExtendedIds != null) {
            // The set is created even if every given id is skipped, so a call with only blank ids
            // leaves an empty, non-null set.
            if (extendedIds_ == null) {
                extendedIds_ = new HashSet<String>();
            }

            for (String extendedId : argExtendedIds) {
                if (!StringUtils.isEmpty(extendedId)) {
                    extendedIds_.add(extendedId);
                }
            }
        }
    }

    public String getCategory() {
        return category_;
    }

    /**
     * Falls back to the name when StringUtils.isEmpty reports the id empty; e.g. id null and name
     * "tender" yields "tender", while id "T1" yields "T1" whatever the name.
     */
    public String getEffectiveId() {
        return StringUtils.isEmpty(getId()) ? getName()
                : getId();
    }

    /**
     * The shared set is immutable, so adding through it fails; when ids are stored the live
     * internal set is returned, and changes to it show here.
     */
    public Set<String> getExtendedIds() {
        return (extendedIds_ == null ? noExtendedIds_ : extendedIds_);
    }

    public String getId() {
        return id_;
    }

    public String getName() {
        return name_;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo_;
    }

    public String getType() {
        return type_;
    }

    public String getValue() {
        return value_;
    }

    public boolean isAttribute() {
        return isAttribute_;
    }

    public void removeExtendedIds(final String... argExtendedIds) {
        // Does nothing if no ids were ever added; null entries in the array are skipped.
        if ((argExtendedIds != null) && (extendedIds_ != null)) {
            for (String extendedId : argExtendedIds) {
                if (extendedId != null) {
                    extendedIds_.remove(extendedId);
                }
            }

            // Restores the null state that getExtendedIds maps to the shared empty set.
            if (extendedIds_.isEmpty()) {
                extendedIds_ = null;
            }
        }
    }

    public void setAttribute(final boolean argIsAttribute) {
        isAttribute_ = argIsAttribute;
    }

    public void setCategory(final String argCategory) {
        category_ = argCategory;
    }

    public void setId(final String argId) {
        id_ = argId;
    }

    public void setName(final String argName) {
        name_ = argName;
    }

    public void setSourceInfo(final SourceInfo argSourceInfo) {
        sourceInfo_ = argSourceInfo;
    }

    public void setType(final String argType) {
        type_ = argType;
    }

    public void setValue(final String argValue) {
        value_ = argValue;
    }

    /**
     * The attribute flag is left out, and extended ids print as null when none are stored.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");

        sb.append("category=");
        sb.append(category_);
        sb.append(";id=");
        sb.append(id_);
        sb.append(";type=");
        sb.append(type_);
        sb.append(";name=");
        sb.append(name_);
        sb.append(";value=");
        sb.append(value_);
        sb.append(";extends=");
        sb.append(extendedIds_);
        sb.append("]@[");
        sb.append(sourceInfo_);
        sb.append("]");

        return sb.toString();
    }
}
