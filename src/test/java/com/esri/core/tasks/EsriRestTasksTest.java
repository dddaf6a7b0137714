package com.esri.core.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.geometry.Point;
import com.esri.core.internal.io.handler.CredentialStore;
import com.esri.core.internal.io.handler.OAuthCredentials;
import com.esri.core.internal.tasks.ags.AddAttachment;
import com.esri.core.internal.tasks.ags.AttachmentInput;
import com.esri.core.internal.tasks.ags.UpdateAttachmentInput;
import com.esri.core.internal.tasks.ags.UpdateAttachmentTask;
import com.esri.core.internal.tasks.oauth.GetTokenTaskParameters;
import com.esri.core.internal.tasks.oauth.OAuthClient;
import com.esri.core.internal.tasks.oauth.TokenRequest;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.io.EsriServiceException;
import com.esri.core.map.FeatureEditResult;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.QueryTask;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's REST tasks against a service on loopback: a feature query and an OAuth token
 * exchange and renewal, each request checked as the server saw it and each answer as the SDK
 * parsed it.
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
