package dtv.util;

/**
 * Accepts names that end with any of the given endings.
 */
public class EndsWithNameFilter implements INameFilter {
    private final boolean ignoreCase_;
    private final String[] endings_;

    /**
     * @param argEndings the endings, matched with case
     */
    public EndsWithNameFilter(String... argEndings) {
        this(false, argEndings);
    }

    /**
     * @param argIgnoreCase whether case is ignored when matching
     * @param argEndings the endings
     */
    public EndsWithNameFilter(boolean argIgnoreCase, String... argEndings) {
        ignoreCase_ = argIgnoreCase;
        // The endings array is copied so later changes to the caller's array do not affect the
        // filter.
        endings_ = argEndings.clone();
    }

    @Override
    public boolean accept(String argName) {
        // A null name is never accepted.
        if (argName != null) {
            for (String ending : endings_) {
                // regionMatches is false for a negative offset, so an ending longer than the name
                // never matches. An empty ending matches every name.
                if (argName.regionMatches(ignoreCase_, argName.length() - ending.length(), ending, 0, ending.length())) {
                    return true;
                }
            }
        }
        return false;
    }
}
