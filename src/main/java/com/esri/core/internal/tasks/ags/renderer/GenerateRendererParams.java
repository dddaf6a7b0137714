package com.esri.core.internal.tasks.ags.renderer;

import com.esri.core.internal.tasks.ActionInput;
import com.esri.core.renderer.ClassificationDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a layer's <code>{layer}/generateRenderer</code> request: how to classify the
 * features (class breaks or unique values), and which features, by a where clause.
 */
public class GenerateRendererParams extends ActionInput {

  private static final long serialVersionUID = 1L;

  private ClassificationDefinition definition;
  private String where;

  public GenerateRendererParams(ClassificationDefinition definition) {
    this.definition = definition;
  }

  public ClassificationDefinition getDefinition() {
    return definition;
  }

  public void setDefinition(ClassificationDefinition definition) {
    this.definition = definition;
  }

  public String getWhere() {
    return where;
  }

  public void setWhere(String where) {
    this.where = where;
  }

  @Override
  public boolean validate() {
    return definition != null;
  }

  @Override
  public Map<String, String> generateRequestParams() throws Exception {
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("f", "json");
    params.put("classificationDef", definition.toJson());
    if (where != null && where.length() > 0)
      params.put("where", where);
    return params;
  }
}
