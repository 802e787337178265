/*
 * Keeps up to about 1024 spare objects for reuse, handing back the most recently released one
 * first.
 */
package com.zaltatro.college.kugouim.cache;

import java.util.LinkedList;

public class BoundedPool<T> {
    int maxSize=1024;
    LinkedList<T> items=new LinkedList<>();
    /**
     * Returns null when the pool is empty, so the caller has to create a new object itself.
     */
    public T acquire(){//从尾部开始拿
        synchronized (items){
            T item=null;
            if (items.size()>0){
                item = items.removeLast();
            }
            return item;
        }
    }
    public int size(){
        return items.size();
    }
    public void clear(){
        items.clear();
    }


    public void release(T item){
        synchronized (items){
            // The size check runs before adding, so with maxSize 1024 the list can reach 1025
            // items; at that size the oldest item at the head is dropped first.
            if (items.size()>maxSize){
                items.removeFirst();
            }
            items.addLast(item);
        }
    }
}
