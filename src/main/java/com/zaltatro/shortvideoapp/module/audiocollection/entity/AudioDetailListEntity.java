package com.zaltatro.shortvideoapp.module.audiocollection.entity;

public class AudioDetailListEntity {

}
