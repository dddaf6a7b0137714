/*
 * Pairs each time-of-day usage with its service string, which toString returns; get matches that
 * exact string and yields null for no match, null input included.
 */
package com.esri.core.tasks.na;

public enum NATimeOfDayUsage {
	START_TIME("esriNATimeOfDayUseAsStartTime"),
	END_TIME("esriNATimeOfDayUseAsEndTime"),
	NOT_USED("esriNATimeOfDayNotUsed"),
	SERVER_DEFAULT("default");
	
	String mType;

	NATimeOfDayUsage(String value) {
		mType = value;
	}	
	
	public static NATimeOfDayUsage get(String str) {
		for (NATimeOfDayUsage item : NATimeOfDayUsage.values()) {
			if (item.mType.equals(str))
				return item;
		}
		return null;
	}	
	
	@Override
	public String toString() {
		return mType;
	}
}
