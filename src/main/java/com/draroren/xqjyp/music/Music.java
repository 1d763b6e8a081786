package com.draroren.xqjyp.music;

/**
 * A track in MusicPlayer's play list.
 */
public class Music {
}
