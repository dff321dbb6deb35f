/*
 * Reads WAD archives, which may sit at a byte offset inside another file such as the apk. The
 * little-endian header holds an id, a version and an entry count, followed by an expected size and
 * CRC from version 2 on. Each entry then holds a name length, the name bytes, an offset, a length,
 * a raw length and flags. ReadWADFile walks the entries and hands each one to a listener.
 * ExtractFile and ExtractFilesOfType are such listeners and copy the matching entries' bytes to
 * disk. GetSDDataDir picks and caches a folder getter by SDK level, and ValidateWADFile checks the
 * id bytes and the declared size.
 */
package com.garlevex.android.coregame;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.common.io.LittleEndianDataInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WadFileReader
{
    public static String TAG = "WadFileReader";

    File mWadFile;
    /**
     * Start of the archive inside mWadFile; entry offsets are relative to it, so the data lies at
     * mOffset + file_offset.
     */
    int mOffset;
    int mSize;
    
    public WadFileReader(File file)
    {
        mWadFile = file;
        mOffset = 0;
        mSize = 0;
    }
    
    public WadFileReader(File file, int offset, int size)
    {
        mWadFile = file;
        mOffset = offset;
        mSize = size;
    }
    
    //Picks the external data folder implementation based on the SDK version
    protected static ExternalDataFolderGetter mFolderGetter = null;
    /**
     * The getter is created on first use and cached in a static field. The SDK level is parsed
     * from the Build.VERSION.SDK string, so level 7 gets the Eclair getter and 8 or higher gets
     * the Froyo getter.
     */
    public static File GetSDDataDir(Context context)
    {
    	if(mFolderGetter == null)
    	{
    		int sdkVersion;
    		sdkVersion=Integer.parseInt(Build.VERSION.SDK);
    		Log.d(TAG, String.format("android build is %d",sdkVersion));
    		if(sdkVersion<8)
    		{
    			//2.1 and before
    			mFolderGetter = new EclairExternalDataFolderGetter();
    		}
    		else
    		{
    			//2.2 and up
    			mFolderGetter = new FroyoExternalDataFolderGetter();
    		}
    	}

		File external_file_dir = mFolderGetter.GetDir(context);
		// The result of mkdirs is not checked, so the folder is returned even if it could not be
		// created.
		external_file_dir.mkdirs();
   		return external_file_dir;
    }

    
    /**
     * file_name is relative to the external data folder.
     */
    static boolean ReadWADFileFromSDCard(String file_name,Context context,WadFileReaderListener listener)
    {
    	File file_to_read=new File(GetSDDataDir(context),file_name);	
        WadFileReader reader = new WadFileReader(file_to_read);
        return reader.ReadWADFile(listener);
    }        

    /**
     * Returns false if the file is missing or a read fails, and true otherwise, even if no entry
     * interested the listener. Entries read before a failure have already been delivered.
     */
    boolean ReadWADFile(WadFileReaderListener listener)
    {
        try
        {
        	//Try to read the file contents
            LittleEndianDataInputStream data_stream;
            data_stream = new LittleEndianDataInputStream(new FileInputStream(mWadFile));

            try
            {
                data_stream.skip(mOffset);

                // The id is not checked here; ValidateWADFile does that check.
                data_stream.readInt();                            //FileID
                int version_num=data_stream.readInt();
                int num_entries=data_stream.readInt();
                
                // A version-2 header is 20 bytes (five ints); earlier versions have 12.
                if(version_num>=2)
                {
                    data_stream.readInt();                      //ExpectedSize
                    data_stream.readInt();                       //ExpectedCRC
                }
                
                for(int i=0; i<num_entries; i++)
                {
                    // An index record is 16 bytes of ints plus the name, so an 11-byte name takes
                    // 31 bytes; the name is decoded with the platform default charset.
                    int str_length=data_stream.readInt();
                    byte[] charbuf = new byte[str_length];
                    data_stream.read(charbuf);
                    
                    int file_offset = data_stream.readInt();
                    int file_length = data_stream.readInt();
                    int file_raw_length = data_stream.readInt();
                    int flags=data_stream.readInt();
                    
                    if(listener!=null)
                        listener.OnReadWadEntry(new String(charbuf),file_offset,file_length,file_raw_length,flags);
                }
                
                // The stream is closed on success; the IOException path closes it separately
                // before returning false.
                data_stream.close();
            }
            catch (IOException e1)
            {
                try { data_stream.close(); } catch (IOException e2) { }
                return false;
            }
        
        }catch (FileNotFoundException e3){
            e3.printStackTrace();
            return false;
        }
        
        return true;
    }

    //Check the validity of a WAD file at a known offset
    public static boolean ValidateWADFile(String file_name,int offset)
    {
        // valid starts true, and each failed check or I/O error sets it false. file_name is a full
        // path here, not one relative to the data folder.
        boolean valid = true;
        
        File file_to_read = new File(file_name);
        if(file_to_read.exists()==true)
        {
            //Try to read the file contents
            LittleEndianDataInputStream data_stream = null;
            try
            {
                data_stream = new LittleEndianDataInputStream(new FileInputStream(file_to_read));
                data_stream.skip(offset);
                
                byte id_byte_1=data_stream.readByte();
                byte id_byte_2=data_stream.readByte();
                byte id_byte_3=data_stream.readByte();
                byte id_byte_4=data_stream.readByte();
                
                // The id must be the four ASCII bytes W, A, D, '0'.
                if(id_byte_1!='W' || id_byte_2!='A' || id_byte_3!='D' || id_byte_4!='0')
                {
                    Log.e(TAG, "WAD fileID is incorrect");
                    valid = false;
                }
                else
                {
                    int version_num=data_stream.readInt();
                    data_stream.readInt();         //Number of entries
                    
                    // If version is less than 2 no size info is found in header
                    if(version_num>=2)
                    {
                        // For a 10000-byte file with the archive at offset 2000, 8000 bytes
                        // remain, so an expected size of 8500 is rejected and one of 8000 passes.
                        int expected_size=data_stream.readInt();
                        data_stream.readInt();          //Expected CRC
                        //Reject if the expected size exceeds the remaining file length
                        if(expected_size > (file_to_read.length() - offset))
                        {
                        	Log.e(TAG, "WAD expected size does not match actual size");
                        	valid = false;
                        }
                    }
                }
                data_stream.close();
            } catch (IOException e)
            {
            	// Read errors are reported to analytics as well as printed, and the file counts as
            	// invalid.
            	AnalyticsBase.ReportException(e.toString(),false);
                e.printStackTrace();
                if(data_stream != null)
                    try { data_stream.close(); } catch (IOException e2) { }
                valid = false;
            }
        }
        else
        {
        	valid = false;
        }
        
        return valid;
    }
    
    public interface WadFileReaderListener
    {
        void OnReadWadEntry(String file_name,int file_offset,int file_length,int file_raw_length,int flags);
    }
    
    /**
     * Matches the entry whose stored name equals file_name exactly, with backslashes not
     * converted, and writes it to output_path, replacing any existing content. If several entries
     * match, each overwrites the same file.
     */
    public void ExtractFile(final String file_name,final String output_path)
    {
        ReadWADFile(new WadFileReaderListener()
        {
            public void OnReadWadEntry(String file_path_unfixed,int file_offset,int file_length,int file_raw_length,int flags)
            {                        
                if(file_path_unfixed.equals(file_name)==false)
                    return;
    
                File output_file=new File(output_path);
                FileOutputStream file_out_stream = null;
                try
                {
                    // createNewFile returns false for an existing file; FileOutputStream then
                    // truncates it.
                    output_file.createNewFile();
                    
                    if(output_file.exists() == false)
                    {
                    	Log.w("WadReader", "Can't create output file on SD card: "+output_path);
                    }
                    
                    file_out_stream = new FileOutputStream(output_file); 		
                }
                catch (IOException e){ e.printStackTrace(); AnalyticsBase.ReportException(e.toString(),true);} 
    
                if(file_out_stream != null)
                {
                    FileInputStream in_stream = null;
                    try
                    {
                        byte buffer[] = new byte[1024];
                        int result=0;
                        int bytes_remaining=file_raw_length;
                        
                        in_stream = new FileInputStream(mWadFile);
                        // With the archive at apk offset 4096 and an entry offset of 300, reading
                        // starts at byte 4396.
                        in_stream.skip(mOffset + file_offset);
                        do
                        {
                            // Copies file_raw_length bytes, not file_length; entries are copied
                            // verbatim without decompression. A truncated archive ends the copy.
                            result = in_stream.read(buffer, 0, Math.min(bytes_remaining,buffer.length));
                            if(result < 0)
                                break;
                            file_out_stream.write(buffer, 0, result);
                            bytes_remaining=bytes_remaining-result;
                        }
                        while(bytes_remaining > 0);
                        
                        file_out_stream.close();
                        in_stream.close();
                    }
                    catch (IOException e)
                    {
                         e.printStackTrace();
                         try { file_out_stream.close(); if(in_stream != null) in_stream.close(); } catch (IOException e2) { }
                    }
                }
            }
        });
    }
    
    /**
     * Matches by plain suffix, so "mp3" also matches a name like "loopmp3" that has no dot. Each
     * output path mirrors the entry's path under output_parent_path.
     */
    public void ExtractFilesOfType(final String file_extension,final String output_parent_path, final boolean overwrite)
    {
        ReadWADFile(new WadFileReaderListener()
        {
            public void OnReadWadEntry(String file_path_unfixed,int file_offset,int file_length,int file_raw_length,int flags)
            {                        
                if(file_path_unfixed.endsWith(file_extension)==false)
                    return;
                //Convert backslash separators to the platform separator
                String fixed_name = file_path_unfixed.replace('\\',File.separatorChar);
                File file_to_extract = new File(fixed_name);
                File output_dir = new File(output_parent_path);
                output_dir.mkdirs();
                File output_file=new File(output_parent_path,file_to_extract.getPath());
                
                // Skip files already extracted with the expected size, unless overwriting
                boolean do_extract = true;
                // An existing file whose size equals the entry's file_length is kept; for example,
                // a 5120-byte file matching a file_length of 5120 is skipped.
                if(overwrite==false && output_file.exists() && output_file.length() == file_length)
                    do_extract = false;
                
                if(do_extract)
                {
                    //create subdirectories
                    output_file.getParentFile().mkdirs();
                    
                    
                    FileOutputStream file_out_stream = null;
                    try
                    {
                        output_file.createNewFile();
                        
                        if(output_file.exists() == false)
                        {
                        	Log.w("WadReader", "Can't create output file on SD card: "+output_file.getPath());
                        }
            
                        file_out_stream = new FileOutputStream(output_file);         
                    }
                    catch (IOException e){ e.printStackTrace(); } 
        
                    if(file_out_stream != null)
                    {
                        FileInputStream in_stream = null;
                        try
                        {
                            Log.d(TAG, "Extracting file "+fixed_name+" to "+output_file.getPath());
                            byte buffer[] = new byte[1024];
                            int result=0;
                            // The copy writes file_raw_length bytes in chunks of at most 1024, so
                            // 2500 bytes are read as 1024, 1024 and 452.
                            int bytes_remaining=file_raw_length;
                            
                            in_stream = new FileInputStream(mWadFile);
                            in_stream.skip(mOffset + file_offset);
                            do
                            {
                                // If the archive ends early, read returns -1 and the copy ends.
                                result = in_stream.read(buffer, 0, Math.min(bytes_remaining,buffer.length));
                                if(result < 0)
                                    break;
                                file_out_stream.write(buffer, 0, result);
                                bytes_remaining=bytes_remaining-result;
                            }
                            while(bytes_remaining > 0);
                            
                            file_out_stream.close();
                            in_stream.close();
                        }
                        catch (IOException e)
                        {
                             e.printStackTrace();
                             try { file_out_stream.close(); if(in_stream != null) in_stream.close(); } catch (IOException e2) { }
                        }
                    }
                }
            }
        });
    }
}
