/*
 * Supplies identity type names to a wheel widget, drawing the item at selectedIndex as black HTML
 * text and the others as plain text.
 */
package com.zaltatro.fanxing.modul.auth.identity;

import android.content.Context;
import android.text.Html;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.widget.wheel.AbstractWheelTextAdapter;
import com.zaltatro.fanxing.modul.auth.entity.IdentityTypeEntity;

import java.util.List;

public class IdentityTypeAdapter extends AbstractWheelTextAdapter {

    private List<IdentityTypeEntity> types;
    /**
     * Starts at 1, so the second item is highlighted until setSelectedIndex is called; that setter
     * does not refresh the wheel by itself.
     */
    private int selectedIndex = 1;

    public IdentityTypeAdapter(Context context) {
        super(context, R.layout.et, 0);
        setItemTextResource(R.id.jy);
    }

    public void setTypes(List<IdentityTypeEntity> data) {
        types = data;
        // Notifies the wheel so it re-reads the count and the texts after the list is replaced; a
        // null list gives a count of 0.
        notifyDataChangedEvent();
    }

    @Override
    public int getItemsCount() {
        return (types != null) ? types.size() : 0;
    }

    @Override
    protected CharSequence getItemText(int position) {
        return (selectedIndex == toDataIndex(position))
                ? Html.fromHtml("<font color=\"#000000\">" + types.get(toDataIndex(position)).getTypeName() + "</font>")
                : types.get(toDataIndex(position)).getTypeName();
    }

    /**
     * Identity mapping: a wheel position equals a list index.
     */
    public int toDataIndex(int position) {
        return position;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
