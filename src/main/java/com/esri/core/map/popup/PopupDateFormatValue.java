package com.esri.core.map.popup;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date format value representation.
 *
 */
public class PopupDateFormatValue extends PopupFormatValue {
	/**
	 * A list of predefined date formats supported by PopupDateFormatValue
	 *
	 */
	public enum DATE_FORMAT {
	    SHORTDATE, SHORTDATELE, LONGMONTHDAYYEAR, DAYSHORTMONTHYEAR, LONGDATE, SHORTDATELONGTIME, 
	    SHORTDATELELONGTIME, SHORTDATESHORTTIME, SHORTDATELESHORTTIME, SHORTDATESHORTTIME24, 
	    SHORTDATELESHORTTIME24, SHORTMONTHYEAR, LONGMONTHYEAR, YEAR;
	    
	    /**
	     * Case-insensitive lookup. Null or unmatched text returns null instead of throwing as
	     * valueOf does.
	     */
	    public static DATE_FORMAT fromString(String text) {
	        if (text != null) {
	          for (DATE_FORMAT b : DATE_FORMAT.values()) {
	            if (text.equalsIgnoreCase(b.toString())) {
	              return b;
	            }
	          }
	        }
	        return null;
	    }
	};


	SimpleDateFormat format =null;
    DATE_FORMAT dateFormat = null ;
    /**
     * Constructs a PopupDateFormatValue.
     */
    public PopupDateFormatValue() {
		super();

		format = new SimpleDateFormat();
	}
    /**
     * Constructs a PopupDateFormatValue with a predefined format
     * @param format - the predefined format to use
     */
    public PopupDateFormatValue(DATE_FORMAT format) {
		// this() must run first so the SimpleDateFormat exists before setFormat applies a pattern
		// to it.
		this();
		setFormat(format);
	}

	@Override
	public String formattedValue(Object value) {
		// A Long is read as milliseconds since the epoch. Any other type that is not a Date falls
		// back to its toString.
		if (value == null)
			return "";
		if (value instanceof Long)
			return format.format(new Date((Long)value));
		else if (value instanceof Date)
			return format.format((Date)value);
		return value.toString();
	}

	/**
	 * Gets the SimpleDateFormat used by this PopupDateFormatValue
     * @return Returns a SimpleDateFormat or null
	 */
	public SimpleDateFormat getFormat() {
		return format;
	}

	/**
	 * Sets the SimpleDateFormat for this PopupDateFormatValue
	 * @param format - a SimpleDateFormat to use
	 */
	public void setFormat(SimpleDateFormat format) {
		this.format = format;
	}

	/**
	 * Sets a predefined date format for this PopupDateFormatValue
	 * @param format - a DATE_FORMAT to set this PopupDateFormatValue to
	 */
	public void setFormat(DATE_FORMAT format) {
		// A null format throws NullPointerException at the switch. Patterns with h and a give a
		// 12-hour clock with an AM/PM marker, while HH gives hours 0 to 23.
		switch (format) {
		case SHORTMONTHYEAR:
			this.format.applyPattern("MMM yyyy");
			break;
		case LONGMONTHYEAR:
			this.format.applyPattern("MMMM yyyy");
			break;
		case LONGDATE:
			this.format.applyPattern("EEEE, MMMM dd, yyyy");
			break;
		case SHORTDATE:
			this.format.applyPattern("MM/dd/yyyy");
			break;
		case SHORTDATELE:
			this.format.applyPattern("dd/MM/yyyy");
			break;
		case SHORTDATELONGTIME:
			this.format.applyPattern("MM/dd/yyyy h:mm:ss a");
			break;
		case SHORTDATELELONGTIME:
			this.format.applyPattern("dd/MM/yyyy h:mm:ss a");
			break;
		case SHORTDATESHORTTIME:
			this.format.applyPattern("MM/dd/yyyy h:mm a");
			break;
		case SHORTDATELESHORTTIME:
			this.format.applyPattern("dd/MM/yyyy h:mm a");
			break;
		case SHORTDATESHORTTIME24:
			this.format.applyPattern("MM/dd/yyyy HH:mm");
			break;
		case SHORTDATELESHORTTIME24:
			this.format.applyPattern("dd/MM/yyyy HH:mm");
			break;
		case LONGMONTHDAYYEAR:
			this.format.applyPattern("MMMM dd, yyyy");
			break;
		case DAYSHORTMONTHYEAR:
			this.format.applyPattern("dd MMM yyyy");
			break;
		case YEAR:
			this.format.applyPattern("yyyy");
			break;
		}
		// Kept so toJson can write the predefined name. Setting a SimpleDateFormat directly leaves
		// it unchanged.
		dateFormat = format;
	}
}
