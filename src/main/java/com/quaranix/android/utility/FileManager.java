/*
 * Builds the cache directory path under AndroidUtility's root, using the image-cache folder when
 * hasSDCard is true and the app files folder otherwise.
 */
package com.quaranix.android.utility;

public class FileManager {

	
	 private static String fileName = "com.quaranix.android.activity/files/";
     private static String fileNameSD = "AndroidProperty.ImageCache/";
     
     
     public static String getSaveFilePath() {
          return AndroidUtility.hasSDCard() ? AndroidUtility.getRootFilePath() + fileNameSD : 
          	AndroidUtility.getRootFilePath() + fileName;
      }
	
}
