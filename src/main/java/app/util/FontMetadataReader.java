package app.util;

import app.font.MetadataTable;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

/**
 * Reads metadata from a font's 'meta' table.
 */
public abstract class FontMetadataReader {
    /** Reads the metadata table from a font ByteBuffer.
     *
     * @param varFontByteBuffer Fonts ByteBuffer
     *
     * @return metadata table
     *
     * @throws IOException if file cannot be read.
     */
    public static MetadataTable readMetaTable(final MappedByteBuffer varFontByteBuffer)
            throws IOException {
        // A duplicate keeps the caller's position untouched. The font header is read big-endian.
        ByteBuffer bb = varFontByteBuffer.duplicate();
        bb.order(ByteOrder.BIG_ENDIAN);

        ((Buffer) bb).position(bb.position() + 4);// sfntVersion
        int numTables = bb.getShort() & 0xFFFF;
        // A font with more than 100 tables is treated as unreadable.
        if (numTables > 100) {
            throw new IOException("Cannot read metadata.");
        }

        ((Buffer) bb).position(bb.position() + 6);  // skip: searchRange, entrySelector, rangeShift

        long offsetMeta = -1;
        // Each table record is 16 bytes: tag, checksum, offset and length. Offsets are read as
        // unsigned.
        for (int i = 0; i < numTables; i++) {
            int tag = bb.getInt();
            ((Buffer) bb).position(bb.position() + 4);    // skip checkSum
            long offset = (long) bb.getInt() & 0xFFFFFFFFL;
            ((Buffer) bb).position(bb.position() + 4);    // skip length

            if (0x6D657461 == tag) {  // 'meta'
                offsetMeta = offset;
                break;
            }
        }

        // Jumps to the table start, then skips 12 header bytes to reach the entry count.
        if (offsetMeta != -1) {
            ((Buffer) bb).position(bb.position() + ((int) (offsetMeta - bb.position())));
            ((Buffer) bb).position(bb.position() + 12);
            long numEntries = (long) bb.getInt() & 0xFFFFFFFFL;
            // Loop over meta table data.
            for (int i = 0; i < numEntries ; i++) {
                int tag = bb.getInt();
                long dataOffset = (long) bb.getInt() & 0xFFFFFFFFL;
                bb.getInt(); // skip length
                // Entry data offsets are relative to the meta table start. From here on the data
                // is read little-endian.
                if (0x456D6A69 /* 'Emji' */ == tag || 0x656D6A69 /* 'emji' */ == tag) {
                    ((Buffer) bb).position((int) (dataOffset + offsetMeta));
                    MetadataTable metaTable = new MetadataTable();
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    // Offset of the root table, relative to the current position
                    int offset = bb.getInt(bb.position());
                    metaTable.buffer = bb;
                    metaTable.tableStart = bb.position() + offset;
                    // tableOffset is tableStart minus the signed int stored at tableStart, and the
                    // count is the short found there.
                    metaTable.tableOffset = metaTable.tableStart - bb.getInt(metaTable.tableStart);
                    metaTable.count = ((ByteBuffer) metaTable.buffer).getShort(metaTable.tableOffset);        // entryCount
                    return metaTable;
                }
            }
        }
        // Reached when there is no 'meta' table or no Emji or emji entry.
        throw new IOException("Cannot read metadata.");
    }
}
