/*
 * Creates and reuses the bottom dialogs and the location picker that edit a user's profile fields,
 * and reports each confirmed value to the UserInfoListener. Each show method builds its dialog on
 * first use and keeps it, presets the value passed in, then shows it. Confirming dismisses the
 * dialog and passes its current value to the listener, while cancelling does nothing. A picked
 * location is also saved to SameCityStore and posted on EventBus as a LocationChangedEvent.
 * dismissDialogs closes whichever of them are open.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.app.Activity;
import android.content.DialogInterface;

import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;
import com.zaltatro.fanxing.core.location.picker.LocationPickListener;
import com.zaltatro.fanxing.core.location.picker.LocationPicker;
import com.zaltatro.fanxing.core.modul.user.userinfo.BaseBottomDialog;
import com.zaltatro.fanxing.core.modul.user.userinfo.BirthdayDialog;
import com.zaltatro.fanxing.core.modul.user.userinfo.GradeDialog;
import com.zaltatro.fanxing.core.modul.user.userinfo.HeightDialog;
import com.zaltatro.fanxing.core.modul.user.userinfo.SexDialog;
import com.zaltatro.fanxing.core.modul.user.userinfo.WeightDialog;
import com.zaltatro.fanxing.modul.category.event.LocationChangedEvent;
import com.zaltatro.shortvideo.common.util.SameCityStore;

import de.greenrobot.event.EventBus;

public class UserInfoDialogs {

    private GradeDialog gradeDialog ;
    private SexDialog sexDialog ;
    private BirthdayDialog birthdayDialog ;
    private LocationPicker locationPicker;
    private HeightDialog heightDialog ;
    private WeightDialog weightDialog ;

    /**
     * Owner of every dialog; each one is built with this activity.
     */
    private Activity activity ;
    /**
     * Read when a callback fires, not when the dialog is built, so setListener can be called
     * before or after the dialogs exist. With no listener set, confirmed values are not reported.
     */
    private UserInfoListener listener ;

    public UserInfoDialogs(Activity context){
        this.activity = context;
    }

    public void setListener(UserInfoListener listener) {
        this.listener = listener;
    }

    private Activity getActivity(){
        return activity ;
    }

    /**
     * The location picker and the sex, birthday, grade, height and weight dialogs are dismissed
     * here.
     */
    public void dismissDialogs(){
        // The picker is dismissed whenever it has been created; the dialogs below are dismissed
        // only when showing.
        if (locationPicker != null){
            locationPicker.dismiss();
        }

        if (sexDialog !=null && sexDialog.isShowing()){
            sexDialog.dismiss();
        }

        if (birthdayDialog !=null && birthdayDialog.isShowing()){
            birthdayDialog.dismiss();
        }

        if (gradeDialog !=null && gradeDialog.isShowing()){
            gradeDialog.dismiss();
        }

        if (heightDialog !=null && heightDialog.isShowing()){
            heightDialog.dismiss();
        }

        if (weightDialog !=null && weightDialog.isShowing()){
            weightDialog.dismiss();
        }
    }

    public void showLocationPicker(String defaultProvinceName,String defaultCityName){
        // The picker and its callback are created on the first call only; later calls show it
        // again with new defaults.
        if(locationPicker == null){
            locationPicker = new LocationPicker(activity, new LocationPickListener() {
                @Override
                public void onLocationPicked(ProvinceInfo provinceInfo, CityInfo cityInfo) {
                    // A null province picks nothing. With no city the choice is province-wide:
                    // type 1 with a null city code and name, and the listener gets the province
                    // name alone.
                    if (provinceInfo != null) {
                        if (cityInfo == null) {
                            if (listener !=null) {
                                listener.onLocationChanged(provinceInfo.areaName);
                            }
                            // The same values go to SameCityStore and to the posted event, so both
                            // describe the same choice.
                            SameCityStore.save(getActivity(), 1, provinceInfo.areaId, provinceInfo.areaName, null, null);
                            EventBus.getDefault().post(new LocationChangedEvent(1, provinceInfo.areaId, provinceInfo.areaName, null, null));
                        } else {
                            // With a city, type 0 carries the city's gaodeCode and name, and the
                            // listener gets the two names joined, e.g. "广东省" + "广州市" gives
                            // "广东省广州市".
                            if (listener !=null) {
                                listener.onLocationChanged(provinceInfo.areaName+ cityInfo.cityName);
                            }
                            SameCityStore.save(getActivity(), 0, provinceInfo.areaId, provinceInfo.areaName, cityInfo.gaodeCode, cityInfo.cityName);
                            EventBus.getDefault().post(new LocationChangedEvent(0, provinceInfo.areaId, provinceInfo.areaName, cityInfo.gaodeCode, cityInfo.cityName));
                        }
                    }
                }

                @Override
                public void onCancel() {
                }
            }, 2);
        }
        locationPicker.show(defaultProvinceName,defaultCityName);
    }

    public void showGradeDialog(String grade){
        if (gradeDialog == null){
            gradeDialog = new GradeDialog(getActivity());
            gradeDialog.setButtonListener(new BaseBottomDialog.DialogButtonListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    // Dismisses first, then reports the value the grade dialog holds at confirm
                    // time.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onGradeChanged(gradeDialog.getGrade());
                    }
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

        }
        // The passed grade is set on each show, so a reopened dialog starts from the caller's
        // value rather than the last pick.
        gradeDialog.setGrade(grade);
        gradeDialog.show();
    }

    public void showSexDialog(String sex){
        if(sexDialog == null){
            sexDialog = new SexDialog(getActivity());
            sexDialog.setButtonListener(new BaseBottomDialog.DialogButtonListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    dialog.dismiss();
                    if (listener !=null) {
                        listener.onSexChanged(sexDialog.getSex());
                    }
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        sexDialog.setSex(sex);
        sexDialog.show();
    }


    public void showBirthdayDialog(String birthday){
        if (birthdayDialog == null){
            birthdayDialog = new BirthdayDialog(getActivity());
            birthdayDialog.setButtonListener(new BaseBottomDialog.DialogButtonListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    dialog.dismiss();
                    if (listener !=null) {
                        listener.onBirthdayChanged(birthdayDialog.getBirthday());
                    }
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        // Same reuse pattern as the grade and sex dialogs: the birthday passed in is set each time
        // before showing.
        birthdayDialog.setBirthday(birthday);
        birthdayDialog.show();
    }

    public void showHeightDialog(String height){
        if (heightDialog==null){
            heightDialog = new HeightDialog(getActivity());
            heightDialog.setButtonListener(new BaseBottomDialog.DialogButtonListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    dialog.dismiss();
                    if (listener !=null) {
                        listener.onHeightChanged(heightDialog.getHeight());
                    }
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        heightDialog.setHeight(height);
        heightDialog.show();
    }

    public void showWeightDialog(String weight){
        if(weightDialog==null){
            weightDialog = new WeightDialog(getActivity());
            weightDialog.setButtonListener(new BaseBottomDialog.DialogButtonListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    dialog.dismiss();
                    if (listener !=null) {
                        listener.onWeightChanged(weightDialog.getWeight());
                    }
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        weightDialog.setWeight(weight);
        weightDialog.show();
    }

    /**
     * Each method receives a plain string: the location text built above, or the value read from
     * the confirmed dialog.
     */
    public interface UserInfoListener{
        void onLocationChanged(String location);
        void onSexChanged(String sex);
        void onGradeChanged(String grade);
        void onBirthdayChanged(String birthday);
        void onHeightChanged(String height);
        void onWeightChanged(String weight);
    }
}
