/*
 * Lets the user choose a province and then a city, using lists parsed from the bundled assets
 * province.json and cities.json. The province list gets an extra "all" entry at its front.
 * Choosing a province rebuilds the city list from that province's key, and tapping a city posts a
 * UserEvent on EventBus and closes the activity. The starting selection comes from the arguments.
 * When no province key is given, LocationHelper locates the user and applyLocation moves both
 * lists to the result. selectedProvinceKey, the provinces list and the located names are shared
 * between the click handlers, the location callback and the lookup methods.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.widget.DkLoadingView;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask;
import com.zaltatro.fanxing.core.modul.user.adapter.CityAdapter;
import com.zaltatro.fanxing.core.modul.user.adapter.ProvinceAdapter;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.modul.user.entity.StringTriple;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityFragment extends BaseFragment {

    public static String ARG_PROVINCE = "province";
    public static String ARG_CITY = "city";
    public static String ARG_PROVINCE_KEY = "province_key";

    private Context context;
    private View contentView;
    /**
     * Each stays null until its asset parses successfully. The build methods try loading again
     * whenever they find the field null.
     */
    private JSONObject provincesJson, citiesJson;
    private RecyclerView provinceList, cityList;
    private DkLoadingView loadingView;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    /**
     * -1 means nothing is selected yet. A tap, or a successful name or key match, sets the index.
     */
    private int selectedProvinceIndex = -1;
    private int selectedCityIndex = -1;
    /**
     * Each triple's third field is compared with the located province name in
     * findProvinceKeyByLocation.
     */
    private ArrayList<StringTriple> provinces = new ArrayList<>();
    private LocationHelper locationHelper;
    private String selectedProvinceKey = "";

    /**
     * Filled only by the location callback. findProvinceKeyByLocation needs both of them to be
     * non-empty.
     */
    private String locateAmapProvince = "", locateCity = "";
    private String initialCity = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (getArguments() != null) {
            // Either value is null when the bundle lacks its key. Later checks use
            // TextUtils.isEmpty, which treats null as empty, and selectProvince matches nothing
            // for null.
            initialCity = getArguments().getString(ARG_CITY);
            selectedProvinceKey = getArguments().getString(ARG_PROVINCE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pw, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both JSON assets are parsed before the adapters are filled below.
        loadProvincesJson();
        loadCitiesJson();
        loadingView = new DkLoadingView(context);
        contentView = view.findViewById(R.id.jv);
        // The R.id.jv view is given the window's status-bar height. The cast requires its parent
        // to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.height = AndroidUtils.getStatusBarHeightFromWindow(mActivity);
        contentView.setLayoutParams(params);
        view.findViewById(R.id.b1i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().finish();
            }
        });
        provinceList = (RecyclerView) view.findViewById(R.id.auj);
        cityList = (RecyclerView) view.findViewById(R.id.auk);

        cityAdapter = new CityAdapter(context);
        provinceAdapter = new ProvinceAdapter(context);

        LinearPagerLayoutManager cityLayoutManager = new LinearPagerLayoutManager(context);
        LinearPagerLayoutManager provinceLayoutManager = new LinearPagerLayoutManager(context);

        provinceList.setLayoutManager(provinceLayoutManager);
        provinceList.setAdapter(provinceAdapter);
        cityList.setLayoutManager(cityLayoutManager);
        cityList.setAdapter(cityAdapter);

        bindListeners();

        provinces = (ArrayList<StringTriple>) buildProvinceList();
        provinceAdapter.setData(provinces);

        // Order matters. First the province is marked, then its cities are loaded (or "beijing"'s
        // when no key was given), and only then is initialCity searched for in that list. Example:
        // with an empty key, the "beijing" cities are shown and initialCity is matched among them.
        selectProvince(selectedProvinceKey);
        cityAdapter.setData(!TextUtils.isEmpty(selectedProvinceKey) ? buildCityList(selectedProvinceKey) : buildCityList("beijing"));
        selectCity(initialCity);

        // Location runs only when the caller gave no province key, so an explicit choice is never
        // overridden.
        if (TextUtils.isEmpty(selectedProvinceKey))
            locateUser();
    }

    @Override
    protected String getPageName() {
        return "选择城市";
    }

    public void bindListeners() {
        provinceAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                selectedProvinceIndex = position;
                provinceAdapter.setSelectedPosition(selectedProvinceIndex);
                // The key is saved so that a later city tap reports the province it belongs to.
                selectedProvinceKey = ((StringTriple) provinceAdapter.getItem(position)).second;
                provinceAdapter.notifyDataSetChanged();
                cityAdapter.setData(buildCityList(((StringTriple) provinceAdapter.getItem(position)).second));
            }
        });
        cityAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                selectedCityIndex = position;
                cityAdapter.setSelectedCityPosition(selectedCityIndex);
                cityAdapter.notifyDataSetChanged();
                // Reports the tapped city name and the current province key, then closes the
                // screen. The selection highlight set just before this is therefore shown only
                // briefly.
                EventBus.getDefault().post(new UserEvent(8, "", (String) cityAdapter.getDataList().get(position), selectedProvinceKey));
                getBaseActivity().finish();
            }
        });
    }

    private void loadProvincesJson() {
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = context.getAssets().open("province.json");
            int len = -1;
            // The buffer is sized from available(), and the loop keeps reading until end of
            // stream, decoding each chunk as UTF-8. Any exception ends the method and leaves
            // provincesJson as it was.
            byte[] by = new byte[is.available()];
            while ((len = is.read(by)) != -1) {
                sb.append(new String(by, 0, len, "utf-8"));
            }
            is.close();
            provincesJson = new JSONObject(sb.toString());
        } catch (Exception e) {
        }
    }

    private void loadCitiesJson() {
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = context.getAssets().open("cities.json");
            int len = -1;
            // Same loading steps as for provinces. On any failure citiesJson is left unchanged.
            byte[] by = new byte[is.available()];
            while ((len = is.read(by)) != -1) {
                sb.append(new String(by, 0, len, "utf-8"));
            }
            is.close();
            citiesJson = new JSONObject(sb.toString());
        } catch (Exception e) {
        }
    }

    private List<StringTriple> buildProvinceList() {
        if(provincesJson == null)
            loadProvincesJson();
        // Returns null if the asset still could not be loaded after the retry.
        if (provincesJson == null)
            return null;
        List<StringTriple> provinceList = new ArrayList<>();
        try {
            JSONArray array = provincesJson.getJSONArray("provinces");
            // The "all" entry is added only when the array has entries, and it goes to index 0.
            // Each JSON entry at index i therefore sits at i+1. Example: three provinces give a
            // list of four, with "all" first.
            if (array != null && array.length() > 0) {
                int i = 0;
                for (; i < array.length(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    StringTriple provinceTriple = new StringTriple();
                    provinceTriple.first = jsonObj.optString("province");//用于显示的省份名称
                    provinceTriple.second = jsonObj.optString("key");//用于查询城市列表的key
                    provinceTriple.third = jsonObj.optString("amapProvince");//amap定位返回的省份名称
                    provinceList.add(provinceTriple);
                }
                StringTriple allTriple = new StringTriple();
                allTriple.first = "全部";
                allTriple.second = "all";
                allTriple.third = "全部";
                provinceList.add(0, allTriple);
            }
            // A present but empty array yields an empty list. A missing "provinces" key throws,
            // and the method returns null.
            return provinceList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<String> buildCityList(String provinceKey) {
        if(citiesJson == null)
            loadCitiesJson();
        // Returns null without touching the adapter when the asset is missing or the key is empty.
        if (citiesJson == null || TextUtils.isEmpty(provinceKey))
            return null;
        List<String> cityList = new ArrayList<>();
        try {
            JSONArray array = citiesJson.getJSONArray(provinceKey);
            if (array != null && array.length() > 0) {
                int i = 0;
                for (; i < array.length(); i++) {
                    cityList.add(array.getString(i));
                }
            }
            // Tells the adapter which province the list belongs to before the list is returned, so
            // this happens even before the caller calls setData.
            cityAdapter.setSelectedProvince(provinceKey);
            return cityList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String findProvinceKeyByLocation() {
        // Needs loaded provinces and both located names to be non-empty. It returns the key of the
        // first triple whose third field equals the located province name, and null when there is
        // no match.
        if(provinces.size() > 0 && !TextUtils.isEmpty(locateAmapProvince) && !TextUtils.isEmpty(locateCity)) {
            for(StringTriple province : provinces) {
                if(province.third.equals(locateAmapProvince)) {
                    return province.second;
                }
            }
        }
        return null;
    }

    private void selectProvince(String provinceKey) {
        // Marks the first entry whose key equals provinceKey and scrolls it to the top. When no
        // entry matches, the previous highlight and index stay as they were.
        if(provinces == null || provinces.size() <= 0)
            return;
        for(int i = 0; i < provinces.size(); i++) {
            StringTriple triple = provinces.get(i);
            if(triple.second.equals(provinceKey)) {
                selectedProvinceIndex = i;
                provinceAdapter.setSelectedPosition(selectedProvinceIndex);
                provinceAdapter.notifyDataSetChanged();
                LinearLayoutManager lm = (LinearLayoutManager) provinceList.getLayoutManager();
                lm.scrollToPositionWithOffset(selectedProvinceIndex, 0);
                break;
            }
        }
    }

    private void selectCity(String city) {
        // Matches by exact name against whatever list the adapter holds now, so it must run after
        // the matching cityAdapter.setData call.
        if(TextUtils.isEmpty(city))
            return;
        for(int i = 0; i < cityAdapter.getDataList().size(); i++) {
            String cityName = (String) cityAdapter.getDataList().get(i);
            if(cityName.equals(city)) {
                selectedCityIndex = i;
                cityAdapter.setSelectedCityPosition(selectedCityIndex);
                cityAdapter.notifyDataSetChanged();
                LinearLayoutManager lm = (LinearLayoutManager) cityList.getLayoutManager();
                lm.scrollToPositionWithOffset(selectedCityIndex, 0);
                break;
            }
        }
    }

    private void locateUser() {
        if(locationHelper == null)
            locationHelper = LocationHelper.getInstance();
        LocationTask.LocationListener listener = new LocationTask.LocationListener() {
            @Override
            public void onLocation(LocationTask.LocationInfo location, int type) {
                // The listener removes itself first, so each locateUser call gets at most one
                // callback. It does nothing further once the host is invalid.
                locationHelper.removeListener(this);
                if(isHostInvalid()) {
                    return ;
                }
                if(locationHelper.getLastLocation() == null) {
                    onError(-1);
                } else {
                    locateAmapProvince = locationHelper.getProvinceName();
                    String provinceKey = locationHelper.getProvinceCode();
                    String cityCode = locationHelper.getCityCode();
                    locateCity = locationHelper.getCityName();
                    // A fix is accepted when it has either a province code and name, or a city
                    // code and name. Otherwise it is treated as error -1.
                    if((!TextUtils.isEmpty(provinceKey) && !TextUtils.isEmpty(locateAmapProvince)) ||
                            (!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(locateCity))){
                        applyLocation();
                    } else {
                        onError(-1);
                    }
                }
            }

            @Override
            public void onError(int resultType) {
                locationHelper.removeListener(this);
                if(isHostInvalid()) {
                    return ;
                }
                showLocateFailure(resultType);
            }
        };

        locationHelper.addListener(listener);
        locationHelper.startLocation(getActivity());
    }

    private void applyLocation() {
        // Runs only when the city list already holds entries from the first fill in onViewCreated.
        // When no province matches, the province key becomes null and the "beijing" cities are
        // shown.
        if(cityAdapter != null && cityAdapter.getDataList().size() > 0) {
            selectedProvinceKey = findProvinceKeyByLocation();
            selectProvince(selectedProvinceKey);
            cityAdapter.setData(!TextUtils.isEmpty(selectedProvinceKey) ?
                    buildCityList(selectedProvinceKey) :
                    buildCityList("beijing"));
            selectCity(locateCity);
            ToastUtils.makeToast(getContext(), "点击城市确认选择", 0);
        }
    }

    private void showLocateFailure(int errorType) {
        // Result types 12 and 13 get their own message. Every other type, including the -1 raised
        // in onLocation, gets the general message.
        if (errorType == 12 || errorType == 13) {
            ToastUtils.makeToast(getContext(), "获取定位失败，请开启定位权限", 0);
            return;
        }
        ToastUtils.makeToast(getContext(), "获取定位失败，请手动选择地区", 0);
    }
}
