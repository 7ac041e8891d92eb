/*
 * Holds a channel string whose last character encodes a load type, split apart on demand, along
 * with a map of extra key-value pairs.
 */
package sdk.channel;

import java.util.Map;

public class ChannelInfo {
    private final String channelAndType;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channelAndType, Map<String, String> extraInfo) {
        this.channelAndType = channelAndType;
        this.extraInfo = extraInfo;
    }

    /**
     * Returns everything except the final character, so "gp1" gives "gp". A null or empty string
     * throws.
     */
    public String getChannel() {
        return this.channelAndType.substring(0, this.channelAndType.length() - 1);
    }

    public Map<String, String> getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * Returns only the final character, so "gp1" gives "1".
     */
    public String getLoadType() {
        return this.channelAndType.substring(this.channelAndType.length() - 1, this.channelAndType.length());
    }
}
