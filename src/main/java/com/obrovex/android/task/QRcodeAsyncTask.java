/*
 * Decodes a QR code from a bitmap on a background thread and hands the decoded text to the owning
 * ImageViewActivity on the main thread.
 */
package com.obrovex.android.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

class QRcodeAsyncTask extends AsyncTask<Bitmap,Void,String> {
    ImageViewActivity activity=null;
    Bitmap res = null;


    public QRcodeAsyncTask(Bitmap res,ImageViewActivity activity) {
        this.res = res;
        this.activity=activity;

    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {

        // Decodes the bitmap from the constructor; the execute() arguments are ignored.
        return QRCodeDecoder.syncDecodeQRCode(res);
    }

    @Override
    protected void onPostExecute(String string) {
        activity.openUrl(string);
    }
}
