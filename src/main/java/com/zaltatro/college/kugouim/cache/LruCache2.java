/*
 * Fixed-capacity least-recently-used cache: a HashMap finds nodes by key and a doubly linked list
 * between two sentinel nodes keeps them in use order, most recent right after head. get and put
 * move the touched node to the front, and a put that pushes size past capacity drops the node just
 * before tail. Example with capacity 2: put a, put b, get a, put c evicts b.
 */
package com.zaltatro.college.kugouim.cache;

import java.util.HashMap;
import java.util.Map;

public class LruCache2<T> {
    public class Node<T>{
        T value;
        Node<T> prev,next;
        String key;
        public Node(){

        }
        public Node(T value,String key){
            this.value=value;
            this.prev=null;
            this.next=null;
            this.key=key;
        }
    }
    /**
     * The sentinels hold no entries, so linking and unlinking never meet a null neighbour.
     */
    Node head=new Node();
    Node tail=new Node();
    int size;
    int capacity;
    Map<String,Node<T>> entries;
    public LruCache2(int capacity){
        head.next=tail;
        tail.prev=head;
        this.size=0;
        this.capacity=capacity;
        entries=new HashMap<>();
    }
    public T get(String key){
        Node<T> entry=entries.get(key);
        T value=null;
        if (entry!=null){
            moveToHead(entry);
            value=entry.value;
        }
        return value;
    }
    public void put(String key,T value){
        Node<T> entry=entries.get(key);
        if (entry==null){
            entry=new Node<>(value,key);
            insertAfterHead(entry);
            size++;
        }else{
            entry.value=value;
            moveToHead(entry);
        }
        if (size>capacity){
            evictTail();
            size--;
        }
        entries.put(key,entry);
    }
    private void insertAfterHead(Node node){
        node.next=head.next;
        node.next.prev=node;
        head.next=node;
        node.prev=head;
    }
    private void moveToHead(Node node){
        node.prev.next=node.next;
        node.next.prev=node.prev;
        insertAfterHead(node);
    }
    private void evictTail(){
        Node last=tail.prev;
        last.prev.next=tail;
        tail.prev=last.prev;
        entries.remove(last.key);
    }
}
