// Stand-in for the Hikvision HCNetSDK (com.hikvision.netsdk): plain, no device is reached.
package com.hikvision.netsdk;

/** Playback control output. */
public class NET_DVR_PLAYBACK_INFO {
}
