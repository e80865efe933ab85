/*
 * Holds LUT file text with its extension; the constructor leaves temporaryFile null.
 */
package tsx.utility;

import java.io.File;

public class LutFileInfo {
	public String content;
    public File temporaryFile;
    public String fileExtension;
    
    public LutFileInfo(String content, String extension)
    {
        this.content = content;
        this.fileExtension = extension;
    }
}
