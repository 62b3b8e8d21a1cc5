package com.jaltanex.apps.quickcopy;

import android.content.Context;

import com.jaltanex.apps.quickcopy.util.SharedPrefHelper;

/**
 * The list's sort order as the user set it.
 */
public class SharedPrefHandler {
    public static final int SORT_BY_DEFAULT = 0;
    public static final int SORT_BY_TAG_NAME = 1;
    private static final String SHARED_PREF_SORT_BY_KEY = "SORT_BY";

    public static int getSortBy(Context context) {
        return SharedPrefHelper.getInt(context, SHARED_PREF_SORT_BY_KEY, SORT_BY_DEFAULT);
    }

    public static void setSortBy(Context context, int sortBy) {
        SharedPrefHelper.storeInt(context, SHARED_PREF_SORT_BY_KEY, sortBy);
    }
}
