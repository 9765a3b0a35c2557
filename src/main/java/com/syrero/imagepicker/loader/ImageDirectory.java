/*
 * Plain holder for one media folder as ImageDirectoryLoader fills it: its bucket id, display name,
 * image count and the paths of its newest images, listed newest first.
 */
package com.syrero.imagepicker.loader;

import java.util.List;

public class ImageDirectory {

    /**
     * Upper bound on repImagePaths; the loader stops adding paths once it holds this many, so a
     * folder of 5 images keeps 3.
     */
    public static final int MAX_REP_IMAGES = 3;

    private String dirName;
    private long dirId;
    /**
     * Counts every row of the folder's query, so it can exceed the number of paths kept.
     */
    private long dirItemCount;
    /**
     * Stays null when the loader's per-folder query returns no rows.
     */
    private List<String> repImagePaths;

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

    public List<String> getRepImagePaths() {
        return repImagePaths;
    }

    public void setRepImagePaths(List<String> repImagePaths) {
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
