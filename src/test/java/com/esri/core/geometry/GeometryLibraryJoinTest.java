package com.esri.core.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.FeatureSet;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The served geometry library's operators run against the project's own SpatialReference and
 * GeometryEngine (which shadow the library's), and a Jackson parse path whose IOException is now
 * declared. The mapping runtime's native methods run as Robolectric's no-ops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.esri."})
public class GeometryLibraryJoinTest {

  @Test
  public void libraryRelationalOperatorUsesProjectSpatialReference() {
    Polygon square = new Polygon();
    square.startPath(0, 0);
    square.lineTo(10, 0);
    square.lineTo(10, 10);
    square.lineTo(0, 10);
    SpatialReference sr = SpatialReference.create(4326);
    // The library asks the spatial reference for its tolerance and whether it is local.
    assertTrue(OperatorContains.local().execute(square, new Point(5, 5), sr, null));
    assertFalse(OperatorContains.local().execute(square, new Point(15, 5), sr, null));
  }

  @Test
  public void jsonImportReadsSpatialReferenceThroughProjectClass() throws Exception {
    MapGeometry mg = GeometryEngine.jsonToGeometry(GeometryJsonUtils.createParser(
        "{\"x\":3,\"y\":4,\"spatialReference\":{\"wkid\":3857}}"));
    assertEquals(Geometry.Type.Point, mg.getGeometry().getType());
    assertEquals(3.0, ((Point) mg.getGeometry()).getX(), 0);
    assertEquals(3857, mg.getSpatialReference().getID());
  }

  @Test
  public void featureSetParsesAndReportsBrokenJson() throws Exception {
    String json = "{\"geometryType\":\"esriGeometryPoint\",\"spatialReference\":{\"wkid\":4326},"
        + "\"fields\":[{\"name\":\"NAME\",\"type\":\"esriFieldTypeString\",\"alias\":\"Name\"}],"
        + "\"features\":[{\"attributes\":{\"NAME\":\"alpha\"},\"geometry\":{\"x\":1,\"y\":2}}]}";
    FeatureSet fs = FeatureSet.fromJson(GeometryJsonUtils.createParser(json));
    assertEquals(Geometry.Type.Point, fs.getGeometryType());
    assertEquals(1, fs.getGraphics().length);
    assertEquals("alpha", fs.getGraphics()[0].getAttributeValue("NAME"));
    assertEquals("NAME", fs.getFields().get(0).getName());
    try {
      FeatureSet.fromJson(GeometryJsonUtils.createParser(json.substring(0, json.length() / 2)));
      fail("a truncated feature set must not parse");
    } catch (IOException expected) {
      // the parser's error comes through as declared
    }
  }
}
