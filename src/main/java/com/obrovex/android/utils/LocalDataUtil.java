/*
 * Wraps one private SharedPreferences file, "localdata", for string and boolean values, and keeps
 * the article channel list there as JSON under "localArticleChannels". Every accessor returns a
 * fallback (empty string or false) when context is null, and writes use commit, so they are
 * synchronous and report success. updateArticleChannelList merges a new channel list into the
 * stored one. The show and hide getters split the stored list by needShow.
 */
package com.obrovex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obrovex.android.request.bean.ArticleChannelBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalDataUtil {
    private static final String LOCAL_NAME = "localdata";

    public static String getStringValue(Context context, String key, String defaultValue) {
        if (context == null) {
            // A null context yields "" rather than the caller's defaultValue.
            return "";
        } else {
            SharedPreferences sp = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE);
            return sp.getString(key, defaultValue);
        }
    }

    public static boolean setValue(Context context, String key, String value) {
        if (context == null) {
            return false;
        } else {
            SharedPreferences sp = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(key, value);
            // commit writes synchronously and returns true only if the write succeeded.
            return edit.commit();
        }
    }

    public static boolean setValue(Context context, String key, boolean value) {
        if (context == null) {
            return false;
        } else {
            SharedPreferences sp = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(key, value);
            return edit.commit();
        }
    }

    public static boolean getBoolValue(Context context, String key) {
        if (context == null) {
            return false;
        } else {
            SharedPreferences sp = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE);
            // A key that is missing reads as false.
            return sp.getBoolean(key, false);
        }
    }

    public static boolean removeKey(Context context, String key) {
        if (context == null) {
            return false;
        } else {
            SharedPreferences sp = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.remove(key);
            return edit.commit();
        }
    }

    /**
     * Returns null when nothing is stored or the JSON can't be parsed, so callers must check for
     * null.
     */
    public static List<ArticleChannelBean> loadArticleChannelList(Context context) {
        String listJson = getStringValue(context, "localArticleChannels", "");
        if (!TextUtils.isEmpty(listJson)) {
            Gson gson = new GsonBuilder().create();

            try {
                return gson.fromJson(listJson, new TypeToken<List<ArticleChannelBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static void saveArticleChannelList(Context context, List<ArticleChannelBean> list) {
        Gson gson = new GsonBuilder().create();
        String jsonStr = gson.toJson(list);
        // The boolean result of the write is not passed back to the caller.
        setValue(context, "localArticleChannels", jsonStr);
    }

    /**
     * Merges by id, keeping local objects and their order. First each local channel whose id is
     * absent from `list` is removed, then each new channel not yet present is appended in `list`
     * order, and the result is saved. For example, local [1,2,3] and new [3,1,4] give [1,3] after
     * removal and [1,3,4] at the end. `list` must be non-null.
     */
    public static void updateArticleChannelList(Context context, List<ArticleChannelBean> list) {
        // 本地的
        List<ArticleChannelBean> localList = loadArticleChannelList(context);
        if (localList == null) {
            localList = new ArrayList<>();
        }
        Iterator<ArticleChannelBean> iterator = localList.iterator();
        while (true) {
            ArticleChannelBean localBean;
            boolean stillExists;
            // The do-while skips local entries that still exist in the new list. The first one
            // that doesn't exist falls through to the removal below. When the local iterator runs
            // out, the append phase runs and the method returns.
            do {
                if (!iterator.hasNext()) {
                    // The same iterator variable is reused to walk the new list during the append
                    // phase.
                    iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ArticleChannelBean newBean = iterator.next();
                        boolean alreadyLocal = false;
                        // The check runs against the growing localList, so an id repeated within
                        // `list` is appended only once.
                        Iterator<ArticleChannelBean> localIterator = localList.iterator();
                        while (localIterator.hasNext()) {
                            ArticleChannelBean existingBean = localIterator.next();
                            if (existingBean.getId() == newBean.getId()) {
                                alreadyLocal = true;
                                break;
                            }
                        }
                        if (!alreadyLocal) {
                            localList.add(newBean);
                        }
                    }
                    saveArticleChannelList (context, localList);
                    return;
                }
                localBean = iterator.next();
                stillExists = false;
                Iterator<ArticleChannelBean> newIterator = list.iterator();
                while (newIterator.hasNext()) {
                    ArticleChannelBean newBean = newIterator.next();
                    if (newBean.getId() == localBean.getId()) {
                        stillExists = true;
                        break;
                    }
                }
            } while (stillExists);
            // Removing through the iterator keeps the walk over localList valid.
            iterator.remove();
        }
    }

    public static List<ArticleChannelBean> getShowArticleChannelList(Context context) {
        List<ArticleChannelBean> articleChannelList = loadArticleChannelList(context);
        if (articleChannelList == null) {
            // Nothing stored gives an empty list here, while getHideArticleChannelList returns
            // null in the same case.
            return new ArrayList<>();
        } else {
            List<ArticleChannelBean> showList = new ArrayList<>();
            Iterator<ArticleChannelBean> iterator = articleChannelList.iterator();
            while (iterator.hasNext()) {
                ArticleChannelBean bean = iterator.next();
                if (bean.needShow()) {
                    showList.add(bean);
                }
            }

            return showList;
        }
    }

    public static List<ArticleChannelBean> getHideArticleChannelList(Context context) {
        List<ArticleChannelBean> articleChannelList = loadArticleChannelList(context);
        if (articleChannelList == null) {
            // Callers must handle null here, unlike getShowArticleChannelList.
            return null;
        } else {
            List<ArticleChannelBean> hideList = new ArrayList<>();
            Iterator<ArticleChannelBean> iterator = articleChannelList.iterator();
            while (iterator.hasNext()) {
                ArticleChannelBean bean = iterator.next();
                if (!bean.needShow()) {
                    hideList.add(bean);
                }
            }

            return hideList;
        }
    }
}
