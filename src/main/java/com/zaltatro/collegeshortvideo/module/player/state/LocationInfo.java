/*
 * Service2 contract holding a current position as longitude and latitude plus province and city
 * code strings, each with a setter and a getter.
 */
package com.zaltatro.collegeshortvideo.module.player.state;

import com.zaltatro.collegeshortvideo.common.facade.Service2;

public interface LocationInfo extends Service2 {

    void setLongitude(double lon);

    double getLongitude();

    void setLatitude(double lat);

    double getLatitude();

    void setProvinceCode(String provinceCode);

    String getProvinceCode();

    void setCityCode(String cityCode);

    String getCityCode();


}
