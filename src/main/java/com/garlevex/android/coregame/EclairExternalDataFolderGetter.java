/*
 * Builds the File for android/data/<package>/files/ under the external storage root. Only the path
 * is formed, and no folder is created.
 */
package com.garlevex.android.coregame;

import android.content.Context;
import android.os.Environment;

import java.io.File;

class EclairExternalDataFolderGetter extends ExternalDataFolderGetter
{
	@Override
	public File GetDir(Context context) 
	{
		String package_name = context.getPackageName();
		File sd_card = Environment.getExternalStorageDirectory();
		String data_dir_rel_path = "android/data/" + package_name + "/files/";
		return new File(sd_card, data_dir_rel_path);
	}
	
}
