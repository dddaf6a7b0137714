package com.esri.core.internal.io.handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * This class provides utilities that facilitate encoding data for multi-part
 * HTTP messages. The class provides two constructors. One constructor takes in
 * the binary data as an {@link InputStream}. Another constructor takes in the
 * binary data as a {@link File}. After the user has initialized the
 * MultipartFormWriter, the multi-part message is written to an OutputStream by
 * calling {@code writeTo}, and {@code getContentType} returns the matching
 * content type. In addition to setting the binary data, the constructors take
 * additional information to generate the multi-part message such as the file
 * name that should be used, the content type of the file, the field name that
 * needs to be set.
 */
public class MultipartFormWriter {
  private InputStream inputStream = null;

  private String contentType;

  private final byte[] boundary;

  private String fieldName;

  private final Map<String, Object> fields;

  private String fileName;

  private File file = null;

  private static final byte[] BOUNDARY_PREFIX = "---------------------------".getBytes();

  private static final int BUFFER_SIZE = 4096;

  /**
   * Create a multi-part form writer for an upload
   * 
   * @param in the inputstream to read the file to be uploaded
   * @param name The name of the uploaded file as it will appear on the server
   * @param fieldName The field name for the file parameter
   * @param contentType The mime type of the file. Or null to use a
   *          "application/octet-stream" mime type.
   */
  public MultipartFormWriter(InputStream in, String name, String fieldName,
      String contentType) {
    this(in, name, fieldName, contentType, null);
  }

  /**
   * Create a multi-part form writer for an upload
   * 
   * @param in the inputstream to read the file to be uploaded
   * @param name The name of the uploaded file as it will appear on the server
   * @param fieldName The field name for the file parameter
   * @param contentType The mime type of the file. Or null to use a
   *          "application/octet-stream" mime type.
   * @param properties Additional fields to be included in the upload. May be
   *          set to null if no additional parameters are required
   */
  public MultipartFormWriter(InputStream in, String name, String fieldName,
      String contentType, Map<String, Object> properties) {

    this.inputStream = in;
    this.contentType = contentType;
    long seed = System.currentTimeMillis();
    boundary = Long.toString(seed).getBytes();
    this.fieldName = fieldName;
    this.fields = properties;
    this.fileName = name;
  }

  /**
   * Create a multi-part form writer for an upload
   * 
   * @param file The file to be uploaded
   * @param fieldName The field name for the file parameter
   * @param contentType The mime type of the file. Or null to use a
   *          "application/octet-stream" mime type.
   */
  public MultipartFormWriter(File file, String fieldName, String contentType) {
    this(file, fieldName, contentType, null);
  }

  /**
   * Create a multi-part form writer for an upload
   * 
   * @param file The file to be uploaded
   * @param fieldName The field name for the file parameter
   * @param contentType The mime type of the file. Or null to use a
   *          "application/octet-stream" mime type.
   * @param properties Additional fields to be included in the upload. May be
   *          set to null if no additional parameters are required
   */
  public MultipartFormWriter(File file, String fieldName, String contentType,
      Map<String, Object> properties) {
    this.file = file;
    this.contentType = contentType;
    long seed = System.currentTimeMillis();
    boundary = Long.toString(seed).getBytes();
    this.fieldName = fieldName;
    this.fields = properties;
    this.fileName = file.getName();
  }

  void writeFilePart(OutputStream out, String filename) throws IOException {
    InputStream in = inputStream;
    if (null == in && file != null) {
      in = new FileInputStream(file);
    }
    if (in == null) return;

    out.write('-');
    out.write('-');
    out.write(BOUNDARY_PREFIX);
    out.write(boundary);
    out.write('\r');
    out.write('\n');
    out.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"")
        .getBytes());
    out.write(filename.getBytes());
    out.write("\"\r\n".getBytes());
    out.write("Content-Type: ".getBytes());
    out.write((null == contentType ? "application/octet-stream" : contentType)
        .getBytes());
    out.write('\r');
    out.write('\n');
    out.write('\r');
    out.write('\n');

    byte[] buf = new byte[BUFFER_SIZE];
    int read = 0;
    // A caller's stream is rewound afterwards, so a retried request sends the same data again.
    if (null == file && in.markSupported()) {
      in.mark(Integer.MAX_VALUE);
    }
    try {
      while ((read = in.read(buf)) != -1) {
        out.write(buf, 0, read);
      }
    } finally {
      if (null != file) {
        in.close();
      } else if (in.markSupported()) {
        in.reset();
      }
    }

    out.write('\r');
    out.write('\n');

    // write additional property
    out.write('-');
    out.write('-');
    out.write(BOUNDARY_PREFIX);
    out.write(boundary);
    out.write('\r');
    out.write('\n');
    // f property to signal that we want json response
    out.write("Content-Disposition: form-data; name=\"f\"\r\n".getBytes());
    out.write("\r\njson\r\n".getBytes());
  }

  void writeFormField(OutputStream out, Object value, String key)
      throws IOException {

    out.write('-');
    out.write('-');
    out.write(BOUNDARY_PREFIX);
    out.write(boundary);
    out.write('\r');
    out.write('\n');
    out.write(("Content-Disposition: form-data; name=\"" + key + "\"").getBytes());
    out.write('\r');
    out.write('\n');
    out.write('\r');
    out.write('\n');
    out.write(value.toString().getBytes());
    out.write('\r');
    out.write('\n');
  }

  public String getContentType() {

    return "multipart/form-data; boundary=" + new String(BOUNDARY_PREFIX)
        + new String(boundary);
  }

  public void writeTo(OutputStream out) throws IOException {
    if (null != fields) {
      for (Map.Entry<String, Object> entry : fields.entrySet()) {
        writeFormField(out, entry.getValue(), entry.getKey());
      }
    }

    writeFilePart(out, fileName);
    writeClosingBoundary(out);
  }

  void writeClosingBoundary(OutputStream out) throws IOException {
    // write closing boundary
    out.write('-');
    out.write('-');
    out.write(BOUNDARY_PREFIX);
    out.write(boundary);
    out.write('-');
    out.write('-');
    out.flush();
  }

}
