/*
 * Walks the TrueType table directory to the name table, then scans its name records and keeps the
 * full-name string (id 4) from the best-ranked platform and language. parse fills mFontName,
 * getFontName reads it and clear empties it, so one parser can be reused file after file. The
 * result stays null until a parse finds a matching record.
 */
package com.obletec.bplusc.reader.book;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the full font name (name table, name id 4) of a TrueType file, for TTFManager.
 */
public class TTFParser {
    private String mFontName = null;

    /**
     * Throws IOException when the file cannot be read or has no name table.
     */
    public void parse(String path) throws IOException {
        // Reset first so that a file with no id 4 record leaves null, not the previous font's
        // name.
        mFontName = null;
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            file.seek(4);
            int numTables = file.readUnsignedShort();
            long nameOffset = -1;
            for (int i = 0; i < numTables; i++) {
                // Directory records are 16 bytes each from offset 12 (tag, checksum, offset,
                // length); record i = 2 starts at byte 44.
                file.seek(12 + i * 16);
                byte[] tag = new byte[4];
                file.readFully(tag);
                file.skipBytes(4);  // checksum
                if ("name".equals(new String(tag, "US-ASCII"))) {
                    // The mask reads the 32-bit offset as unsigned, so a large offset stays
                    // positive and -1 can still mean "not found".
                    nameOffset = file.readInt() & 0xffffffffL;
                }
            }
            if (nameOffset < 0) {
                throw new IOException("no name table: " + path);
            }
            file.seek(nameOffset + 2);
            int count = file.readUnsignedShort();
            long stringsOffset = nameOffset + file.readUnsignedShort();
            int bestRank = -1;
            for (int i = 0; i < count; i++) {
                // Name records are 12 bytes each after the 6-byte table header, so record 2 sits
                // at nameOffset + 30; string offsets count from stringsOffset.
                file.seek(nameOffset + 6 + i * 12);
                int platform = file.readUnsignedShort();
                file.skipBytes(2);  // encoding
                int language = file.readUnsignedShort();
                int nameId = file.readUnsignedShort();
                int length = file.readUnsignedShort();
                int offset = file.readUnsignedShort();
                // Windows names in Chinese first, then other Windows names, then Macintosh ones.
                int rank = platform == 3 ? (language == 0x0804 ? 2 : 1) : (platform == 1 ? 0 : -1);
                // Ties keep the first record found, and an unranked platform (-1) can never beat
                // the starting bestRank of -1.
                if (nameId != 4 || rank <= bestRank) {
                    continue;
                }
                byte[] data = new byte[length];
                file.seek(stringsOffset + offset);
                file.readFully(data);
                mFontName = new String(data, platform == 3 ? "UTF-16BE" : "ISO-8859-1");
                bestRank = rank;
            }
        } finally {
            file.close();
        }
    }

    public String getFontName() {
        return mFontName;
    }

    public void clear() {
        mFontName = null;
    }
}
