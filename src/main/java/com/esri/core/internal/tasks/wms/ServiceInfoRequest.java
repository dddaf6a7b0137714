package com.esri.core.internal.tasks.wms;

import com.esri.core.internal.io.handler.ServiceHttpClient;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.io.UserCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a WMS service's capabilities document into a WmsServiceInfo: version, GetMap URL and
 * formats, and the layer tree.
 */
public class ServiceInfoRequest extends ServiceTask<WmsServiceInfo> {

  private static final long serialVersionUID = 1L;

  public ServiceInfoRequest(DestinationEntry request, String serviceUrl, UserCredentials credentials) {
    super(request, serviceUrl, credentials);
  }

  @Override
  public WmsServiceInfo execute() throws IOException, ParserConfigurationException, SAXException {
    InputStream in = ServiceHttpClient.openStream(serviceURL,
        ((DestinationEntry) actionInput).generateRequestParams(), getServiceCredentials());
    try {
      return parse(in);
    } finally {
      in.close();
    }
  }

  static WmsServiceInfo parse(InputStream in) throws IOException, ParserConfigurationException, SAXException {
    SAXParserFactory spf = SAXParserFactory.newInstance();
    spf.setNamespaceAware(true);
    try {
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException | SAXException e) {
      // the parser does not support these features
    }
    XMLReader reader = spf.newSAXParser().getXMLReader();
    CapabilitiesReader handler = new CapabilitiesReader();
    reader.setContentHandler(handler);
    reader.parse(new InputSource(in));
    return handler.info;
  }

  /**
   * Events inside a Layer go to the innermost open layer, which reads its own name, title, CRS
   * and boxes; the service's version, GetMap formats and URL are read here.
   */
  static class CapabilitiesReader extends DefaultHandler {

    final WmsServiceInfo info = new WmsServiceInfo();
    private final Stack<String> path = new Stack<String>();
    private final Stack<WmsLayer> layers = new Stack<WmsLayer>();
    private final List<String> formats = new ArrayList<String>();
    private StringBuilder text;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      if (path.isEmpty())
        info.setVersion(attributes.getValue("version"));
      path.push(localName);
      if ("Layer".equals(localName)) {
        layers.push(new WmsLayer());
      } else if (!layers.isEmpty()) {
        layers.peek().startElement(localName, attributes);
      } else if ("OnlineResource".equals(localName) && inGetMap() && path.contains("Get")) {
        info.setServiceUrl(attributes.getValue("http://www.w3.org/1999/xlink", "href"));
      }
      text = new StringBuilder();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      if (!layers.isEmpty())
        layers.peek().characters(ch, start, length);
      else if (text != null)
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      path.pop();
      if ("Layer".equals(localName)) {
        WmsLayer layer = layers.pop();
        if (layers.isEmpty())
          info.addLayer(layer);
        else
          layers.peek().addChildLayer(layer);
      } else if (!layers.isEmpty()) {
        layers.peek().endElement(localName);
      } else if ("Format".equals(localName) && inGetMap() && text != null) {
        formats.add(text.toString().trim());
      }
      text = null;
    }

    @Override
    public void endDocument() {
      info.setImageFormats(formats);
    }

    private boolean inGetMap() {
      return path.contains("GetMap");
    }
  }
}
