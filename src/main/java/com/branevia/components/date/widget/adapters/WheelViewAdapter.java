package com.branevia.components.date.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 这是滚轮视图的适配器接口。
 * 使用提供的数据管理滚轮上下文项
 */
public interface WheelViewAdapter {
    /**
     * 获取添加到轮子中的项目的数量
     * @return 项目的数量
     */
    public int getItemsCount();
    
    /**
     * 获取一个视图。该视图将被添加到滚轮
     * 
     * @param index 项目在包装中的相对位置
     * @param cachedView 缓存的视图，可以重用。
     * @param parent 我们的视图将是其建立者
     * @return 项目的视图
     */
    public View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * @return 能被重复使用的空白项目视图
     * @see #getItem(int, View, ViewGroup)
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * 注册一个观察者用于数据更改
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 解注册观察者。与“registerDataSetObserver”方法的顺序相反
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
    
}
