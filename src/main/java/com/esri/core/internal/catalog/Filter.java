package com.esri.core.internal.catalog;

/**
 * Restricts a result page to items of one type; a null filter keeps all.
 */
public class Filter {

  public final Item.ItemType type;

  public Filter(Item.ItemType type) {
    this.type = type;
  }
}
