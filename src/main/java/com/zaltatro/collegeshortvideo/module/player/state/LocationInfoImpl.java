/*
 * In-memory LocationInfo kept as one lazily created singleton. Setters store values and getters
 * return them as given; the doubles start at 0 and the codes at null until set.
 */
package com.zaltatro.collegeshortvideo.module.player.state;

public class LocationInfoImpl implements LocationInfo {
    
    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile LocationInfoImpl instance;
    
    private double longitude;
    private double latitude;
    private String provinceCode;
    private String cityCode;
    
    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from each creating one.
     */
    public static LocationInfoImpl getInstance() {
        if (instance == null) {
            synchronized (LocationInfoImpl.class) {
                if (instance == null) {
                    instance = new LocationInfoImpl();
                }
            }
        }
        return instance;
    }
    
    private LocationInfoImpl() {
    }
    
    
    @Override
    public String getProvinceCode() {
        return provinceCode;
    }
    
    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    
    @Override
    public double getLongitude() {
        return longitude;
    }
    
    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    
    @Override
    public double getLatitude() {
        return latitude;
    }
    
    @Override
    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }
    
    @Override
    public String getCityCode() {
        return cityCode;
    }
    
    @Override
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
