/*
 * Reads the value stored under an integer id in an APK's signing block and returns it as a
 * standalone byte array. get calls readIdValueMap, which opens the file and rejects an archive
 * that has a zip comment. It then locates the signing block through ApkSigningBlockUtils and
 * parses the block's id-value pairs into a map. get looks up the id and copies that buffer's
 * remaining bytes. An I/O failure, a ChannelException or an absent id all yield null.
 */
package sdk.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class ApkSigningBlockReader {
    /**
     * Every exit path closes the channel first and then the file, ignoring close errors.
     * IOException and ChannelException become null. Any other throwable, including the
     * IllegalArgumentException raised here for a zip comment, is rethrown after closing.
     */
    private static Map<Integer, ByteBuffer> readIdValueMap(File apkFile) {
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        try {
            randomAccessFile = new RandomAccessFile(apkFile, "r");
            fileChannel = randomAccessFile.getChannel();
            // The comment check runs before the block search, so an archive with a comment never
            // reaches findApkSigningBlock.
            if (ApkSigningBlockUtils.checkComment(fileChannel)) {
                throw new IllegalArgumentException("zip data already has an archive comment");
            }
            // Only getFirst of the pair returned by findApkSigningBlock is used; that value is
            // what findIdValues parses into the id-to-buffer map.
            Map<Integer, ByteBuffer> idValuesMap = ApkSigningBlockUtils.findIdValues(ApkSigningBlockUtils.findApkSigningBlock(fileChannel).getFirst());
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                    return idValuesMap;
                } catch (IOException e) {
                    return idValuesMap;
                }
            } else {
                return idValuesMap;
            }
        } catch (IOException e) {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e2) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                    return null;
                } catch (IOException e2) {
                    return null;
                }
            } else {
                return null;
            }
        } catch (ChannelException e) {
            // 找不到签名块时返回 null
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e2) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e2) {
                }
            }
            return null;
        } catch (Throwable th) {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
            throw th;
        }
    }

    /**
     * Copies only the bytes between position and limit, shifted by arrayOffset so that slices of a
     * larger backing array work. For example, arrayOffset 8, position 4 and limit 10 copy backing
     * indices 12 through 17, which is 6 bytes. The buffer must be array-backed, because array()
     * throws otherwise.
     */
    private static byte[] copyBytes(ByteBuffer buffer) {
        byte[] bytes = buffer.array();
        int arrayOffset = buffer.arrayOffset();
        return Arrays.copyOfRange(bytes, buffer.position() + arrayOffset, arrayOffset + buffer.limit());
    }

    /**
     * Returns null both when the block cannot be read and when the id is absent, so callers cannot
     * tell these cases apart.
     */
    public static byte[] get(File apkFile, int id) {
        Map<Integer, ByteBuffer> idValuesMap = readIdValueMap(apkFile);
        if (idValuesMap == null) {
            return null;
        }
        ByteBuffer buffer = idValuesMap.get(id);
        if (buffer == null) {
            return null;
        }
        return copyBytes(buffer);
    }
}
