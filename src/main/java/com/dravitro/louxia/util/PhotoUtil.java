/*
 * Turns a picked image's Uri into a file path by asking the content resolver for the DATA column.
 * Media document Uris are looked up in the images table by their numeric id, and other content
 * Uris are queried directly. Other schemes and failed lookups fall back to the Uri's own path.
 */
package com.dravitro.louxia.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File paths of picked images.
 */
public class PhotoUtil {

    /**
     * Real file path of a file:// or content:// Uri (media document Uris included); falls back to
     * uri.getPath(), so it never returns null.
     */
    public static String getPath(Context context, Uri uri) {
        String path = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (DocumentsContract.isDocumentUri(context, uri)
                    && "com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Document id looks like "image:42".
                String id = DocumentsContract.getDocumentId(uri).split(":")[1];
                // Only external images are searched, so a document of another media type is not
                // found here and falls back.
                path = queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{id});
            } else {
                path = queryData(context, uri, null, null);
            }
        }
        // For a content Uri this fallback is the provider's path, not a file path.
        return path != null ? path : uri.getPath();
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // Any query failure is printed and treated as not found.
            cursor = context.getContentResolver().query(uri, projection, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
