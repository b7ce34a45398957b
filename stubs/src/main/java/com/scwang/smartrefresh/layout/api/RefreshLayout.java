// Stand-in for SmartRefreshLayout 1.0.x: the refresh layout interface.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setEnableRefresh(boolean enable);

    void setEnableLoadmore(boolean enable);

    void setEnableLoadmoreWhenContentNotFull(boolean enable);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    void autoRefresh();

    void autoRefresh(int delayed);

    void finishRefresh();

    void finishLoadmore();

    void finishLoadmoreWithNoMoreData();
}
