package com.esri.core.internal.tasks.ags.query;

import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureSet;

/**
 * A layer query run on an executor: the feature set it reads goes to the listener.
 */
public class QueryTask extends FeatureQueryTask {

  private static final long serialVersionUID = 1L;

  public QueryTask(DynamicLayerQueryInput input, String url, UserCredentials credentials,
      TaskListener<FeatureSet> listener) {
    super(input, url, credentials, listener);
  }
}
