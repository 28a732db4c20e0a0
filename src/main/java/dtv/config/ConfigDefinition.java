/*
 * Holds a configuration name, the IConfig class that implements it and an aggregate flag, all set
 * once in the constructor and only read afterwards.
 */
package dtv.config;

public class ConfigDefinition {

    private final String cfgName_;
    private final Class<? extends IConfig<?>> cfgClass_;
    private final boolean isAggregate_;

    
    @SuppressWarnings("unchecked")
    public ConfigDefinition(String argName, Class<? extends IConfig> argClass,
            boolean argAggregate) {
        cfgName_ = argName;
        // The cast through Class<?> turns the raw IConfig class into one typed with a wildcard
        // value; it is unchecked, so no value type is verified here.
        cfgClass_ = (Class<? extends IConfig<?>>) (Class<?>) argClass;
        isAggregate_ = argAggregate;
    } 
    
    public Class<? extends IConfig<?>> getConfigClass() {
        return cfgClass_;
    }


    public String getConfigName() {
        return cfgName_;
    }
    

    public boolean isAggregate() {
        return isAggregate_;
    }
    

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        
        sb.append("configName=");
        sb.append(cfgName_);
        
        sb.append(";configClass=");
        sb.append(cfgClass_);
        
        sb.append(";aggregate?=");
        sb.append(isAggregate_);
        
        sb.append("]");
        
        return sb.toString();
    }

}
