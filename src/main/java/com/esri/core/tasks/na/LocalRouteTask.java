/*
 * Solves routes through a native routing engine over JNI, holding a native task handle and an
 * attribute-helper handle that dispose releases. Before each solve, updateDirectionsRes checks the
 * requested directions language and style, reads the matching JSON resource from the classpath and
 * passes it to the native side. The style and language pair is cached, so the file is read again
 * only when the pair changes. getNetworkDescription creates the attribute helper that solve reads,
 * and retrieveDefaultRouteTaskParameters calls it when no description exists yet.
 */
package com.esri.core.tasks.na;

import com.esri.core.internal.util.RuntimeInfo;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

class LocalRouteTask extends RouteTask {
  static {
    RuntimeInfo.getNativeLoader().initialize();
  }

  private NetworkDescription mDescription = null;
  private String mCachedDirectionsLanguage = null;
  private String mCachedDirectionsStyle = null;

  /**
   * Handle from createNativeRouteTask, passed to each instance native call and set to 0 by
   * dispose.
   */
  private long mNativePtr;
  /**
   * Zero until getNetworkDescription first runs; solve passes it to augmentAttributes.
   */
  private long mAttributeHelper;

  private final static String[] directions_languages = {
      "ar",  // Arabic
      "de",  // German
      "en",  // English
      "es",  // Spanish
      "fr",  // French
      "he",  // Hebrew
      "it",  // Italian
      "ja",  // Japanese
      "ko",  // Korean
      "lt",  // Lithuanian
      "nl",  // Dutch
      "pl",  // Polish
      "pt-BR", // Portuguese (Brazil)
      "pt-PT", // Portuguese (Portugal)
      "ru",  // Russian
      "sv",  // Swedish
      "zh-CN" }; // Chinese

  private final static String[] directions_styles = { "NA Desktop", "NA Campus", "NA Navigation" };

  public LocalRouteTask(String url, String credentials) {
    mNativePtr = createNativeRouteTask(url, credentials);
  }

  /**
   * Null or empty array, or a null probe, gives false; otherwise true when any entry matches
   * ignoring case.
   */
  private static boolean containsCaseIgnore(String[] array, String probe) {
    if (array == null || array.length == 0)
      return false;
    if (probe == null)
      return false;
    for (String singleItem : array) {
      if (probe.equalsIgnoreCase(singleItem)) {
        return true;
      }
    }

    return false;
  }

  /**
   * An exact case-insensitive match wins; failing that, the last table entry that prefixes the
   * lowercased request is used. Example: "pt-br" gives "pt-BR", and "en-US" gives "en". The
   * table's spelling is returned, and it later forms the resource file name. Null or no match
   * returns null, which updateDirectionsRes reports as an invalid language.
   */
  private static String generateFallbackLanguage(String language) {
    if (language == null) {
      return null;
    }

    String exactMatch = null;
    String fallbackMatch = null;
    for (String singleValue : directions_languages) {
      if (singleValue.equalsIgnoreCase(language)) {
        exactMatch = singleValue;
      } else if (language.toLowerCase().startsWith(singleValue.toLowerCase())) {
        fallbackMatch = singleValue;
      }
    }

    return exactMatch == null ? fallbackMatch : exactMatch;
  }

  /**
   * Returns at once when directions are not requested, so invalid language or style only fails
   * solves that want directions.
   */
  private void updateDirectionsRes(RouteParameters parameters) {
    if (!parameters.isReturnDirections())
      return;

    SolveCondition invalidStyleCondition = new SolveCondition(SolveCode.INVALID_DIRECTIONS_STYLE);
    SolveCondition invalidLanguageCondition = new SolveCondition(SolveCode.INVALID_DIRECTIONS_LANGUAGE);
    String directionsStyle = parameters.getDirectionsStyleName();
    String language = generateFallbackLanguage(parameters.getDirectionsLanguage());
    if (language == null) {
      throw new NetworkAnalystException(new SolveCondition[] { invalidLanguageCondition }, parameters);
    }

    if (!containsCaseIgnore(directions_styles, directionsStyle)) {
      throw new NetworkAnalystException(new SolveCondition[] { invalidStyleCondition }, parameters);
    }

    // Already loaded for this style and language
    if ((mCachedDirectionsStyle != null && mCachedDirectionsStyle.equalsIgnoreCase(directionsStyle))
        && (mCachedDirectionsLanguage != null && mCachedDirectionsLanguage.equalsIgnoreCase(language))) {
      return;
    }

    // Only the three checked styles reach here; "NA Desktop" keeps the default folder.
    String directionsStyleFolderName = "desktop";
    if ("NA Campus".equalsIgnoreCase(directionsStyle)) {
      directionsStyleFolderName = "campus";
    } else if ("NA Navigation".equalsIgnoreCase(directionsStyle)) {
      directionsStyleFolderName = "navigation";
    }

    // Example: style "NA Campus" with language "fr-CA" reads res/campus/fr.json, resolved relative
    // to this class's package.
    String resStreamName = "res/" + directionsStyleFolderName + "/" + language + ".json";

    InputStream is = LocalRouteTask.class.getResourceAsStream(resStreamName);
    if (is == null) {
      throw new NetworkAnalystException("Directions file missing");
    }

    Scanner sc = new Scanner(is, "UTF-8");
    // The "\\A" delimiter makes next() return the whole stream as a single token.
    String content = sc.useDelimiter("\\A").next();
    sc.close();

    setDirectionsResource(mNativePtr, content);

    // The cache is set only after the native call returns, so a load that throws is tried again on
    // the next solve.
    mCachedDirectionsStyle = directionsStyle;
    mCachedDirectionsLanguage = language;
  }

  private native long createNativeRouteTask(String url, String credentials);

  private native long solve(long nativePtr, long params, long genParams, RouteParameters parametersJava);

  private native void dispose(long nativePtr);

  private native void setDirectionsResource(long nativePtr, String jsonRes);

  private native long getDefaultParameters(long nativePtr);

  private native NetworkDescription getNetworkDescription(long nativePtr);

  static native String[] augmentAttributes(long ptr, String impedance, String[] accumulateAttributeNames,
      String[] outNames, double[] factors);

  static native long createAttributeHelper(long networkDs, String[] restrictionNames,
      String[] emphasisRestrictionNames, String impedance, String[] emphasisFactorsNames, String capacity);

  static native void releaseAttributeHelper(long attrHelperHandle);

  @Override
  public void dispose() {
    // Zeroing both handles means a later call, such as from finalize after an explicit dispose,
    // passes 0 rather than a released handle.
    dispose(mNativePtr);
    mNativePtr = 0;
    LocalRouteTask.releaseAttributeHelper(mAttributeHelper);
    mAttributeHelper = 0;
  }

  @Override
  protected void finalize() throws Throwable {
    dispose();
    super.finalize();
  }

  @Override
  public NetworkDescription getNetworkDescription() {
    if (mDescription != null) {
      return mDescription;
    }

    NetworkDescription description = getNetworkDescription(mNativePtr);
    description.mSupportedDirectionsLanguages = Arrays.asList(directions_languages);
    description.mSupportedDirectionsStyles = Arrays.asList(directions_styles);

    mDescription = description;

    // Create the attribute helper used by solve
    long attrHelper = LocalRouteTask.createAttributeHelper(mNativePtr, null, null, null, null, null);
    mAttributeHelper = attrHelper;

    return mDescription;
  }

  @Override
  public RouteParameters retrieveDefaultRouteTaskParameters() {
    long nativeRouteParams = getDefaultParameters(mNativePtr);
    RouteParameters p = new LocalRouteParameters(nativeRouteParams);

    // These defaults are both in the supported tables, so updateDirectionsRes accepts them.
    p.setDirectionsLanguage("en");
    p.setDirectionsStyleName("NA Desktop");

    if (mDescription == null)
      getNetworkDescription();

    return p;
  }

  @Override
  public RouteResult solve(RouteParameters parameters) {
    updateDirectionsRes(parameters);

    // augmentAttributes fills outNames and may change outFactors. Index 0 replaces the impedance
    // name and index 1 becomes the directions time attribute. Indices 1 and 2, with all three
    // factors, go to updateConvenience.
    String[] outNames = new String[3];
    double[] outFactors = new double[] { 1., 1., 1. };
    String[] colorizedAccuName = LocalRouteTask.augmentAttributes(mAttributeHelper,
        parameters.getImpedanceAttributeName(), parameters.getAccumulateAttributeNames(), outNames, outFactors);

    // The parameters are rewritten only when the native side returned both an impedance name and
    // an accumulate list; otherwise they are solved as given.
    if (outNames[0] != null && colorizedAccuName != null) {
      parameters.setImpedanceAttributeName(outNames[0]);
      parameters.setAccumulateAttributeNames(colorizedAccuName);
      ((LocalRouteParameters) parameters).setDirectionsTimeAttributeName(outNames[1]);
    }

    // The parameters must be LocalRouteParameters, as retrieveDefaultRouteTaskParameters creates;
    // any other type fails this cast.
    long jniRes = solve(mNativePtr, ((LocalRouteParameters) parameters).getNativeHandle(), 0, parameters);

    RouteResult reply = new RouteResult(jniRes, parameters);
    reply.updateConvenience(outNames[1], outNames[2], outFactors[0], outFactors[1], outFactors[2]);
    return reply;
  }
}
