/*
 * Builds the directory string, ending in the platform separator, under which a firmware file is
 * looked up.
 */
package com.j3d.firmware.pack;

import java.io.File;

public class FirmwareUtils {
    
    /**
     * Slashes are normalized; with no path, a bare name gives "./" and a name containing a
     * separator gives "". For example, base "/packs/" with an empty path and "a.bin" returns
     * "/packs/".
     */
    public static String getFirmwarePath(final String basePath, final String filePath, final String fileName) {
        String path = filePath;
        
        if (path == null || path.isEmpty()) {
            if (!fileName.contains(File.separator)) {
                path = "." + File.separator;
            } else {
                path = "";
            }
        } else {
            path = path.replace("\\", File.separator);
            path = path.replace("/", File.separator);
            
            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }
        }
        
        // relative paths are resolved against the base path
        if (path.startsWith("." + File.separator)) {
            path = basePath + path.substring(2);
        }

        return path;
    }
    
}
