/*
 * Holds mutable options for a locator, with no validation: whether to preload dictionaries, cache
 * relations or exclude redundant relations, plus a memory limit.
 */
package com.esri.core.tasks.geocode;

/**
 * Locator settings such as the memory limit.
 */
public class LocatorSettings {

	public boolean getCacheRelations() {
		return mCacheRelations;
	}

	public boolean getExcludeRedundantRelations() {
		return mExcludeRedundantRelations;
	}

	public long getMemoryLimit() {
		return mMemoryLimit;
	}

	public boolean getPreloadDictionaries() {
		return mPreloadDictionaries;
	}

	public void setCacheRelations(boolean cacheRelations) {
		this.mCacheRelations = cacheRelations;
	}

	public void setExcludeRedundantRelations(boolean excludeRedundantRelations) {
		this.mExcludeRedundantRelations = excludeRedundantRelations;
	}

	public void setMemoryLimit(long memoryLimit) {
		this.mMemoryLimit = memoryLimit;
	}

	public void setPreloadDictionaries(boolean preloadDictionaries) {
		this.mPreloadDictionaries = preloadDictionaries;
	}

	private boolean mPreloadDictionaries = false;

	private boolean mCacheRelations = false;

	/**
	 * On by default, unlike the other two flags.
	 */
	private boolean mExcludeRedundantRelations = true;
	
	/**
	 * Defaults to 200; the setter accepts any long, including zero or a negative value.
	 */
	private long mMemoryLimit = 200;

	

}
