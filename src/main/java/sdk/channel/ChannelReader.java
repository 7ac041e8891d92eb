/*
 * Finds the running app's installed APK path from the Context and reads channel data from that
 * file. getChannel, getChannelInfo, getChannelInfoMap and get delegate to ChannelReader2 on that
 * file. getApkSigningBlock2 opens the APK itself and returns the raw buffer stored under one fixed
 * id in the signing block. Each entry point returns null when the path is null or empty. Nothing
 * is cached, so every call re-reads the APK.
 */
package sdk.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

public final class ChannelReader {
    /**
     * Any throwable from the lookup, and a null ApplicationInfo, both map to null. Callers then
     * treat null and an empty path alike through TextUtils.isEmpty.
     */
    private static String getApkPath(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.sourceDir;
        } catch (Throwable throwable) {
        }
        return null;
    }

    /**
     * Looks the key up in the full JSON map, so it can also return the "dmchannel" entry, which
     * getChannelInfo strips out.
     */
    public static String get(Context context, String key) {
        Map<String, String> channelInfoMap = getChannelInfoMap(context);
        if (channelInfoMap == null) {
            return null;
        }
        return channelInfoMap.get(key);
    }

    /**
     * Repeats the open-check-parse sequence of ApkSigningBlockReader.readIdValueMap, but returns
     * the ByteBuffer from the parsed map instead of copying its bytes as ApkSigningBlockReader.get
     * does. The id here differs from the one ChannelReader2 reads.
     */
    public static ByteBuffer getApkSigningBlock2(Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        try {
            randomAccessFile = new RandomAccessFile(new File(apkPath), "r");
            fileChannel = randomAccessFile.getChannel();
            // A zip comment makes this throw IllegalArgumentException, which the final catch
            // rethrows after closing instead of turning it into null.
            if (ApkSigningBlockUtils.checkComment(fileChannel)) {
                throw new IllegalArgumentException("zip data already has an archive comment");
            }
            Map<Integer, ByteBuffer> idValuesMap = ApkSigningBlockUtils.findIdValues(ApkSigningBlockUtils.findApkSigningBlock(fileChannel).getFirst());
            // An absent id makes Map.get return null, which is passed straight through as the
            // result after the file is closed.
            ByteBuffer resultByteBuffer = idValuesMap.get(1896449818);
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                    return resultByteBuffer;
                } catch (IOException e) {
                    return resultByteBuffer;
                }
            } else {
                return resultByteBuffer;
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

    public static String getChannel(Context context) {
        ChannelInfo channelInfo = getChannelInfo(context);
        if (channelInfo == null) {
            return null;
        }
        return channelInfo.getChannel();
    }

    /**
     * Goes through ChannelReader2.get, which removes "dmchannel" from the map and uses that value
     * as the ChannelInfo channel string.
     */
    public static ChannelInfo getChannelInfo(Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        } else {
            return ChannelReader2.get(new File(apkPath));
        }
    }

    public static Map<String, String> getChannelInfoMap(Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        return ChannelReader2.getMap(new File(apkPath));
    }
}
