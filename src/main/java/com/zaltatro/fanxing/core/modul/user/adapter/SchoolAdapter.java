/*
 * Lists schools in two sections: a short leading list held in schools, under a header for the
 * current school or for the selection history, followed by the full list in the base dataList,
 * with a letter shown above the first school of each letter group. letterIndex maps the first
 * pyKey character to the adapter position where that group starts, so it has to be rebuilt
 * whenever either list changes. In search mode the leading section and the letter headers are
 * dropped and dataList is shown alone. getItemViewType picks the section for a position, and
 * getSchool turns an adapter position into the matching entity.
 */
package com.zaltatro.fanxing.core.modul.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.SchoolEntity;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchoolAdapter extends ViewHolderAdapter {

    /**
     * Maps the first pyKey character to the adapter position of the first school starting with it,
     * already shifted by the size of the leading section.
     */
    private HashMap<String, Integer> letterIndex = new HashMap<>();
    /**
     * Read by getItemCount and getItemViewType without a null check, so setSchools must run before
     * the adapter is bound; an empty list is allowed.
     */
    private List<SchoolEntity> schools;
    
    public  List<SchoolEntity> searchResults = new ArrayList<>();
    private String        selectedSchool;
    private Context       context;
    /**
     * When true, only dataList is shown, with no leading section and no letter headers.
     */
    private boolean       searching = false;
    private boolean       fromUserInfo = false;
    
    public SchoolAdapter(Context context) {
        this.context = context;
        buildLetterIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSchoolViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder)holder,position);
    }

    public void setSelectedSchool(String selectSchool){
        this.selectedSchool = selectSchool;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a row of the leading section, and type 1 is a dataList row or any row while
        // searching. Example: with 2 leading schools and no search, positions 0 and 1 are type 0
        // and position 2 onward is type 1.
        if(!schools.isEmpty() && !searching
                && position >= 0
                && position < schools.size()){
            return 0;
        }
        return 1;
    }

    public BaseViewHolder<SchoolEntity> createSchoolViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nl, parent, false);
        return new SchoolViewHolder(v);
    }

    /**
     * 设置绑定数据
     */
    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        super.bindItem(holder, position);
        SchoolViewHolder schoolViewHolder = (SchoolViewHolder)holder;
        if(getItemViewType(position) == 0){
            schoolViewHolder.schoolName.setText(schools.get(position).school);
            // Only the first leading row shows a header; fromUserInfo picks the current-school
            // text, otherwise the selection-history text is used.
            if(position == 0){
                schoolViewHolder.letterLabel.setVisibility(View.VISIBLE);
                if(fromUserInfo){
                    schoolViewHolder.letterLabel.setText("当前学校");
                }else {
                    schoolViewHolder.letterLabel.setText("选择历史");
                }
            }else{
                schoolViewHolder.letterLabel.setVisibility(View.GONE);
            }
            schoolViewHolder.checkIcon.setVisibility(View.GONE);
        }else{
            String current = getSchool(position).school;
            // Selection is decided by equal school names, not by position.
            boolean select = current.equals(selectedSchool);
            schoolViewHolder.schoolName.setText(current);
            schoolViewHolder.descText.setVisibility(TextUtils.isEmpty(getSchool(position).schoolDesc)?
                    View.GONE : View.VISIBLE);
            if (select) {
                schoolViewHolder.schoolName.setTextColor(Color.parseColor("#00D2E6"));
                schoolViewHolder.descText.setTextColor(Color.parseColor("#00D2E6"));
                schoolViewHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                schoolViewHolder.schoolName.setTextColor(Color.WHITE);
                schoolViewHolder.checkIcon.setVisibility(View.GONE);
                schoolViewHolder.descText.setTextColor(Color.parseColor("#7FFFFFFF"));
            }
            // A letter shows only above the first school of its group. The letter is the first
            // pyKey character upper-cased, and '$' gets no header.
            if(!searching && isFirstOfLetter(position)){
                String letterText = getSchool(position).pyKey.substring(0, 1).toUpperCase();
                if("$".equalsIgnoreCase(letterText)){
                    schoolViewHolder.letterLabel.setVisibility(View.GONE);
                }else {
                    schoolViewHolder.letterLabel.setVisibility(View.VISIBLE);
                    schoolViewHolder.letterLabel.setText(letterText);
                }
            }else{
                schoolViewHolder.letterLabel.setVisibility(View.GONE);
            }
        }
    }

    class SchoolViewHolder extends  BaseViewHolder{

        private TextView  schoolName;
        private ImageView checkIcon;
        private TextView  letterLabel;
        private TextView  descText;

        @Override
        public void bindData(Object data) {
            bindSchool((SchoolEntity) data);
        }

        public SchoolViewHolder(View itemView) {
            super(itemView);
            schoolName = (TextView)itemView.findViewById(R.id.auh);
            checkIcon = (ImageView) itemView.findViewById(R.id.auc);
            letterLabel = (TextView) itemView.findViewById(R.id.aug);
            descText = (TextView) itemView.findViewById(R.id.aui);
        }
        
        public void bindSchool(SchoolEntity data){
        }
    }

    public void setSchools(List<SchoolEntity> mColleage) {
        this.schools = mColleage;
        // The index must be rebuilt because its positions are offset by schools.size().
        buildLetterIndex();
        notifyDataSetChanged();
    }

    @Override
    public void setData(List data) {
        super.setData(data);
        buildLetterIndex();
    }

    @Override
    public int getItemCount() {
        // Example: 2 leading schools and 50 in dataList give 52 rows, or 50 while searching.
        return searching ? dataList.size() : schools.size() + dataList.size();
    }

    public SchoolEntity getSchool(int position){
        // Positions outside the current row count give null.
        if(position < 0 || position >= getItemCount()) return null;
        // When not searching and a leading section exists, positions past it map back into
        // dataList. Example: with 2 leading schools, position 5 reads dataList index 3.
        if(!schools.isEmpty() && position >= schools.size() && !searching){
            return (SchoolEntity) dataList.get(position - schools.size());
        }else if(!schools.isEmpty() && position < schools.size() && !searching){
            return schools.get(position);
        }
        // While searching, or when the leading section is empty, positions index dataList
        // directly.
        return (SchoolEntity) dataList.get(position);
    }

    private void buildLetterIndex(){
        letterIndex.clear();
        if(dataList != null && !dataList.isEmpty()) {
            for (int i = 0; i < dataList.size(); i++) {
                SchoolEntity schoolEntity = (SchoolEntity) dataList.get(i);
                // Keys use the raw first character, so lookups through getLetterPosition must
                // match its case. Example: 2 leading schools and dataList keys starting a, a, b
                // give a→2 and b→4.
                if (letterIndex.get(schoolEntity.pyKey.substring(0, 1)) == null) {
                    // Marks the entity that opens a letter group.
                    schoolEntity.isFirst = true;
                    if(!schools.isEmpty()) {
                        letterIndex.put(schoolEntity.pyKey.substring(0, 1), schools.size() + i);
                    }else{
                        letterIndex.put(schoolEntity.pyKey.substring(0, 1), i);
                    }
                }
            }
        }
    }

    public int getLetterPosition(String searchLetter){
        // Returns -1 when no school starts with that letter.
        return (letterIndex != null && letterIndex.containsKey(searchLetter))?letterIndex.get(searchLetter):-1;
    }

    public boolean isFirstOfLetter(int position){
        // Scans all map values, so the cost grows with the number of distinct letters.
        return letterIndex != null && letterIndex.containsValue(position);
    }
    
    /**
     * Triggers a full rebind, since the row count, the item types and the headers all change with
     * this flag.
     */
    public void setSearching(boolean search){
        this.searching = search;
        notifyDataSetChanged();
    }
    
    public boolean isSearching(){
        return this.searching;
    }

    @Override
    public Object getItem(int position){
        return getSchool(position);
    }

    /**
     * Chooses the header text of the first leading row; it takes effect on the next bind.
     */
    public void setFromUserInfo(boolean fromUserInfo){
        this.fromUserInfo = fromUserInfo;
    }

}
