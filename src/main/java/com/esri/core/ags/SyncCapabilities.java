/*
 * Reads the sync-related flags of a service from one JSON object into a read-only value. fromJson
 * fills the private flags as it meets their keys; each getter then only returns a flag. Any flag
 * whose key is absent stays false.
 */
package com.esri.core.ags;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

public class SyncCapabilities {

	private boolean asyncSupported;

	private boolean registeringExistingDataSupported;

	private boolean syncDirectionControlSupported;

	private boolean perLayerSyncSupported;
	
	private boolean perGeodatabaseSyncSupported;

	private boolean rollbackOnFailureSupported;

	public static SyncCapabilities fromJson(JsonParser parser)
	throws IOException {
		// Unlike MapServiceInfo.fromJson, this checks the current token directly, so the caller
		// must already have advanced onto the opening brace; otherwise null is returned.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return null;

		SyncCapabilities syncCapabilities = new SyncCapabilities();

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			final String currentName = parser.getCurrentName();
			// Moves from the field name onto its value, which each branch reads in place.
			parser.nextToken();

			if ("supportsAsync".equals(currentName)) {
				syncCapabilities.asyncSupported = parser.getBooleanValue();
			} else if ("supportsRegisteringExistingData".equals(currentName)) {
				syncCapabilities.registeringExistingDataSupported = parser
				.getBooleanValue();
			} else if ("supportsSyncDirectionControl".equals(currentName)) {
				syncCapabilities.syncDirectionControlSupported = parser
				.getBooleanValue();
			} else if ("supportsPerLayerSync".equals(currentName)) {
				syncCapabilities.perLayerSyncSupported = parser
				.getBooleanValue();
			} else if ("supportsPerReplicaSync".equals(currentName)) {
				// The JSON key is "supportsPerReplicaSync" while the flag is exposed as
				// per-geodatabase sync.
				syncCapabilities.perGeodatabaseSyncSupported = parser
				.getBooleanValue();
			} else if ("supportsRollbackOnFailure".equals(currentName)) {
				syncCapabilities.rollbackOnFailureSupported = parser
				.getBooleanValue();
			} else {
				// Skips unknown keys together with any nested content, keeping the loop on field
				// names.
				parser.skipChildren();
			}

		}

		// The parser is left on this object's closing brace, so the caller's next nextToken
		// continues after it.
		return syncCapabilities;
	}

	public boolean isAsyncSupported() {
		return asyncSupported;
	}

	public boolean isPerGeodatabaseSyncSupported() {
		return perGeodatabaseSyncSupported;
	}

	public boolean isPerLayerSyncSupported() {
		return perLayerSyncSupported;
	}

	public boolean isRegisteringExistingDataSupported() {
		return registeringExistingDataSupported;
	}

	public boolean isRollbackOnFailureSupported() {
		return rollbackOnFailureSupported;
	}

	public boolean isSyncDirectionControlSupported() {
		return syncDirectionControlSupported;
	}

	

}
