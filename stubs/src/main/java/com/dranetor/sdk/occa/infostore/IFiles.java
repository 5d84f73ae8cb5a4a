// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;

/**
 * The files kept with an object.
 */
public interface IFiles {

    /**
     * Reads a local file and keeps its bytes with the object.
     *
     * @param localFileName the file to read
     * @param mimeType not used by the stand-in
     * @param encoding not used by the stand-in
     * @param destFileName the name the file is kept under
     * @param attributes not used by the stand-in
     * @param compress not used by the stand-in
     * @throws SDKException if the local file cannot be read
     */
    void addFile(String localFileName, String mimeType, String encoding, String destFileName,
                 Object attributes, boolean compress) throws SDKException;
}
