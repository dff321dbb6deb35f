/*
 * Returns the context's external files folder, asking for no named subfolder type.
 */
package com.garlevex.android.coregame;

import android.content.Context;

import java.io.File;

class FroyoExternalDataFolderGetter extends ExternalDataFolderGetter
{
	@Override
	public File GetDir(Context context)
	{
		return context.getExternalFilesDir(null);
	}
}
