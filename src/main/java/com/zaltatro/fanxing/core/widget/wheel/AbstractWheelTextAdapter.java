/*
 * Supplies the row views of a wheel and tells the wheels that use it when its items change.
 * Subclasses give the count and the text of each index. getItem builds a fresh view for one index
 * from the two resource ids and fills its text from getItemText. Wheels register a Runnable, and
 * notifyDataChangedEvent runs each registered one.
 */
package com.zaltatro.fanxing.core.widget.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a WheelView its rows: each row is the layout itemResource (a plain TextView when 0) whose
 * text view itemTextResource (the row itself when 0) shows getItemText(index).
 */
public abstract class AbstractWheelTextAdapter {
    protected final Context context;
    private final int itemResource;
    private int itemTextResource;
    /**
     * Runnables of the wheels showing this adapter; register and unregister are package-private,
     * so only classes of this package add or remove them.
     */
    private final List<Runnable> observers = new ArrayList<Runnable>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * Builds a new view on every call; when itemTextResource names no TextView in the layout, the
     * row comes back without any text set.
     */
    public View getItem(int index, ViewGroup parent) {
        View view;
        if (itemResource == 0) {
            view = new TextView(context);
        } else {
            view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView text = null;
        if (itemTextResource != 0) {
            View v = view.findViewById(itemTextResource);
            if (v instanceof TextView) {
                text = (TextView) v;
            }
        } else if (view instanceof TextView) {
            text = (TextView) view;
        }
        if (text != null) {
            text.setText(getItemText(index));
        }
        return view;
    }

    void registerObserver(Runnable observer) {
        observers.add(observer);
    }

    void unregisterObserver(Runnable observer) {
        observers.remove(observer);
    }

    /**
     * The items changed; wheels showing them are rebuilt.
     */
    protected void notifyDataChangedEvent() {
        // Loops over a copy so that an observer may register or unregister during the loop without
        // a ConcurrentModificationException.
        for (Runnable observer : new ArrayList<Runnable>(observers)) {
            observer.run();
        }
    }
}
