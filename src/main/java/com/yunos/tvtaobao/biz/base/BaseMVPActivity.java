package com.yunos.tvtaobao.biz.base;

import android.os.Bundle;

import com.yunos.tvtaobao.biz.activity.BaseActivity;

/**
 * A page with a presenter: the content view comes from provideContentViewId, then mPresenter from
 * createPresenter, both before the subclass's onCreate goes on.
 */
public abstract class BaseMVPActivity<P> extends BaseActivity {
    protected P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(provideContentViewId());
        mPresenter = createPresenter();
    }

    protected abstract int provideContentViewId();

    protected abstract P createPresenter();
}
