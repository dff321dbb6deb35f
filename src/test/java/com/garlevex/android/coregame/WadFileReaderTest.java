/*
 * Builds small WAD archives byte by byte, writes them into temporary files (at an offset, with
 * padding around them, or cut short), and checks what WadFileReader extracts from them and how it
 * validates their headers. Files go under the data directory that GetSDDataDir gives for the
 * application. One check runs the aapt tool, so it needs aapt on the path and the aapt.no.compress
 * and framework.res system properties.
 */
package com.garlevex.android.coregame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 9, WAD extraction, and the checks that WadFileReader makes of a WAD. */
public class WadFileReaderTest extends GameTest {
	/** A WAD: "WAD0", version, entry count, [expected size, CRC], the entry table, then the data. */
	static byte[] wad(int version, int expected_size, String[] names, byte[][] contents) {
		// The header is 12 bytes for id, version and count, plus 8 from version 2 on. Each entry
		// takes 4 bytes of name length, the name, and four ints, so 20 plus the name's length. For
		// one "a.mp3" at version 2 that is 12 + 8 + 25 = 45, where the data starts.
		int table = 12 + (version >= 2 ? 8 : 0);
		for (String name : names)
			table += 20 + name.length();
		// The buffer is fixed at 64 KiB, so an archive built here must stay below that size.
		ByteBuffer wad = ByteBuffer.allocate(65536).order(ByteOrder.LITTLE_ENDIAN);
		wad.put("WAD0".getBytes()).putInt(version).putInt(names.length);
		if (version >= 2)
			wad.putInt(expected_size).putInt(0);
		int offset = table;
		for (int i = 0; i < names.length; i++) {
			wad.putInt(names[i].length()).put(names[i].getBytes());
			// Offsets run on from the table's end, with each entry's data right after the previous
			// one's. The length is written twice, then a 0.
			wad.putInt(offset).putInt(contents[i].length).putInt(contents[i].length).putInt(0);
			offset += contents[i].length;
		}
		for (byte[] content : contents)
			wad.put(content);
		// Copies out only the bytes written so far, not the whole 64 KiB buffer.
		byte[] bytes = new byte[wad.position()];
		wad.rewind();
		wad.get(bytes);
		return bytes;
	}

	static File file(byte[]... parts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (byte[] part : parts)
			bytes.write(part);
		File file = File.createTempFile("game", ".apk");
		Files.write(file.toPath(), bytes.toByteArray());
		return file;
	}

	static byte[] content(int size, int seed) {
		byte[] content = new byte[size];
		for (int i = 0; i < size; i++)
			content[i] = (byte) (i * seed);
		return content;
	}

	@Test
	public void wadExtraction() throws Exception {
		byte[] race = content(3000, 7), hit = content(10, 3), menu = content(500, 5), menu_there = content(500, 11);
		byte[] archive = wad(2, 0, new String[] {"music\\race.mp3", "sfx\\hit.ogg", "music\\menu.mp3"}, new byte[][] {race, hit, menu});
		// The archive sits 100 bytes into the file, with 50 bytes after it, which is why the
		// reader below is given offset 100 and the archive's length.
		File apk = file(content(100, 1), archive, content(50, 2));
		File data = WadFileReader.GetSDDataDir(RuntimeEnvironment.getApplication());
		new File(data, "music").mkdirs();
		// A menu.mp3 with other bytes is already there. The test expects it to be left as it is
		// when the last argument is false.
		Files.write(new File(data, "music/menu.mp3").toPath(), menu_there);

		new WadFileReader(apk, 100, archive.length).ExtractFilesOfType("mp3", data.getPath(), false);
		assertArrayEquals(race, Files.readAllBytes(new File(data, "music/race.mp3").toPath()));
		assertArrayEquals(menu_there, Files.readAllBytes(new File(data, "music/menu.mp3").toPath()));
		// Only entries ending in mp3 come out.
		assertFalse(new File(data, "sfx/hit.ogg").exists());
		// a truncated archive: what is there comes out
		File cut = file(Arrays.copyOf(archive, archive.length - 1000));
		new WadFileReader(cut).ExtractFilesOfType("mp3", new File(data, "cut").getPath(), false);
		assertArrayEquals(Arrays.copyOf(race, 2510), Files.readAllBytes(new File(data, "cut/music/race.mp3").toPath()));
		new WadFileReader(cut).ExtractFile("music\\race.mp3", new File(data, "cut.mp3").getPath());
		assertEquals(2510, new File(data, "cut.mp3").length());

		// the build stores a .wad asset uncompressed, so that it opens as a file descriptor
		File assets = Files.createTempDirectory("assets").toFile(), packaged = File.createTempFile("assets", ".ap_");
		Files.write(new File(assets, "music.wad").toPath(), archive);
		// aapt's -0 names an extension to store without compression, taken here from a system
		// property. The exit code must be 0 before the zip is opened.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-0", System.getProperty("aapt.no.compress"), "-M", "src/main/AndroidManifest.xml",
				"-A", assets.getPath(), "-I", System.getProperty("framework.res"), "-F", packaged.getPath()).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		try (ZipFile zip = new ZipFile(packaged)) {
			assertEquals(ZipEntry.STORED, zip.getEntry("assets/music.wad").getMethod());
		}
	}

	@Test
	public void validation() throws Exception {
		String[] names = {"a.mp3"};
		byte[][] contents = {content(40, 1)};
		// The archive's full length, used as the expected size, so the first file ends exactly
		// where the archive does.
		int size = wad(2, 0, names, contents).length;
		File fits = file(content(8, 1), wad(2, size, names, contents));
		assertTrue(WadFileReader.ValidateWADFile(fits.getPath(), 8));
		// expected size past the end of the file
		assertFalse(WadFileReader.ValidateWADFile(file(content(8, 1), wad(2, size + 1, names, contents)).getPath(), 8));
		// version 1 headers carry no size
		assertTrue(WadFileReader.ValidateWADFile(file(wad(1, 0, names, contents)).getPath(), 0));
		// wrong id: the archive is not at that offset
		assertFalse(WadFileReader.ValidateWADFile(fits.getPath(), 0));
		// A path that does not exist gives false rather than an exception.
		assertFalse(WadFileReader.ValidateWADFile(fits.getPath() + ".missing", 8));

		// both header versions are read to the same entries
		File data = WadFileReader.GetSDDataDir(RuntimeEnvironment.getApplication());
		// A version 1 archive has no size or second int, so its table starts 8 bytes earlier. The
		// extracted bytes must still match.
		new WadFileReader(file(wad(1, 0, names, contents))).ExtractFile("a.mp3", new File(data, "v1.mp3").getPath());
		assertArrayEquals(contents[0], Files.readAllBytes(new File(data, "v1.mp3").toPath()));
		assertEquals(40, new File(data, "v1.mp3").length());
	}
}
