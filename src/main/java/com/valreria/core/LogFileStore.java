/*
 * Stores batches of log entries, each a JSON array string, as separate files under a folder in
 * external storage, and reads them all back. saveLog creates the folder through createDirectory,
 * which also sets the shared currentDir. It writes one new file per call and adds the entry count
 * to savedCount. readLogs merges the entries of every file into one JSON array, deletes the files
 * and lowers savedCount. savedCount is static and held only in memory, starting at 0 in each
 * process.
 */
package com.valreria.core;

import android.os.Environment;
import android.text.TextUtils;

import com.valreria.core.internal.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log File Store<br>
 * <p>
 * 로그를 File로 기록하고 읽어 온다.
 */
public class LogFileStore {
    private static final String LOG_TAG = LogFileStore.class.getName();

    /**
     * 로그를 기록할 폴더 이름
     */
    private static String currentDir = null;

    /**
     * 저장된 로그 수
     */
    private static int savedCount = 0;

    /**
     * 로그를 기록할 최대 수
     */
    private static int maxCount = 2000;

    /**
     * 로그를 저장할 폴더 생성
     *
     * @param filePath {@link String 로그를 기록할 폴더 이름}
     * @return boolean 폴더가 생성 됬는지 여부
     */
    private static boolean createDirectory(String filePath) {
        // Starts true, so a folder that already exists counts as success without calling mkdirs.
        boolean isMakedFileDir = true;

        //SD 메모리 경로를 확인후 폴더를 생성한다.
        File fileCacheItem = null;
        String path = Environment.getExternalStorageDirectory() + File.separator + "VALRERIA_Android";
        fileCacheItem = new File(path);

        if (!fileCacheItem.exists()) {
            isMakedFileDir = fileCacheItem.mkdirs();
        }

        if (!isMakedFileDir) {
            DebugLog.debugLog(LOG_TAG, "Make root directory failed : " + fileCacheItem.getAbsolutePath());
        } else {
            // currentDir is set before the data folder is known to exist; saveLog reads it only
            // after this method returns true.
            currentDir = path + File.separator + filePath;
            fileCacheItem = new File(currentDir);

            if (!fileCacheItem.exists()) {
                isMakedFileDir = fileCacheItem.mkdirs();
            }

            if (!isMakedFileDir) {
                DebugLog.debugLog(LOG_TAG, "Make data directory failed");
            } else {
                DebugLog.debugLog(LOG_TAG, "Data file getAbsolutePath : " + fileCacheItem.getAbsolutePath());
                return true;
            }
        }

        return false;
    }

    /**
     * Log 파일을 읽어서 JSONArray String 으로 변환 한다.<br>
     * 읽은 로그파일은 삭제 한다.
     *
     * @return String 로그파일을 읽어서 JSONArray 를 만들어서 리턴한다.
     */
    static String readLogs(String filePath) {
        // Builds the path itself rather than using currentDir, so it works before any save in this
        // process.
        String path = Environment.getExternalStorageDirectory() + File.separator + "VALRERIA_Android" + File.separator + filePath;
        File file = new File(path);
        JSONArray logs = new JSONArray();
        try {
            // listFiles returns null if the folder is missing; the loop then throws, the outer
            // catch logs it, and the method returns null.
            File[] files = file.listFiles();
            for (File tempFile : files) {
                if (tempFile.isFile()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(tempFile);
                        // The whole file is read into one buffer sized from its length, and the
                        // bytes are decoded with the platform default charset.
                        byte[] data = new byte[(int) tempFile.length()];
                        fis.read(data);
                        String temp = new String(data);
                        if (!TextUtils.isEmpty(temp)) {
                            try {
                                // Each file must hold a JSON array of objects. A parse error ends
                                // that file but keeps the objects already added from it.
                                JSONArray jsonArray = new JSONArray(temp);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    DebugLog.debugLog(LOG_TAG, "read file : " + jsonObject.toString());
                                    logs.put(jsonObject);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Deleted in finally, so each file is removed after reading whether or not
                        // its content parsed.
                        deleteFile(tempFile);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.debugLog(LOG_TAG, e.getMessage());
        }

        // Lowered by the number of entries returned, never below 0: with 30 saved and 40 read, the
        // count is 0.
        savedCount = Math.max(0, savedCount - logs.length());
        // Returns null rather than an empty array when nothing was read.
        return (logs.length() > 0) ? logs.toString() : null;
    }

    /**
     * 파일 삭제
     *
     * @param file {@link File File Object}
     * @return boolean File Delete Result
     */
    private static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
            return true;
        } else
            return false;
    }

    /**
     * 로그 데이터를 path 경로에 file 로 기록한다.
     *
     * @param filePath  {@link String Log Files Directory}
     * @param logString {@link String Log Data}
     */
    static void saveLog(String filePath, String logString) {
        // The cap is checked before writing, so one batch can push the count past maxCount.
        // Example: at 1990, a 50-entry batch gives 2040, and later calls are skipped until
        // readLogs lowers it.
        if (savedCount >= maxCount) {
            DebugLog.debugLog(LOG_TAG, "File Save : " + savedCount);
            return;
        }

        if (TextUtils.isEmpty(filePath)
                || TextUtils.isEmpty(logString)) {
            return;
        }

        if (createDirectory(filePath)) {
            // Millisecond time plus nanoTime keeps file names distinct for saves made within the
            // same millisecond.
            String fileName = System.currentTimeMillis() + "_" + System.nanoTime() + "_lnc_android_log.txt";
            String path = currentDir + File.separator + fileName;
            File logFile = new File(path);
            FileOutputStream fos = null;

            try {
                // false: creates a new file or truncates an existing one.
                fos = new FileOutputStream(logFile, false);

                OutputStreamWriter osw = new OutputStreamWriter(fos);
                osw.write(logString);
                osw.flush();
                osw.close();

                try {
                    // Only the count depends on parsing; a string that is not a JSON array is
                    // still written but adds nothing to savedCount.
                    JSONArray jsonArray = new JSONArray(logString);
                    savedCount = savedCount + jsonArray.length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                DebugLog.debugLog(LOG_TAG, "Could not parse malformed JSON");
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            DebugLog.debugLog(LOG_TAG, "File Save : " + savedCount);
        }
    }
}
