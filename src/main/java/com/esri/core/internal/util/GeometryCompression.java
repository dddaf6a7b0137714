package com.esri.core.internal.util;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the compressed geometry of network analysis directions: signed base-32 numbers, the
 * first the coordinate multiplier (or, in the newer form, 0 followed by version, flags and
 * multiplier), then x/y pairs each given as the difference to the previous pair. Z and m values,
 * after "|", are not read.
 */
public final class GeometryCompression {

  private GeometryCompression() {
  }

  /** The path the string encodes as a polyline; null for a null or empty string. */
  public static Geometry decompress(String compressed) {
    if (compressed == null || compressed.length() == 0)
      return null;
    String xy = compressed;
    int bar = xy.indexOf('|');
    if (bar >= 0)
      xy = xy.substring(0, bar);
    List<Long> numbers = parseNumbers(xy);
    if (numbers.isEmpty())
      return null;

    int index = 0;
    long first = numbers.get(index++);
    double multiplier;
    if (first == 0 && numbers.size() > 3) {
      // newer form: 0, version, flags, then the xy multiplier (and one each for z and m when
      // the flags say they follow)
      index++; // version
      long flags = numbers.get(index++);
      multiplier = numbers.get(index++);
      if ((flags & 1) != 0)
        index++;
      if ((flags & 2) != 0)
        index++;
    } else {
      multiplier = first;
    }

    Polyline line = new Polyline();
    long x = 0, y = 0;
    boolean started = false;
    for (; index + 1 < numbers.size(); index += 2) {
      x += numbers.get(index);
      y += numbers.get(index + 1);
      if (!started) {
        line.startPath(x / multiplier, y / multiplier);
        started = true;
      } else {
        line.lineTo(x / multiplier, y / multiplier);
      }
    }
    return line;
  }

  private static List<Long> parseNumbers(String s) {
    List<Long> numbers = new ArrayList<Long>();
    int i = 0;
    while (i < s.length()) {
      char sign = s.charAt(i);
      if (sign != '+' && sign != '-') {
        i++;
        continue;
      }
      int j = i + 1;
      long value = 0;
      while (j < s.length() && s.charAt(j) != '+' && s.charAt(j) != '-') {
        value = value * 32 + Character.digit(s.charAt(j), 32);
        j++;
      }
      numbers.add(sign == '-' ? -value : value);
      i = j;
    }
    return numbers;
  }
}
