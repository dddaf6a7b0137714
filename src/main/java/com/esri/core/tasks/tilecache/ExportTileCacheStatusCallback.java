/*
 * Polling callback typed to TileCacheJobResource; statusUpdated receives the job resource data.
 */
package com.esri.core.tasks.tilecache;

import com.esri.core.internal.tasks.PollingHelper;

interface ExportTileCacheStatusCallback extends PollingHelper.PollingStatusCallback<TileCacheJobResource> {
  void statusUpdated(TileCacheJobResource data);
}
