// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): plain, no device is reached.
package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
    public int lChannel;
    public int lLinkMode;
}
