/*
 * Picks the parser for a config URL by asking each parser in order whether it is compatible. The
 * per-instance list is used once it has any entries. Until then, the shared defaults (XML first,
 * then properties) are used.
 */
package dtv.config.impl;

import dtv.config.IConfigParser;
import dtv.config.IConfigParserFactory;
import dtv.config.impl.parser.PropertiesParser;
import dtv.config.impl.parser.XmlParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigParserFactory implements IConfigParserFactory {

	/**
	 * Filled once in the static block. The public getter hands out copies, so callers cannot
	 * change the defaults.
	 */
	private static final List<IConfigParser> defaultConfigParsers_ = new ArrayList<>();

	private static final Logger logger_ = Logger.getLogger(IConfigParserFactory.class);

	private static final boolean isDebugEnabled_ = logger_.isDebugEnabled();

	public static List<IConfigParser> getDefaultConfigParsers() {
		return new ArrayList<>(defaultConfigParsers_);
	}

	static {
		defaultConfigParsers_.add(XmlParser.newParser());
		defaultConfigParsers_.add(new PropertiesParser());
	}


	private final List<IConfigParser> configParsers_;

	public ConfigParserFactory() {
		configParsers_ = new ArrayList<>();
	}

	@Override
	public IConfigParser createParser(final URL argConfigUrl) {
		if (isDebugEnabled_) {
			logger_.debug("Looking for a compatible config parser for " + argConfigUrl);
		}
		IConfigParser compatibleParser = null;
		// Returns null when no parser accepts the URL. The first compatible parser wins, so list
		// order sets priority.
		for (IConfigParser parser : getConfigParsersInternal()) {
			if (parser.isCompatible(argConfigUrl)) {
				compatibleParser = parser;
				break;
			}
		}
		if (isDebugEnabled_) {
			logger_.debug("Compatible parser found for " + argConfigUrl + " = " + compatibleParser);
		}
		return compatibleParser;
	}

	@Override
	public List<IConfigParser> getConfigParsers() {
		// Returns the live list, so adding parsers to it replaces the defaults for this factory.
		return configParsers_;
	}

	private List<IConfigParser> getConfigParsersInternal() {
		return configParsers_.isEmpty() ? defaultConfigParsers_ : configParsers_;
	}
}
