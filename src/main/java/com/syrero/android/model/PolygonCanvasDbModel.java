/*
 * Row model for the collage template table. It turns a PolygonCanvas into column values and reads
 * those columns back from a Cursor. The column values are the aspect ratio snapped to a standard
 * one, the polygon count, the whole canvas as Gson JSON, the template type, the favourite flag and
 * the creation time. getStandard and getUserCreated differ only in mType. toContentValues writes
 * aspect_hash, but loadFromCursor does not read it, so mUniqueAspectNumber stays 0 on loaded
 * models.
 */
package com.syrero.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.syrero.android.database.CollatroDBConstants.CollageTemplateContract;
import com.syrero.polygonmaker.MathUtils;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.model.ResolutionConfig;
import com.google.gson.Gson;

/**
 * Database low-level model.
 *
 */
public class PolygonCanvasDbModel {

    /**
     * Gson instances are thread-safe, so one shared instance serves every conversion.
     */
    private static final Gson GSON = new Gson();

    public int mType;
    public int mAspectX;
    public int mAspectY;
    /**
     * Written to the aspect_hash column and derived from the snapped aspect, not the canvas's
     * exact ratio.
     */
    public int mUniqueAspectNumber;
    public int mFavorite;
    public int mNumPoly;
    public String mGsonPolyTemplate;
    public long mCreatedAt;
    /**
     * Set only by loadFromCursor; new models keep 0 because toContentValues does not write _id.
     */
    public long mId;


    /**
     * Used to create a standard template.
     */
    public static PolygonCanvasDbModel getStandard(PolygonCanvas polyCanvas) {
        PolygonCanvasDbModel dbModel = new PolygonCanvasDbModel();

        // The canvas's width-to-height ratio is snapped to a standard aspect; the result is read
        // as [x, y].
        int[] aspects = ResolutionConfig.Resolution.getNearestStandardAspect(polyCanvas.getWidth() / polyCanvas.getHeight());

        dbModel.mAspectX = aspects[0];
        dbModel.mAspectY = aspects[1];
        dbModel.mType = CollageTemplateContract.TYPE_TEMPLATE_STANDARD;
        dbModel.mFavorite = CollageTemplateContract.VALUE_IS_NOT_FAVORITE;
        dbModel.mNumPoly = polyCanvas.getPolygons().size();
        // The template column holds the entire serialized canvas, including every polygon.
        dbModel.mGsonPolyTemplate = GSON.toJson(polyCanvas);
        dbModel.mUniqueAspectNumber = MathUtils.uniqueAspectRatioNumber(aspects[0], aspects[1]);
        // Milliseconds since the epoch.
        dbModel.mCreatedAt = System.currentTimeMillis();
        return dbModel;
    }

    /**
     * Used to create a user template.
     */
    public static PolygonCanvasDbModel getUserCreated(PolygonCanvas polyCanvas) {
        PolygonCanvasDbModel dbModel = new PolygonCanvasDbModel();

        int[] aspects = ResolutionConfig.Resolution.getNearestStandardAspect(polyCanvas.getWidth() / polyCanvas.getHeight());

        dbModel.mAspectX = aspects[0];
        dbModel.mAspectY = aspects[1];
        dbModel.mType = CollageTemplateContract.TYPE_TEMPLATE_USER_CREATED;
        dbModel.mFavorite = CollageTemplateContract.VALUE_IS_NOT_FAVORITE;
        dbModel.mNumPoly = polyCanvas.getPolygons().size();
        dbModel.mGsonPolyTemplate = GSON.toJson(polyCanvas);
        dbModel.mUniqueAspectNumber = MathUtils.uniqueAspectRatioNumber(aspects[0], aspects[1]);
        dbModel.mCreatedAt = System.currentTimeMillis();

        return dbModel;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // These column names must match the ones loadFromCursor reads back.
        contentValues.put("aspect_x", mAspectX);
        contentValues.put("aspect_y", mAspectY);
        contentValues.put("is_favorite", mFavorite);
        contentValues.put("num_poly", mNumPoly);
        contentValues.put("template_type", mType);
        contentValues.put("aspect_hash", mUniqueAspectNumber);
        contentValues.put("template", mGsonPolyTemplate);
        contentValues.put("created_at", mCreatedAt);
        return contentValues;
    }

    @Override
    public String toString() {
        return "PolygonCanvasDbModel{" +
                "mType=" + mType +
                ", mAspectX=" + mAspectX +
                ", mAspectY=" + mAspectY +
                ", mUniqueAspectNumber=" + mUniqueAspectNumber +
                ", mFavorite=" + mFavorite +
                ", mNumPoly=" + mNumPoly +
                ", mGsonPolyTemplate='" + mGsonPolyTemplate + '\'' +
                '}';
    }

    public static PolygonCanvasDbModel loadFromCursor(Cursor cursor) {
        PolygonCanvasDbModel dbModel = new PolygonCanvasDbModel();
        // The cursor must already be positioned on a row; _id comes only from the query, since
        // toContentValues never writes it.
        dbModel.mId = cursor.getLong(cursor.getColumnIndex("_id"));
        dbModel.mCreatedAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        dbModel.mAspectX = cursor.getInt(cursor.getColumnIndex("aspect_x"));
        dbModel.mAspectY = cursor.getInt(cursor.getColumnIndex("aspect_y"));
        dbModel.mFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite"));
        dbModel.mGsonPolyTemplate = cursor.getString(cursor.getColumnIndex("template"));
        dbModel.mNumPoly = cursor.getInt(cursor.getColumnIndex("num_poly"));
        dbModel.mType = cursor.getInt(cursor.getColumnIndex("template_type"));
        return dbModel;
    }

    /**
     * True only for TYPE_TEMPLATE_USER_CREATED; standard templates return false.
     */
    public boolean isUserTemplated() {
        return mType == CollageTemplateContract.TYPE_TEMPLATE_USER_CREATED;
    }
}
