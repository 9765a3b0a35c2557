/*
 * Carries the picker's output back to the caller as a Parcelable: two path arrays and a map from a
 * path to an int array. These are written to and read from a Parcel in one fixed order.
 */
package com.syrero.imagepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ImagePickerResult implements Parcelable {

    /**
     * Keys are file paths, and the int array values are stored as given.
     */
    private Map<String,int[]> resolutionDimens = new HashMap<String, int[]>();
    private String[] originalPaths;
    private String[] screenResPaths;


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other misreads every field after that point.
     */
    private ImagePickerResult(Parcel in) {
        originalPaths = in.createStringArray();
        screenResPaths = in.createStringArray();
        // The entry count comes first, followed by the key and array pairs; a count of 2 is
        // followed by path, array, path, array.
        int size = in.readInt();
        for(int i = 0; i < size; i++) {
            String filePath = in.readString();
            int[] dimens = in.createIntArray();
            resolutionDimens.put(filePath, dimens);
        }
    }

    public ImagePickerResult(String[] originalPaths, String[] screenResPaths, Map<String, int[]> resolutionDimens) {
        this.originalPaths = originalPaths;
        this.screenResPaths = screenResPaths;
        this.resolutionDimens = resolutionDimens;
    }

    public String[] getOriginalPaths() {
        return originalPaths;
    }

    public void setOriginalPaths(String[] originalPaths) {
        this.originalPaths = originalPaths;
    }

    public String[] getScreenResPaths() {
        return screenResPaths;
    }

    public void setScreenResPaths(String[] screenResPaths) {
        this.screenResPaths = screenResPaths;
    }

    public Map<String, int[]> getResolutionDimens() {
        return resolutionDimens;
    }

    public void setResolutionDimens(Map<String, int[]> resolutionDimens) {
        this.resolutionDimens = resolutionDimens;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(originalPaths);
        dest.writeStringArray(screenResPaths);
        // resolutionDimens must be non-null here, because size() and entrySet() are called on it.
        dest.writeInt(resolutionDimens.size());

        for (Map.Entry<String,int[]> entry : resolutionDimens.entrySet()) {
           dest.writeString(entry.getKey());
           dest.writeIntArray(entry.getValue());
        }
    }

    /**
     * The Parcelable framework finds this field by the name CREATOR when it rebuilds instances,
     * for example when reading the result extra.
     */
    public static final Parcelable.Creator<ImagePickerResult> CREATOR = new Parcelable.Creator<ImagePickerResult>() {
        @Override
        public ImagePickerResult createFromParcel(Parcel source) {
            return new ImagePickerResult(source);
        }

        @Override
        public ImagePickerResult[] newArray(int size) {
            return new ImagePickerResult[size];
        }
    };
}
