package com.esri.core.tasks.query;

/**
 * Order of field sorting.
 * 
 */
public enum Order {
		/**
		 * ascending
		 */
		ASC,
		/**
		 * descending
		 */
		DESC
}
