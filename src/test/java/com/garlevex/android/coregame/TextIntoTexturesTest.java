package com.garlevex.android.coregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 11, text drawn into the engine's textures. It needs the host's real graphics, in a sandbox
 * of its own, so no game (and no engine library) is started there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class TextIntoTexturesTest {
	/**
	 * Counts 4-byte pixels whose fourth byte is not zero; a length that is not a multiple of 4
	 * throws at the last pixel.
	 */
	static int litPixels(byte[] pixels) {
		int lit = 0;
		for (int i = 0; i < pixels.length; i += 4)
			if (pixels[i + 3] != 0)
				lit++;
		return lit;
	}

	@Test
	public void textIntoTextures() {
		// 64 by 32 pixels at 4 bytes each gives 8192 bytes, the size given to InitTextureEditing.
		byte[] pixels = new byte[64 * 32 * 4];
		StringRenderer.InitTextureEditing(pixels, 64, 32, 4);
		// A font name that is not there must still give text of a measurable size.
		StringRenderer.SetTextStyle(255, 255, 255, 20, "no such font");
		int width = StringRenderer.GetTextBoundsX("Lap");
		int height = StringRenderer.GetTextBoundsY("Lap");
		StringRenderer.WriteStringIntoTexture("Lap", 0, 0);
		StringRenderer.FinishTextureEditing(pixels, 64, 32);
		// Ranges, not exact sizes, since the glyphs come from the host's own fonts.
		assertTrue(width > 10 && width < 64);
		assertTrue(height > 10 && height < 32);
		assertTrue(litPixels(pixels) > 20);

		// wrapped at the format width: the whole width is used, over several lines
		StringRenderer.InitTextureEditing(pixels, 64, 32, 4);
		StringRenderer.SetTextFormatRect(40, 100);
		assertEquals(40, StringRenderer.GetTextBoundsX("Lap one of three"));
		assertTrue(StringRenderer.GetTextBoundsY("Lap one of three") > 2 * (height - 2));
		// one line that fits: its own width
		assertTrue(StringRenderer.GetTextBoundsX("I") < 40);
	}
}
