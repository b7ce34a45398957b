/*
 * Base for fragments whose view is built from a layout id. Subclasses supply getLayoutId and set
 * up widgets in initView, which runs once for each created view; they also get short toasts and a
 * way to close the hosting activity's progress dialog.
 */
package com.obrovex.android.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 类描述：Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        return rootView;
    }

    protected void initView(View rootView) {
    }

    protected void showToast(String content) {
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
    }

    // 进度框由所在的Activity显示
    protected void hideProgressDialog() {
        // When the fragment is detached, getActivity is null and instanceof is false, so the call
        // does nothing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideProgressDialog();
        }
    }
}
