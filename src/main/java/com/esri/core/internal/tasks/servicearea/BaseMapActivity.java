package com.esri.core.internal.tasks.servicearea;

import java.io.IOException;
import java.util.Map;

/**
 * The Java copy of a local (on-device) route task's parameters; the native route solver holds
 * their working values, so only the shared network analysis parameters are kept here.
 */
public class BaseMapActivity extends NATaskParameters {

  private static final long serialVersionUID = 1L;

  public BaseMapActivity() {
  }

  @Override
  public Map<String, String> generateRequestParams() throws IOException {
    return generateBaseRequestParams();
  }
}
