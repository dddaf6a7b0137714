package com.esri.core.tasks.tilecache;

import com.esri.core.tasks.ags.geoprocessing.GPJobResource;

/**
 * The state of an export tiles (or size estimate) job of a tiled map service, as the service's
 * geoprocessing job resource reports it.
 */
public class TileCacheJobResource {

  private final GPJobResource jobResource;

  TileCacheJobResource(GPJobResource jobResource) {
    this.jobResource = jobResource;
  }

  public GPJobResource getGPJobResource() {
    return jobResource;
  }

  public String getJobID() {
    return jobResource.getJobID();
  }

  public GPJobResource.JobStatus getJobStatus() {
    return jobResource.getJobStatus();
  }
}
