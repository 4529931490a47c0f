/*
 * Static helpers for the app's data directory and for file names: they copy bundled assets there,
 * read a copied text file back, and sort names into audio, video or other by extension. The static
 * block captures the device manufacturer, model and product once, when the class loads. Files are
 * looked up by name directly under the app's data directory, the same place copyAssetToData writes
 * them, so readConfigFile sees what copyConfigFiles copied.
 */
package com.cisco.svm.file;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SVMFileUtils
{
	
	public static String ManuFacturer;
	public static String model;
	public static String product;

	/**
	 * Return codes of checkFileExt; anything not matched as audio or video yields folderType.
	 */
	public static int audioType = 0;

	public static int videoType = 1;

	public static int folderType = 2;

	static {
		ManuFacturer = Build.MANUFACTURER;
		model = Build.MODEL;
		product = Build.PRODUCT;
	}	
	
	
	public static String readConfigFile(Context context, String fileName) {
	    // Reads from the data directory, not from assets, so copyConfigFiles or copyConfigFile
	    // must have run first.
	    File file = new File(context.getApplicationInfo().dataDir, fileName);
	    StringBuilder text = new StringBuilder();
	    BufferedReader br;
	    try {
	        br = new BufferedReader(new FileReader(file));
	        String line;
	        while ((line = br.readLine()) != null) {
	            
	            text.append(line);
	            // A newline follows every line, so a non-empty result always ends with one.
	            text.append('\n');
	            }
	        br.close();
	    }
	    catch (IOException e) {
	        // On a read error the text gathered so far is returned, which is empty if the file is
	        // missing.
	        e.printStackTrace();
	    }
	    return text.toString();
	    }
	
    /**
     * All three files are copied on every call, replacing any copy already in the data directory.
     */
    public static void copyConfigFiles(Context context) {
        // Copy configuration files.
        copyAssetToData(context, "cisco_svm.cfg", "cisco_svm.cfg");
        copyAssetToData(context, "voVidDec.dat", "voVidDec.dat");
        copyAssetToData(context, "vompPlay.cfg", "vompPlay.cfg");
    }
	
	public static void copyConfigFile(Context context, String fileName) {
        File f = new File(context.getApplicationInfo().dataDir, fileName);
        // Copies only when the file is absent, so an existing data copy is kept.
        if (!f.exists()) {
            copyAssetToData(context, fileName, fileName);
        }
	}
	
    private static void copyAssetToData(Context context, String assetFileName, String dataFileName) {
        try {
            InputStream inputStream;
            inputStream = context.getAssets().open(assetFileName);
            File f = new File(context.getApplicationInfo().dataDir, dataFileName);
            // createNewFile does nothing if the file exists, and FileOutputStream then truncates
            // it, so the asset always replaces the old content.
            f.createNewFile();

            FileOutputStream outputStream = new FileOutputStream(f);
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks until read returns -1 at the end of the asset.
            while((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.flush();
            outputStream.close();

        } catch (IOException e1) {
            // A missing asset or a write error is only printed; callers get no signal.
            e1.printStackTrace();
        }
    }
	
	public static int checkFileExt(String FileName) {
		
		Pattern audioExtPattern = Pattern
				.compile(
						".+\\.(mp3|amr|aac|wma|m4a|wav|ec3|ac3|mp2)$",
						Pattern.CASE_INSENSITIVE); // Sets the filter patterns
 
		
		Pattern videoExtPattern = Pattern
				.compile(
						".+\\.(avi|asf|rm|rmvb|mp4|w4v|3gp|3g2|wmv|3g2|mpg|mpeg|qt|mkv|flv)$",
						Pattern.CASE_INSENSITIVE);// Sets the filter patterns

		Matcher match;
		
		// Audio is tested first. Example: song.MP3 gives 0, clip.mkv gives 1, notes.txt gives 2,
		// and .mp3 alone gives 2 because .+ needs at least one character before the dot.
		match = audioExtPattern.matcher(FileName);
		if (match.find()) {

			return audioType;
		}
		match = videoExtPattern.matcher(FileName);
		if (match.matches()) {

			return videoType;
		}

		return folderType;
	}
}
