/*
 * Keeps one kind of offline message summary: a count, the latest time and a list of message
 * entries. update() merges a newer summary into this one. It replaces or adds to the count, then
 * either replaces the entries or merges them through removeMuiltItem. That merge keeps at most
 * five entries with distinct, non-empty nicknames, with the incoming ones first.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 作用：穿过去的离线消息的具体实体
 */

public class SVOfflineMsgEntity implements Parcelable, Initable {
    public int count;
    public long latest_time;

    /**
     * Null before first access and after a Parcel read of a null list; getItems() creates it, so
     * use the getter rather than the field.
     */
    private List<MsgContentEntity> items;

    public List<MsgContentEntity> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }


    public SVOfflineMsgEntity(){

    }

    protected SVOfflineMsgEntity(Parcel in) {
        count = in.readInt();
        latest_time = in.readLong();
        items = in.createTypedArrayList(MsgContentEntity.CREATOR);
    }

    public static final Creator<SVOfflineMsgEntity> CREATOR = new Creator<SVOfflineMsgEntity>() {
        @Override
        public SVOfflineMsgEntity createFromParcel(Parcel in) {
            return new SVOfflineMsgEntity(in);
        }

        @Override
        public SVOfflineMsgEntity[] newArray(int size) {
            return new SVOfflineMsgEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeLong(latest_time);
        dest.writeTypedList(items);
    }

    /**
     * 更新离线消息
     */
    public void update( boolean isClean, boolean isMuiltNick, SVOfflineMsgEntity nEntity){
        if(nEntity == null)return;
        // With isClean the incoming count replaces the stored one. A count of 0 or less resets
        // count to 0 but leaves latest_time and the entries unchanged.
        if(isClean){
            if(nEntity.count <=0)count = 0;
            else {
                count = nEntity.count;
                latest_time = nEntity.latest_time;
                if(nEntity.getItems() == null || nEntity.getItems().isEmpty())return;

                if(isMuiltNick){//最多5条
                    removeMuiltItem( nEntity.getItems());
                }else{
                    if(!nEntity.getItems().isEmpty()) {
                        getItems().clear();
                        getItems().addAll(0, nEntity.getItems());
                    }
                }
            }
        }else{
            // Without isClean, counts accumulate: a stored 3 plus an incoming 2 gives 5. An
            // incoming count of 0 or less changes nothing.
            if(nEntity.count <=0)return;
            count += nEntity.count;
            latest_time = nEntity.latest_time;
            if(nEntity.getItems() == null || nEntity.getItems().isEmpty())return;
            if(isMuiltNick){
                removeMuiltItem( nEntity.getItems());
            }else{
                if(!nEntity.getItems().isEmpty()) {
                    getItems().clear();
                    getItems().addAll(0, nEntity.getItems());
                }
            }
        }

    }

    /**
     * 去处多项nick重复的item 增加至5项
     */
    public void removeMuiltItem(List<MsgContentEntity> elementsToAdd){
        // Drops stored entries whose nickname matches any incoming entry, because MsgContentEntity
        // equality is by nickname.
        Iterator<MsgContentEntity> iterator = getItems().iterator();
        while(iterator.hasNext()){
            MsgContentEntity entity = iterator.next();
            if(elementsToAdd.contains(entity)){
                iterator.remove();
            }
        }
        // Walking backwards and inserting at index 0 puts incoming entries at the front in their
        // own order: stored [x, y] with incoming [y', z] becomes [y', z, x].
        for(int i = elementsToAdd.size() - 1;i >= 0 ; i--){
            MsgContentEntity en = elementsToAdd.get(i);
            if(!getItems().contains(en)){
                getItems().add(0,en);
            }
        }

        int index = 0;
        //取出5条
        Iterator<MsgContentEntity> iterator1 = getItems().iterator();
        while(iterator1.hasNext()){
            MsgContentEntity en = iterator1.next();
            // Removes null or nameless entries and every entry after the fifth kept one, so at
            // most five remain.
            if(en == null || TextUtils.isEmpty(en.nick_name) || index >= 5){
                iterator1.remove();
            }else{
                index++;
            }

        }


    }

}
