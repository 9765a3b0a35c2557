/*
 * Holds the SQLite schema of the collage template store as SQL strings, along with the table name,
 * content URI and column names that the helper and provider share. The CREATE statements are built
 * by joining names from CollageTemplateContract.COLUMNS, so changing a column constant changes
 * both the schema and every query that uses it. SQLiteOpenHelper compares DB_VERSION with the
 * version stored in the file to decide whether onCreate or onUpgrade runs.
 */
package com.syrero.android.database;

import android.net.Uri;

/**
 * Provides all the necessary constants to be used for database creation and
 * various database operations.
 */
public interface CollatroDBConstants {

	public static final String DB_NAME = "collatro.db";
	/**
	 * Passed to SQLiteOpenHelper; the helper's onCreate also loops from 1 up to this value.
	 */
	public static final int DB_VERSION = 1;
	/**
	 * Must match the provider authority declared in the manifest, or content resolver calls will
	 * not reach SyreRoProvider.
	 */
	public static final String AUTHORITY = "com.syrero.android";
        
        /**
         * All four index statements use IF NOT EXISTS, so running them against a database that
         * already has the index does not fail.
         */
        public static final String NAME_UNQIUE_ASPECT_INDEX = "aspect_index_on_collage_templates";    
        public static final String CREATE_ASPECT_INDEX = "CREATE INDEX IF NOT EXISTS " 
                + NAME_UNQIUE_ASPECT_INDEX
                + " ON " + CollageTemplateContract.TABLE_NAME + 
                "(" + CollageTemplateContract.COLUMNS.UNIQUE_ASPECT_HASH + ")";
        
        /**
         * Indexes is_favorite, which holds VALUE_IS_FAVORITE or VALUE_IS_NOT_FAVORITE and defaults
         * to 0.
         */
        public static final String NAME_FAVORITE_INDEX = "favorite_index_on_collage_templates";
        public static final String CREATE_FAVORITE_INDEX = "CREATE INDEX IF NOT EXISTS " 
                + NAME_FAVORITE_INDEX
                + " ON " + CollageTemplateContract.TABLE_NAME + 
                "(" + CollageTemplateContract.COLUMNS.IS_FAVORITE + ")";    
        
        /**
         * Indexes num_poly.
         */
        public static final String NAME_NUM_POLY_INDEX = "num_poly_index_on_collage_templates";
        public static final String CREATE_NUM_POLY_INDEX = "CREATE INDEX IF NOT EXISTS " 
                + NAME_NUM_POLY_INDEX
                + " ON " + CollageTemplateContract.TABLE_NAME + 
                "(" + CollageTemplateContract.COLUMNS.NUM_POLY + ")";
        
        /**
         * Indexes template_type, whose values are the TYPE_TEMPLATE_ constants.
         */
        public static final String NAME_TYPE_INDEX = "type_index_on_collage_templates";    
        public static final String CREATE_TYPE_INDEX = "CREATE INDEX IF NOT EXISTS " 
                + NAME_TYPE_INDEX
                + " ON " + CollageTemplateContract.TABLE_NAME + 
                "(" + CollageTemplateContract.COLUMNS.TYPE + ")";
        
        /**
         * _id is an autoincrementing primary key that the provider appends to CONTENT_URI for
         * single rows; created_at defaults to the current timestamp and is_favorite to 0, so
         * inserts may leave both out.
         */
        public static final String CREATE_TABLE_COLLAGE_TEMPLATES = "CREATE TABLE IF NOT EXISTS "
                + CollageTemplateContract.TABLE_NAME
                + " ("
                + CollageTemplateContract.COLUMNS._ID
                + "      INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CollageTemplateContract.COLUMNS.TEMPLATE
                + "      TEXT, "
                + CollageTemplateContract.COLUMNS.CREATED_AT
                + "    DATETIME DEFAULT CURRENT_TIMESTAMP, "
                + CollageTemplateContract.COLUMNS.IS_FAVORITE
                + "   INTEGER DEFAULT 0, "
                + CollageTemplateContract.COLUMNS.ASPECT_X
                + "   INTEGER NON NULL, "
                + CollageTemplateContract.COLUMNS.ASPECT_Y
                + "   INTEGER NON NULL, "
                + CollageTemplateContract.COLUMNS.UNIQUE_ASPECT_HASH
                + "   INTEGER NON NULL, "
                + CollageTemplateContract.COLUMNS.NUM_POLY
                + "   INTEGER NON NULL, "
                + CollageTemplateContract.COLUMNS.TYPE
                + "   INTEGER NON NULL );";
	

	public interface CollageTemplateContract {
            public static final String TABLE_NAME = "collage_templates";		
                public static final Uri CONTENT_URI = Uri.parse("content://"
                                + CollatroDBConstants.AUTHORITY + "/" + TABLE_NAME);

                /**
                 * Values stored in the is_favorite column.
                 */
                public static final int VALUE_IS_NOT_FAVORITE = 0;
                public static final int VALUE_IS_FAVORITE = 1;
                
                /**
                 * Values stored in the template_type column.
                 */
                public static final int TYPE_TEMPLATE_STANDARD = 1;
                public static final int TYPE_TEMPLATE_USER_CREATED = 2;
                public static final int TYPE_TEMPLATE_IMPORTED = 3;
		
		public interface COLUMNS {
			public static final String _ID = "_id";
			public static final String TEMPLATE = "template";
			public static final String CREATED_AT = "created_at";
                        public static final String IS_FAVORITE = "is_favorite";
			public static final String ASPECT_X = "aspect_x";
			public static final String ASPECT_Y = "aspect_y";
			/**
			 * In SQL this column is named aspect_hash, and the aspect index is built on it.
			 */
			public static final String UNIQUE_ASPECT_HASH = "aspect_hash";
                        public static final String NUM_POLY = "num_poly";
                        public static final String TYPE = "template_type";
		}
	}
}
