/*
 * Selects the request mode, REST or KVP, used when fetching capabilities.
 */
package com.esri.core.ogc.wmts;

public enum WMTSServiceMode {
	REST, KVP;
}
