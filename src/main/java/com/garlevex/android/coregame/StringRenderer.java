/*
 * Draws text into a caller-owned pixel array, with all state held in static fields, so only one
 * texture can be edited at a time. InitTextureEditing copies the bytes into a Bitmap and Canvas.
 * SetTextStyle and SetTextFormatRect then configure drawing, WriteStringIntoTexture draws, and
 * GetTextBoundsX and GetTextBoundsY measure. FinishTextureEditing copies the pixels back into the
 * array and drops the bitmap. In formatted mode text wraps at mFormatWidth through StaticLayout;
 * otherwise it is drawn as a single line. Each method logs and swallows exceptions, so a failed
 * measurement returns 0.
 */
package com.garlevex.android.coregame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

//Encapsulates logic to draw texts into the currently edited texture
public class StringRenderer
{
	static Bitmap EditingTexture;
	static Canvas EditingCanvas;
	static ByteBuffer mImageBuffer;

	/**
	 * Extra pixels added between wrapped lines through StaticLayout's spacingadd argument.
	 */
	static float mLineSpacing=2.0f;
	
	/**
	 * Wrap width for formatted text; it is meaningful only after SetTextFormatRect.
	 */
	static int mFormatWidth;
	static int mFormatHeight;
	
	static TextPaint mTextPaint;

	static String CurrentTypeFaceName;
	static Typeface CurrentTypeFace;

	/**
	 * Filled by AddTypeface. An unregistered name yields null, and Paint.setTypeface(null) falls
	 * back to the default typeface.
	 */
	static Map<String,Typeface> mTypefaces=new HashMap<String,Typeface>();
	
	static boolean mUseFormatting;
	
	static Typeface GetTypeFace(String name)
	{
		return mTypefaces.get(name);
	}
	public static void AddTypeface(String name,Typeface typeface)
	{
		mTypefaces.put(name,typeface);
	}
	
	/**
	 * image_data must hold at least width*height pixels at the chosen depth, e.g. 3 channels map
	 * to RGB_565 at 2 bytes per pixel, so 64x32 needs 4096 bytes. If the copy throws,
	 * EditingTexture is already replaced but EditingCanvas is not rebuilt.
	 */
	static void InitTextureEditing(byte[]image_data,int width,int height,int num_channels)
	{
		try
		{
			mImageBuffer= ByteBuffer.wrap(image_data);
			
			Bitmap.Config config;
			if(num_channels==3)
				config=Bitmap.Config.RGB_565;
			else if(num_channels==1)
				config=Bitmap.Config.ALPHA_8;	//Single channel is treated as alpha-only
			else
				config=Bitmap.Config.ARGB_8888;
			EditingTexture= Bitmap.createBitmap(width,height,config);
			EditingTexture.copyPixelsFromBuffer(mImageBuffer);
			EditingCanvas= new Canvas( EditingTexture );
			
			// Set some defaults
			if(mTextPaint==null)
			{
				mTextPaint = new TextPaint();
			}
			// The defaults are reapplied on every init, but any later SetTextStyle replaces the
			// paint entirely, and this default paint is not anti-aliased.
			mTextPaint.setStyle(Paint.Style.FILL);
			mTextPaint.setColor(Color.WHITE);
			mTextPaint.setTextSize(32);
			
			// Formatting is reset on each init, so SetTextFormatRect must be called again after
			// every InitTextureEditing.
			mUseFormatting=false;
			EditingCanvas.drawColor(0x00ffffff);
		
		}
		catch(Exception e)
		{
			Log.e(GameBase.TAG,"exception");
		}
	}
	
	/**
	 * Replace the text paint with the given colour, size and typeface
	 * 
	 */
	static void SetTextStyle(int r, int g, int b,float size,String font)
	{
		mTextPaint = new TextPaint();

		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(Color.rgb(r, g, b));
		mTextPaint.setTextSize(size);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(mTypefaces.get(font));
	}
	
	/**
	 * draw_x and draw_y name the top-left of the text. drawText takes a baseline, so unformatted
	 * text is shifted down by its bound height plus 3: a 23-pixel-high string lands with its
	 * baseline at draw_y+26.
	 */
	static void WriteStringIntoTexture(String text,int draw_x,int draw_y) 
	{
		try
		{
			if(mUseFormatting)
			{
				// This layout is built with the same arguments as in the two measuring methods, so
				// the measured size matches what is drawn.
				StaticLayout layout=new StaticLayout(text,mTextPaint,mFormatWidth,Layout.Alignment.ALIGN_NORMAL,1.0f,mLineSpacing,false);
				EditingCanvas.save();
				EditingCanvas.translate(draw_x, draw_y+1);
				layout.draw(EditingCanvas);
				EditingCanvas.restore();
			}
			else
			{
				int y_offset=GetTextBoundsY(text);
				EditingCanvas.drawText(text, draw_x, draw_y+y_offset+1, mTextPaint);
			}
		}
		catch(Exception e)
		{
			Log.e(GameBase.TAG,"exception");
		}
	}

	static void SetTextFormatRect(int x,int y)
	{
		mUseFormatting=true;
		mFormatWidth=x;
		mFormatHeight=y;
	}
	/**
	 * Formatted text that fits on one line reports its widest line; wrapped text reports the full
	 * format width. Unformatted text reports the width of its ink bounds.
	 */
	static int GetTextBoundsX(String text)
	{
		int canvas_x_used=0;
		try
		{
			if(mUseFormatting)
			{
				StaticLayout layout=new StaticLayout(text,mTextPaint,mFormatWidth,Layout.Alignment.ALIGN_NORMAL,1.0f,mLineSpacing,false);
		
				if(layout.getLineCount()==1)
				{
					canvas_x_used=(int)layout.getLineMax(0);		
				}
				else
				{
					//Text has wrapped, full width must be used
					canvas_x_used=mFormatWidth;
				}
			}
			else
			{
				Rect bound=new Rect();
				int len=text.length();
		   		mTextPaint.getTextBounds(text, 0, len, bound);
		   		canvas_x_used=bound.width();
			}
		}
		catch(Exception e)
		{
			Log.e(GameBase.TAG,"exception");
		}
		return canvas_x_used;
	}

	static int GetTextBoundsY(String text)
	{
   		int canvas_y_used=0;
   		try
   		{
   			if(mUseFormatting)
   			{
   				StaticLayout layout=new StaticLayout(text,mTextPaint,mFormatWidth,Layout.Alignment.ALIGN_NORMAL,1.0f,mLineSpacing,false);
				// Two pixels of padding are added to the height, matching the unformatted branch.
				canvas_y_used=layout.getHeight()+2;
   			}
   			else
   			{
				Rect bound=new Rect();
				int len=text.length();
		   		mTextPaint.getTextBounds(text, 0, len, bound);
		   		canvas_y_used=bound.height()+2;
   			}
   		}
   		catch(Exception e)
		{
			Log.e(GameBase.TAG,"exception");
		}
   		return canvas_y_used;
	}
	/**
	 * This needs a successful InitTextureEditing and an array as large as the one used there.
	 * Afterwards the static bitmap and canvas are null, so drawing before the next init throws and
	 * is logged.
	 */
	static void FinishTextureEditing(byte[]image_data,int width,int height)
	{
		try
		{
			ByteBuffer byte_buffer = ByteBuffer.wrap(image_data);
			EditingTexture.copyPixelsToBuffer(byte_buffer);
			
			EditingTexture= null;
			EditingCanvas= null;
		}
		catch(Exception e)
		{
			Log.e(GameBase.TAG,"exception");
		}
	}

}
