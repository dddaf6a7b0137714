package com.esri.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.esri.core.geometry.Point;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.map.popup.PopupInfo;
import com.esri.core.renderer.ClassBreak;
import com.esri.core.renderer.ClassBreaksRenderer;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.TextSymbol;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
