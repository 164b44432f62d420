/*
 * Stand-in for the phone's media store provider (not that provider): Robolectric has none. Android
 * asks it to scan the file a capture intent names (apps that target before Android 11 hand a file
 * Uri); it answers with a content Uri for the file. The host registers it under the "media"
 * authority (PhoneLauncher, and the tests).
 */
package com.draroren.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
	private final List<String> scanned = new ArrayList<String>();

	public List<String> getScanned() {
		return scanned;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Every method name gets the same answer here, and extras are ignored, unlike Android's
		// media provider, which acts according to the method it is called with.
		scanned.add(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL).buildUpon().appendPath(String.valueOf(scanned.size())).build());
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Always null here, where Android's media provider answers a query with a cursor of its
		// rows.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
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
}
