/*
 * Carries a refresh type and a count for the counters shown in the personal centre. The no-arg
 * constructor leaves type ALL and count 0. Other types name a single counter: opus, like, moment
 * or original.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.entity;

/**
 * 作用：通知个人中心 notices 更新对应tab的的数目和type
 */
public class UpdateCountEvent {

    public enum Type{
        /** 通知刷新整个事件首先需要先刷新入口的变化数目*/
         ALL,
        /** 刷新作品数目*/
         OPUS,
        /** 刷新点赞数目*/
         LIKE,
        /** 刷新灵感数*/
         MOMENT,
        /** 刷新原创数*/
         ORIGINAL
    }

    /** 刷新的类型*/
    public Type type = Type.ALL;
    /** 需要刷新的数目*/
    public int count;


    public UpdateCountEvent(){

    }

    public UpdateCountEvent(Type type,int count){
        this.type = type;
        this.count = count;
    }

}
