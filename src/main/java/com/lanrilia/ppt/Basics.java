/*
 * Four setup steps that DetailsActivity and ListActivity each call from onCreate, in the declared
 * order.
 */
package com.lanrilia.ppt;

public interface Basics {

    /**
     * 初始化view
     * */
    void initView();

    /**
     * 调整view
     * */
    void AdjustmentUI();

    /**
     * 点击事件
     * */
    void setClick();
    /**
     * 请求网络数据
     * */
    void requestData();

}
