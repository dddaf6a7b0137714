/*
 * Defines one accessor through which implementers supply an associated Item.
 */
package com.esri.core.internal.catalog;

public interface ItemData {
  public Item getInfo();
}
