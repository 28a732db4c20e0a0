/*
 * Reads a properties stream into one root config built by SimpleMapConfigFactory, names it and
 * sets its category after the resource's file name, and reports it through the callback. Saving
 * writes each child of a config as a key=value line. A failure in either direction is wrapped in a
 * ConfigException that carries the source location.
 */
package dtv.config.impl.parser;

import dtv.config.ConfigDescriptor;
import dtv.config.ConfigException;
import dtv.config.IConfig;
import dtv.config.IConfigFactory;
import dtv.config.IConfigParser;
import dtv.config.IConfigParserCallback;
import dtv.config.impl.ConfigFileExtension;
import dtv.config.impl.factory.SimpleMapConfigFactory;
import dtv.config.util.SourceInfo;
import dtv.util.StringUtils;

import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

/** Parses standard properties files. */
public class PropertiesParser implements IConfigParser {

  /**
   * Takes the file name without its last extension, e.g. /conf/app.settings.properties gives
   * app.settings; a path with no dot after the last slash is returned whole.
   */
  private static String getCategory(URL argResource) {
    String resourceId = argResource.getPath();
    int fileNameStart = resourceId.lastIndexOf('/') + 1;
    int fileNameEnd = resourceId.lastIndexOf('.');

    if (fileNameStart >= 0 && fileNameEnd > fileNameStart) {
      resourceId = resourceId.substring(fileNameStart, fileNameEnd);
    }

    return resourceId;
  }

  public boolean isCompatible(URL argResource) {
    return ConfigFileExtension.PROPERTIES.isCompatibleWith(argResource.getPath());
  }

  public void load(URL argResource, InputStream argInputStream, IConfigParserCallback argCallback)
      throws ConfigException {
    try {
      Properties props = new Properties();
      props.load(argInputStream);
      // The factory sees the whole Properties map; createConfigFactory is where a subclass can
      // supply another factory.
      IConfig<?> propsConfig = createConfigFactory(props).createConfig(new ConfigDescriptor());

      // The category and name come from the file name, so each properties file forms its own
      // category and is found by that name.
      if (propsConfig != null) {
        propsConfig.getDescriptor().setCategory(getCategory(argResource));
        propsConfig.getDescriptor().setName(getCategory(argResource));
        argCallback.newRootConfig(propsConfig);
      }
    } catch (Exception ex) {
      ConfigException cfgEx = new ConfigException(ex);
      cfgEx.setSourceInfo(new SourceInfo(argResource.toExternalForm()));
      throw cfgEx;
    }
  }

  public void save(IConfig<?> argConfig, Writer argWriter) throws ConfigException {
    try {
      for (IConfig<?> keyValuePair : argConfig.getChildren().getConfigs()) {
        // Each child's value must be a Map.Entry, as a MapEntryConfig gives, or the cast fails and
        // is rethrown as a ConfigException.
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) keyValuePair.getSimpleValue();
        argWriter.write(entry.getKey().toString());
        argWriter.write("=");
        argWriter.write(StringUtils.nonNull(entry.getValue()));
        argWriter.write("\n");
      }
    } catch (Exception ex) {
      ConfigException cfgEx = new ConfigException(ex);
      cfgEx.setSourceInfo(argConfig.getDescriptor().getSourceInfo());
      throw cfgEx;
    }
  }

  /**
   * The parser always uses the factory from createConfigFactory, so an assigned factory is
   * ignored.
   */
  public void setConfigFactory(IConfigFactory argConfigFactory) {
    // No op!!
  }

  protected IConfigFactory createConfigFactory(Map<?, ?> argSourceMap) {
    return new SimpleMapConfigFactory(argSourceMap);
  }
}
