package com.esri.core.tasks.ags.query;

/**
 * Used to describe the order to return features.
 */
public enum OrderByFields { ASC, DESC  }
