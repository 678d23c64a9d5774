// Stand-in for MaterialRefreshListener of Android-MaterialRefreshLayout (com.cjj), written for this project.
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public abstract void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);
}
