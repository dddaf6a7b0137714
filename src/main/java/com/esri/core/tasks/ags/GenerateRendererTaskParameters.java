package com.esri.core.tasks.ags;

import com.esri.core.internal.tasks.ags.renderer.GenerateRendererParams;
import com.esri.core.renderer.ClassificationDefinition;

/**
 * Input parameters for a {@link GenerateRendererTask}: a classification definition and an optional where clause.
 */
public class GenerateRendererTaskParameters {

    private GenerateRendererParams _params;
    ClassificationDefinition classificationDefinition;

    /**
     * Constructs the parameters with the given classification definition.
     */
    public GenerateRendererTaskParameters(ClassificationDefinition classificationDefinition) {
        // Every getter and setter works on this one params object, which the tasks read through
        // getParams.
        _params = new GenerateRendererParams(classificationDefinition);
    }

    public ClassificationDefinition getClassificationDef() {
        return _params.getDefinition();
    }

    /**
     * Package-private. It returns the live object rather than a copy, so setter calls made later
     * still reach tasks built from it afterwards.
     */
    GenerateRendererParams getParams() {
        return _params;
    }

    public String getWhere() {
        return _params.getWhere();
    }

    public void setClassificationDef(ClassificationDefinition definition) {
        _params.setDefinition(definition);
    }

    public void setWhere(String where) {
        _params.setWhere(where);
    }

}
