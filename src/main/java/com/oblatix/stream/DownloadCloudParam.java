package com.oblatix.stream;

/**
 * Parameters of a cloud download (passed to IClient.startDownloadFromCloud).
 */
public class DownloadCloudParam {
}
