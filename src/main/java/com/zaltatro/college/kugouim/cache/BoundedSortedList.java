/*
 * Keeps items in ascending time order under a size cap, placing each insert by scanning back from
 * the newest end and skipping duplicates; reads return either end or a copied list. Inserts and
 * the copy lock on the internal list.
 */
package com.zaltatro.college.kugouim.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 按时间排序、有容量上限的列表
 */
public class BoundedSortedList<T extends TimedItem> {
    final int maxSize=1024;
    String key;
    LinkedList<T> items;
    public BoundedSortedList(String key){
        this.key=key;
        this.items=new LinkedList<>();
    }
    public String getKey(){
        return key;
    }
    public void insertSorted(T item){
        if (item!=null){
            synchronized (items){
                if (items.size()>maxSize){//大于阈值 删除头部
                    items.removeFirst();
                }

                // Scanning from the tail suits items that mostly arrive newest-last. Example with
                // times [10,20,30] and a new 25: 30 is not older, so position drops from 3 to 2,
                // then 20 is older, so the loop stops and 25 goes in at index 2. Equal times keep
                // stepping back, so a new item lands before existing ones with the same time. Only
                // the items passed during the scan are compared for duplicates.
                Iterator<T> it=items.descendingIterator();
                int position=items.size();//起点从尾部开始
                boolean posFound=true;
                while (it.hasNext()){
                    T nxtItem=it.next();//若当前item是重复的，则不插入
                    if (item.isDuplicate(nxtItem)){
                        posFound=false;
                        break;
                    }//若当前时间大于列表中的时间，则结束循环
                    if (item.getTime()>nxtItem.getTime()){
                        break;
                    }
                    position--;//反向遍历 若小于 则进入下一次循环。
                }
                if (posFound){//插入到找到的位置
                    // Position can go no lower than 0, which happens when every item is newer,
                    // e.g. inserting 5 into [10,20,30] puts it at the head.
                    if (position<0){
                        position=0;//若小于 则使用0 插至head
                    }
                    items.add(position,item);
                }
            }
        }
    }
    public T getLast() {
        T last = null;
        if (items.size() > 0) {
            last = items.getLast();
        }
        return last;
    }
    public T getFirst() {
        T first = null;
        if (items.size() > 0) {
            first = items.getFirst();
        }
        return first;
    }
    /**
     * Returns null, not an empty list, when there are no items; otherwise a new ArrayList copied
     * under the lock, so later inserts do not change it.
     */
    public List<T> toList(){
        List<T> list=null;
        synchronized (items){
            if (items.size()>0){
                list=new ArrayList<T>();
                Iterator<T> it = items.iterator();
                T item;
                while (it.hasNext()) {
                    item = it.next();
                    list.add(item);
                }
            }
        }
        return list;
    }
}
