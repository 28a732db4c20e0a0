/*
 * A storage that holds no configs. Reads return null or empty lists, and the methods that would
 * change it only log a warning and do nothing.
 */
package dtv.config.impl;

import dtv.config.ConfigContext;
import dtv.config.ConfigDefinition;
import dtv.config.IConfig;
import dtv.config.IConfigStorage;
import dtv.config.IMutableConfigStorage;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class EmptyConfigStorage implements IMutableConfigStorage {

	private static final Logger logger_ = Logger.getLogger(IConfigStorage.class);

	/**
	 * Created on the first call to getInstance and shared afterwards. The private constructor
	 * leaves this as the only way to get an instance.
	 */
	private static IMutableConfigStorage instance_;

	public static IMutableConfigStorage getInstance() {
		if (instance_ == null) {
			instance_ = new EmptyConfigStorage();
		}
		return instance_;
	}


	private EmptyConfigStorage() {
		// let's not create multiple instances, k?
	}


	@Override
	public void addConfig(final IConfig<?> argConfig) {
		logger_.warn("Configs may not be added to this storage!");
	}

	@Override
	public void clear() {
	}

	@Override
	public IConfig<?> getConfig(final ConfigContext argContext) {
		return null;
	}

	@Override
	public IConfig<?> getConfig(final String argEffectiveId) {
		return null;
	}

	@Override
	public List<? extends IConfig<?>> getConfigs() {
		// The immutable empty list rejects changes made through it.
		return Collections.emptyList();
	}

	@Override
	public List<? extends IConfig<?>> getConfigs(final ConfigContext argContext) {
		return Collections.emptyList();
	}

	@Override
	public List<? extends IConfig<?>> getConfigs(final String argEffectiveId) {
		return Collections.emptyList();
	}

	@Override
	public boolean isEmpty() {
		// This storage never holds any configs.
		return true;
	}

	@Override
	public void removeConfig(final IConfig<?> argConfig) {
		logger_.warn("Configs may not be added to this storage!");
	}

	@Override
	public void setDefinitions(final Collection<ConfigDefinition> argDefinitions) {
		logger_.warn("Configs may not be added to this storage!");
	}
}
