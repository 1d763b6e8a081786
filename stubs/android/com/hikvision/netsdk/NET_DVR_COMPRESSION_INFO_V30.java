// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): plain, no device is reached.
package com.hikvision.netsdk;

/** Compression settings of a playback conversion. */
public class NET_DVR_COMPRESSION_INFO_V30 {
}
