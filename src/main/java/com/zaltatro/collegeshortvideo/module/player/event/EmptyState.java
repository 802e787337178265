package com.zaltatro.collegeshortvideo.module.player.event;

/**
 * 没有数据的状态
 */
public class EmptyState {

}
