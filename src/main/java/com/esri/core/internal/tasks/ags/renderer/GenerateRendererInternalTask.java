package com.esri.core.internal.tasks.ags.renderer;

import com.esri.core.internal.io.handler.JsonRequestHandler;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.UserCredentials;
import com.esri.core.renderer.Renderer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.codehaus.jackson.JsonParser;

/**
 * Asks a layer's <code>generateRenderer</code> resource for a renderer classifying its features
 * and reads the renderer it answers with.
 */
public class GenerateRendererInternalTask extends ServiceTask<Renderer> {

  private static final long serialVersionUID = 1L;

  public GenerateRendererInternalTask(GenerateRendererParams params, String layerUrl, UserCredentials credentials) {
    super(params, layerUrl, credentials);
  }

  public GenerateRendererInternalTask(GenerateRendererParams params, String layerUrl, UserCredentials credentials,
      TaskListener<Renderer> listener) {
    super(params, layerUrl, credentials, listener);
  }

  @Override
  public Renderer execute() throws IOException, ClassNotFoundException, IllegalAccessException,
      InstantiationException, NoSuchMethodException, InvocationTargetException {
    GenerateRendererParams params = (GenerateRendererParams) actionInput;
    Map<String, String> requestParams;
    try {
      requestParams = params.generateRequestParams();
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException("The classification definition could not be written", e);
    }
    JsonParser parser = JsonRequestHandler.fetchJsonAuthenticated(serviceURL + "/generateRenderer", requestParams,
        getServiceCredentials());
    try {
      return GeometryJsonUtils.readFeatureRenderer(parser);
    } finally {
      parser.close();
    }
  }
}
