/*
 * Wraps the create_qrcode_view layout in a popup that spans the full width and sizes its height to
 * the content; all setup happens in the constructor.
 */
package com.obrovex.android.task;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.obrovex.android.R;

public class CreateQRCodePopupWindow extends PopupWindow {
    private View view;

    public CreateQRCodePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent, so its root layout params are ignored and the
        // width and height set below decide the size.
        view = inflater.inflate(R.layout.create_qrcode_view, null);
        //导入布局
        this.setContentView(view);
        //设置宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //点击外部 Popupwindow 消失
        this.setFocusable(true);
    }

}
