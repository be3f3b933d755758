/*
 * Writes two minimal TrueType files into a temporary folder and points TTFManager at it. It then
 * checks that only the file whose one table is a real name table is listed by its full name.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TTFManagerTest {

    /** A TrueType file holding only a name table with the full name (id 4) as a Windows name. */
    private static byte[] font(String tag, String fullName) {
        byte[] name = fullName.getBytes(StandardCharsets.UTF_16BE);
        // Header of 28 bytes: the 12-byte offset table plus one 16-byte table record. Then the
        // name table: a 6-byte header and one 12-byte name record, followed by the UTF-16BE
        // string.
        ByteBuffer b = ByteBuffer.allocate(28 + 18 + name.length);
        // sfnt version 1.0, one table, search range 16, entry selector 0 and range shift 0, as one
        // table needs.
        b.putInt(0x00010000).putShort((short) 1).putShort((short) 16).putShort((short) 0).putShort((short) 0);
        // Table record: tag, checksum 0, offset 28 and length of the name table plus its string.
        b.put(tag.getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(28).putInt(18 + name.length);
        // Name table format 0 with one record; strings start 18 bytes into the table.
        b.putShort((short) 0).putShort((short) 1).putShort((short) 18);
        // Name record: platform 3, encoding 1, the language id, name id 4, the string length, and
        // offset 0.
        b.putShort((short) 3).putShort((short) 1).putShort((short) 0x0804).putShort((short) 4)
                .putShort((short) name.length).putShort((short) 0);
        return b.put(name).array();
    }

    @Test
    public void fontsUnderTheRootAreFoundByTheirFullName() throws Exception {
        File root = Files.createTempDirectory("fonts").toFile();
        Files.write(new File(root, "kai.ttf").toPath(), font("name", "汉仪楷体K Regular"));
        // Same layout, but its one table is tagged cmap, and it has an upper-case extension; its
        // name must not be listed.
        Files.write(new File(root, "broken.TTF").toPath(), font("cmap", "羿创优圆K Regular"));

        // Scans the folder; the two containFont checks read the list built here.
        TTFManager.getInstance().initFontList(root.getPath());

        assertTrue(TTFManager.getInstance().containFont("汉仪楷体K Regular"));
        assertFalse(TTFManager.getInstance().containFont("羿创优圆K Regular"));
    }
}
