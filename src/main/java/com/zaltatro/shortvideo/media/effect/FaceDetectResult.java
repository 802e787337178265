/*
 * Mutable per-face holder whose fields start non-null: an empty Rect and a zero-length point
 * array.
 */
package com.zaltatro.shortvideo.media.effect;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * 一张人脸的检测结果：人脸框、106个特征点、姿态角
 */
public class FaceDetectResult {
    public int id;
    public Rect faceRect = new Rect();
    public PointF[] facePoints = new PointF[0];
    public float yaw;
    public float pitch;
    public float roll;
    public float score;
}
