/*
 * Performs one-time process setup for the runtime. It loads the native library, installs a
 * SymbolHelper as the symbol factory, and sets the HTTP product name from the runtime name, OS
 * release and device name. An AtomicBoolean lets only the first initialize call run these steps. A
 * separate helper picks a cache directory, preferring external storage.
 */
package com.esri.core.internal;

import android.content.Context;
import android.os.Build;

import com.esri.core.internal.io.handler.ServiceHttpClient;
import com.esri.core.internal.util.RuntimeInfo;
import com.esri.core.internal.util.SymbolFactoryHolder;
import com.esri.core.symbol.SymbolHelper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class RuntimeHelper {

  // Native runtime library
  private static final String LIBRARY_NAME = "runtimecore_java";

  /**
   * Flips to true on the first initialize call, before the setup steps run, so later callers skip
   * setup even while it is still in progress.
   */
  private static final AtomicBoolean initialized = new AtomicBoolean(false);

  /**
   * getExternalCacheDirectory attempts to get the cache directory for the Application.
   * Falls back to the internal cache directory when no external one is available.
   */
  public static final File getExternalCacheDirectory(Context context) {

    File cache = null;

    // getExternalCacheDir exists only from API level 8, so older devices get null here.
    if (Build.VERSION.SDK_INT < 8) {
      return cache;
    }

    cache = context.getExternalCacheDir();
    if (cache == null) {
      return context.getCacheDir();
    }
    if (!cache.exists()) {
      cache.mkdirs();
    }
    return cache;
  }

  private static void registerSymbols() {
    SymbolFactoryHolder.setSymbolFactory(new SymbolHelper());
  }

  private static void setUserAgent() {
    StringBuffer sb = new StringBuffer();
    // Builds runtimeName/release/device with spaces in the device name turned into dashes. For
    // manufacturer "Acme" and model "X 1", the device part becomes ACME-X-1.
    sb.append(RuntimeInfo.runtimeName).append("/").append(Build.VERSION.RELEASE).append("/")
        .append(getDeviceName().replace(' ', '-'));
    ServiceHttpClient.setProductName(sb.toString());
  }

  private static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // A model that already begins with the manufacturer is used alone, so the maker is not
    // repeated. The match is case-sensitive.
    if (model != null && model.startsWith(manufacturer)) {
      return model.toUpperCase(Locale.US);
    } else {
      return (manufacturer + "-" + model).toUpperCase(Locale.US);
    }
  }

  public static final void initialize() {

    if (initialized.compareAndSet(false, true)) {
      loadNativeLibrary();
      registerSymbols();
      setUserAgent();
    }

  }

  private static final void loadNativeLibrary() {
    System.loadLibrary(LIBRARY_NAME);
  }
}
