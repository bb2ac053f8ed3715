/*
 * Deletes stale entries from local cache folders and checks whether each game's live JSON file is
 * cached. It also reads and writes small text files in the app's private storage, and prunes files
 * by date under a named folder on external storage. Callers reach everything through the one
 * lazily created instance from getObject. The deletion methods share deleteDirectory, which
 * empties folders but leaves the folders themselves and a fixed set of protected subfolders in
 * place.
 */
package com.welveza.skill.snd.Common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.welveza.skill.snd.resultpanel.NavigationActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * This is a singleton class used for all file io operations
 */
public class FileIOUtilities {
    static FileIOUtilities obj;
    /**
     * Constructor
     */
    private FileIOUtilities(){

    }

    /**
     * Function for getting instance of this class
     */
    public static FileIOUtilities getObject() {

        // The outer check skips locking once the instance exists; the inner check, made under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (obj == null) {
            synchronized (FileIOUtilities.class) {
                if (obj == null)
                    obj = new FileIOUtilities();

            }
        }
        return obj;
    }


    /**
     * Empties dir recursively: files are deleted, and each subdirectory is descended into unless
     * its name matches, ignoring case, the image, promo-image or local data folder name or
     * "Profile". No directory is deleted itself, so the folders remain and protected subfolders
     * keep all their contents.
     */
    public void deleteDirectory( File dir )
    {
            if (dir.exists()) {
               File[] files = dir.listFiles();
               for (int i = 0; i < files.length; i++) {
                   Log.d("DELETION","File or Directory Name:"+ files[i].getName());
                   if (files[i].isDirectory() && !files[i].getName().equalsIgnoreCase(CommanVar.localDiractoryImagePath) && !files[i].getName().equalsIgnoreCase(NavigationActivity.localDiractoryPromoImages)  && !files[i].getName().equalsIgnoreCase(CommanVar.localDiractoryPath)  &&  !files[i].getName().equalsIgnoreCase("Profile")) {
                       deleteDirectory(files[i]);
                       Log.d("DELETION","Directory deleted  :"+ files[i].getName());
                   } else {
                       // Protected subdirectories fall through to here and are skipped, since only
                       // non-directories are deleted.
                       if(!files[i].isDirectory()) {
                           files[i].delete();
                           Log.d("DELETION", "File deleted  :" + files[i].getName());
                       }
                   }
                 }

               }
    }

    /**
     * This function deletes old files with old file name, date, id etc from given directory
     * Files and directories whose names are not in the given list are deleted
     * @param dir  : Directory to delete the old files from
     * @param fileCache : Array list of names to be kept
     */
    public void deleteOldFiles( File dir, ArrayList<String> fileCache ) {

        Log.d("DELETION","Image Directory to delete from:"+dir.getAbsolutePath() +"This Path Exists"+dir.exists()+" With files :"+(dir.exists() ? dir.listFiles().length : 0));
        if (dir.exists()) {
              File[] files = dir.listFiles();
              for (int i = 0; i < files.length; i++) {
                  Log.d("DELETION", "Old File or Directory Name:" + files[i].getName());
                  // Names are matched exactly and case-sensitively against fileCache. Example:
                  // fileCache holds "a.png" and dir holds a.png, b.png and a folder old; b.png is
                  // deleted, old is emptied by deleteDirectory, and a.png stays.
                  if (files[i].isDirectory() && !fileCache.contains(files[i].getName().toString())) {
                      deleteDirectory(files[i]);
                      Log.d("DELETION", "Old Directory deleted  :" + files[i].getName());
                  } else {
                      if(!files[i].isDirectory() && !fileCache.contains(files[i].getName().toString()) ) {
                          files[i].delete();
                          Log.d("DELETION", "Old File deleted  :" + files[i].getName());
                      }
                  }
              }
          }

    }


    /**
     * Every subdirectory is emptied whatever the map holds, and a plain file survives only when
     * its name is a key of promoImages; the map's values are not used. Any exception stops the
     * scan and is only printed.
     */
    public void deleteOldImagesFromDirectory( File dir, Map<String, String> promoImages) {
        try {
            if (dir.exists()) {
                File[] files = dir.listFiles();
                String path = "";
                for (int i = 0; i < files.length; i++) {
                    path = files[i].getAbsolutePath();
                    Log.d("PROMO_IMAGE", "File Path : " + path);
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        if (!promoImages.containsKey(files[i].getName())) {
                            Log.d("PROMO_IMAGE", " Old to be Deleted " + files[i].getAbsolutePath());
                            files[i].delete();
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if, for every game code key in CommanVar.retGamecodes, a file
     * LIVE_<brandcode>_<brandState>_<key>_<date>.json exists in cacheDire, with the date string
     * taken from DateTimeFormat.getDDMMYYYY. The first missing file returns false, an empty code
     * map returns true, and any exception returns false.
     */
    public boolean chkLocalData( File cacheDire){
        File localFile = null;
        try {
            String strTimeDate = DateTimeFormat.getDDMMYYYY();
            for (Map.Entry<Integer, String> entry : CommanVar.retGamecodes.entrySet()) {
                Integer key = entry.getKey();
                localFile = new File(cacheDire, "LIVE_" + CommanVar.brandcode + "_" + CommanVar.brandState+"_"+key+"_"+strTimeDate+".json");
                if (!localFile.exists()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Function for writing String in cache ( internal memory of app )
     */
    public void writeFileToCache(String str,Activity context,String fileName){
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name in the app's internal files
            // directory instead of appending to it.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Leading and trailing whitespace is trimmed before writing, and the bytes use the
            // platform default charset.
            fos.write(str.trim().getBytes());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Function for reading String from cache ( internal memory of app )
     */
    public String downloadFromCache(String fileName , Activity context){
        String data = "";
        try {
            FileInputStream fileInputStream = context.openFileInput(fileName);
            int size = fileInputStream.available();
            // The buffer is sized from available() before reading. For an empty file it has length
            // 0, read returns 0, the loop body never runs and data stays empty.
            byte[] buffer = new byte[size];

            while (fileInputStream.read(buffer) > 0) {
                data = (new String(buffer));
            }
            fileInputStream.close();

        } catch (Exception e) {
            data = "";
            e.printStackTrace();
        }

        return data;
    }

    public void getDirectoryByName(String requiredFolderName) {
        File file = Environment.getExternalStorageDirectory();

        searchDirecoryForFile(file, requiredFolderName);
    }

    /**
     * Walks directories depth first. In a folder named exactly dirNameToFind it deletes the files
     * whose last-modified day lies strictly between CommanVar.casheFromDate and casheToDate, and
     * it does not descend further into that folder. Other folders are searched recursively, and
     * only directories are inspected at each level.
     */
    private void searchDirecoryForFile(File parentDirectory, String dirNameToFind) {

        try {


            // check all files and folder inside the parent directory
            if (parentDirectory.exists() && parentDirectory.isDirectory()) {
                File[] files = parentDirectory.listFiles();

                int length = files.length;
                String fileName = "";
                for (int i = 0; i < length; i++) {
                    File file = files[i];
                    // check if it is Directory
                    if (file.isDirectory()) {
                        fileName = file.getName();

                        if (fileName.equals(dirNameToFind)) {
                            if (file != null && file.exists()) {

                                File[] filesInsideFolder = file.listFiles();
                                // sort files by Last modified
                                Arrays.sort(filesInsideFolder, new Comparator<File>(){
                                    public int compare(File f1, File f2)
                                    {
                                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                                    } });
                                    // delete files modified between the cache from and to dates
                                for (int j = 0; j < filesInsideFolder.length; j++) {
                                    try {
                                        SimpleDateFormat dtfmt = new SimpleDateFormat("yyyy-MM-dd");
                                        // The timestamp is formatted and then parsed with the
                                        // yyyy-MM-dd pattern, so the time of day is dropped and
                                        // files are compared by calendar day. formatYMD must
                                        // produce that pattern, or the parse throws and the file
                                        // is kept.
                                        String fileDate = DateTimeFormat.formatYMD(new Date(filesInsideFolder[j].lastModified()));
                                        Date filedate = dtfmt.parse(fileDate);
                                        Date casheFromDate = dtfmt.parse(CommanVar.casheFromDate);
                                        Date casheToDate = dtfmt.parse(CommanVar.casheToDate);

                                        // Both bounds are exclusive: a file last modified on the
                                        // from-day or on the to-day itself is kept.
                                        if (filedate.after(casheFromDate) && filedate.before(casheToDate))
                                            filesInsideFolder[j].delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        } else {
                            searchDirecoryForFile(file, dirNameToFind);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception here, for example when listFiles returns null for a folder that cannot
            // be read, ends the scan of this folder only. The calling level keeps looping because
            // each recursive call has its own try.
            return;
        }

    }
}
