package com.obrovex.android.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml hands the tags it does not know to this handler.
 */
public class RichTextTagHandler implements Html.TagHandler {

    public RichTextTagHandler(Context context) {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // 编辑器生成的段落和表格行各占一行
        if (!opening && (tag.equalsIgnoreCase("section") || tag.equalsIgnoreCase("tr"))) {
            output.append("\n");
        }
    }
}
