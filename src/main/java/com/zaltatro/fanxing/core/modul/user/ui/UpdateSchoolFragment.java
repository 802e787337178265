/*
 * Lets the user pick a school from a list grouped by pinyin initial, then reports the choice
 * through EventBus and closes the activity. loadSchools first hands any "default" names from the
 * arguments to the adapter. Then, on an io thread, it builds the full list from the bundled
 * schools.json, where each province key from CityPickerPopup holds one JSON array, sorts it by
 * pyKey and keeps it in the SchoolRecordCache singleton, so later openings skip parsing. Scrolling
 * keeps LetterListView's highlighted letter in step with the top rows, and touching a letter
 * scrolls to that section. A search mode filters the cached list by substring, and picking a city
 * swaps the adapter to that province's schools.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.modul.user.adapter.SchoolAdapter;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.modul.user.helper.SchoolRecordCache;
import com.zaltatro.fanxing.core.modul.user.entity.SchoolEntity;
import com.zaltatro.fanxing.core.modul.user.entity.StringTriple;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.widget.LetterListView;
import com.zaltatro.shortvideo.widget.LoadView;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements OnCitySelectedListener so the province picker popup can call back into
 * onCitySelected. Subclasses can narrow or react to the list through isSchoolExcluded,
 * filterSchools and onDataLoaded.
 */
public class UpdateSchoolFragment extends BaseFragment implements CityPickerPopup.OnCitySelectedListener {

    public static String collegeArgKey = "colleage";
    /**
     * Argument keys that loadSchools reads for the starting city and province; the province also
     * goes into the event posted when a school is picked.
     */
    public static String cityArgKey = "city";
    public static String provinceArgKey = "province_key";

    private TextView titleView;
    private View headerView;
    private View cityPanel;
    private TextView cityTextView;
    protected RecyclerView schoolRecyclerView;
    protected LetterListView letterListView;

    protected SchoolAdapter schoolAdapter;
    protected LinearPagerLayoutManager layoutManager;

    private CityPickerPopup provincePicker;
    private JSONObject schoolsJson;
    /**
     * True while the province picker popup is showing; every toggle path updates it together with
     * the arrow drawable (a8w when open, a8v when closed) and cityPanel's visibility.
     */
    private boolean cityExpanded;

    private String cityName;

    //搜索Layout
    private LinearLayout searchLayout;
    //取消
    private TextView cancelButton;
    private EditText searchEditText;
    private TextView hintView;
    //搜索ICON
    private View searchIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.collegeshortvideo.R.layout.qb, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchLayout = (LinearLayout) view.findViewById(com.zaltatro.collegeshortvideo.R.id.b36);
        cancelButton = (TextView) view.findViewById(com.zaltatro.collegeshortvideo.R.id.b38);
        searchEditText = (EditText) view.findViewById(com.zaltatro.collegeshortvideo.R.id.b37);
        hintView = (TextView) view.findViewById(com.zaltatro.collegeshortvideo.R.id.b35);
        searchIcon = view.findViewById(com.zaltatro.collegeshortvideo.R.id.b34);
        //设置搜索Hint背景
        Drawable drawable = getResources().getDrawable(com.zaltatro.collegeshortvideo.R.drawable.ac7);
        // setAlpha takes 0 to 255, so 60 leaves the icon at roughly a quarter opacity; bounds are
        // set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws
        // with the bounds as given.
        drawable.setAlpha(60);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        hintView.setCompoundDrawables(drawable, null, null, null);
        //绑定搜索监听
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering search: jump to the top, hide the letter index and search icon, and put
                // the adapter in search mode before opening the keyboard on the focused field.
                schoolRecyclerView.scrollToPosition(0);
                searchLayout.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                searchIcon.setVisibility(View.GONE);
                letterListView.setVisibility(View.GONE);
                schoolAdapter.setSearching(true);
                showKeyboard();
            }
        });
        //绑定取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving search undoes each step of the search icon handler; setText(null) also
                // fires the watcher below with empty text, which matches every cached school, and
                // the index is reset to A.
                hideKeyboard();
                schoolRecyclerView.scrollToPosition(0);
                searchEditText.clearFocus();
                searchEditText.setText(null);
                searchLayout.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
                letterListView.setVisibility(View.VISIBLE);
                schoolAdapter.setSearching(false);
                letterListView.selectLetter("A");
            }
        });

        titleView = (TextView) view.findViewById(com.zaltatro.collegeshortvideo.R.id.b1j);
        headerView = view.findViewById(com.zaltatro.collegeshortvideo.R.id.jv);
        cityPanel = view.findViewById(com.zaltatro.collegeshortvideo.R.id.b3_);
        cityTextView = (TextView) view.findViewById(com.zaltatro.collegeshortvideo.R.id.b32);
        schoolRecyclerView = (RecyclerView) view.findViewById(com.zaltatro.collegeshortvideo.R.id.ac);
        letterListView = (LetterListView) view.findViewById(com.zaltatro.collegeshortvideo.R.id.b39);

        provincePicker = new CityPickerPopup(getContext());
        provincePicker.setListener(this);

        schoolAdapter = new SchoolAdapter(getContext());
        layoutManager = new LinearPagerLayoutManager(getContext());
        schoolRecyclerView.setLayoutManager(layoutManager);
        schoolRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        schoolRecyclerView.setAdapter(schoolAdapter);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();

        // Sizes the header spacer to the status bar height so the content starts below the status
        // bar.
        lp.height = AndroidUtils.getStatusBarHeightFromWindow(mActivity);
        headerView.setLayoutParams(lp);

        view.findViewById(com.zaltatro.collegeshortvideo.R.id.b1i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().finish();
            }
        });
        cityPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cityPanel is visible only while the picker is open, so tapping it works like a
                // tap outside: it closes the picker and restores the collapsed arrow.
                cityExpanded = false;
                provincePicker.dismiss();
                cityTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.zaltatro.collegeshortvideo.R.drawable.a8v, 0);
                cityTextView.setCompoundDrawablePadding(AndroidUtils.dpToPx(mActivity, 10.0f));
                cityPanel.setVisibility(View.GONE);
            }
        });
        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the picker open or closed; when opening, it is anchored to the parent of
                // the tapped city text.
                if (!cityExpanded) {
                    cityExpanded = true;
                    cityTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.zaltatro.collegeshortvideo.R.drawable.a8w, 0);
                    cityTextView.setCompoundDrawablePadding(AndroidUtils.dpToPx(mActivity, 10.0f));
                    provincePicker.show((View) v.getParent());
                    cityPanel.setVisibility(View.VISIBLE);
                } else {
                    cityExpanded = false;
                    cityTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.zaltatro.collegeshortvideo.R.drawable.a8v, 0);
                    cityTextView.setCompoundDrawablePadding(AndroidUtils.dpToPx(mActivity, 10.0f));
                    provincePicker.dismiss();
                    cityPanel.setVisibility(View.GONE);
                }
            }
        });
        schoolAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                SchoolEntity entity = schoolAdapter.getSchool(position);
                // Null rows and rows rejected by isSchoolExcluded are ignored, and the screen
                // stays open.
                if (entity != null && !isSchoolExcluded(entity)) {
                    schoolAdapter.notifyDataSetChanged();
                    // The school's own province, when present, replaces the one from the arguments
                    // or the picker.
                    if (!TextUtils.isEmpty(entity.province)) {
                        provinceName = entity.province;
                    }
                    // With no "source" argument the event is code 7 carrying school, city and
                    // province; with one, it is code 12 carrying only the school name plus the
                    // source.
                    String source = getArguments().getString("source");
                    if (TextUtils.isEmpty(source)) {
                        EventBus.getDefault().post(new UserEvent(7, entity.school, entity.city, provinceName));
                    } else {
                        UserEvent event = new UserEvent(12, entity.school);
                        event.setSource(source);
                        EventBus.getDefault().post(event);
                    }
                    getBaseActivity().finish();
                }
            }
        });
        schoolRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                // Starting a drag while in search mode hides the keyboard.
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (schoolAdapter.isSearching()) {
                        hideKeyboard();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (schoolAdapter != null) {
                    int count = schoolAdapter.getDataList().size();
                    int first = layoutManager.findFirstVisibleItemPosition();
                    if (count > 0) {
                        // The letter comes from the row after the first visible one, except at the
                        // very top or when that row would be past the end; e.g. with 100 rows and
                        // first visible 5, row 6 decides, while first visible 0 keeps row 0.
                        if (first + 1 < count && first != 0) {
                            first += 1;
                        }

                        SchoolEntity entity = schoolAdapter.getSchool(first);
                        if (entity != null && entity.pyKey != null && !TextUtils.isEmpty(entity.pyKey)) {
                            // Only the first character of pyKey counts, uppercased; anything
                            // outside A to Z, such as a digit, maps to the "#" section.
                            String letter = entity.pyKey.substring(0, 1);
                            if (!TextUtils.isEmpty(letter)) {
                                letter = letter.toUpperCase();
                                if (!letter.matches("[A-Z]")) {
                                    letter = "#";
                                }
                                // currentLetter holds the last letter applied, so selectLetter
                                // runs only when the section changes, not on every scroll event.
                                if (!letter.equals(currentLetter)) {
                                    letterListView.selectLetter(letter);
                                }
                                currentLetter = letter;
                            }
                        }
                    }
                }
            }
        });

        // The touched letter arrives as showError's argument; getLetterPosition returns -1 when no
        // row matches it, and the list then stays put, otherwise offset 0 puts that section's
        // first row at the top.
        letterListView.setOnTouchingLetterChangedListener(new LoadView() {

            @Override
            public void showError(String errorMessage) {
                int position = schoolAdapter.getLetterPosition(errorMessage);
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }

            @Override
            public void showLoading() {

            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-sensitive substring test over the full cached list, not the
                // current adapter data, so an empty query matches every school. Hits are gathered
                // in the adapter's searchResults, passed to setData, and then searchResults is
                // cleared before the next keystroke.
                String text = s.toString();
                List<SchoolEntity> datas = SchoolRecordCache.getInstance().getSchools();
                for (SchoolEntity data : datas) {
                    if (data.school.contains(text)) {
                        schoolAdapter.searchResults.add(data);
                    }
                }
                schoolAdapter.setData(schoolAdapter.searchResults);
                schoolAdapter.searchResults.clear();


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loadSchools();
    }

    /**
     * Hook for subclasses: returning true makes a row do nothing in the item click handler; here
     * no school is excluded.
     */
    protected boolean isSchoolExcluded(SchoolEntity entity) {
        return false;
    }

    /**
     * Last section letter pushed to letterListView; it starts empty so the first scroll always
     * selects one.
     */
    protected String currentLetter = "";
    protected boolean searchActive = false;
    private String provinceName;
    private List<SchoolEntity> schoolList = new ArrayList<>();

    /**
     * Hook applied to the full list before display; it runs on the Rx io thread inside
     * loadSchools, so overrides must not touch views.
     */
    protected List<SchoolEntity> filterSchools(List<SchoolEntity> schools) {
        return schools;
    }

    /**
     * Hook called on the main thread after the loaded list has been set on the adapter.
     */
    protected void onDataLoaded() {

    }

    /**
     * 加载高校列表
     */

    private void loadSchools() {
        // Arguments are read without a null check, so the fragment expects an arguments Bundle.
        // Each "default" name becomes a bare entity passed through setSchools, separate from the
        // list later set with setData.
        cityName = getArguments().getString(cityArgKey);
        provinceName = getArguments().getString(provinceArgKey);
        ArrayList<String> defaultList = getArguments().getStringArrayList("default");
        if (null != defaultList && defaultList.size() > 0) {
            for (String s : defaultList) {
                SchoolEntity entity = new SchoolEntity();
                entity.school = s;
                schoolList.add(entity);
            }
        }

        boolean isFromUserInfo = getArguments().getBoolean("from_user_info", false);
        // When opened from user info, the first default entry is tagged with the argument city and
        // province.
        if (isFromUserInfo && !schoolList.isEmpty()) {
            schoolList.get(0).city = cityName;
            schoolList.get(0).province = provinceName;
        }
        schoolAdapter.setFromUserInfo(isFromUserInfo);
        schoolAdapter.setSchools(schoolList);
        // Parsing and sorting run on an io thread and the result is applied on the main thread;
        // errors are printed only when DebugLog.debug is set, and the adapter keeps whatever it
        // already had.
        rx.Observable.just("").subscribeOn(Schedulers.io()).map(new Func1() {

                    @Override
                    public Object call(Object input) {
                        List<SchoolEntity> schools = loadSchoolList(provinceName, cityName);
                        return filterSchools(schools);
                    }

                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {

                    @Override
                    public void call(Object result) {
                        List<SchoolEntity> schools = (List<SchoolEntity>) result;
                        schoolAdapter.setData(schools);
                        schoolAdapter.notifyDataSetChanged();
                        onDataLoaded();
                    }
                }, new Action1() {

                    @Override
                    public void call(Object error) {
                        if (DebugLog.debug) {
                            ((Throwable) error).printStackTrace();
                        }
                    }
                });
    }

    private List<SchoolEntity> loadSchoolList(String province, String city) {
        // Builds the list only while the shared cache is empty; once it is filled, later calls
        // from any instance return the cached list without reading schools.json.
        if (SchoolRecordCache.getInstance().getSchools().isEmpty()) {
            List<SchoolEntity> allData = new ArrayList<>();
            List<StringTriple> provinceEntityList = provincePicker.getProvinces();
            for (StringTriple provinceEntity : provinceEntityList) {
                // Each province's second value is the key of its array in schools.json; a province
                // for which parseSchools returns null is skipped.
                List<SchoolEntity> schools = parseSchools(provinceEntity.second, city);
                if (schools != null) {
                    allData.addAll(schools);
                }
            }
            Collections.sort(allData, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareSchools((SchoolEntity) lhs, (SchoolEntity) rhs);
                }

                public int compareSchools(SchoolEntity chat, SchoolEntity chat1) {
                    // pyKey is already uppercased by parseSchools and, coming from optString, is
                    // not null, so this orders the list by letter section as the scroll listener
                    // expects.
                    return chat.pyKey.compareTo(chat1.pyKey);
                }


            });
            SchoolRecordCache.getInstance().setSchools(allData);
        }
        return SchoolRecordCache.getInstance().getSchools();
    }


    private void loadSchoolsJson() {
        try {
            StringBuffer sb = new StringBuffer();
            // Reads the whole asset into a buffer first sized from available(), decodes it as
            // UTF-8 and parses it. Any failure is swallowed and leaves schoolsJson null, so the
            // next parseSchools call tries again.
            InputStream is = getContext().getAssets().open("schools.json");
            int len = -1;
            byte[] by = new byte[is.available()];
            while ((len = is.read(by)) != -1) {
                sb.append(new String(by, 0, len, "utf-8"));
            }
            is.close();
            schoolsJson = new JSONObject(sb.toString());
        } catch (Exception e) {

        }
    }

    private List<SchoolEntity> parseSchools(String key, String city) {
        // The JSON is loaded lazily on first use.
        if (schoolsJson == null) {
            loadSchoolsJson();
        }
        if (schoolsJson != null && !TextUtils.isEmpty(key)) {
            final List<SchoolEntity> list = new ArrayList<>();

            try {
                // getJSONArray throws when the key is absent or not an array; that is caught below
                // and the method returns null, while an array with no entries yields an empty
                // list.
                JSONArray array = schoolsJson.getJSONArray(key);

                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        SchoolEntity entity = new SchoolEntity();
                        entity.school = object.optString("school");
                        entity.city = object.optString("city");
                        // Uppercasing here means the sort and the scroll listener see pyKey in a
                        // single case.
                        entity.pyKey = object.optString("pyKey").toUpperCase();
                        list.add(entity);

                    }
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return null;
    }

    @Override
    public void onCitySelected(String fullName, String code, String cityName) {
        // Called by the picker: the chosen province name is kept for the event posted on item
        // click, and the adapter shows only that province's schools, parsed by code, while the
        // cache and search still use the full list. The panel and arrow return to the collapsed
        // state, matching cityExpanded being false.
        provinceName = fullName;
        cityExpanded = false;
        schoolAdapter.setData(parseSchools(code, cityName));
        cityTextView.setText(cityName);
        cityPanel.setVisibility(View.GONE);
        cityTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.zaltatro.collegeshortvideo.R.drawable.a8v, 0);
        cityTextView.setCompoundDrawablePadding(AndroidUtils.dpToPx(mActivity, 10.0f));

    }

    @Override
    protected String getPageName() {
        return "修改学校";
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when a view in the activity has focus, because the window token comes from
        // that view; HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED.
        if (getActivity().getCurrentFocus() != null && imm != null) {
            try {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示软键盘
     */
    public void showKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the current state, so it opens the keyboard only if it is
            // hidden at the time of the call.
            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
