/*
 * Gives each scanned or inserted file a content URI whose id is its 1-based place in the list, and
 * opens that file by that id; query returns null here, unlike Android's media provider, which
 * returns a cursor.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the device's media store (the provider behind MediaStore), which Robolectric
 * does not have. A scanned file or an inserted image gets a content URI, backed by a file, that can
 * be written and read through the content resolver.
 */
public class MediaStoreStandIn extends ContentProvider
{
	private final List<File> files = new ArrayList<File>();

	private Uri add(File file)
	{
		files.add(file);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	/** "scan_file": the file named by arg, answered with its content URI. */
	@Override
	public Bundle call(String method, String arg, Bundle extras)
	{
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		return out;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public String getType(Uri uri)
	{
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
