package com.esri.core.map;

/**
 * Provides a hint about the extent of the activity that has occurred on a
 * feature. It specifies whether the activity is an edit or a creation.
 */
public class EditInfo {

	/**
	 * All of these fit in an int; a week is 604,800,000 ms.
	 */
	private static final int MINUTE_MILLIS = 1000 * 60;
	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
	private static final int WEEK_MILLIS = 7 * DAY_MILLIS;
	String userId;
	long dateValue;
	ACTION_TYPE action;

	/**
	 * Creates an edit info
	 * 
	 * @param userId
	 * @param dateValue
	 * @param action
	 */
	public EditInfo(String userId, long dateValue, ACTION_TYPE action) {
		this.userId = userId;
		this.dateValue = dateValue;
		this.action = action;

	}

	/**
	 * Returns the edit activity associated with the feature.
	 * 
	 * @return the edit activity
	 */
	public ACTION_TYPE getAction() {
		return action;
	}

	/**
	 * Returns the date when the activity took place.
	 * 
	 * @return the edit date.
	 */

	public long getDateValue() {
		return dateValue;
	}

	public DATE_DISPLAY_PATTERN getDisplayPattern() {
		// Long.MIN_VALUE marks a missing date and is shown with the finest pattern.
		if (dateValue == Long.MIN_VALUE)
			return DATE_DISPLAY_PATTERN.SECONDS;
		long currentTimeMillis = System.currentTimeMillis();
		DATE_DISPLAY_PATTERN suggestedPattern = DATE_DISPLAY_PATTERN.SECONDS;
		long timeDifferenceInMills = currentTimeMillis - dateValue;
		// Future dates give a negative difference and also fall into SECONDS. Examples: 90,000 ms
		// gives MINUTE, 30 minutes gives MINUTES, 3 days gives WEEKDAY, and 8 days gives FULL.
		if (timeDifferenceInMills < MINUTE_MILLIS)
			suggestedPattern = DATE_DISPLAY_PATTERN.SECONDS;
		else if (MINUTE_MILLIS <= timeDifferenceInMills
				&& timeDifferenceInMills < 2 * MINUTE_MILLIS)
			suggestedPattern = DATE_DISPLAY_PATTERN.MINUTE;
		else if (timeDifferenceInMills < HOUR_MILLIS)
			suggestedPattern = DATE_DISPLAY_PATTERN.MINUTES;
		else if (HOUR_MILLIS <= timeDifferenceInMills
				&& timeDifferenceInMills < 2 * HOUR_MILLIS)
			suggestedPattern = DATE_DISPLAY_PATTERN.HOUR;
		else if (timeDifferenceInMills < DAY_MILLIS)
			suggestedPattern = DATE_DISPLAY_PATTERN.HOURS;
		else if (DAY_MILLIS <= timeDifferenceInMills
				&& timeDifferenceInMills < WEEK_MILLIS)
			suggestedPattern = DATE_DISPLAY_PATTERN.WEEKDAY;
		else
			suggestedPattern = DATE_DISPLAY_PATTERN.FULL;
		return suggestedPattern;
	}

	/**
	 * Returns the ID of the user associated with the edit operation.
	 * 
	 * @return the ID of the user associated with the edit operation.
	 */
	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return "EditInfo [Action=" + action + ", UserId=" + userId + ", DateValue=" + dateValue + "]";
	}

	/**
	 * Defines date display pattern options
	 */
	public enum DATE_DISPLAY_PATTERN {
		MINUTE, MINUTES, SECONDS, HOUR, HOURS, WEEKDAY, FULL
	}

	/**
	 * Type of edit.
	 */
	public enum ACTION_TYPE {
		/**
		 * Feature has been created.
		 */
		CREATION,
		/**
		 * Feature has been edited.
		 */
		EDIT
	}
}
