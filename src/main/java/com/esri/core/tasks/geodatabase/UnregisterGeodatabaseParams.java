/*
 * Carries the replica id for an unregister request and turns it into request parameters: a JSON
 * response format flag plus the id under "replicaID".
 */
package com.esri.core.tasks.geodatabase;

import com.esri.core.internal.tasks.ActionInput;

import java.util.HashMap;
import java.util.Map;

class UnregisterGeodatabaseParams extends ActionInput {

  private static final long serialVersionUID = 1L;

  private String _replicaID;

  public UnregisterGeodatabaseParams(String replicaID) {
    _replicaID = replicaID;
  }

  @Override
  public Map<String, String> generateRequestParams() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("f", "json");
    // A null id is stored as a null map value.
    params.put("replicaID", _replicaID);
    return params;
  }

  @Override
  public boolean validate() {
    return false;
  }

}
