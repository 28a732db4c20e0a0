package dtv.util;

/**
 * An object kept in an {@link ObjectPool}.
 */
public interface IPooledObject {
    /** @return true when the object is free for use */
    boolean isAvailable();

    /**
     * @param argAvailable false while the object is in use
     */
    void setAvailable(boolean argAvailable);

    /** @return a new instance made from this one, used when every pooled instance is in use */
    IPooledObject createNewInstance();
}
