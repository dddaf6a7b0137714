package com.esri.core.internal.io.handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class MultipartEntity implements HttpEntity {
  final byte[] content;

  final byte[] boundary;

  String partContentType;

  String fieldName;

  File file;

  static final byte[] BOUNDARY_PREFIX = "---------------------------".getBytes();

  public MultipartEntity(InputStream in, String name, String fieldName,
      String contentType) throws IOException {

    this(in, name, fieldName, contentType, null);
  }

  /**
   * Create a multi-part HTTP Entity ready for upload
   * 
   * @param in the inputstream to read the file to be uploaded
   * @param name The name of the uploaded file as it will appear on the server
   * @param fieldName The field name for the file parameter
   * @param contentType The mime type of the file. Or null to use a
   *        "application/octet-stream" mime type.
   * @param properties Additional fields to be included in the upload. May be
   *        set to null if no additional parameters are required
   * @throws IOException
   */
  public MultipartEntity(InputStream in, String name, String fieldName,
      String contentType, Map<String, Object> properties) throws IOException {
    this.partContentType = contentType;
    long seed = System.currentTimeMillis();
    boundary = Long.toString(seed).getBytes();
    this.fieldName = fieldName;

    // read file
    byte[] buf = new byte[1024];

    ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
    int read = 0;
    while ((read = in.read(buf)) != -1) {
      dataOut.write(buf, 0, read);
    }
    dataOut.close();

    byte[] data = dataOut.toByteArray();
    // end read file

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (properties != null) {
      Iterator<String> keys = properties.keySet().iterator();
      while (keys.hasNext()) {
        String key = keys.next();
        writeFormField(out, properties.get(key), key);
      }
    }
    writeFilePart(out, name, data);
    out.close();
    content = out.toByteArray();
  }

  void writeFilePart(ByteArrayOutputStream out, String filename, byte[] data)
      throws IOException {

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
    out.write((partContentType != null ? partContentType : "application/octet-stream")
        .getBytes());
    out.write('\r');
    out.write('\n');
    out.write('\r');
    out.write('\n');
    out.write(data);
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

    // write closing boundary
    out.write('-');
    out.write('-');
    out.write(BOUNDARY_PREFIX);
    out.write(boundary);
    out.write('-');
    out.write('-');
    out.flush();
  }

  void writeFormField(ByteArrayOutputStream out, Object value, String key) {

    try {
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
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Create a multi-part HTTP Entity ready for upload
   * 
   * @param file The file to be uploaded
   * @param fieldName The field name for the file parameter
   * @param contentType The mime type of the file. Or null to use a
   *        "application/octet-stream" mime type.
   * @throws IOException
   */
  public MultipartEntity(File file, String fieldName, String contentType)
      throws IOException {
    this(file, fieldName, contentType, null);
  }

  /**
   * Create a multi-part HTTP Entity ready for upload
   * 
   * @param file The file to be uploaded
   * @param fieldName The field name for the file parameter
   * @param contentType The mime type of the file. Or null to use a
   *        "application/octet-stream" mime type.
   * @param properties Additional fields to be included in the upload. May be
   *        set to null if no additional parameters are required
   * @throws IOException
   */
  public MultipartEntity(File file, String fieldName, String contentType,
      Map<String, Object> properties) throws IOException {
    this.file = file;
    this.partContentType = contentType;
    long seed = System.currentTimeMillis();
    boundary = Long.toString(seed).getBytes();
    this.fieldName = fieldName;

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (properties != null) {
      Iterator<String> keys = properties.keySet().iterator();
      while (keys.hasNext()) {
        String key = keys.next();
        writeFormField(out, properties.get(key), key);
      }
    }
    byte[] data = readFileBytes(file);
    writeFilePart(out, file.getName(), data);
    out.close();
    content = out.toByteArray();
  }

  private static final byte[] readFileBytes(File file) throws IOException {
    FileInputStream in = null;
    try {
      in = new FileInputStream(file);
      ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int read = 0;
      while ((read = in.read(buf)) != -1) {
        dataOut.write(buf, 0, read);
      }
      dataOut.close();
      return dataOut.toByteArray();
    } finally {
      if (null != in) in.close();
    }
  }

  public boolean isRepeatable() {
    return true;
  }

  public void consumeContent() {
    if (isStreaming())
      throw new UnsupportedOperationException("Streaming entity does not implement #consumeContent()");
  }

  public InputStream getContent() {
    throw new UnsupportedOperationException("Multipart form entity does not implement #getContent()");
  }

  public long getContentLength() {
    return content == null ? 0 : content.length;
  }

  public Header getContentType() {
    return new BasicHeader("Content-Type",
        "multipart/form-data; boundary=" + new String(BOUNDARY_PREFIX)
            + new String(boundary));
  }

  public boolean isChunked() {
    return !isRepeatable();
  }

  public boolean isStreaming() {
    return !isRepeatable();
  }

  public void writeTo(OutputStream out) {
    try {
      out.write(content);
      out.flush();
      out.close();
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public Header getContentEncoding() {
    return null; 
  }

  // rethrows the given throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
