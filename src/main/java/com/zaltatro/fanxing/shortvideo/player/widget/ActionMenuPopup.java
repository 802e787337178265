/*
 * Shows a horizontal popup menu whose items come from MenuFactory, plus a delete item for some
 * video types. The constructor builds the menu, inflates the popup layout and adds one clickable
 * view per menu item, tagging each view with its menu index. Callers pass the anchor view and the
 * list position through the setters before the menu is used. A click dismisses the popup and hands
 * the chosen item, that position and that anchor to the listener.
 */
package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 弹出菜单
 */

public class ActionMenuPopup extends PopupWindow implements View.OnClickListener {

    /**
     * 弹出窗口显示view
     */
    private View contentView;

    /**
     * 菜单项集合
     */
    private Menu menu;
    private int position;
    private View anchorView;
    private MenuItemClickListener actionListener;//监听器
    private LayoutInflater inflater;  //layout加载器
    private ViewGroup menuContainer;//菜单栏容器
    private int selectedIndex = 0;
    private int offset = 0;
    private Context context;

    public ActionMenuPopup(Context context,MenuItemClickListener actionListener,int videoType) {
        super(context);
        this.context = context;
        // The menu must exist before initMenuItems runs, and initContentView must run first
        // because initMenuItems looks up the container inside contentView.
        this.menu = createMenu(context,videoType);
        this.actionListener = actionListener;
        inflater = LayoutInflater.from(context);
        initContentView();
        initMenuItems();
    }

    /**
     * 初始化contentView
     */
    private void initContentView() {
        // itemCount is always 0 here, so the switch always inflates the same layout.
        int itemCount = 0;
        switch (itemCount){
            case 0:
                contentView = inflater.inflate(R.layout.jb,null);
                break;
            default:
                break;
        }
        setContentView(contentView);
        //设置弹窗布局尺寸
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /**
     * 初始化菜单项
     */
    private void initMenuItems() {
        menuContainer = (ViewGroup) contentView.findViewById(R.id.aec);
        int mWidth = AndroidUtils.dpToPx(context,70.0f);
        // The container is sized at 70dp per item: three items give 210dp converted to pixels. The
        // weight of 1 on each item splits that width evenly.
        menuContainer.getLayoutParams().width = menu.size()*mWidth;
        for (int i=0;i<menu.size();i++){
            View itemView = inflater.inflate(R.layout.ja,null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            menuContainer.addView(itemView,params);
            // The tag stores the menu index so onClick can map the clicked view back to its
            // MenuItem.
            itemView.setTag(i);
            bindMenuItem(itemView,menu.getItem(i));
            itemView.setOnClickListener(this);
        }
    }

    /**
     * 菜单项与view视图绑定
     * @param itemView  view视图
     * @param menuItem 菜单项
     */
    private void bindMenuItem(View itemView, MenuItem menuItem) {
        TextView textView = (TextView) itemView.findViewById(R.id.aeb);
        textView.setText(menuItem.getTitle());
        Drawable drawable = menuItem.getIcon();
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size here. Every item needs an icon, since a null one would throw at this line.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        textView.setCompoundDrawables(null,drawable,null,null);
    }

    /**
     * 创建菜单列表
     * @return Menu数组
     */
    private Menu createMenu(Context context,int videoType) {
        Menu publicMenu = MenuFactory.create(context);
        // Types 1 and 2 both append a delete item with order 2; any other type keeps only the
        // factory items.
        if (videoType == 1){
            publicMenu.add(0,R.id.r,2,"删除").setIcon(R.drawable.hn);
        }else if (videoType == 2){
            publicMenu.add(0,R.id.r,2,"删除").setIcon(R.drawable.hn);
        }
        return publicMenu;
    }

    /**
     * 设置触发的视图锚点
     * @param itemView
     */
    public void setAnchorView(View itemView) {
        this.anchorView = itemView;
    }

    public void setSelectedPosition(int position) {
        this.position = position;
    }

    /**
     * 设置箭头背景
     */
    public void setArrowBackground(boolean isAbove) {
        if (isAbove){
            menuContainer.setBackgroundResource(R.drawable.a3x);
        }else {
            menuContainer.setBackgroundResource(R.drawable.a3y);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is read back through its string form, and the popup is dismissed before the
        // listener runs.
        int index = Integer.parseInt(String.valueOf(v.getTag()));
        dismiss();
        MenuItem menuItem = menu.getItem(index);
        if (actionListener != null){
            actionListener.onMenuItemClick(menuItem,position,anchorView);
        }
    }
}
