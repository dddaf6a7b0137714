package com.esri.core.ogc.wmts;

import com.esri.core.ogc.OwsDescription;

public class WMTSStyle extends OwsDescription {

  private String identifier;
  private boolean defaultFlag;

  WMTSStyle(boolean defaultFlag) {
    this.defaultFlag = defaultFlag;
  }

  /**
   * Empty text keeps the previous identifier. Unlike the layer identifier, the text is not
   * trimmed.
   */
  private void setTitle(String title) {
    if (title != null && title.length() > 0) {
      identifier = title;
    }
  }

  /**
   * Takes the text of the 'Identifier' element as the style identifier.
   */
  @Override
  public void endElement(String qName) {
    // Read before super.endElement pops the tag.
    if ("Identifier".equals(getCurrentTagName())) {
      setTitle(mData.toString());
    }

    super.endElement(qName);
  }

  /**
   * Gets the identifier specified by child element <code>Identifier</code>
   * 
   * @return identifier
   */
  public String getIdentifier() {
    return identifier;
  }

  /**
   * Indicates if this style is marked as the default one.
   * 
   * @return default flag
   */
  public boolean isDefault() {
    return defaultFlag;
  }

  /**
   * Marked as default and identified as "default". This is the style a layer built from a web map
   * layer uses.
   */
  public WMTSStyle() {
    this(true);
    identifier = "default";
  }

}
