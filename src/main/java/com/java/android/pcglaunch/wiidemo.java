/*
 * Main activity. It hands the APK path to native code and registers every packaged asset under
 * resources with its offset and length. It then shows a DemoGLSurfaceView and forwards pause and
 * resume to it. The native library is loaded in the static initializer, so the native methods are
 * bound before onCreate calls them. The class also holds the asset manager and the single
 * MediaPlayer used by the static PlayAudioFile. Because assets is set in onCreate, PlayAudioFile
 * can open files only after the activity has been created.
 */
package com.java.android.pcglaunch;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class wiidemo extends Activity {
    private GLSurfaceView mGLView;
	/**
	 * Shared by all PlayAudioFile calls, so starting a new file replaces whatever was playing.
	 */
	private static MediaPlayer AudioPlayerObj = new MediaPlayer();;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		 PackageManager pm = getPackageManager();
		 try {
		      ApplicationInfo info = pm.getApplicationInfo(getPackageName(), 0);
		      NativeFileSystemInit(info.sourceDir,0); 
		      assets = getAssets();
		      RegisterFileSystem(assets,"resources");
		     
		 } catch (PackageManager.NameNotFoundException e) {
		     Log.e("WIIDEMO", e.getMessage());
		 }
        
        mGLView = new DemoGLSurfaceView(this);
        setContentView(mGLView);
    }
    

    
    /**
     * Walks the asset tree depth first: an entry that openFd can open is registered, and an entry
     * it cannot open is treated as a directory and listed in turn.
     */
    void RegisterFileSystem(AssetManager mgr,String path) {
    	Log.w("assetlist","reading  " + path);
        try {
	        String[] list = mgr.list(path);
	        for (int i = 0; i <  list.length; i++) {  
	           	try {
	           		AssetFileDescriptor fd =   mgr.openFd(path + "/"  +  list[i]);
	           		long start = fd.getStartOffset();
	           		long fileLength = fd.getLength();
	           		Log.w("assetlist","opened " + path + "/"  +  list[i]+ " start:" + start + " length : " +fileLength);  
	           		// The native name drops the last four characters, so resources/level.png is
	           		// registered as resources/level; the offset and length locate the asset's
	           		// bytes within the package file.
	           		NativeRegisterAsset(path+"/" + list[i].substring(0, list[i].length()-4), start, fileLength);
	           		fd.close();
		        } catch (IOException e) {
		        	// might not open if it's a directory
		        	RegisterFileSystem(mgr,path + "/" + list[i]);
		        }
	        } 
        } catch (IOException e)
        {
		    // A path that cannot be listed is only logged, and the walk carries on with its
		    // parent's remaining entries.
		    Log.e("WIIDEMO", e.getMessage());       	
        }
    }
    
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);    
    }
    
    @Override protected void onPause() {
        super.onPause();
        // The GL view must be paused and resumed along with the activity so that its render thread
        // stops and restarts.
        mGLView.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }
    
    static private AssetManager assets;
    
    /**
     * All calls share one MediaPlayer, which is reset before each new source is set.
     */
    public static void PlayAudioFile(String name)
    {
    	// todo make this handle multiple audio files
    	try
    	{	
    		AssetFileDescriptor assetFileDescriptor;
    		try {
    			assetFileDescriptor = assets.openFd(name);
    		}
    		catch (Exception e)
    	    {
    	    	Log.w("audio", "can't get  assetFileDescriptor for "+name);
    	        return;
    	    }
    		FileDescriptor fileDescriptor = null;
    		try {
    			fileDescriptor = assetFileDescriptor.getFileDescriptor();
    		}
    		catch (Exception e)
    	    {
    	    	Log.w("audio", "can't get  FileDescriptor for "+name);
    	        return;
    	    }
    		try
    	    {
    	            AudioPlayerObj.reset();
    	            // The descriptor is the whole package's; the asset is a stretch of it.
    	            AudioPlayerObj.setDataSource(fileDescriptor, assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
    	    }
    	    catch (Exception e)
    	    {
    	    	Log.w("audio", "can't open audio file "+name);
    	    	// A failure in setup or prepare closes the asset descriptor before returning.
    	    	assetFileDescriptor.close();
    	        return;
    	    }

    	    try
    	    {
    	            AudioPlayerObj.prepare();
    	    }
    	    catch (Exception e)
    	    {
    	    	Log.w("audio", "can't prepare  audio file "+name);
    	    	assetFileDescriptor.close();
    	        return;
    	    }
    		AudioPlayerObj.start();
    		// The asset descriptor is closed once playback has started.
    		assetFileDescriptor.close();
    	}
    	catch (Exception e)
	    {
	    	Log.w("audio", "PlayAudioFile failed "+name);
	    }
    }
    
    static {
        // Runs once, when the class is initialized, before onCreate can call the native methods
        // declared here.
        System.loadLibrary("Demo_project");
    }
    private static native void NativeFileSystemInit(String ApkFileName,long offset);
    private static native void NativeRegisterAsset(String AssetName,long offset,long length);
}
