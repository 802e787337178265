/*
 * Recording start, stop and piece-deletion events, the last carrying a total duration.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow3;

public interface RecordCallback {
	void onStartRecording();

	void onStopRecording();

	void onDeleteRecordPcs(long totalDuration);
}
