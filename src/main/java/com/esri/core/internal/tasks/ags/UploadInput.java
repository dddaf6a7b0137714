/*
 * Holds a file to upload and the name to give it, which UploadTask reads through the getters; it
 * always validates and contributes no request parameters.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.tasks.ActionInput;

import java.io.File;
import java.util.Map;

public class UploadInput extends ActionInput{

    private static final long serialVersionUID = 1L;

    private File file;
    private String fileName;


    public UploadInput(File file, String fileName) {
        this.file = file;
        this.fileName = fileName;
    }


    public File getFile() {
        return file;
    }

    public String getFileName() {
       return fileName;
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public Map<String, String> generateRequestParams() {
        return null;
    }

}
