package com.meldatia.game.arrangefree;

import android.content.Context;
import android.net.Uri;

class UriPathResolver {
    // The path of a shared image that StartActivity does not copy: a file's path, or an image URL
    // that the game checks with ImageUrlChecker; null for anything else.
    static String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            return uri.getPath();
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return uri.toString();
        }
        return null;
    }
}
