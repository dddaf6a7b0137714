package com.esri.core.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISPopupInfo;
import com.esri.android.map.popup.ArcGISAttributeView;
import com.esri.android.map.popup.ArcGISAttributesAdapter;
import com.esri.android.map.popup.ArcGISMediaAdapter;
import com.esri.android.map.popup.ArcGISPopupStyle;
import com.esri.android.map.popup.Popup;
import com.esri.android.map.popup.PopupContainer;
import com.esri.android.map.popup.PopupLayoutInfo;
import com.esri.core.ags.LayerServiceInfo;
import com.esri.core.geometry.Point;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.ogc.kml.KmlNode;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.renderer.ClassBreak;
import com.esri.core.renderer.ClassBreaksRenderer;
import com.esri.core.symbol.PictureFillSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.TextSymbol;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Symbols, renderers and popups as a layer's drawing info or a web map gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class SymbolsAndPopupsTest {

  @Test
  public void textSymbolFromJsonKeepsItsFontSize() throws Exception {
    TextSymbol symbol = new TextSymbol(GeometryJsonUtils.getMapper().readTree(
        "{\"type\":\"esriTS\",\"color\":[0,0,0,255],\"text\":\"Mast A\","
            + "\"font\":{\"family\":\"Arial\",\"size\":14}}"));

    assertEquals(14f, symbol.getSize(), 0);
  }

  @Test
  public void classBreaksRendererGivesTheDefaultSymbolAboveTheLastBreak() {
    SimpleMarkerSymbol low = new SimpleMarkerSymbol(0xff00ff00, 8, SimpleMarkerSymbol.STYLE.CIRCLE);
    SimpleMarkerSymbol other = new SimpleMarkerSymbol(0xff808080, 8, SimpleMarkerSymbol.STYLE.SQUARE);
    ClassBreaksRenderer renderer = new ClassBreaksRenderer();
    renderer.setField("POP");
    renderer.setDefaultSymbol(other);
    ClassBreak upTo10 = new ClassBreak();
    upTo10.setClassMaxValue(10);
    upTo10.setSymbol(low);
    renderer.addClassBreak(upTo10);
    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("POP", 25);

    assertSame(other, renderer.getSymbol(new Graphic(new Point(1, 2), null, attributes)));
  }

  @Test
  public void popupInfoWithNullMediaInfosReadsTheKeysAfterIt() throws Exception {
    PopupInfo info = PopupInfo.fromJson(GeometryJsonUtils.createParser(
        "{\"title\":\"{NAME}\",\"mediaInfos\":null,\"showAttachments\":true,"
            + "\"fieldInfos\":[{\"fieldName\":\"NAME\",\"label\":\"Name\"}]}"));

    assertTrue(info.isShowAttachments());
    assertEquals("Name", info.getFieldInfo("NAME").getLabel());
  }

  @Test
  @Config(instrumentedPackages = {"com.esri."})
  public void kmlNodeWithoutIconMetadataHasNoIconOnEveryCall() {
    KmlNode node = new KmlNode();

    assertNull(node.getIcon());
    assertNull(node.getIcon());
  }

  @Test
  public void mosaicRuleReadsBackTheObjectIdsItWrites() throws Exception {
    MosaicRule rule = new MosaicRule();
    rule.setObjectIds(new int[] {4, 7});
    rule.setOperation(MosaicRule.OPERATION_FIRST);
    JsonParser parser = GeometryJsonUtils.createParser(rule.toJson());
    parser.nextToken();

    MosaicRule read = MosaicRule.fromJson(parser);
    assertArrayEquals(new int[] {4, 7}, read.getObjectIds());
    assertEquals(MosaicRule.OPERATION_FIRST, read.getOperation());
  }

  @Test
  public void mosaicRuleSkipsAnUnknownObjectBeforeAKnownField() throws Exception {
    JsonParser parser = GeometryJsonUtils.createParser("{\"multidimensionalDefinition\":{\"variableName\":\"temp\"},"
        + "\"mosaicMethod\":\"esriMosaicNorthwest\"}");
    parser.nextToken();

    assertEquals(MosaicRule.METHOD_NORTHWEST, MosaicRule.fromJson(parser).getMethod());
  }

  @Test
  public void chartWithATextValueShowsAnErrorInsteadOfLoadingForever() throws Exception {
    ArcGISMediaAdapter adapter = new ArcGISMediaAdapter(activity(), chartPopup("barchart", "n/a"));
    ViewGroup mediaView = (ViewGroup) ((ViewGroup) adapter.getView(0, null, null)).getChildAt(0);

    assertEquals("Invalid chart", awaitErrorText(mediaView));
  }

  @Test
  public void recycledCellOfAFailedChartShowsTheNextMedia() throws Exception {
    ArcGISMediaAdapter adapter = new ArcGISMediaAdapter(activity(), chartPopup("piechart", 0));
    View cell = adapter.getView(0, null, null);
    ViewGroup mediaView = (ViewGroup) ((ViewGroup) cell).getChildAt(0);
    assertEquals("No values", awaitErrorText(mediaView));

    adapter.getView(1, cell, null);

    assertEquals(View.VISIBLE, mediaView.getChildAt(0).getVisibility());
    assertEquals(1, mediaView.getChildCount());
  }

  @Test
  @Config(instrumentedPackages = {"com.esri."})
  public void popupAddedTwiceShowsItsPageOnce() throws Exception {
    Activity activity = activity();
    PopupLayoutInfo layout = new PopupLayoutInfo();
    layout.setLayout(new LinearLayout(activity));
    Popup popup = new Popup(activity, new PopupInfo(), new Graphic(new Point(1, 2), null), layout);
    PopupContainer container = new PopupContainer(new MapView(activity));
    activity.setContentView(container.getPopupContainerView());

    container.addPopup(popup);
    shadowOf(Looper.getMainLooper()).idle();
    container.addPopup(popup);
    shadowOf(Looper.getMainLooper()).idle();

    ViewGroup pager = (ViewGroup) container.getPopupContainerView().getChildAt(0);
    assertEquals(2, container.getPopupCount());
    assertEquals(1, pager.getChildCount());
    assertSame(layout.getLayout(), ((ViewGroup) pager.getChildAt(0)).getChildAt(0));
  }

  private static Activity activity() {
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** A popup with two chart media of the given type on field LOAD, which holds the value. */
  private static Popup chartPopup(String type, Object load) throws Exception {
    String media = "{\"title\":\"Load\",\"type\":\"" + type + "\",\"value\":{\"fields\":[\"LOAD\"]}}";
    PopupInfo info = PopupInfo.fromJson(GeometryJsonUtils.createParser(
        "{\"title\":\"Mast\",\"mediaInfos\":[" + media + "," + media.replace("Load\"", "Load 2\"") + "]}"));
    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("LOAD", load);
    return new Popup(activity(), new ArcGISPopupInfo(info), new Graphic(new Point(1, 2), null, attributes),
        new PopupLayoutInfo());
  }

  /** Waits up to five seconds for the media view's load to end in its red error text. */
  private static String awaitErrorText(ViewGroup mediaView) throws InterruptedException {
    for (int i = 0; i < 250 && mediaView.getChildCount() < 2; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return mediaView.getChildCount() < 2 ? null : ((TextView) mediaView.getChildAt(1)).getText().toString();
  }

  @Test
  public void pictureSymbolsOfADrawableWithoutSetSizeWriteTheirImage() throws Exception {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setSize(8, 6);

    JsonNode json = GeometryJsonUtils.getMapper().readTree(new PictureFillSymbol(drawable).toJson());

    byte[] png = Base64.decode(json.get("imageData").getTextValue(), Base64.DEFAULT);
    assertEquals(8, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    assertTrue(new PictureMarkerSymbol(new ColorDrawable(Color.RED)).toJson().contains("imageData"));
  }

  @Test
  public void customSeparatorSetWhileTwoFieldsShowTakesOneSeparatorsPlace() {
    Activity activity = activity();
    ArcGISPopupStyle style = new ArcGISPopupStyle();
    LinearLayout first = new LinearLayout(activity);
    first.addView(new ArcGISAttributesAdapter.SeparatorView(activity, style));
    LinearLayout others = new LinearLayout(activity);
    others.addView(new ArcGISAttributesAdapter.SeparatorView(activity, style));
    others.addView(new ArcGISAttributesAdapter.SeparatorView(activity, style));
    View custom = new View(activity);

    style.setCustomFieldSeparator(custom);

    assertSame(first, custom.getParent());
    assertEquals(2, others.getChildCount());
  }

  @Test
  @Config(instrumentedPackages = {"com.esri."})
  public void popupWithACustomSeparatorShowsEachVisibleField() throws Exception {
    ArcGISPopupInfo info = new ArcGISPopupInfo(PopupInfo.fromJson(GeometryJsonUtils.createParser(
        "{\"fieldInfos\":[{\"fieldName\":\"NAME\",\"label\":\"Name\",\"visible\":true,\"isEditable\":true},"
            + "{\"fieldName\":\"KIND\",\"label\":\"Kind\",\"visible\":true,\"isEditable\":true}]}")));
    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("NAME", "Mast");
    attributes.put("KIND", "Steel");
    PopupLayoutInfo layout = new PopupLayoutInfo();
    ((ArcGISPopupStyle) layout.getStyle()).setCustomFieldSeparator(new View(activity()));

    new Popup(new MapView(activity()), info, new Graphic(new Point(1, 2), null, attributes), layout);
    ViewGroup rows = (ViewGroup) layout.getAttributesView();
    assertEquals("Steel", ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(2)).getText().toString());

    ((ArcGISAttributeView) rows).setEditMode(true);
    assertEquals(2, rows.getChildCount());
  }

  @Test
  public void recycledCellIgnoresTheOlderLoadThatEndsLast() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      String image = "{\"title\":\"Photo\",\"type\":\"image\",\"value\":{\"sourceURL\":\"http://127.0.0.1:"
          + server.getLocalPort() + "/a.png\"}}";
      String chart = "{\"title\":\"Load\",\"type\":\"piechart\",\"value\":{\"fields\":[\"LOAD\"]}}";
      PopupInfo info = PopupInfo.fromJson(GeometryJsonUtils.createParser(
          "{\"mediaInfos\":[" + image + "," + chart + "]}"));
      Map<String, Object> attributes = new HashMap<String, Object>();
      attributes.put("LOAD", 0);
      ArcGISMediaAdapter adapter = new ArcGISMediaAdapter(activity(), new Popup(activity(),
          new ArcGISPopupInfo(info), new Graphic(new Point(1, 2), null, attributes), new PopupLayoutInfo()));
      View cell = adapter.getView(0, null, null);
      ViewGroup mediaView = (ViewGroup) ((ViewGroup) cell).getChildAt(0);
      adapter.getView(1, cell, null);
      assertEquals("No values", awaitErrorText(mediaView));

      try (Socket socket = server.accept()) {
        socket.getInputStream().read(new byte[4096]);
        socket.getOutputStream().write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
      }
      for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
        Thread.sleep(20);
      }
      shadowOf(Looper.getMainLooper()).idle();

      assertEquals(2, mediaView.getChildCount());
      assertEquals("No values", ((TextView) mediaView.getChildAt(1)).getText().toString());
    }
  }

  @Test
  @Config(instrumentedPackages = {"com.esri."})
  public void contentUriOfAFileWithoutADotIsAdded() throws Exception {
    Robolectric.setupContentProvider(DataProvider.class, "files");
    File file = new File(Files.createTempDirectory("scans").toFile(), "scan");
    Files.write(file.toPath(), new byte[] {1});
    Popup popup = attachmentsPopup();

    popup.addAttachment(Uri.parse("content://files" + file.getPath()));

    assertEquals(1, popup.getAddedAttachments().size());
  }

  @Test
  @Config(instrumentedPackages = {"com.esri."})
  public void twoNewAttachmentsOfTheSameNameKeepTheirOwnCopies() throws Exception {
    Popup popup = attachmentsPopup();
    for (String content : new String[] {"first", "second"}) {
      File file = new File(Files.createTempDirectory("photos").toFile(), "photo.jpg");
      Files.write(file.toPath(), content.getBytes());
      popup.addAttachment(Uri.fromFile(file));
    }

    List<File> added = popup.getAddedAttachments();
    assertEquals("first", new String(Files.readAllBytes(added.get(0).toPath())));
    assertEquals("second", new String(Files.readAllBytes(added.get(1).toPath())));
  }

  /** A popup of feature 42 of layer Sites, whose attachments view takes new attachments. */
  private static Popup attachmentsPopup() throws Exception {
    LayerServiceInfo layer = LayerServiceInfo.fromJson(GeometryJsonUtils.createParser(
        "{\"name\":\"Sites\",\"hasAttachments\":false}"));
    layer.setURL("http://127.0.0.1/layer/0");
    ArcGISPopupInfo info = new ArcGISPopupInfo(PopupInfo.fromJson(GeometryJsonUtils.createParser(
        "{\"fieldInfos\":[{\"fieldName\":\"OBJECTID\",\"visible\":false}]}")));
    info.setLayer(layer);
    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("OBJECTID", 42);
    return new Popup(new MapView(activity()), info, new Graphic(new Point(1, 2), null, attributes));
  }

  /** Answers a query with one row whose "_data" column holds the URI's path. */
  public static class DataProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
      cursor.addRow(new Object[] {uri.getPath()});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }
}
