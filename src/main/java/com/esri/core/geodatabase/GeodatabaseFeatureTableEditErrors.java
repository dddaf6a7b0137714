package com.esri.core.geodatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class to hold all edits reported as errors when editing a {@link GeodatabaseFeatureTable}. 
 */
public class GeodatabaseFeatureTableEditErrors {
  /**
   * Both lists are created in the constructor and never replaced, so they are never null.
   */
  private List<GeodatabaseEditError> featureErrors;
  private List<GeodatabaseEditError> attachmentErrors;

  public GeodatabaseFeatureTableEditErrors() {
    featureErrors=new ArrayList<GeodatabaseEditError>();
    attachmentErrors=new ArrayList<GeodatabaseEditError>();
  }

  /**
   * Returns all updates of attachments were reported as errors.
   * @return list of GeodatabaseEditError.
   */
  public List<GeodatabaseEditError> getAttachmentEditResults() {
    // Returns the live list, so later adds show up and caller changes affect this container.
    return attachmentErrors;
  }

  /**
   * Returns all updates of features were reported as errors.
   * @return list of GeodatabaseEditError.
   */
  public List<GeodatabaseEditError> getFeatureEditResults() {
    return featureErrors;
  }

  public void addAttachmentError(GeodatabaseEditError error) {
    attachmentErrors.add(error);
  }

  public void addFeatureError(GeodatabaseEditError error) {
    featureErrors.add(error);
  }
}
