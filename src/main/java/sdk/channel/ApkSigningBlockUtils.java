package sdk.channel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the APK Signing Block, which sits right before the zip central directory, and reads its
 * id-value pairs. The zip must end with an end-of-central-directory record without a comment.
 */
final class ApkSigningBlockUtils {
    /**
     * This is the fixed part of the EOCD record. Without a comment it is the file's last 22 bytes.
     */
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private ApkSigningBlockUtils() {
    }

    /**
     * True when the file does not end with a comment-less end-of-central-directory record, that is
     * when the zip has an archive comment (or is no zip at all).
     */
    static boolean checkComment(FileChannel channel) throws IOException {
        long size = channel.size();
        if (size < EOCD_SIZE) {
            throw new IOException("APK too small for ZIP End of Central Directory record");
        }
        ByteBuffer eocd = read(channel, size - EOCD_SIZE, EOCD_SIZE);
        // Offset 20 holds the comment length. Any nonzero value means a comment follows the
        // record.
        return eocd.getInt(0) != EOCD_SIGNATURE || (eocd.getShort(20) & 0xffff) != 0;
    }

    /**
     * The whole block, from its leading size field to its magic, and its offset in the file.
     */
    static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel channel) throws IOException, ChannelException {
        // Offset 16 of the EOCD is the start of the central directory, an unsigned 32-bit value.
        long centralDirOffset = read(channel, channel.size() - EOCD_SIZE, EOCD_SIZE).getInt(16) & 0xffffffffL;
        // The 24-byte footer plus the 8-byte leading size must fit before the central directory.
        if (centralDirOffset < 32) {
            throw new ChannelException("APK too small for APK Signing Block. ZIP Central Directory offset: " + centralDirOffset);
        }
        // The footer is an 8-byte size and then the 16-byte magic, ending right at the central
        // directory.
        ByteBuffer footer = read(channel, centralDirOffset - 24, 24);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new ChannelException("No APK Signing Block before ZIP Central Directory");
        }
        long sizeInFooter = footer.getLong(0);
        // The stored size leaves out the leading 8-byte size field. For example, a stored 4096
        // means 4104 bytes starting at centralDirOffset - 4104.
        long totalSize = sizeInFooter + 8;
        long blockOffset = centralDirOffset - totalSize;
        // This rejects a size too small for the footer, too big for one buffer, or reaching before
        // the file start.
        if (sizeInFooter < 24 || totalSize > Integer.MAX_VALUE || blockOffset < 0) {
            throw new ChannelException("APK Signing Block size out of range: " + sizeInFooter);
        }
        ByteBuffer block = read(channel, blockOffset, (int) totalSize);
        // The size is written at both ends, and the two must agree.
        if (block.getLong(0) != sizeInFooter) {
            throw new ChannelException("APK Signing Block sizes in header and footer do not match");
        }
        return Pair.of(block, blockOffset);
    }

    /**
     * Each pair is a 64-bit length, a 32-bit id and the value; the values share the block's array.
     */
    static Map<Integer, ByteBuffer> findIdValues(ByteBuffer apkSigningBlock) throws ChannelException {
        // duplicate leaves the caller's position and limit alone. The order is set again because
        // duplicate resets it to big-endian.
        ByteBuffer pairs = apkSigningBlock.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        // This skips the leading size. The limit below stops before the 24-byte footer.
        pairs.position(8);
        pairs.limit(apkSigningBlock.capacity() - 24);
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        while (pairs.hasRemaining()) {
            if (pairs.remaining() < 8) {
                throw new ChannelException("Insufficient data to read size of APK Signing Block entry");
            }
            long length = pairs.getLong();
            // length counts the 4-byte id and the value, so it must be at least 4 and fit in what
            // is left.
            if (length < 4 || length > pairs.remaining()) {
                throw new ChannelException("APK Signing Block entry size out of range: " + length);
            }
            int id = pairs.getInt();
            ByteBuffer value = pairs.slice();
            // The slice starts after the id. The value is length minus 4 bytes.
            value.limit((int) length - 4);
            // A repeated id keeps its first position but gets the last value.
            idValues.put(id, value);
            pairs.position(pairs.position() + (int) length - 4);
        }
        return idValues;
    }

    private static ByteBuffer read(FileChannel channel, long position, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        channel.position(position);
        // read may fill the buffer in parts, so this loops until it is full or the file ends.
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new IOException("Unexpected end of file");
            }
        }
        // After the flip, callers read with absolute offsets from 0.
        buffer.flip();
        return buffer;
    }
}
