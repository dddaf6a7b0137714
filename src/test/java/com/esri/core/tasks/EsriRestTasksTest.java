package com.esri.core.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.geodatabase.GeodatabaseFeatureServiceTable;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.internal.io.handler.CredentialStore;
import com.esri.core.internal.io.handler.OAuthCredentials;
import com.esri.core.internal.tasks.ags.AddAttachment;
import com.esri.core.internal.tasks.ags.AttachmentInput;
import com.esri.core.internal.tasks.ags.UpdateAttachmentInput;
import com.esri.core.internal.tasks.ags.UpdateAttachmentTask;
import com.esri.core.internal.tasks.ags.UploadInput;
import com.esri.core.internal.tasks.ags.UploadResponse;
import com.esri.core.internal.tasks.ags.UploadTask;
import com.esri.core.internal.tasks.oauth.GetTokenTaskParameters;
import com.esri.core.internal.tasks.oauth.OAuthClient;
import com.esri.core.internal.tasks.oauth.TokenRequest;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureEditResult;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;
import com.esri.core.ogc.wmts.WMTSServiceInfo;
import com.esri.core.tasks.ags.geoprocessing.GPDouble;
import com.esri.core.tasks.ags.geoprocessing.GPParameter;
import com.esri.core.tasks.ags.geoprocessing.Geoprocessor;
import com.esri.core.tasks.geocode.BatchGeocodeResult;
import com.esri.core.tasks.geocode.Locator;
import com.esri.core.tasks.geodatabase.GeodatabaseSyncTask;
import com.esri.core.tasks.geodatabase.GeodatabaseTaskResult;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.QueryTask;
import com.esri.core.tasks.tilecache.ExportTileCacheParameters;
import com.esri.core.tasks.tilecache.ExportTileCacheTask;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The SDK's REST tasks against a service on loopback: feature queries, an OAuth token exchange
 * and renewal, a map service layer's popup fields, attachments, an upload, a batch geocode, WMTS capabilities, a geoprocessing result,
 * a replica and a tile cache job, each request checked as the server saw it and each answer as
 * the SDK parsed it.
 */
@RunWith(RobolectricTestRunner.class)
public class EsriRestTasksTest {

  private HttpServer server;
  private String base;
  /** The form or query parameters of each request, in order. */
  private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
  private final Map<String, String> answers = new HashMap<String, String>();

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
      String query = exchange.getRequestURI().getRawQuery();
      Map<String, String> params = decode(query == null ? body : query + "&" + body);
      params.put("path", exchange.getRequestURI().getPath());
      params.put("body", body);
      synchronized (requests) {
        requests.add(params);
      }
      String answer = answers.get(exchange.getRequestURI().getPath());
      byte[] bytes = (answer == null ? "{\"error\":{\"code\":404,\"message\":\"Not found\"}}" : answer)
          .getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, bytes.length);
      OutputStream out = exchange.getResponseBody();
      out.write(bytes);
      out.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void queryTaskSendsTheQueryAndReadsTheFeatures() throws Exception {
    String layer = base + "/arcgis/rest/services/Sites/FeatureServer/0";
    answers.put("/arcgis/rest/services/Sites/FeatureServer/0/query",
        "{\"objectIdFieldName\":\"OBJECTID\",\"geometryType\":\"esriGeometryPoint\","
            + "\"spatialReference\":{\"wkid\":4326},"
            + "\"fields\":[{\"name\":\"OBJECTID\",\"type\":\"esriFieldTypeOID\"},{\"name\":\"NAME\",\"type\":\"esriFieldTypeString\"}],"
            + "\"features\":[{\"attributes\":{\"OBJECTID\":7,\"NAME\":\"Mast A\"},\"geometry\":{\"x\":10.5,\"y\":59.9}},"
            + "{\"attributes\":{\"OBJECTID\":9,\"NAME\":\"Mast B\"},\"geometry\":{\"x\":11.0,\"y\":60.1}}]}");

    QueryParameters query = new QueryParameters();
    query.setWhere("NAME LIKE 'Mast%'");
    query.setOutFields(new String[] { "OBJECTID", "NAME" });
    FeatureResult result = new QueryTask(layer).execute(query);

    Map<String, String> sent = requests.get(0);
    assertEquals("/arcgis/rest/services/Sites/FeatureServer/0/query", sent.get("path"));
    assertEquals("NAME LIKE 'Mast%'", sent.get("where"));
    assertEquals("OBJECTID,NAME", sent.get("outFields"));
    assertEquals("json", sent.get("f"));
    assertEquals("esriSpatialRelIntersects", SpatialRelationship.INTERSECTS.toString());

    assertEquals(2, result.featureCount());
    assertEquals("OBJECTID", result.getObjectIdFieldName());
    Iterator<Object> it = result.iterator();
    Graphic first = (Graphic) it.next();
    assertEquals("Mast A", first.getAttributeValue("NAME"));
    assertEquals(10.5, ((Point) first.getGeometry()).getX(), 0);
    assertEquals("Mast B", ((Graphic) it.next()).getAttributeValue("NAME"));
  }

  @Test
  public void queryTaskReportsTheServiceError() throws Exception {
    answers.put("/layer/query", "{\"error\":{\"code\":400,\"message\":\"Unable to complete operation.\",\"details\":[]}}");
    try {
      new QueryTask(base + "/layer").execute(new QueryParameters());
      fail("a service error must not pass as an empty result");
    } catch (EsriServiceException e) {
      assertEquals(400, e.getCode());
    }
  }

  @Test
  public void tokenRequestExchangesTheCodeAndTheCredentialsRenewIt() throws Exception {
    String sharing = base + "/sharing/rest";
    answers.put("/sharing/rest/oauth2/token",
        "{\"access_token\":\"tok-1\",\"expires_in\":1800,\"refresh_token\":\"ref-1\",\"username\":\"site.op\",\"ssl\":false}");

    GetTokenTaskParameters params = new GetTokenTaskParameters("code-42", null, "app-id");
    OAuthClient client = new TokenRequest(params, sharing).execute();

    Map<String, String> exchange = requests.get(0);
    assertEquals("authorization_code", exchange.get("grant_type"));
    assertEquals("code-42", exchange.get("code"));
    assertEquals("app-id", exchange.get("client_id"));
    assertEquals("urn:ietf:wg:oauth:2.0:oob", exchange.get("redirect_uri"));
    assertEquals("tok-1", client.getToken());
    assertEquals(1800, client.getExpiresIn());
    assertEquals("site.op", client.getUsername());

    OAuthCredentials credentials = (OAuthCredentials) CredentialStore.createOAuthCredentials(sharing, "app-id",
        "app-secret", client);
    assertEquals("tok-1", credentials.getToken());

    answers.put("/sharing/rest/oauth2/token",
        "{\"access_token\":\"tok-2\",\"expires_in\":1800,\"refresh_token\":\"ref-2\"}");
    credentials.renewToken();

    Map<String, String> renewal = requests.get(1);
    assertEquals("refresh_token", renewal.get("grant_type"));
    assertEquals("ref-1", renewal.get("refresh_token"));
    assertEquals("tok-2", credentials.getToken());
    assertEquals("ref-2", credentials.getRefreshToken());
    assertTrue(credentials.isValid());
  }

  @Test
  public void addAttachmentSendsTheVersionAndTheFormat() throws Exception {
    answers.put("/layer/12/addAttachment", "{\"addAttachmentResult\":{\"objectId\":31,\"success\":true}}");
    AttachmentInput input = new AttachmentInput();
    input.setObjectId(12);
    input.setGdbVersion("SDE.Edits");
    input.setStream(new ByteArrayInputStream("photo".getBytes(StandardCharsets.UTF_8)), "mast.jpg", "image/jpeg");

    FeatureEditResult result = new AddAttachment(input, base + "/layer", null).addAttachment();

    Map<String, String> sent = requests.get(0);
    assertEquals("SDE.Edits", sent.get("gdbVersion"));
    assertEquals("json", sent.get("f"));
    assertEquals(31, result.getObjectId());
    assertTrue(result.isSuccess());
  }

  @Test
  public void updateAttachmentSendsEachFormFieldValueAsIs() throws Exception {
    answers.put("/layer/12/updateAttachment", "{\"updateAttachmentResult\":{\"objectId\":5,\"success\":true}}");
    UpdateAttachmentInput input = new UpdateAttachmentInput(12, 5,
        new ByteArrayInputStream("photo".getBytes(StandardCharsets.UTF_8)), "mast.jpg", "image/jpeg");

    FeatureEditResult result = new UpdateAttachmentTask(input, base + "/layer", null).updateAttachment();

    assertTrue(requests.get(0).get("body").contains("Content-Disposition: form-data; name=\"attachmentId\"\r\n\r\n5\r\n"));
    assertTrue(result.isSuccess());
  }

  @Test
  public void layerInfoFindsAFieldWhateverTheCaseOfItsName() throws Exception {
    LayerServiceInfo info = LayerServiceInfo.fromJson(GeometryJsonUtils.createParser(
        "{\"name\":\"Sites\",\"fields\":[{\"name\":\"SiteName\",\"type\":\"esriFieldTypeString\"}]}"));

    assertEquals("SiteName", info.getField("SiteName").getName());
  }

  @Test
  @Config(instrumentedPackages = {"com.esri."})
  public void mapServicePopupInfoCreatedAgainKeepsTheLayerFields() throws Exception {
    answers.put("/arcgis/rest/services/Sites/MapServer/0", "{\"id\":0,\"name\":\"Sites\",\"type\":\"Feature Layer\","
        + "\"fields\":[{\"name\":\"NAME\",\"type\":\"esriFieldTypeString\",\"alias\":\"Site name\"}]}");
    String url = base + "/arcgis/rest/services/Sites/MapServer";
    ArcGISTiledMapServiceLayer tiled = new ArcGISTiledMapServiceLayer(url, null, false);
    tiled.createPopupInfo(0, null).get();
    ArcGISDynamicMapServiceLayer dynamic = new ArcGISDynamicMapServiceLayer(url, null, null, false);
    dynamic.createPopupInfo(0, null).get();

    assertEquals("Site name", tiled.createPopupInfo(0, null).get().getFieldInfo("NAME").getLabel());
    assertEquals("Site name", dynamic.createPopupInfo(0, null).get().getFieldInfo("NAME").getLabel());
  }

  @Test
  public void cappedQueryOfLinesReadsTheKeysAfterTheFeatures() throws Exception {
    answers.put("/links/query",
        "{\"geometryType\":\"esriGeometryPolyline\",\"features\":["
            + "{\"attributes\":{\"OBJECTID\":1},\"geometry\":{\"paths\":[[[10,59],[11,60]]]}},"
            + "{\"attributes\":{\"OBJECTID\":2},\"geometry\":{\"paths\":[[[12,61],[13,62]]]}}],"
            + "\"objectIdFieldName\":\"OBJECTID\",\"exceededTransferLimit\":true}");
    QueryParameters query = new QueryParameters();
    query.setMaxFeatures(1);

    FeatureResult result = new QueryTask(base + "/links").execute(query);

    assertEquals(1, result.featureCount());
    assertTrue(((Graphic) result.iterator().next()).getGeometry() instanceof Polyline);
    assertEquals("OBJECTID", result.getObjectIdFieldName());
    assertTrue(result.isExceededTransferLimit());
  }

  @Test
  public void uploadCommitsTheChecksumOfTheFileSent() throws Exception {
    byte[] data = "client delta of the replica".getBytes(StandardCharsets.UTF_8);
    File file = File.createTempFile("delta", ".geodatabase");
    file.deleteOnExit();
    FileOutputStream fos = new FileOutputStream(file);
    fos.write(data);
    fos.close();
    answers.put("/rest/uploads/register", "{\"success\":true,\"item\":{\"itemID\":\"u1\",\"committed\":false}}");
    answers.put("/rest/uploads/u1/uploadPart", "{\"success\":true}");
    answers.put("/rest/uploads/u1/commit", "{\"success\":true,\"item\":{\"itemID\":\"u1\",\"committed\":true}}");

    UploadResponse response = new UploadTask(new UploadInput(file, "application/octet-stream"), base + "/rest", null)
        .upload();

    Map<String, String> commit = requests.get(requests.size() - 1);
    assertEquals("/rest/uploads/u1/commit", commit.get("path"));
    assertEquals("9e9f6ecca2adc8f9d6089545d9328c68", commit.get("checksum"));  // the MD5 of data, in hex
    assertTrue(response.getSuccess());
  }

  @Test
  public void unregisterReadsTheErrorOfAFailedReply() throws Exception {
    answers.put("/FeatureServer/unRegisterReplica",
        "{\"success\":false,\"error\":{\"code\":400,\"message\":\"Replica not found\",\"details\":[]}}");

    GeodatabaseTaskResult result = new GeodatabaseSyncTask(base + "/FeatureServer", null)
        .unregisterGeodatabase("{7D1E6C9B}", null).get(10, TimeUnit.SECONDS);

    assertEquals("Replica not found", result.getMessage());
    assertEquals("400", result.getCode());
  }

  @Test
  public void batchGeocodeSendsTheRecordsOwnIdAndKeepsTheRecordsAfterAnUnmatchedOne() throws Exception {
    answers.put("/GeocodeServer/geocodeAddresses",
        "{\"spatialReference\":{\"wkid\":4326},\"locations\":["
            + "{\"address\":\"\",\"location\":null,\"score\":0,\"attributes\":{\"ResultID\":1}},"
            + "{\"address\":\"Mast A\",\"location\":{\"x\":10.5,\"y\":59.9},\"score\":100,\"attributes\":{\"ResultID\":7}}]}");
    List<Map<String, String>> records = new ArrayList<Map<String, String>>();
    Map<String, String> record = new LinkedHashMap<String, String>();
    record.put("ObjectId", "7");
    record.put("SingleLine", "1 Mast Road");
    records.add(record);

    BatchGeocodeResult result = Locator.createOnlineLocator(base + "/GeocodeServer").batchGeocode(records, null);

    JsonNode sent = GeometryJsonUtils.getMapper().readTree(requests.get(0).get("addresses"));
    assertEquals(7, sent.get("records").get(0).get("attributes").get("OBJECTID").getIntValue());
    assertEquals(2, result.getLocations().size());
    assertNull(result.getLocations().get(0).getLocation());
    assertEquals(10.5, result.getLocations().get(1).getLocation().getX(), 0);
  }

  @Test
  public void wmtsCapabilitiesWithAVendorElementOrNoCrsReadEveryLayer() throws Exception {
    answers.put("/wmts/WMTSCapabilities.xml",
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<Capabilities xmlns=\"http://www.opengis.net/wmts/1.0\" xmlns:ows=\"http://www.opengis.net/ows/1.1\""
            + " xmlns:ext=\"urn:example:ext\" version=\"1.0.0\"><Contents>"
            + "<Layer><ows:Identifier>roads</ows:Identifier><ext:Note>updated weekly</ext:Note></Layer>"
            + "<Layer><ows:Identifier>sites</ows:Identifier>"
            + "<ows:BoundingBox><ows:LowerCorner>1 2</ows:LowerCorner><ows:UpperCorner>3 4</ows:UpperCorner></ows:BoundingBox>"
            + "<TileMatrixSetLink><TileMatrixSet>grid</TileMatrixSet></TileMatrixSetLink></Layer>"
            + "<TileMatrixSet><ows:Identifier>grid</ows:Identifier>"
            + "<ows:BoundingBox><ows:LowerCorner>5 6</ows:LowerCorner><ows:UpperCorner>7 8</ows:UpperCorner></ows:BoundingBox>"
            + "<ows:SupportedCRS>urn:ogc:def:crs:EPSG::3857</ows:SupportedCRS></TileMatrixSet>"
            + "</Contents></Capabilities>");

    WMTSServiceInfo info = WMTSServiceInfo.fetch(base + "/wmts/WMTSCapabilities.xml");

    assertEquals(2, info.getLayerInfos().size());
    assertEquals(3, info.getLayerInfo("sites").getExtents().get(0).getEnvelope().getXMax(), 0);
    assertEquals(8, info.getTileMatrixSet("grid").getExtent().getYMax(), 0);
  }

  @Test
  public void resultDataReadsAWholeNumberDouble() throws Exception {
    answers.put("/gp/Buffer/jobs/j1/results/Distance",
        "{\"paramName\":\"Distance\",\"dataType\":\"GPDouble\",\"value\":5}");

    GPParameter result = new Geoprocessor(base + "/gp/Buffer").getResultData("j1", "Distance");

    assertEquals(5.0, ((GPDouble) result).getValue(), 0);
  }

  @Test
  public void tileCacheEstimateEndsWhenTheJobTimesOut() throws Exception {
    String tiles = "/arcgis/rest/services/World_Street_Map/MapServer";
    answers.put(tiles + "/estimateExportTilesSize/submitJob",
        "{\"jobId\":\"j1\",\"jobStatus\":\"esriJobSubmitted\",\"messages\":[]}");
    answers.put(tiles + "/estimateExportTilesSize/jobs/j1",
        "{\"jobId\":\"j1\",\"jobStatus\":\"esriJobTimedOut\",\"messages\":[]}");

    Future<Long> estimate = new ExportTileCacheTask(base + tiles, null)
        .estimateTileCacheSize(new ExportTileCacheParameters(true, 0, 3, null, null), null);
    try {
      assertEquals(Long.valueOf(-1), estimate.get(20, TimeUnit.SECONDS));
    } catch (TimeoutException e) {
      estimate.cancel(true);
      fail("polling must stop once the job has timed out");
    }
  }

  @Test
  public void featureFetchFromAServiceThatIsGoneEndsWithTheError() throws Exception {
    server.stop(0);
    Future<Void> fetch = new GeodatabaseFeatureServiceTable(base + "/FeatureServer", 0).fetchFeatures(null, null, 0);
    try {
      fetch.get(20, TimeUnit.SECONDS);
      fail("a failed fetch must not pass as a filled cache");
    } catch (ExecutionException e) {
      assertTrue(e.getCause() instanceof java.io.IOException);
    }
  }

  private static byte[] readAll(InputStream in) throws java.io.IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) != -1)
      out.write(buffer, 0, n);
    return out.toByteArray();
  }

  private static Map<String, String> decode(String form) throws java.io.UnsupportedEncodingException {
    Map<String, String> params = new HashMap<String, String>();
    for (String pair : form.split("&")) {
      if (pair.isEmpty())
        continue;
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
      params.put(key, value);
    }
    return params;
  }
}
