/*
 * Writes H.264 frames into MP4 files through the native methods below, keeping one TrackInfo entry
 * for the currently open file. openFile opens a new file, closes the previous handle and resets
 * tracks to one fresh entry that has no track yet. writeVideoFrame looks for a track of the
 * frame's width and height in that entry. When none matches, it asks the native side for a new
 * track, records its settings in the entry, and then writes the frame.
 */
package com.mivino.mp4;

import java.util.ArrayList;

/**
 * Mp4Util
 *
 */
public class Mp4Util {
	static {
		// Loads the native library behind the native methods; it has to load before any of them is
		// called.
		try {
			System.loadLibrary("mp4v2");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds at most one entry, replaced on each successful openFile.
	 */
	private ArrayList<TrackInfo> tracks = new ArrayList<TrackInfo>();
	private long fileHandle = 0;

	/**
	 * 写入视频帧数据
	 * 
	 * @param fileId		文件句柄 
	 * @param timeScale		时间刻度
	 * @param fps			帧率 ( Frame Rate )
	 * @param width			视频宽度
	 * @param height		视频高度
	 * @param profile		ＡVC ｐｒｏｆｉｌｅ
	 * @param data			数据
	 * @param sz			数据长度
	 * 
	 */
	public boolean writeVideoFrame(long fileId, int timeScale, int fps, int width, int height, short profile,
								short profile_compat, short level, byte[] data, int sz) {
		// Returns false without writing when fileId is not positive or the native side gives back
		// no positive track id.
		boolean result = false;
		if (fileId <= 0) {return result;}
		long trackId = findTrackId(fileId, width, height);
		// No track of this size yet, so one is added and its settings overwrite the file's single
		// entry; switching back to an earlier size therefore adds another track.
		if (trackId == 0) {
			trackId = addVideoTrack(fileId, timeScale, fps, width, height, profile, profile_compat, level);
			TrackInfo tinfo = findTrackInfo(fileId);
			if (tinfo != null) {
				tinfo.fileId = fileId;
				tinfo.trackId = trackId;
				tinfo.timeScale = timeScale;
				tinfo.fps = fps;
				tinfo.width = width;
				tinfo.height = height;
				tinfo.profile = profile;
				tinfo.profileCompat = profile_compat;
				tinfo.level = level;
			}
		}
		if (trackId > 0) {
			// true only means the data went to the native writer; the writer's own outcome is not
			// reported.
			writeH264Data(fileId, trackId, data, sz);
			result = true;
		}

		return result;
	}

	/**
	 * 查找轨道 ID ( track ID )
	 * 
	 * @param fileId	文件句柄
	 * @param width		视频宽度
	 * @param height	视频高度
	 * 
	 */
	private long findTrackId(long fileId, int width, int height) {
		// Returns the last matching entry's track id, or 0 when nothing matches, which also holds
		// for a fresh entry whose trackId is still 0.
		long trackId = 0;

		for (TrackInfo tinfo : tracks) {
			if (tinfo.fileId == fileId) {
				if (tinfo.getWidth() == width && tinfo.getHeight() == height) {
					trackId = tinfo.getTrackId();
				}
			}
		}

		return trackId;
	}

	/**
	 * Returns the last entry with this fileId, or null when the file has no entry.
	 */
	private TrackInfo findTrackInfo(long fileId) {
		TrackInfo tinfo = null;

		for (TrackInfo tkInfo : tracks) {
			if (tkInfo.fileId == fileId) {
				tinfo = tkInfo;
			}
		}

		return tinfo;
	}

	/**
	 * Returns the fileId of the first entry of the given size, or 0 when none has it.
	 */
	public long getTrackIdBySize(int width, int height) {
		long trackId = 0;
		for (TrackInfo trackInfo : tracks) {
			if ((trackInfo.getWidth() == width) && (trackInfo.getHeight() == height)) {
				trackId = trackInfo.getFileId();
				break;
			}

		}

		return trackId;
	}

	/**
	 * 打开一个 MP4 文件
	 * 
	 * @param recorderDir	文件目录地址
	 * 
	 */
	public long openFile(String recorderDir) {
		// The directory string is used as a plain prefix, so it must end in a path separator; the
		// name is the current time in milliseconds plus ".mp4".
		String videoPath = recorderDir + String.valueOf(System.currentTimeMillis()) + ".mp4";
		long fileId = openMp4File(videoPath);
		// Only a positive handle counts as opened; otherwise the current file and tracks stay as
		// they are and the native value is returned.
		if (fileId > 0) {
			if (fileHandle != 0) {
				closeMp4File(fileHandle);
			}
			fileHandle = fileId;
			tracks.clear();
			TrackInfo tinfo = new TrackInfo();
			tinfo.filePath = videoPath;
			tinfo.fileId = fileId;
			tracks.add(tinfo);
		}

		return fileId;
	}

	/**
	 * 关闭所有文件
	 */
	public void closeAll() {
		// There is one entry per open file, so this closes the current file; fileHandle is reset
		// and tracks are left as they are.
		for (TrackInfo tkInfo : tracks) {
			closeMp4File(tkInfo.fileId);
		}
		fileHandle = 0;
	}

	/**
	 * 获取文件路径
	 */
	public String getFilePath(long fileHandler) {
		// Returns null for any handle other than the last one opened, since only that file keeps
		// an entry.
		String filePath = null;
		TrackInfo trackInfo = findTrackInfo(fileHandler);
		if (trackInfo != null) {
			filePath = trackInfo.filePath;
		}

		return filePath;
	}

	public native long openMp4File(String mp4Path);
	public native long addVideoTrack(long fileId, int timeScale, int fps, int width, int height, short profile, short profile_compat, short level);
	public native void writeH264Data(long fileId, long trackId, byte[] data, int sz);
	public native void closeMp4File(long fileId);
	
	/**
	 * Per-file record; only fileId, trackId, width and height are read back, and the other
	 * settings are stored as given.
	 */
	class TrackInfo {
		private long fileId;
		private long trackId;
		private String filePath;
		private int timeScale;
		private int fps;
		private int width;
		private int height;
		private short profile;
		private short profileCompat;
		private short level;

		public long getFileId() {
			return fileId;
		}

		public long getTrackId() {
			return trackId;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

	}

}
