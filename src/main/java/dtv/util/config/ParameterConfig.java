/*
 * Describes one named call or setting: a name plus one or more config values, applied to a target
 * either by reflection or through a setParameter hook, and written back as XML. setConfigObject
 * routes incoming children to setName or addValue. initialize turns the parameter-capable values
 * into matching type and value arrays on first use, and setParameterOn then looks up the public
 * method with those types and invokes it. value_ tracks the latest value of any kind, while
 * values_ keeps only parameter-capable ones, in order.
 */
package dtv.util.config;

import dtv.util.IHasParameters;
import dtv.util.ObjectUtils;
import dtv.util.XmlUtils;
import dtv.util.xmlexport.IXmlExportable;
import dtv.util.xmlexport.XmlExportWriter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;
import org.jdom.Attribute;

/**
 * Parameters provide a means to set bean properties or call other getters using XML-based
 * configuration files.
 * 
 * eg.
 * 
 * <pre>
 * &lt;Parameter param_name=&quot;setYOffset&quot;&gt;
 *   &lt;param_value dtype=&quot;Class&quot; [value=&quot;myVar&quot;] /&gt;
 * &lt;/Parameter&gt;
 * 
 * &lt;Parameter name=&quot;setYOffset&quot; value=&quot;myVar&quot; /&gt;
 * </pre>
 * 
 * Calls to <code>toString()</code> are not thread-safe.
 */
public class ParameterConfig extends AbstractParentConfig implements ISavableConfig,
    IXmlExportable {

  private static final long serialVersionUID = 1L;

  public static final String MAIN_TAG = "Parameter";
  public static final String MAIN_DTYPE = "Parameter";
  public static final String PARAM_NAME_TAG = "param_name";
  public static final String PARAM_VALUE_TAG = "param_value";

  private static final Logger logger_ = Logger.getLogger(ParameterConfig.class);

  private static final String PARAM_NAME_TAG2 = "name";
  private static final String PARAM_VALUE_TAG2 = "value";

  /**
   * Parameter-capable values in arrival order; these become the method arguments and are the
   * values that write emits.
   */
  private final List<IReflectionParameterCapable<?>> values_;

  private Class<?>[] paramTypes_;
  private Object[] paramValues_;
  private String name_;
  private String toString_;
  /**
   * The most recently added value of any kind; equals, hashCode and setParameter(IHasParameters)
   * use it alone.
   */
  private IConfigObject value_;

  /**
   * Class constructor for ParameterConfig.
   */
  public ParameterConfig() {
    values_ = new ArrayList<IReflectionParameterCapable<?>>();
  }

  /**
   * Class constructor for ParameterConfig.
   * 
   * @param argParamName <code>String</code>
   * @param argParamValue <code>IConfigObject</code>
   */
  public ParameterConfig(String argParamName, IConfigObject argParamValue) {
    this();
    setName(argParamName);
    setConfigObject(PARAM_VALUE_TAG, argParamValue);
  }

  /**
   * Class constructor for ParameterConfig.
   * 
   * @param argParamName <code>StringConfig</code>
   * @param argParamValue <code>IConfigObject</code>
   */
  public ParameterConfig(StringConfig argParamName, IConfigObject argParamValue) {
    this();
    setConfigObject(PARAM_NAME_TAG, argParamName);
    setConfigObject(PARAM_VALUE_TAG, argParamValue);
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object argObj) {
    if (argObj == this) {
      return true;
    }
    if (!(argObj instanceof ParameterConfig)) {
      return false;
    }
    // Equality looks at the name and the last value only, matching hashCode; earlier values in
    // values_ do not count.
    return new EqualsBuilder().append(name_, ((ParameterConfig) argObj).name_).append(value_,
        ((ParameterConfig) argObj).value_).isEquals();
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(name_).append(value_).hashCode();
  }

  /**
   * @return <code>String</code>
   */
  public String getName() {
    return name_;
  }

  /**
   * @return Class<?>[]
   */
  public Class<?>[] getParamTypes() {
    initialize();
    return paramTypes_;
  }

  /**
   * @return Object[]
   */
  public Object[] getParamValues() {
    initialize();
    return paramValues_;
  }

  /**
   * Sometimes we just want access to the object from which we'll set a parameter.
   * 
   * @return IConfigObject
   */
  public IConfigObject getValue() {
    return value_;
  }

  /**
   * Sets the child object of this ParameterConfig.
   * 
   * @param argKey the name of the new value.
   * @param argValue the new value.
   * @see dtv.util.config.IConfigObject#setConfigObject(java.lang.String, IConfigObject)
   */
  @Override
  public void setConfigObject(String argKey, IConfigObject argValue) {
    // Drops the cached toString text, since the name or the values may change below.
    toString_ = null;

    // The name test comes first, so a parameter-capable object passed under "name" or "param_name"
    // sets the name from its toString rather than becoming a value.
    if (argKey.equalsIgnoreCase(PARAM_NAME_TAG)
        || argKey.equalsIgnoreCase(PARAM_NAME_TAG2)) {
      setName(argValue.toString());

    } else if (argValue instanceof IReflectionParameterCapable
        || argKey.equalsIgnoreCase(PARAM_VALUE_TAG) || argKey.equalsIgnoreCase(PARAM_VALUE_TAG2)) {
      addValue(argValue);

    } else {
      warnUnsupported(argKey, argValue);
    }
    // Runs after setName or addValue have marked the object dirty, so a load through this method
    // leaves it clean; calling those methods directly leaves it dirty.
    setClean();
  }

  public void setParameter(IHasConfigParameters argTarget) {
    // Hands this parameter to the target, which decides how to apply it.
    argTarget.setParameter(this);
  }

  /**
   * Sets the value, unwrapped if it is parameter capable, on the target under this parameter's name.
   * 
   * @param argTarget <code>IHasParameters</code>
   */
  public void setParameter(IHasParameters argTarget) {
    Object v = value_;
    if (v instanceof IReflectionParameterCapable<?>) {
      v = ((IReflectionParameterCapable<?>) v).getParamValue();
    }
    // Only the last value is passed; e.g. a FloatConfig holding 2.5 reaches the target as the
    // Float 2.5 under name_.
    argTarget.setParameter(name_, v);
  }

  /**
   * Invokes the method named by this parameter on argTarget via reflection, passing the configured
   * values. Failures are logged.
   * 
   * @param argTarget the object on which to invoke the method
   */
  public void setParameterOn(Object argTarget) {
    initialize();
    // A null target fails here with NullPointerException, outside the try; a missing method or an
    // exception from the invoked method is only logged.
    Class<? extends Object> c = argTarget.getClass();
    try {
      // getMethod needs a public method whose parameter types match exactly; e.g. the name
      // setYOffset with one FloatConfig looks up setYOffset(float), since FloatConfig reports
      // float.class.
      Method method = c.getMethod(name_, paramTypes_);
      method.invoke(argTarget, paramValues_);
    } catch (Exception ex) {
      logger_
          .error("CAUGHT EXCEPTION with target [" + argTarget + "]<" + c.getName() + ">", ex);
    }
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    if (toString_ == null) {
      StringBuilder sb = new StringBuilder(getClass().getName());
      try {
        sb.append("[name=");
        sb.append(name_);
        // With two or more values, each is listed with its index and class; otherwise value_ alone
        // is shown.
        if (values_.size() > 1) {
          Object value;
          for (int i = 0; i < values_.size(); i++) {
            value = values_.get(i);
            sb.append(",values[" + i + "]=").append(value);
            if (value != null) {
              sb.append(",values[" + i + "].class='");
              sb.append(value.getClass()).append("'");
            }
          }
        } else {
          sb.append(",value=").append(value_);
          if (value_ != null) {
            sb.append(",value.class='").append(value_.getClass()).append("'");
          }
        }
        sb.append("]::");
        sb.append(getSourceDescription());

      } catch (Exception ex) {
        logger_.error("CAUGHT EXCEPTION", ex);
      }
      // The text is cached even if building it failed part way; only setConfigObject clears the
      // cache.
      toString_ = sb.toString(); // cache
    }
    return toString_;
  }

  @Override
  public void write(IXmlWriter argWriter) throws IOException {
    String nameAttr = "name=\"" + getName() + "\"";
    argWriter.writeHeader(MAIN_TAG, MAIN_DTYPE, nameAttr);
    // Only parameter-capable values are written, each as a param_value with its dtype and its text
    // wrapped in CDATA.
    for (IReflectionParameterCapable<?> rpc : values_) {
      argWriter.writeValue(PARAM_VALUE_TAG, rpc.getConfigDataType(), 
          XmlUtils.wrapWithCdata(rpc.getConfigValue()));
    }
    argWriter.writeFooter(MAIN_TAG);
    setClean();
  }
  
  @Override
  public void writeXml(XmlExportWriter argWriter) throws IOException {
    Collection<Attribute> attribs = new LinkedList<Attribute>();
    attribs.add(new Attribute("name", getName()));
    List<Object> values = new ArrayList<Object>(values_);
    // value_ is prepended when values_ lacks it, as for a value that is not parameter capable or
    // for null. E.g. with no values at all the list is [null], which fails the StringConfig test
    // below and reaches the warning branch.
    if (!values.contains(value_)) {
      values.add(0, value_);
    }
    // A single StringConfig value is written in the short form, as a value attribute on an empty
    // Parameter element.
    if ((values.size() == 1) && (value_ instanceof StringConfig)) {
      attribs.add(new Attribute("value", values.get(0).toString()));
      argWriter.writeElement("Parameter", attribs);
    } else {
      argWriter.writeHeader("Parameter", attribs);
      Attribute[] att = new Attribute[1];
      for (Object configObject : values) {
        if (configObject instanceof ReferenceConfig) {
          att[0] = new Attribute("dtype", "Reference");
          // References are written by raw value rather than through their config value.
          argWriter.writeValue("param_value", ((ReferenceConfig) configObject).getRawValue(), false,
              Arrays.asList(att));
        } else if (configObject instanceof IReflectionParameterCapable) {
          IReflectionParameterCapable<?> rpc = (IReflectionParameterCapable<?>) configObject;
          att[0] = new Attribute("dtype", rpc.getConfigDataType());
          argWriter.writeHeader("param_value", att);
          // Lists and maps write their inner elements straight into param_value, without an
          // enclosing element of their own.
          if (rpc instanceof ListConfig) {
            ((ListConfig) rpc).writeXmlContents(argWriter);
          } else if (rpc instanceof MapConfig) {
            ((MapConfig<?, ?>) rpc).writeXmlContents(argWriter);
          } else {
            argWriter.writeValue(rpc.getConfigValue(), true);
          }
          argWriter.writeFooter("param_value");
        } else {
          logger_.warn("unable to emit " + ObjectUtils.getClassNameFromObject(configObject));
        }
      }
      argWriter.writeFooter("Parameter");
    }
  }

  /**
   * @param argValue <code>IConfigObject</code>
   */
  protected void addValue(IConfigObject argValue) {
    // Always replaces value_, while only parameter-capable values join values_; paramTypes_ is
    // left as it is, so values added after initialize has run are not part of the invoked call.
    value_ = argValue;
    if (argValue instanceof IReflectionParameterCapable) {
      values_.add((IReflectionParameterCapable<?>) argValue);
    }
    setDirty();
  }

  /**
   * Some initialization is deferred until it is actually used.
   */
  protected void initialize() {
    // The loop runs only once; getParamValue is called here, so each value's result is captured at
    // first use.
    if (paramTypes_ == null) {
      paramTypes_ = new Class[values_.size()];
      paramValues_ = new Object[values_.size()];
      int i = 0;
      for (IReflectionParameterCapable<?> v : values_) {
        paramTypes_[i] = v.getParamDataType();
        paramValues_[i++] = v.getParamValue();
      }
    }
  }

  /**
   * @param argName <code>String</code>
   */
  protected void setName(String argName) {
    name_ = argName;
    setDirty();
  }
}
