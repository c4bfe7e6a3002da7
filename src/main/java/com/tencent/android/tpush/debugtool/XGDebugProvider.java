package com.tencent.android.tpush.debugtool;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class XGDebugProvider extends ContentProvider {

    private static UriMatcher uriMatcher = null;

    /**
     * The authority comes from the app's package name: package com.example gives
     * com.example.XGDebugAuth. Both patterns map to code 2, so getType tells them apart by the
     * first path segment. Each "*" matches exactly one segment.
     */
    private void initUriMatcher() {
        Log.i("XGDebugProvider", "XGDebugProvider init");
        String authority = getContext().getApplicationContext().getPackageName() + ".XGDebugAuth";
        Log.i("XGDebugProvider", authority);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "token/*", 2);
        uriMatcher.addURI(authority, "network/*", 2);
    }

    @Override
    public boolean onCreate() {
        initUriMatcher();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Log.i("XGDebugProvider", "getType begin query");
        String resultString = null;
        // URIs that match neither pattern give NO_MATCH (-1), which falls through and returns
        // null.
        switch (uriMatcher.match(uri)) {
            case 2:
                String module = uri.getPathSegments().get(0);
                String word = uri.getPathSegments().get(1);

                Log.i("XGDebugProvider", "module:" + module);
                Log.i("XGDebugProvider", "word:" + word);

                if (module.equals("token")) {
                    switch (word) {
                        case "query":
                            Log.i("XGDebugProvider", "begin query:" + word);
                            // An unknown word under token or network leaves resultString null.
                            resultString = DebugBase.getHelper().getInfo(getContext());
                            break;
                        case "delete":
                            Log.i("XGDebugProvider", "begin delete:" + word);
                            // init runs first so that getProxy is non-null. The call still passes
                            // the debug-mode check, so outside debug mode nothing is cleared. A
                            // delete always returns null.
                            DebugService.init(getContext());
                            DebugHolder.getProxy().clearStats();
                            break;
                    }
                } else if (module.equals("network")) {
                    switch (word) {
                        case "disconnect":
                            break;
                    }
                }
                break;
        }
        return resultString;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return -1;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return -1;
    }
}
