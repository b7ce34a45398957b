/*
 * Lets the user move article channels between a shown grid and a hidden grid, and saves the
 * combined order locally. Both lists are loaded once in onCreate, and each ChannelAdapter keeps a
 * reference to one of them. A tap changes the lists, saveChannels stores shown then hidden, and
 * notifyDataSetChanged redraws both grids. The result code is set before any tap, so every way of
 * leaving the screen reports it.
 */
package com.obrovex.android.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.bean.ArticleChannelBean;
import com.obrovex.android.utils.LocalDataUtil;

import java.util.ArrayList;
import java.util.List;

public class ArticleChannelActivity extends BaseActivity {

    /**
     * Visible channels in display order; a channel tapped in the hidden grid is appended here.
     */
    private List<ArticleChannelBean> showList;
    private List<ArticleChannelBean> hideList;
    private ChannelAdapter showAdapter;
    private ChannelAdapter hideAdapter;

    /**
     * Starting from the fragment rather than its activity sends the result to that fragment's
     * onActivityResult with requestCode.
     */
    public static void openForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ArticleChannelActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_channel);
        // HomeFragment reloads its channels on result 102
        setResult(102);

        showList = LocalDataUtil.getShowArticleChannelList(this);
        hideList = LocalDataUtil.getHideArticleChannelList(this);
        // Only the hidden list gets a default: with nothing stored it starts empty, so taps on
        // shown channels have a list to move into.
        if (hideList == null) {
            hideList = new ArrayList<>();
        }

        showAdapter = new ChannelAdapter(showList);
        GridView showGv = findViewById(R.id.show_gv);
        showGv.setAdapter(showAdapter);
        showGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes showList directly because the adapter draws that same list
                // object.
                ArticleChannelBean bean = showList.get(position);
                // 头条频道不能隐藏
                if (bean.getId() == -1) {
                    return;
                }
                // Setting show to 0 keeps the stored flag in line with the list the channel is
                // saved under. For example, shown [A,B,C] and hidden [D] become shown [A,C] and
                // hidden [D,B] when B is tapped.
                bean.setShow(0);
                showList.remove(bean);
                hideList.add(bean);
                saveChannels();
            }
        });

        hideAdapter = new ChannelAdapter(hideList);
        GridView hideGv = findViewById(R.id.hide_gv);
        hideGv.setAdapter(hideAdapter);
        hideGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the tapped channel to the end of the shown list with show 1, so needShow
                // reports true for it.
                ArticleChannelBean bean = hideList.get(position);
                bean.setShow(1);
                hideList.remove(bean);
                showList.add(bean);
                saveChannels();
            }
        });

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Saves shown channels first, then hidden ones, as one list; shown [A,C] and hidden [D,B] are
     * stored as A, C, D, B. Both adapters are notified because each move changes two lists.
     */
    private void saveChannels() {
        List<ArticleChannelBean> list = new ArrayList<>(showList);
        list.addAll(hideList);
        LocalDataUtil.saveArticleChannelList(this, list);
        showAdapter.notifyDataSetChanged();
        hideAdapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter that reads straight from the list it was given, so changes to that list appear
     * after notifyDataSetChanged without passing in a new list.
     */
    private class ChannelAdapter extends BaseAdapter {

        private List<ArticleChannelBean> list;

        ChannelAdapter(List<ArticleChannelBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its inflated layout; only the channel name is rebound for the
            // new position.
            if (convertView == null) {
                convertView = View.inflate(ArticleChannelActivity.this, R.layout.article_channel_item, null);
            }
            TextView channelTv = convertView.findViewById(R.id.channel_tv);
            channelTv.setText(list.get(position).getName());
            return convertView;
        }
    }
}
