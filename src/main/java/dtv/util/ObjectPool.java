package dtv.util;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds pooled objects grouped by name.
 */
public class ObjectPool {

  private static final Logger logger_ = Logger.getLogger(ObjectPool.class);

  private final ListMap<String, IPooledObject> poolList_ = new DtvListHashMap<String, IPooledObject>();

  /**
   * Retrieve an available object from the pool. If no object is available, a new instance is
   * created from the first pooled object for the name. The returned object is marked as
   * unavailable.
   * 
   * @param argName
   * @return IPooledObject, or null if the name is empty or nothing is pooled for it
   */
  public IPooledObject getPooledObject(String argName) {
    IPooledObject result = null;
    IPooledObject proto = null;
    if (logger_.isDebugEnabled()) {
      logger_.debug("Getting an object from the pool for " + argName);
    }
    if (StringUtils.isEmpty(argName)) {
      logger_.warn("Trying to get an object for an empty string.");
    }
    else {
      List<IPooledObject> list = poolList_.getList(argName);
      // getList is expected to return an empty list rather than null for an unknown name, since no
      // null check is made.
      if (!list.isEmpty()) {
        Iterator<IPooledObject> it = list.iterator();
        while (it.hasNext()) {
          IPooledObject candidate = it.next();
          if (candidate.isAvailable()) {
            result = candidate;
            logger_.debug("Using available object instance");
            break;
          }
        }

        // if no objects are available, create a new one
        if (result == null) {
          // The first pooled object serves as the prototype for new instances; the new instance is
          // not added to the list, so it is not reused by later calls.
          proto = list.get(0);
          logger_.debug("Creating a new object instance");
          result = proto.createNewInstance();
        }
        // mark the object as in use
        result.setAvailable(false);
      }
      else {
        logger_.info("No objects available for " + argName);
      }
    }
    return result;
  }

  public void put(String argKey, IPooledObject argObj) {
    poolList_.put(argKey, argObj);
  }
}
