/*
 * Reads a CSV file from a local file or an HTTP(S) download and shows each row as a point graphic
 * on a feature layer. initLayer checks the CSVConfig copied in the constructor, sets WGS84 as the
 * default spatial reference and either points csvFile at the local file or downloads it to a
 * temporary file. initialUpdate then parses that file on the layer's pool executor. Parsed rows go
 * to a RecordBatch in groups of up to 1000. Each group is projected into the layer's spatial
 * reference, added as graphics and merged into mergedExtent, which getFullExtent returns.
 */
package com.esri.android.map;

import android.util.Log;

import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.io.handler.ServiceHttpClient;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.map.GraphicsUtil;

import org.apache.http.HttpResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * A feature layer that displays the records of a CSV file as point graphics.
 */
class CSVLayer extends ArcGISFeatureLayer{
  
  
  /**
   * A data bucket containing graphics information
   *
   */
  private class RecordBatch{
    /**
     * A value of -1 or any value of zero or less turns batching off: parseFile then passes all
     * records to addRecords once, at the end.
     */
    int batchSize = -1;
    /**
     * Get the batch size
     */
    int getBatchSize() {
      return batchSize;
    }
    /**
     * Constructor with a specified batch size
     */
    RecordBatch(int size) {
      batchSize = size;
    }
    /**
     * Add a batch of records. It's assumed that there the length of the geometries 
     * should be the length of the attributes.
     */
    void addRecords(List<Point> geoms, List<Map<String,Object>> attrs) {
      // parseFile makes this call unconditionally after reading, so an empty final group must do
      // nothing.
      if (geoms.isEmpty())
        return;
      //
      final SpatialReference mapSR = getSpatialReference();
      List<Graphic> graphics = new ArrayList<Graphic>();
      for (int i = 0; i < geoms.size(); i++) {
        Point p = geoms.get(i);
        // The point's x and y are projected into mapSR; a location that cannot be projected comes
        // back as an empty point.
        Point projectedP = GeometryEngine.project(p.getX(), p.getY(), mapSR);
        //
        mergedExtent.merge(projectedP);
        Graphic g = null;
        // Unprojectable records are logged and dropped. Because attrs.get(i) uses the same index
        // as geoms, attributes stay aligned with their own points even when rows are skipped.
        if (projectedP.isEmpty()) {
          Log.i("ArcGIS", "The location of the CSV record can not be projected into map's SR.");
        } else {
          g = new Graphic(projectedP, null, attrs.get(i));            
          graphics.add(g);
        }
      }
    
      // The whole group is added in one call rather than one graphic at a time.
      addGraphics(graphics.toArray(new Graphic[0]));
    }
  }
  /**
   * CSV Layer configuration. 
   */
  public static class CSVConfig{
    public String url = null;
    // the column name of latitude. Be case sensitive
    public String latitudeField = null;
    /**
     * Like latitudeField, this must match a header name exactly, since parseFile compares the two
     * with equals.
     */
    public String longitudeField = null;
    // the column delimiter, such as a comma or a tab.
    public String columnDelimiter = null; 
  };
  // the local cached CSV file
  File csvFile;
  /**
   * The constructor copies the caller's values into this instance, so later changes to the
   * caller's CSVConfig have no effect on the layer.
   */
  final CSVConfig config = new CSVConfig();
  //indicates whether the URL is local file
  boolean local = false;
  // extent of the full extent and all added records
  private final Envelope mergedExtent = new Envelope();
  
  /**
   * Constructor
   */
  public CSVLayer(String url, CSVConfig config, boolean waitInit) {
    super(url, null, null, null, false);
    if (config != null){
      this.config.url = config.url;
      this.config.latitudeField = config.latitudeField;
      this.config.longitudeField = config.longitudeField;
      this.config.columnDelimiter = config.columnDelimiter;
      //
      if (waitInit)
        startInitialization();
    } else {
      Log.e("ArcGIS", "Failed to initialize the ArcGISFeatureLayer. "
              + "CSVConfig instance is null");
      // A null config sets status code -1004 at once; initialization is not started, whatever
      // waitInit says.
      changeStatus(OnStatusChangedListener.STATUS.fromInt(-1004));
    }
  }
  /**
   * Downloads the CSV file into a temporary local file.
   */
  private void downloadFile(String url) throws Exception {
    // A null URL leaves csvFile unchanged and reports no error.
    if (url == null) 
        return;
    //
    InputStream inStream = null;
    FileOutputStream outStream = null;
    
    try {
      // The temporary file gets the prefix "csv" and Java's default ".tmp" suffix. After parsing,
      // parseFile deletes it because local is false for downloads.
      csvFile = File.createTempFile("csv", null);
      //
      outStream = new FileOutputStream(csvFile);
      //
      HttpResponse resp = ServiceHttpClient.executeGet(url,
          new ArrayList<>(), null);
      inStream = resp.getEntity().getContent();
      //
      byte[] buffer = new byte[4096];
      int len = -1;
     
      // The loop copies until read returns -1 at end of stream.
      while ((len = inStream.read(buffer)) >= 0) {
        outStream.write(buffer, 0, len);
      }
      //
      outStream.flush();
    } finally {
      // Errors while closing are only logged, so an exception from the download itself still
      // reaches initLayer.
      if (inStream != null) {
        try {
          inStream.close();
        } catch (IOException e) {
          Log.w("ArcGIS", "Failed to close input stream", e);
        }
      }
      if (outStream != null) {
        try {
          outStream.close();
        } catch (IOException e) {
          Log.w("ArcGIS", "Failed to close output stream", e);
        }
      }
    }
  }
  @Override
  public Envelope getFullExtent() {
    // The layer's own full extent is merged into the extent grown from the records. The live
    // mergedExtent object is returned, so later batches keep enlarging what callers hold.
    Envelope fullExtent = super.getFullExtent();
    //merge the merged extent and the real full extent
    if(null!= fullExtent && !mergedExtent.contains(fullExtent)){
      mergedExtent.merge(fullExtent);
    }
    return mergedExtent;
  }
  
  @Override
  protected void initLayer()  {
    try {
      // A tab delimiter is allowed as an exception, because "\t".trim() is empty and would
      // otherwise fail the blank check. Any other delimiter made only of whitespace is rejected.
      if (config.url == null || config.url.trim().equals("") 
          || config.latitudeField == null || config.latitudeField.trim().equals("")
          || config.longitudeField == null || config.longitudeField.trim().equals("")
          || config.columnDelimiter == null || 
          !config.columnDelimiter.equals("\t") && config.columnDelimiter.trim().equals("")){
        Log.w("ArcGIS", "Some property in CSVConfig object is missing! The CSV records will not be rendered!");
        throw new IllegalArgumentException("CSV Configuration parameter is mssing.");
      } 
      //
      
      URI uri = new URI(config.url);
      final String scheme = uri.getScheme();
      //now the default sr is WGS84
      setDefaultSpatialReference(SpatialReference.create(SpatialReference.WKID_WGS84));
      // A URI without a scheme gives a null scheme. The equals call then throws a
      // NullPointerException, which the generic catch below turns into status -1004.
      if (scheme.equals("file")){
        csvFile = new File(uri);
        local = true;
      }else if (scheme.equals("http") || scheme.equals("https")) {
        downloadFile(config.url);
        local = false;
      } else {
        throw new UnsupportedOperationException(
            "The CSV file scheme " + scheme + " is not supported!");
      }
    
    } catch (InterruptedException e2) {
      // A cancelled download is only logged; the status is not changed.
      Log.i("ArcGIS", "The operation is cancelled.");
    } catch (Exception e) {
      Log.e("ArcGIS", "Failed to initialize the CSV Layer.", e);
      // Note: need to convert to STATUS 
      if (e instanceof EsriSecurityException) {
        changeStatus(OnStatusChangedListener.STATUS
            .fromInt(((EsriSecurityException) e).getCode()));
      } else {
        changeStatus(OnStatusChangedListener.STATUS.fromInt(-1004));
      }
    }
    // The superclass initialization runs after both success and a caught failure.
    super.initLayer();
  }
  @Override
  protected void initialUpdate() {
    //
    super.initialUpdate();
    //keep the number of graphics in each batch to 1000.
    this.getPoolExecutor().submit(new Runnable() {
      public void run() {
        try {
          // Parsing runs off the calling thread with groups of 1000 records. The file is deleted
          // afterwards only when it was a downloaded temporary copy.
          parseFile(csvFile, CSVLayer.this.getFields(), config.latitudeField, config.longitudeField, config.columnDelimiter, new RecordBatch(1000), !local);
        } catch (Exception e) {
          Log.w("ArcGIS", "Failed to parse the CSV file.",e);
        }
      }
    });
  }
  
  /**
   * Parse the CSV file and hand its records to the batch. Values framed in quotes 
   * may span multiple lines.
   * @param deleteHint This is to indicate whether need to delete the file after the 
   * parsing operation.
   */
  void parseFile(File csvFile, Field[] fieldsArr, String latField, String lonField,
      String delim,RecordBatch batch, boolean deleteHint) {
    // Other delimiters are trimmed, but a tab is kept because trimming would erase it.
    if (!delim.equals("\t"))
      delim = delim.trim();
    // The pattern has three alternatives: a quoted value followed by the delimiter, a quoted value
    // at the end of the line, or an unquoted run after the start or a delimiter. With ",", the
    // line a, "b,c",d splits into a, b,c and d.
    String fieldRegex = "(?:\\s*\")(.*?)(?:\"" + delim + ")|(?:\\s*\")(.*?)(?:\"$)|(?<=" + delim + "|^)(?:\\s*)([^" + delim + "]*)(?:" + delim + "|$)";
   
    List<Map<String, Object>> attrArray = new ArrayList<Map<String,Object>>();
    List<Point> geoArray = new ArrayList<Point>();
    int batchSz = -1;
    if (batch != null && batch.getBatchSize() > 0) {
      batchSz = batch.getBatchSize();
    }
    //
    int colCnt = -1;
    String[] colNames = null;
    //
    BufferedReader reader = null;
    try {
      FileInputStream inStream = new FileInputStream(csvFile);
      StringBuilder lineBuffer = new StringBuilder();
      
      Pattern p = Pattern.compile(fieldRegex);
      String line = null;
      reader = new BufferedReader(new InputStreamReader(inStream),
          8 * 1024);
      int quoteCount = 0;
      boolean headerline = true;
      while(true){
        line = reader.readLine();
        if (line == null) 
            break;
        //
        lineBuffer.append(line);
        //calculate number of the quotes
        int idx = 0;
        while ((idx = line.indexOf('"', idx)) >= 0) {
          quoteCount++;
          idx++;
        }
        // An odd quote total means a quoted value goes on past the line break, so the next line is
        // appended. readLine strips the break, so 1,"a followed by b",2 becomes the single record
        // 1,"ab",2.
        if (quoteCount % 2 == 1) { 
          //only when the number of quotes is even the values between quotes would 
          //not comprise line breaks.
          continue;
        }
        String lineValue = lineBuffer.toString();
        quoteCount = 0;
        lineBuffer = new StringBuilder();

        if (lineValue == null || lineValue.trim().equals("")) 
            continue;
        //
        if (headerline) {
          // The first non-blank record is taken as the header, and its column count is what every
          // later record must match.
          colNames = splitRecord(lineValue, p);
          colCnt = colNames.length;
          headerline = false;
          continue;
        } else {
          if (colNames == null || colCnt <= 0)
            continue;
        }
        //
        String[] columns = splitRecord(lineValue, p);
        // Rows with a different column count are skipped whole.
        if (columns.length != colCnt) {
          Log.w("ArcGIS", "The record in CSV file has incorrect number of fields");
          continue;
        }
        //
        double lat = Double.NaN;
        double lon = Double.NaN;
        //
        Map<String, Object> values = new HashMap<String, Object>();
        for(int i = 0; i < colCnt; i++){
          Object value = null;
          try{
            String colValue = columns[i];
            String colName = colNames[i];
            
            // A null value leaves the column out of the attributes, and its coordinate stays NaN.
            value = GraphicsUtil.convertStringFieldValue(colValue, colName, fieldsArr);
            if (value == null) 
                continue;
            //
            try{
              // The latitude column's value is stored in lon and the longitude column's value in
              // lat. The Point(lat, lon) below therefore gets longitude as x and latitude as y.
              if (colName.equals(latField))
                lon = (Double) value;
              else if (colName.equals(lonField))
                lat = (Double)value;
              
            }catch(ClassCastException e3){
              Log.w("ArcGIS",
                  "Failed to parse latiude/longitude of one CSV record", e3);
              // A coordinate that is not a Double stops reading the rest of the row's columns. The
              // row is still kept if both coordinates were already set.
              break;
            }
            values.put(colName, value);
          } catch(NumberFormatException e2){
            //Invalid format. need to skip this value
            Log.w("ArcGIS",
                "Failed to parse the property of one CSV record", e2);
            // A badly formatted value drops only that column; the record is still used.
            continue;
          }
        }
        //
        if (Double.isNaN(lon) || Double.isNaN(lat))
          continue;
        //
        Point geom = new Point(lat, lon);
        geoArray.add(geom);
        attrArray.add(values);
        //
        if (batch == null || batchSz <= 0) 
            continue;
        // When a group is full it is flushed, and new lists are started for the next group.
        if (attrArray.size() == batchSz) {
          batch.addRecords(geoArray, attrArray);
          geoArray = new ArrayList<Point>();
          attrArray = new ArrayList<Map<String,Object>>();
        }
        
      }
    } catch (Exception e) {
      Log.e("ArcGIS", "Failed to parse the CSV file", e);
    }finally{
      if (reader != null) {
        try {
          reader.close();
          // The file is deleted only after the reader closes without error.
          if (deleteHint) 
              csvFile.delete();
        } catch (IOException e) {
          Log.w("ArcGIS", "Failed to close the input stream!");
        }
      }
    }
    
    // add the remaining records
    if (batch != null) {
      // Records left over after the last full group, or all records when batching is off, are
      // added here.
      batch.addRecords(geoArray, attrArray);
    }

  }
  /**
   * Split the record into multiple columns based on the specified pattern.
   */
  private String[] splitRecord(String record, Pattern p) {
    //using regular expression
    Matcher m = p.matcher(record);
    List<String> items = new ArrayList<String>();
    while (m.find()) {
      // Group 1 is a quoted value with a delimiter, group 3 is an unquoted value and group 2 is a
      // quoted value at the end of the line. Doubled quotes inside a value then collapse to one,
      // so He said ""hi"" becomes He said "hi".
      String item = null;
      //the string could be with double quotes
        if (m.group(1) != null)
        item = m.group(1);
        else if (m.group(3) != null)
          item = m.group(3);
        else
          item = m.group(2);
      //
      if (item.contains("\"\""))
        item = item.replace("\"\"", "\"");
      items.add(item);
    }
    return items.toArray(new String[1]);
  }
}
