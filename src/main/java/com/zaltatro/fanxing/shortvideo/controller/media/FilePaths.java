/*
 * Absolute paths under the app's private files directory, built once at class load from
 * FxApplication.appContext, so that context must be set before this class is first used. rootDir
 * and filterDir end in the separator so file names can be appended directly.
 */
package com.zaltatro.fanxing.shortvideo.controller.media;

import com.zaltatro.collegeshortvideo.FxApplication;

import java.io.File;

public class FilePaths {
    public static final String rootDir = FxApplication.appContext.getFilesDir().getAbsolutePath() + File.separator;
    public static final String filterDir = rootDir + "filters" + File.separator;
    public static final String faceWhiteFilterPath = filterDir + "filter_faceuwhite.png";
    public static final String senseLicensePath = rootDir + "sense" + File.separator + "sense_me_20190930_20201001.lic";
    public static final String senseModelPath = rootDir + "sense" + File.separator + "m_sense_me_face_video_5_3_3.model";
    public static final String senseArZipPath = rootDir + "sense_ar.zip";
    public static final String senseArDir = rootDir + "sense_ar";
}
