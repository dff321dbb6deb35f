package com.garlevex.android.coregame;

import android.content.Context;

import java.io.File;

/**
 * Finds the app's data folder on external storage; WadFileReader picks the subclass by platform
 * level.
 */
abstract class ExternalDataFolderGetter
{
	public abstract File GetDir(Context context);
}
