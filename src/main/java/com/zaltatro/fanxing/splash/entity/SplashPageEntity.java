/*
 * Holds one page of splash items together with a total count. The two values are set
 * independently, so total need not equal the list size, and the list is stored by reference.
 */
package com.zaltatro.fanxing.splash.entity;

import com.zaltatro.shortvideo.common.init.Initable;

import java.util.List;

public class SplashPageEntity implements Initable{
	
    private List<SplashImageEntity> list;
    private int total;
    
    public SplashPageEntity(int total, List<SplashImageEntity> list) {
        this.total = total;
        this.list = list;
    }
    
    public SplashPageEntity(){
    	
    }

    public List<SplashImageEntity> getList() {
        return list;
    }

    public void setList(List<SplashImageEntity> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

   
}
