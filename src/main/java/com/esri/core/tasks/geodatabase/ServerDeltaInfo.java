package com.esri.core.tasks.geodatabase;

import java.io.File;

/**
 *  
 *  Contains information about the server delta for a geodatabase.
 *  
 */
class ServerDeltaInfo {
  /**
   * Stays false in the no-argument constructor, where the filename stays null.
   */
  private boolean _serverDeltaAvailable = false;
  
  private String _serverDeltaFilename;

  /**
   * Creates an instance of the ServerDeltaInfo class
   */
  public ServerDeltaInfo() {
      super();
  }
  
  /**
   * Creates an instance of the ServerDeltaInfo class
   * 
   * @param filename the name of the server delta file.
   */
  public ServerDeltaInfo(String filename) {
    super();
    _serverDeltaFilename = filename;
    // Existence is checked once, at construction. A file created or deleted afterwards does not
    // change the flag.
    File serverDeltaFile = new File(filename);
    _serverDeltaAvailable = serverDeltaFile.exists();
  }

  /**
   * Gets the server delta filename.
   * 
   * @return the server delta filename
   */
  public String getServerDeltaFilename() {
    return _serverDeltaFilename;
  }
  
  /**
   * Determines if the server delta file exists.
   * 
   * @return true if the server delta is available, otherwise false
   */
  public boolean isServerDeltaAvailable() {
    return _serverDeltaAvailable;
  }
  
}
