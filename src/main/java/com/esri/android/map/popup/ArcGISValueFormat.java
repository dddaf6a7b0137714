/*
 * Turns raw feature attribute values into display text for a popup. The three-argument formatValue
 * is the main entry: a null value becomes an empty string, a value without field info is treated
 * as a template and passed to resolveTemplate, which swaps each {fieldName} for the feature's
 * attribute, and otherwise getCodedValueAndFormat applies a coded-value domain, a feature-type
 * name, a custom format or date formatting. getDomain chooses the domain those lookups use. Every
 * method reads popup.feature, popup.popupInfo or popup.mFeatureType at call time, so changes to
 * the popup show up in the next call.
 */
package com.esri.android.map.popup;

import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.map.CodedValueDomain;
import com.esri.core.map.Domain;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.InheritedDomain;
import com.esri.core.map.popup.PopupFieldInfo;
import com.esri.core.map.popup.PopupInfo;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArcGISValueFormat
{
  
  private Popup popup;

  /**
   * Locale is fixed when the class loads; a later change of the default locale does not reach this
   * instance.
   */
  private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance(Locale.getDefault());
  static final DateFormat DATE_FORMAT = DateFormat.getDateInstance();
  
  /**
   * Constructor
   * @param popup
   */
  public ArcGISValueFormat(Popup popup)
  {
    this.popup = popup;
  }
  
  /**
   * Resolves text using the {fieldname} notation to field values
   * 
   * @param feature
   * @param text
   * @return resolved {fieldname} strings
   */
  String resolveTemplate(FeatureType feature, String text)
  {
    // Set once any brace pair matches, so text without placeholders comes back as the same string.
    boolean hasMacros = false;

    if (text == null)
      return text;

    String result;
    Matcher fieldP;
    String fieldName;
    Object fieldValue;

    // Matches a brace, any run of non-'}' characters, then '}'; "Name: {NAME} ({TYPE})" yields
    // {NAME} and {TYPE}.
    fieldP = Pattern.compile("\\{[^\\}]*\\}").matcher(text);

    // A null feature or an empty attribute map leaves every placeholder in place, braces included.
    if (!(this.popup.feature == null || this.popup.feature.getAttributes().isEmpty()))
    {
      result = text;

      while (fieldP.find())
      {
	// Strips the braces, so "{NAME}" gives the attribute key "NAME".
	fieldName = fieldP.group().substring(1, (fieldP.group().indexOf("}")));
	fieldValue = this.popup.feature.getAttributeValue(fieldName);
	// Only non-null values get domain or format handling, and only with ArcGISPopupInfo; the first
	// field info whose name matches ignoring case is used.
	if (fieldValue != null && this.popup.popupInfo instanceof ArcGISPopupInfo)
	{
	  for (PopupFieldInfo popupFieldinfo : ((ArcGISPopupInfo) (this.popup.popupInfo)).getFieldInfos().values())
	  {
	    if (popupFieldinfo.getFieldName().equalsIgnoreCase(fieldName))
	    {
	      fieldValue = getCodedValueAndFormat(feature, fieldValue, popupFieldinfo);
	      break;
	    }
	  }
	}
	// Replaces every occurrence at once. The name is quoted so regex characters in it are literal,
	// and the value is quoted so '$' or '\' survive. A null value removes the placeholder. A
	// repeated placeholder is found again in the original text but has nothing left to replace.
	result = Pattern.compile(String.format("\\{%1$s\\}", Pattern.quote(fieldName))).matcher(result)
	    .replaceAll(fieldValue == null ? "" : Matcher.quoteReplacement(fieldValue.toString()));
	hasMacros = true;
      }

      if (hasMacros)
      {
	text = result;
      }
    }
    return text;
  }
  
  /**
   * Looks up the coded value and formats the value of the field according to the specified format in the
   * ArcGISPopupInfo object
   *
   * @param fieldValue
   * @param fieldInfo
   * @return The formatted value
   */
  public String formatValue(Object fieldValue, PopupFieldInfo fieldInfo)
  {

    return formatValue(this.popup.mFeatureType, fieldValue, fieldInfo);

  }


  /**
   * Looks up the coded value for the field value specified
   * 
   * @param feature
   * @param fieldValue
   * @param fieldInfo
   * @return User-friendly coded value
   */
  protected String getCodedValueAndFormat(FeatureType feature, Object fieldValue, PopupFieldInfo fieldInfo)
  {
    // Null gives "", whereas the one-argument formatValue returns null.
    if (fieldValue == null)
    {
      return "";
    }

    ArcGISPopupInfo popupinfo;
    // A plain PopupInfo is wrapped so the field and type lookups below work for either kind.
    if (!(this.popup.popupInfo instanceof ArcGISPopupInfo))
      popupinfo = new ArcGISPopupInfo(this.popup.popupInfo);
    else
      popupinfo = ((ArcGISPopupInfo) this.popup.popupInfo);

    String formattedValue = String.valueOf(fieldValue);
    com.esri.core.map.Field entry = popupinfo.getField(fieldInfo.getFieldName());
    Domain dMain = getDomain(feature, fieldInfo, entry);

    if (dMain != null && dMain instanceof CodedValueDomain)
    {
      // Coded-value keys are strings, so an Integer 3 matches the key "3".
      formattedValue = ((CodedValueDomain) dMain).getCodedValues().get(String.valueOf(fieldValue));
      if (formattedValue == null)
      {

	// double field type
	if (30 == entry.getFieldType())
	{
	  // A Double 2.0 prints as "2.0" and misses a key "2", so each non-empty key is parsed and
	  // compared numerically; the first equal key wins.
	  for (Map.Entry<String, String> codedValueEntry : ((CodedValueDomain) dMain).getCodedValues().entrySet())
	  {

	    if (!StringUtil.isNullOrEmpty(codedValueEntry.getKey())
		&& Double.valueOf(codedValueEntry.getKey()).equals((Double) fieldValue))
	    {
	      formattedValue = codedValueEntry.getValue();
	      break;
	    }

	  }
	}
	// No coded value matched, so the raw value's text is shown.
	if (formattedValue == null)
	  formattedValue = String.valueOf(fieldValue);

      }
    } else
    {

      // Check if field is the typeIdField
      if (fieldInfo.getFieldName().equals(popupinfo.getTypeIdField()))
      {
        // Look up feature type
        FeatureType[] types = popupinfo.getTypes();
        if (types != null)
        {
  	for (FeatureType type : types)
  	{
  	  // A type without templates matches by comparing its id with the value's text.
  	  if (type.getTemplates() == null)
  	  {
  	    if (type.getId().equals(String.valueOf(fieldValue)))
  	    {
  	      formattedValue = type.getName();
  	      break;
  	    }
  	  }
	    else
  	  {
  	    for (FeatureTemplate template : type.getTemplates())
  	    {
  		if (template.getPrototype() != null)
		  {
  		  // The template prototype's value for this field, or else the type id, is compared with
  		  // equals against the raw value, so a String id never equals a Long value.
  		  Object value = template.getPrototype().get(fieldInfo.getFieldName());
  		  if (value == null)
  		    value = type.getId();
  		  if (value.equals(fieldValue))
  		  {
  		    formattedValue = template.getName();
  		    // Leaves only the template loop; later types are still checked and a later match
  		    // overwrites the name.
  		    break;
  		  }
  		}
  	    }
  	  }
  	}
        }

      } else
      {
        // Stays false when the custom format throws, so date formatting below can still apply.
        boolean customFormatApplied = false;
        try
        {
	if (fieldInfo.getFormat() != null)
	{
	  formattedValue = fieldInfo.getFormat().formattedValue(fieldValue);
	  customFormatApplied = true;
	}
        } catch (ParseException e)
        {
	e.printStackTrace();
        }

        // date field type
        if (!customFormatApplied && entry != null && entry.getFieldType() == 50)
        {

	// Numbers are taken as milliseconds since the epoch and formatted through formatValue(Object)
	// with DATE_FORMAT.
	if (fieldValue instanceof Number)
	{
	  Date dt = new Date(((Number) fieldValue).longValue());
	  formattedValue = formatValue(dt);
	} else
	{
	  try
	  {
	    // DateFormat throws IllegalArgumentException for objects that are neither Date nor Number,
	    // caught below to fall back to toString.
	    formattedValue = DateFormat.getDateInstance().format(fieldValue);
	    formattedValue = formatValue(formattedValue);
	  } catch (IllegalArgumentException ex)
	  {
	    formattedValue = fieldValue.toString();
	  }
	}
        }
      }
    }
    return formattedValue;
  }

  /**
   * Precedence: a domain built from feature types for the type-id field, then the feature type's
   * own domain, then the field's domain.
   */
  public Domain getDomain(FeatureType feature, PopupFieldInfo fieldInfo, Field entry)
  {
    Domain dMain = null;

    ArcGISPopupInfo popupinfo;
    if (!(this.popup.popupInfo instanceof ArcGISPopupInfo))
      popupinfo = new ArcGISPopupInfo(this.popup.popupInfo);
    else
      popupinfo = ((ArcGISPopupInfo) this.popup.popupInfo);
    // Check if field is the typeIdField
    String typeIdField = popupinfo.getTypeIdField();
    if (typeIdField != null && typeIdField.equals(fieldInfo.getFieldName()))
    {

      // Look up feature type
      LinkedHashMap<String, String> codedValues = new LinkedHashMap<String, String>();
      FeatureType[] types = popupinfo.getTypes();
      if (types != null)
      {
        for (FeatureType type : types)
	{
	  // Types with a null name are skipped; a repeated id keeps its first position but takes the
	  // later name.
	  if (type != null && type.getName() != null)
	    codedValues.put(type.getId(), type.getName());
	}
      }

      // Set domain
      if (codedValues.size() > 0)
      {
        dMain = new CodedValueDomain(fieldInfo.getFieldName(), codedValues);
      }

    }

    // Check if field has domain
    if (dMain == null && feature != null && feature.getDomains() != null)
    {
      dMain = feature.getDomains().get(fieldInfo.getFieldName());

      // if domain is inherited, nullify the domain
      if (dMain instanceof InheritedDomain)
        dMain = null;

    }

    if (dMain == null && entry != null)
    {
      dMain = entry.getDomain();
    }
    return dMain;
  }
  
  
  /**
   * Formats Values According to the specified format
   * 
   * @param feature
   * @param fieldValue
   *          - specified field
   * @param fieldInfo
   * @return formatted value
   */
  public String formatValue(FeatureType feature, Object fieldValue, PopupFieldInfo fieldInfo)
  {

    String formattedValue;

    if (fieldValue == null)
    {
      formattedValue = "";
    } else if (fieldInfo == null)
    {
      // Without field info the value itself is a template, so a title of "{NAME}" becomes that
      // attribute's value.
      formattedValue = resolveTemplate(feature, String.valueOf(fieldValue));
    } else
    {

      formattedValue = getCodedValueAndFormat(feature, fieldValue, fieldInfo);
    }
    return formattedValue;

  }

  /**
   * Formats Values According to the specified format
   *
   * @param fieldValue
   *          - specified field
   * @return formatted value
   */
  public String formatValue(Object fieldValue)
  {

    String formattedValue;

    if (fieldValue == null)
    {
      formattedValue = null;
    } else
    {
      // Numbers get locale grouping, so Long 1234567 gives "1,234,567" in an English locale; an
      // Integer is widened to long first.
      if (fieldValue instanceof Double)
      {
        formattedValue = NUMBER_FORMAT.format(((Double) fieldValue).doubleValue());
        return formattedValue;
      }

      if (fieldValue instanceof Long)
      {
        formattedValue = NUMBER_FORMAT.format(((Long) fieldValue).longValue());
        return formattedValue;
      }

      if (fieldValue instanceof Integer)
      {
        formattedValue = NUMBER_FORMAT.format(((Integer) fieldValue).longValue());
        return formattedValue;
      }

      if (fieldValue instanceof Float)
      {
        formattedValue = NUMBER_FORMAT.format(((Float) fieldValue).doubleValue());
        return formattedValue;
      }
      // Dates use the shared DATE_FORMAT; any other object returns its toString directly.
      if (fieldValue instanceof Date)
      {
        formattedValue = DATE_FORMAT.format(fieldValue);
      } else
      {
        return fieldValue.toString();
      }
    }
    return formattedValue;

  }
  
}
