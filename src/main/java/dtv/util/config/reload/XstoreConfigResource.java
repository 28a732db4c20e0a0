package dtv.util.config.reload;

import dtv.util.FileUtils;
import dtv.util.ObjectUtils;

import java.io.File;
import java.net.URL;
import java.util.Date;

/**
 * Wrapper class representing an external configuration-related resource that can be monitored for modifications at runtime. Currently only "file:" resources
 * are supported.
 */
public class XstoreConfigResource {

  private final URL configLocation_;
  private Date originalModificationTimestamp_;
  private File configFile_;

  /**
   * Construct an instance with the given URL reference.
   * @param argConfigLocation
   */
  public XstoreConfigResource(URL argConfigLocation) {
    configLocation_ = argConfigLocation;
    if (isFileResource()) {
      configFile_ = FileUtils.getFileForURL(configLocation_);
      originalModificationTimestamp_ = getCurrentModificationTimestamp();
    }
  }

  public URL getConfigLocation() {
    return configLocation_;
  }

  /**
   * Returns true if the modification timestamp of the file at the resource location is different than when this object was constructed or was last
   * "acknowledged".  See {@link #acknowledgeChanges()}.  Always returns false
   * for any other resource types.
   * @return
   */
  public boolean isChanged() {
    return ! ObjectUtils.equivalent(getOriginalModificationTimestamp(), getCurrentModificationTimestamp());
  }

  /**
   * Resets the change detection so that the resource will only report further
   * changes since the last time this method was called or the instance was constructed.
   */
  public void acknowledgeChanges() {
    if (isFileResource()) {
      // The file is looked up again in case the URL now maps to a different path, then its current
      // timestamp becomes the new baseline.
      configFile_ = FileUtils.getFileForURL(configLocation_);
      originalModificationTimestamp_ = getCurrentModificationTimestamp();
    }
  }

  protected Date getOriginalModificationTimestamp() {
    return originalModificationTimestamp_;
  }

  protected Date getCurrentModificationTimestamp() {
    if (! isFileResource()) {
      return null;
    }

    // A missing file yields lastModified 0, so a deletion counts as a change, and so does the file
    // coming back.
    return new Date(configFile_.lastModified());
  }

  protected boolean isFileResource() {
    // Only "file:" URLs are tracked; for any other scheme both timestamps stay null, so isChanged
    // always reports false.
    return configLocation_.toString().startsWith("file:");
  }


  @Override
  public String toString() {
    // configFile_ is set only for file resources, so this throws for any other scheme.
    return "Config File: " + configFile_.getAbsolutePath();
  }
}
