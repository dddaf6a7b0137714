package com.esri.core.map;

import java.util.Calendar;

/**
 * A {@link TimeExtent} object is a general data structure to represent a
 * TimeExtent specification.
 */
public class TimeExtent
{
	private Calendar startDate;
	private Calendar endDate;

	/**
	 * Constructs a new TimeExtent instance. A TimeExtent instance defined by
	 * this constructor only contains one discrete time instant.
	 * 
	 * @param date
	 *            represent the discrete time instant. A discrete time instant
	 *            is equivalent to a TimeExtent where the startTime and endTime
	 *            are the same time instant.
	 */
	public TimeExtent(Calendar date)
	{
		// Start and end share one Calendar object, so changing it through either getter moves both
		// ends.
		this(date, date);
	}

	/**
	 * Constructs a new TimeExtent instance.
	 * 
	 * @param startDate
	 *            start time instant of the TimeExtent.
	 * @param endDate
	 *            end time instant of the TimeExtent.
	 */
	public TimeExtent(Calendar startDate, Calendar endDate)
	{
		setStartDate(startDate);
		setEndDate(endDate);
	}

	private Calendar offsetCalendar(Calendar calendar, int years, int months,
			int days, int hours, int minutes, int seconds, int millis)
	{
		// Works on a clone so the source date is left unchanged. Units are added from largest to
		// smallest, so Jan 31 plus one month and one day gives Feb 28 (or 29), then Mar 1 (or Feb
		// 29).
		Calendar o = (Calendar) calendar.clone();
		o.add(Calendar.YEAR, years);
		o.add(Calendar.MONTH, months);
		o.add(Calendar.DATE, days);
		o.add(Calendar.HOUR, hours);
		o.add(Calendar.MINUTE, minutes);
		o.add(Calendar.SECOND, seconds);
		o.add(Calendar.MILLISECOND, millis);
		return o;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (TimeExtent.class != obj.getClass())
			return false;
		TimeExtent other = (TimeExtent) obj;

		// A missing date equals only another missing date.
		if (startDate == null ? other.startDate != null : !startDate.equals(other.startDate))
			return false;
		if (endDate == null ? other.endDate != null : !endDate.equals(other.endDate))
			return false;
		return true;
	}

	/**
	 * Return the end time instant of this TimeExtent
	 * 
	 * @return end time instant
	 */
	public Calendar getEndDate()
	{
		return endDate;
	}

	/**
	 * Return the start time instant of this TimeExtent
	 * 
	 * @return start time instant
	 */
	public Calendar getStartDate()
	{
		return startDate;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((startDate == null) ? 0 : startDate.hashCode());
		result = prime * result + ((endDate == null) ? 0 : endDate.hashCode());
		return result;
	}

	/**
	 * Check whether a date falls in this TimeExtent object.
	 * 
	 * @param date
	 *            date to check against.
	 * @return true if the date falls in this TimeExtent.
	 */
	public boolean intersects(Calendar date)
	{
		if (date != null && startDate != null && endDate != null)
		{
			// Inclusive at both ends: a date equal to the start or the end counts as inside.
			if (startDate.compareTo(date) <= 0
					&& endDate.compareTo(date) >= 0)
				return true;
		}
		return false;
	}

	/**
	 * Offsets the TimeExtent by the given offset. The offset could be negative
	 * or positive.
	 * 
	 * @param years
	 *            amount of years for the offset
	 * @param months
	 *            amount of months for the offset
	 * @param days
	 *            amount of days for the offset
	 * @return an offset TimeExtent from this one.
	 */
	public TimeExtent offset(int years, int months, int days)
	{
		return offset(years, months, days, 0, 0, 0, 0);
	}

	/**
	 * Sets the end time instant of this TimeExtent object
	 * 
	 * @param date
	 *            end time instant
	 */
	public void setEndDate(Calendar date)
	{
		endDate = date;
	}

	/**
	 * Sets the start time instant of this TimeExtent object
	 * 
	 * @param date
	 *            start time instant
	 */
	public void setStartDate(Calendar date)
	{
		startDate = date;
	}

	@Override
	public String toString()
	{

		// Returns null, not a string, when both dates are missing.
		String ret = null;
		if (startDate == null && endDate == null)
			return ret;

		// A single instant prints one millisecond value. Otherwise the result is "start,end" with
		// a missing side left empty, for example ",1000".
		if (startDate != null && startDate.equals(endDate))
			ret = new Long(startDate.getTimeInMillis()).toString();
		else
		{

			StringBuilder builder = new StringBuilder();
			builder.append(startDate == null ? "" : startDate.getTimeInMillis())
					.append(",")
					.append(endDate == null ? "" : endDate.getTimeInMillis());
			ret = builder.toString();
		}

		return ret;

	}

	/**
	 * Check whether the given time extent intersects with this TimeExtent
	 * object
	 * 
	 * @param timeExtent
	 *            TimeExtent to be checked
	 * @return true if the given TimeExtent intersects with this TimeExtent
	 *         instance.
	 */
	public boolean intersects(TimeExtent timeExtent)
	{
		if (timeExtent != null && timeExtent.startDate != null
				&& timeExtent.endDate != null && startDate != null
				&& endDate != null)
		{
			// Two extents overlap when each starts no later than the other ends, so extents that
			// only touch at an endpoint still count.
			if (timeExtent.startDate.compareTo(endDate) <= 0
					&& timeExtent.endDate.compareTo(startDate) >= 0)
				return true;
		}
		return false;
	}

	/**
	 * Offsets the TimeExtent by the given offset. The offset could be negative
	 * or positive.
	 * 
	 * @param hour
	 *            amount of hours for the offset
	 * @param min
	 *            amount of minutes for the offset
	 * @param sec
	 *            amount of seconds for the offset
	 * @param milli
	 *            amount of milliseconds for the offset
	 * @return an offset TimeExtent from this one.
	 */
	public TimeExtent offset(int hour, int min, int sec, int milli)
	{
		return offset(0, 0, 0, hour, min, sec, milli);
	}

	/**
	 * Offsets the TimeExtent by the given offset
	 * 
	 * @param year
	 * @param month
	 * @param date
	 * @param hour
	 * @param min
	 * @param sec
	 * @param milli
	 * @return an offset TimeExtent from this one.
	 */
	public TimeExtent offset(int year, int month, int date, int hour, int min,
			int sec, int milli)
	{
		// Both dates must be non-null; each end is shifted by the same amounts.
		Calendar begin = offsetCalendar(startDate, year, month, date, hour, min,
				sec, milli);
		Calendar end = offsetCalendar(endDate, year, month, date, hour, min,
				sec, milli);
		return new TimeExtent(begin, end);
	}
}
