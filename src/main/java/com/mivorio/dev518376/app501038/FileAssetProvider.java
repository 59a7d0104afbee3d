/*
 * Serves files from the app's packaged assets through the content provider interface, taking the
 * asset name from the URI path minus its leading slash. query describes one asset as a single-row
 * cursor, while openAssetFile and openTypedAssetFile return a descriptor on that same asset, and
 * every file is reported as image/jpeg. The AssetManager is captured in onCreate, which the
 * platform runs before the other callbacks. insert, delete and update change nothing.
 */
package com.mivorio.dev518376.app501038;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Used as the message of each FileNotFoundException thrown here.
     */
    private static String getOpenErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assets;

    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    public Cursor query(Uri uri, String[] ignore1, String ignore2, String[] ignore3, String ignore4) {
        String fileName = uri.getPath().substring(1);
        long fileSize = 0;
        if (fileName != null) {
            try {
                // Opened only to read the length and closed at once; any failure leaves the size
                // at 0.
                AssetFileDescriptor fd = assets.openFd(fileName);
                if (fd != null) {
                    fileSize = fd.getLength();
                    try {
                        fd.close();
                    } catch (IOException e) {
                        // Nothing to do if close fails
                    }
                }
            } catch (IOException e) {
                // If we can't get length, just pretend it is 0
            }
        }
        // A size of 0, real or from a failed open, drops the SIZE column, giving three columns
        // instead of four.
        String[] columnsToReturn = (fileSize == 0 ? new String[]{OpenableColumns.DISPLAY_NAME, "mime_type", "_data"} :  new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type", "_data"});
        MatrixCursor cursor = new MatrixCursor(columnsToReturn);
        if(fileSize == 0) {
            // Display name and _data both hold the last path segment, cat.jpg in the example
            // above.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }

        try {
            // The mode is not checked; any open failure reaches the caller as
            // FileNotFoundException.
            return assets.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String ignore1, Bundle ignore2) throws FileNotFoundException {
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }

        try {
            // Same lookup as openAssetFile; the MIME filter and options are ignored.
            return assets.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }
}
