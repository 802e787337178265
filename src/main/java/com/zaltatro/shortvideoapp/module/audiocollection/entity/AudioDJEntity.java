package com.zaltatro.shortvideoapp.module.audiocollection.entity;

public class AudioDJEntity {
public static class SVDJMaterailMessage{} public static class SVDJMusicInfoEntity{}
}
