/*
 * Shows a two-column popup for picking a province and then a city, backed by two JSON files read
 * from the app assets. The constructor parses both files and wires one RecyclerView per column.
 * show() refills the province column and fills the city column from the last chosen province, or
 * from a fixed default key before any province click. A province click stores that province's key
 * and name and reloads the city column. A city click passes values held by the city adapter to the
 * listener and closes the popup; getCities is what stores the key and name in that adapter, so the
 * listener sees whatever the last getCities call set.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.modul.user.adapter.CityAdapter;
import com.zaltatro.fanxing.core.modul.user.adapter.ProvinceAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.StringTriple;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择器 
 *  
 */
public class CityPickerPopup {
	
	private RecyclerView provinceRecycler;
	private RecyclerView cityRecycler;
	private CityAdapter cityAdapter;
	private ProvinceAdapter provinceAdapter;
	private PopupWindow popupWindow;
	private Context context;
	
	private int offsetX=0;
	private int offsetY=0;
	
	private JSONObject provincesJson;
	private JSONObject citiesJson;
	private String selectedProvinceKey;
	private String selectedProvinceName;
	/**
	 * Both indexes start at -1 until the first click in their column; after that they hold the
	 * clicked position, which is handed to the matching adapter as its selected position.
	 */
	private int selectedProvinceIndex=-1;
	private int selectedCityIndex=-1;
	private OnCitySelectedListener listener;
	
	/**
	 * Both assets are parsed before the view is built; if either fails, its JSON field stays null
	 * and getProvinces or getCities tries loading again on first use.
	 */
	public CityPickerPopup(Context context) {
		this.context = context;
		loadProvinces();
		loadCities();
		View view = LayoutInflater.from(context).inflate(R.layout.nm, null);
		provinceRecycler = (RecyclerView) view.findViewById(R.id.auj);
		cityRecycler = (RecyclerView) view.findViewById(R.id.auk);
		cityAdapter =  new CityAdapter(this.context);
		provinceAdapter = new ProvinceAdapter(this.context);
		
		LinearPagerLayoutManager cityLayoutManager = new LinearPagerLayoutManager(context);
		LinearPagerLayoutManager provinceLayoutManager = new LinearPagerLayoutManager(context);
		
		provinceRecycler.setLayoutManager(provinceLayoutManager);
		provinceRecycler.setAdapter(provinceAdapter);
		cityRecycler.setLayoutManager(cityLayoutManager);
		cityRecycler.setAdapter(cityAdapter);
		bindListeners();
		// The popup spans the full display width and is a fixed 350 dp tall.
		popupWindow = new PopupWindow(view, AndroidUtils.getDisplayWidth(this.context), AndroidUtils.dpToPx(this.context, 350));
	}
	
	public void bindListeners() {
		provinceAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View itemView, int position) {
				selectedProvinceIndex = position;
				provinceAdapter.setSelectedPosition(selectedProvinceIndex);
				// getProvinces puts the lookup key in second and the display name in first, so the
				// key is what getCities uses to find this province's city array.
				selectedProvinceKey = ((StringTriple) provinceAdapter.getItem(position)).second;
				selectedProvinceName = ((StringTriple) provinceAdapter.getItem(position)).first;
				provinceAdapter.notifyDataSetChanged();
				// getCities also writes the key and name into cityAdapter; if the key has no array
				// in the cities JSON it returns null and the column gets null data.
				cityAdapter.setData(getCities(selectedProvinceKey, selectedProvinceName));
			}
		});
		
		cityAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View itemView, int position) {
				selectedCityIndex = position;
				cityAdapter.setSelectedCityPosition(selectedCityIndex);
				cityAdapter.notifyDataSetChanged();
				if (listener != null) {
					// The first two arguments come from the state the last getCities call left in
					// cityAdapter; the third is the city string at the clicked row.
					listener.onCitySelected(cityAdapter.getSelectedCity(), cityAdapter.getSelectedProvince(), (String) cityAdapter.getDataList().get(position));
				}
				// The popup closes after every city click, whether or not a listener is set.
				dismiss();
			}
		});
	}
	
	public interface OnCitySelectedListener {
		public void onCitySelected(String selectedCity, String selectedProvinceKey, String selectedCityKey);
	}
	
	public void setListener(OnCitySelectedListener listener) {
		this.listener = listener;
	}
	
	public void dismiss() {
		popupWindow.dismiss();
	}

	
	/**
	 * The province list is rebuilt from the JSON on every show, while the chosen province fields
	 * survive between shows, so a reopened popup lists the cities of the last chosen province;
	 * until one is clicked, the "beijing" key is used.
	 */
	public void show(View anchor) {
		provinceAdapter.setData(getProvinces());
		cityAdapter.setData(TextUtils.isEmpty(selectedProvinceKey) ? getCities("beijing", "北京市") : getCities(selectedProvinceKey, selectedProvinceName));
		popupWindow.showAsDropDown(anchor, offsetX, offsetY);
		popupWindow.update();
	}
	
	/**
	 * The buffer is sized from available() and the loop appends decoded chunks until read returns
	 * -1; any exception is swallowed and provincesJson stays null.
	 */
	private void loadProvinces(){
		try {
	       	 StringBuffer sb;
	       	 sb = new StringBuffer();
	       
	       	 InputStream is=this.context.getAssets().open("province.json");
	       	 byte[] by=new byte[is.available()];

	       	 int len = -1; 
	       	 while((len=is.read(by))!=-1)
	       	 {
	       	  sb.append(new String(by,0,len,"utf-8"));
	       	 }
	       	 is.close();
	       	 provincesJson = new JSONObject(sb.toString());
	       	} catch (Exception e) {
	      }
	}
	
	/**
	 * Same reading pattern as loadProvinces; on any failure citiesJson stays null.
	 */
	private void loadCities(){
		try {
	       	 StringBuffer sb;
	       	 sb = new StringBuffer();
	       
	       	 InputStream is=this.context.getAssets().open("cities.json");
	       	 byte[] by=new byte[is.available()];

	       	 int len = -1; 
	       	 while((len=is.read(by))!=-1)
	       	 {
	       	  sb.append(new String(by,0,len,"utf-8"));
	       	 }
	       	 is.close();
	       	 citiesJson = new JSONObject(sb.toString());
	       	} catch (Exception e) {
	      }
	}
	
	/**
	 * Maps each object in the "provinces" array to a triple of province, key and amapProvince, and
	 * optString turns a missing field into an empty string; for example
	 * {"provinces":[{"province":"A","key":"a"}]} gives one triple ("A","a",""). An empty array
	 * gives an empty list, while unloaded JSON or a missing "provinces" array gives null.
	 */
	public List<StringTriple> getProvinces() {
		if (provincesJson == null) {
			loadProvinces();
		}
		if (provincesJson != null) {
			List<StringTriple> list = new ArrayList<StringTriple>();
	        try {
	                JSONArray arr = provincesJson.getJSONArray("provinces");
	                if(arr != null && arr.length() > 0){
	                        for(int i = 0 ; i<arr.length() ; i++){
	                                JSONObject o = arr.getJSONObject(i);
	                                StringTriple tmp = new StringTriple();
	                                tmp.first = o.optString("province");
	                                tmp.second = o.optString("key");
	                                tmp.third = o.optString("amapProvince");
	                                list.add(tmp);
	                        }
	                }
	                return list;
	        } catch (JSONException e) {
	                e.printStackTrace();
	        }
			
		}
        return null;
	}
	
	/**
	 * Returns the strings stored under key in the cities JSON. It returns null when the JSON could
	 * not be loaded, the key is empty, or the key has no array. The cityAdapter selection is
	 * updated only when the lookup succeeds.
	 */
	private List<String> getCities(String key,String province) {
		if (citiesJson == null) {
			loadCities();
		}
		if (citiesJson != null && !TextUtils.isEmpty(key)) {
			List<String> list = new ArrayList<String>();
	        try {
	                JSONArray arr = citiesJson.getJSONArray(key);
	                if(arr != null && arr.length() > 0){
	                        for(int i = 0 ; i<arr.length() ; i++){
	                                list.add(arr.getString(i));
	                        }
	                }
	                cityAdapter.setSelectedProvince(key);
	                cityAdapter.setSelectedCity(province);
	                return list;
	        } catch (JSONException e) {
	                e.printStackTrace();
	        }
			
		}
        return null;
	}
}
