/*
 * Carries one guest user's profile, school, location, visit time and status values as public
 * fields, with string fields starting empty rather than null and timeBean left null until
 * assigned.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.entity;

import com.zaltatro.collegeshortvideo.coremodule.aboutme.time.TimeBean;
import com.zaltatro.shortvideo.common.init.Initable;

public class SVGuestUser implements Initable {

    public int userid = 0;
    public String nickname = "";
    public String pic = "";
    /**
     * Gender starts at 2, unlike the other int fields, which start at 0.
     */
    public int gender = 2;
    public String sign = "";
    public String school = "";
    public String longitude = "";
    public String latitude = "";
    public String visit_time = "";
    public int master_status = 0;
    public int certification_status = 0;
    public String distanceDesc = "";
    public TimeBean timeBean = null;

    public SVGuestUser() {
    }

}
