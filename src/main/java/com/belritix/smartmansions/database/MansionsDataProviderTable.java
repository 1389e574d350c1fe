package com.belritix.smartmansions.database;

import android.net.Uri;

/**
 * Tables of a tour's database, one URI each; the last path segment is the table name.
 */
public final class MansionsDataProviderTable {

    public static final String AUTHORITY = "com.belritix.smartmansions.provider";

    private MansionsDataProviderTable() {
    }

    public static final class MansionRoomData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/rooms");
    }

    public static final class MansionSubstopData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/substops");
    }

    public static final class CrossPointsData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/crosspoints");
    }
}
