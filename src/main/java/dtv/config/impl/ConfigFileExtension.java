/*
 * Lists the three config file suffixes and matches file names against them after trimming and
 * lower-casing; a null name never matches.
 */
package dtv.config.impl;

public enum ConfigFileExtension {
	XML(".xml"),
	PROPERTIES(".properties"),
	BUNDLE(".bundle");

	private final String extension_;

	ConfigFileExtension(final String argExtension) {
		extension_ = argExtension;
	}

	public String getExtension() {
		return extension_;
	}

	public boolean isCompatibleWith(final String argFileName) {
		return argFileName == null ? false : argFileName.trim().toLowerCase().endsWith(extension_);
	}
}
