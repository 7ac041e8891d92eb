/*
 * Checks, under Robolectric, where DeviceInfo and ChannelReader find the app's channel and load
 * type. Each test builds a small zip in memory with zip, may splice a signing block into it with
 * withSigningBlock, then passes it to apk, which writes it to a temp file and points the shared
 * application's sourceDir at that file; the readers open whatever file sourceDir names. Every apk
 * call overwrites that one field, so the readers always see the archive written last.
 */
package sdk.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.evtelin.Util.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel and load type from the APK's signing block, a dmchannel entry, or "default". */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Id of the APK Signature Scheme v2 entry; the last test shows DeviceInfo ignores a block
     * without it.
     */
    private static final int V2_ID = 0x7109871a;
    /**
     * Id under which these tests store the channel JSON inside the signing block.
     */
    private static final int CHANNEL_ID = 0x71777777;

    /**
     * Gives a zip whose first entry is classes.dex with three bytes, an empty extra entry when
     * entry is not null, and an archive comment when comment is not null.
     */
    private static byte[] zip(String entry, String comment) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            if (entry != null) {
                zip.putNextEntry(new ZipEntry(entry));
            }
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        return bytes.toByteArray();
    }

    /** Puts an APK Signing Block with the given id-value pairs before the central directory. */
    private static byte[] withSigningBlock(byte[] zip, Object... idValues) {
        // Each pair is an 8-byte little-endian length (value length plus 4 for the id), the 4-byte
        // id, then the value; all pairs must fit in 4096 bytes.
        ByteBuffer pairs = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < idValues.length; i += 2) {
            byte[] value = (byte[]) idValues[i + 1];
            pairs.putLong(value.length + 4).putInt((Integer) idValues[i]).put(value);
        }
        // The size field counts the pairs, the trailing 8-byte size copy and the 16-byte magic but
        // not the leading size field, hence the extra 8 below; for pairs {9,9} alone, size is 14 +
        // 24 = 38 and the block is 46 bytes.
        long size = pairs.position() + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).put(pairs.array(), 0, pairs.position()).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // Holds only when the archive has no comment, so that the end-of-central-directory record
        // is exactly the last 22 bytes.
        int eocd = zip.length - 22;
        // Offset 16 of that record holds where the central directory starts.
        int centralDir = in.getInt(eocd + 16);
        ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        out.put(zip, 0, centralDir).put(block.array()).put(zip, centralDir, zip.length - centralDir);
        // The record moved by the block's length, and its central directory offset must now point
        // past the block, or a reader would not find the block just before the directory.
        out.putInt(eocd + block.capacity() + 16, centralDir + block.capacity());
        return out.array();
    }

    private static Application apk(byte[] content) throws Exception {
        File file = File.createTempFile("app", ".apk");
        // The file is removed when the JVM exits, not when the test ends.
        file.deleteOnExit();
        Files.write(file.toPath(), content);
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().sourceDir = file.getPath();
        return app;
    }

    @Test
    public void channelFromTheSigningBlock() throws Exception {
        byte[] json = "{\"dmchannel\":\"gp1\",\"campaign\":\"spring\"}".getBytes(StandardCharsets.UTF_8);
        // The archive also has a dmchannel entry, so the assertions show the block wins over the
        // entry.
        Application app = apk(withSigningBlock(zip("META-INF/dmchannel_other2", null), V2_ID, new byte[]{9, 9}, CHANNEL_ID, json));
        // The value "gp1" splits into channel "gp" and load type "1", its last character.
        assertEquals("gp", DeviceInfo.getChannel(app));
        assertEquals("1", DeviceInfo.getLoadType(app));
        assertEquals("spring", ChannelReader.get(app, "campaign"));
        assertArrayEquals(new byte[]{9, 9}, ApkSigningBlockReader.get(new File(app.getApplicationInfo().sourceDir), V2_ID));
    }

    @Test
    public void withoutABlockTheDmchannelEntryElseDefault() throws Exception {
        // With no block, the entry name after "dmchannel_" splits the same way: "abc2" gives "abc"
        // and "2".
        Application app = apk(zip("META-INF/dmchannel_abc2", null));
        assertEquals("abc", DeviceInfo.getChannel(app));
        assertEquals("2", DeviceInfo.getLoadType(app));
        assertNull(ChannelReader.getChannelInfo(app));

        // With neither a block nor an entry, the channel is "default" and the load type empty.
        app = apk(zip(null, null));
        assertEquals("default", DeviceInfo.getChannel(app));
        assertEquals("", DeviceInfo.getLoadType(app));
    }

    @Test
    public void aBlockWithoutTheV2EntryFallsBackAndACommentIsRefused() throws Exception {
        // The block holds channel JSON but no v2 entry: DeviceInfo takes "xy" from the entry,
        // while ChannelReader still reads "gp" from the block.
        Application app = apk(withSigningBlock(zip("META-INF/dmchannel_xy3", null), CHANNEL_ID, "{\"dmchannel\":\"gp1\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("xy", DeviceInfo.getChannel(app));
        assertEquals("gp", ChannelReader.getChannel(app));

        // With an archive comment, getChannel throws IllegalArgumentException instead of falling
        // back to the entry.
        app = apk(zip("META-INF/dmchannel_abc2", "signed elsewhere"));
        try {
            DeviceInfo.getChannel(app);
            fail("an archive comment was read past");
        } catch (IllegalArgumentException expected) {
            assertEquals("zip data already has an archive comment", expected.getMessage());
        }
    }
}
