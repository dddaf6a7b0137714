package com.esri.core.map;

import android.graphics.Color;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.TextSymbol;

public class GraphicsUtil {

  /**
   * @exclude
   */
  public GraphicsUtil() {
  }

  /**
   * Converts an ABGR value to a color.
   * 
   * @exclude
   */
  public final static int abgrToColor(int abgr) {
    int r,
    g,
    b,
    a;
    // The shift is signed, so the mask keeps alpha within 0..255 when the top bit is set. Example:
    // 0xFF0000FF gives argb(255, 255, 0, 0).
    a = (abgr >> 24) & 0xff;
    b = (abgr >> 16) & 0xff;
    g = (abgr >> 8) & 0xff;
    r = (abgr & 0xff);
    return Color.argb(a, r, g, b);
  }

  /**
   * Converts the color (RGB) to ABGR conversion where A: alpha, B: blue, G:
   * green, R: red.
   * 
   * @exclude
   */
  public final static int colorToAbgr(int color) {
    int a = Color.alpha(color);
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);
    // Example: color 0xFF112233 (a=FF, r=11, g=22, b=33) becomes 0xFF332211.
    return a << 24 | b << 16 | g << 8 | r;
  }

  /**
   * Converts a string value to the type of the named field.
   * 
   * @return the converted value, or null if the value is empty or the field
   *         is not found
   * @exclude
   */
  public final static java.lang.Object convertStringFieldValue(String value, String fldName,
      Field[] flds) {
    if (value == null || value.trim().equals("") || fldName == null || flds == null) {
      return null;
    }
    // The first field whose name matches exactly, case included, decides the conversion.
    for (int idx = 0; idx < flds.length; idx++) {
      if (flds[idx].getName().equals(fldName)) {
        int type = flds[idx].getFieldType();
        if (type == Field.esriFieldTypeInteger || type == Field.esriFieldTypeSmallInteger) {
          // Decimal is tried first, and hex only when that fails: "1A" gives 26. Text that is
          // neither throws NumberFormatException. Surrounding spaces are not stripped before
          // parsing.
          try {
            return Integer.valueOf(value);
          } catch (NumberFormatException nfe) {
            // fall back to a hexadecimal value
            return Integer.valueOf(Integer.parseInt(value, 16));
          }
        } else if (type == Field.esriFieldTypeDate || type == Field.esriFieldTypeOID) {
          try {
            return Long.valueOf(value);
          } catch (NumberFormatException nfl) {
            return value;
          }
        } else if (type == Field.esriFieldTypeGUID || type == Field.esriFieldTypeGlobalID) {
          return value;
        } else if (type == Field.esriFieldTypeDouble || type == Field.esriFieldTypeSingle) {
          // Non-numeric text throws NumberFormatException here, unlike the date and OID branch,
          // which returns the original text.
          return Double.valueOf(value);
        } else if (type == Field.esriFieldTypeString) {
          return value;
        } else {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * @exclude
   */
  public final static SpatialReference getSpatialReference(Graphic g) {
    if (g == null) {
      return null;
    }
    return g.spatialReference;
  }

  /**
   * Sets the text of empty text symbols from the "text" attribute of their
   * graphic.
   * 
   * @exclude
   */
  public final static void updateTextSymbolsText(FeatureSet fs) {
    if (fs == null) {
      return;
    }
    Graphic[] graphics = fs.getGraphics();
    if (graphics == null) {
      return;
    }
    for (Graphic graphic : graphics) {
      if (graphic == null || graphic.getSymbol() == null) {
        continue;
      }

      if (graphic.getSymbol() instanceof TextSymbol) {
        TextSymbol textSymbol = (TextSymbol) graphic.getSymbol();
        String text = textSymbol.getText();
        if (text == null || text.trim().length() < 1) {
          String[] attributeNames = graphic.getAttributeNames();
          if (attributeNames == null) {
            continue;
          }
          for (String attributeName : attributeNames) {
            if (attributeName == null) {
              continue;
            }
            // Matched ignoring case. The first match ends the search even when its value is null.
            if (attributeName.equalsIgnoreCase("text")) {
              Object value = graphic.getAttributeValue(attributeName);
              if (value != null) {
                textSymbol.setText(value.toString());
                // getSymbol hands out a copy, so the new text is kept only by storing the symbol
                // back.
                graphic.setSymbol(textSymbol);
              }
              break;
            }
          }
        }
      }
    }
  }
}
