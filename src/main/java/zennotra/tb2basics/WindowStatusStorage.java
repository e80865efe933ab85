/*
 * Splits a file path once, at construction, into its directory, its base name without extension,
 * and a sibling subdirectory named from the base name plus a given suffix; subclasses read these
 * parts through the getters. A null path leaves every field null.
 */
package zennotra.tb2basics;

import java.io.File;

public abstract class WindowStatusStorage {
   private File directory;
   private File subDirectory;
   private String fileNameWithoutExtension;
   private String fileName;

   public WindowStatusStorage(String filePath, String subdirExtension) {
      extractFilenameAndDirectory(filePath, subdirExtension);
   }

   private void extractFilenameAndDirectory(String filePath, String subdirExtension) {
      if (filePath == null) {
         return;
      }

      fileName = new File(filePath).getPath();

      // Example with / as separator: "cfg/run.v1.xml" with suffix "_data" gives directory cfg,
      // base name run.v1 and subdirectory cfg/run.v1_data; a dot inside a directory name is
      // ignored.
      int sep = fileName.lastIndexOf(File.separator);
      int dot = fileName.length();

      // only a dot inside the file name part marks an extension
      if (fileName.lastIndexOf(".") > sep) {
         dot = fileName.lastIndexOf(".");
      }

      if (sep < 0) {
         directory = new File(".");
         fileNameWithoutExtension = fileName.substring(0, dot);
      }
      else {
         directory = new File(fileName.substring(0, sep));
         fileNameWithoutExtension = fileName.substring(sep + 1, dot);
      }

      subDirectory = new File(directory.getPath().concat(File.separator).concat(fileNameWithoutExtension).concat(subdirExtension));
   }

   public File getDirectory() {
      return directory;
   }

   public File getSubDirectory() {
      return subDirectory;
   }

   public String getFileNameWithoutExtension() {
      return fileNameWithoutExtension;
   }

   public String getFileName() {
      return fileName;
   }
}
