/*
 * Plain data holder for one image folder: its name, numeric id, item count and representative
 * image paths, with getters, setters and a debug toString.
 */
package com.syrero.android.model;

/**
 * ImageDirectory is a model class for storing the folder information.
 *
 */
public class ImageDirectory {

    /**
     * ID used for the Recents directory.
     */
    public static final long RECENTS_DIR_ID = -1;


    public static final int MAX_REP_IMAGES = 1;
    /**
     * Package-private, unlike the other fields, so code in this package can read it directly; it
     * holds a single String.
     */
    String repImagePaths;
    private String dirName;
    private long dirId;
    /**
     * A long count, so it can hold any value a database count query returns.
     */
    private long dirItemCount;

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }


    public long getDirId() {
        return dirId;
    }

    public void setDirId(long dirId) {
        this.dirId = dirId;
    }

    public long getDirItemCount() {
        return dirItemCount;
    }

    public void setDirItemCount(long dirItemCount) {
        this.dirItemCount = dirItemCount;
    }

    public String getRepImagePaths() {
        return repImagePaths;
    }

    public void setRepImagePaths(String repImagePaths) {
        this.repImagePaths = repImagePaths;
    }

    @Override
    public String toString() {
        return "ImageDirectory{" +
                "dirName='" + dirName + '\'' +
                ", dirId=" + dirId +
                ", dirItemCount=" + dirItemCount +
                ", repImagePaths=" + repImagePaths +
                '}';
    }
}
