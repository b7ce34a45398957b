/*
 * Keeps an article reading history as a JSON list stored through LocalDataUtil under
 * "history_list", cached in a static list after the first successful load. getHistoryList returns
 * the cache or parses the stored JSON, and returns null when nothing is stored or parsing fails.
 * addHistory moves the article to the front, drops any earlier entry with the same id, caps the
 * list at 100 entries, and writes the whole list back.
 */
package com.obrovex.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obrovex.android.request.bean.ArticleBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HistoryUtil {
    /**
     * Shared by all callers. getHistoryList hands out this same instance, so later addHistory
     * changes are visible through it.
     */
    private static List<ArticleBean> _sHistoryList = null;

    private static String KEY_HISTORY = "history_list";

    public static List<ArticleBean> getHistoryList(Context context) {
        if (_sHistoryList != null) {
            return _sHistoryList;
        } else {
            String listJson = LocalDataUtil.getStringValue(context, KEY_HISTORY, "");
            // Nothing is cached in this case, so every call reads the preferences again until
            // something is stored.
            if (TextUtils.isEmpty(listJson)) {
                return null;
            }

            List<ArticleBean> historyList = null;
            try {
                Gson gson = new GsonBuilder().create();
                historyList = gson.fromJson(listJson, new TypeToken<List<ArticleBean>>() {

                }.getType());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // A failed parse stores null here, so the next call tries to read and parse again.
            _sHistoryList = historyList;
            return _sHistoryList;
        }
    }

    /**
     * Adds to the stored history, which getHistoryList loads when the cache is still empty.
     */
    public static void addHistory(Context context, ArticleBean articleBean) {

        try {
            // Besides the null check, this call fills `_sHistoryList` from storage, so the list is
            // non-null from here on.
            if (getHistoryList(context) == null) {
                _sHistoryList = new ArrayList<>();
            }

            Iterator<ArticleBean> iterator = _sHistoryList.iterator();
            while (iterator.hasNext()) {
                ArticleBean item = iterator.next();
                if (item.getId() == articleBean.getId()) {
                    // The loop breaks right after removing, so the iterator is never advanced over
                    // the changed list. Only the first entry with a matching id is removed.
                    _sHistoryList.remove(item);
                    break;
                }
            }

            _sHistoryList.add(0, articleBean);
            // Past 100 entries the list is cut to its first 100. The result is a subList view
            // that later adds write through.
            if (_sHistoryList.size() > 100) {
                _sHistoryList = _sHistoryList.subList(0, 100);
            }

            Gson gson = new GsonBuilder().create();
            String jsonStr = gson.toJson(_sHistoryList);
            LocalDataUtil.setValue(context, KEY_HISTORY, jsonStr);
        } catch (Throwable e) {
            // On failure the cached list may already be changed while the stored copy is not.
            e.printStackTrace();
        }

    }
}
