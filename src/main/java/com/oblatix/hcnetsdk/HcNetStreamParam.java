/*
 * Holds the user ID, link mode, channels and stream type that HcNetStreamClient reads when opening
 * sessions.
 */
package com.oblatix.hcnetsdk;

public class HcNetStreamParam {
    public int userId;
    public int linkMode;
    public int channel;
    public int voiceChannel;
    public int streamType;
}
