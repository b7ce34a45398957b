/*
 * Searches articles by keyword and shows the results in an ArticleListView. open() passes the
 * keyword as the "keyword" extra; onCreate copies it into the search field and, if it is
 * non-empty, runs a search at once. The search button hides the keyboard and runs a search with
 * the field's current text. Each search runs on an io thread and is handled on the main thread: on
 * success it fills the list, and on failure it shows the server's message or a fixed toast.
 */
package com.obrovex.android.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ArticleBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.views.ArticleListView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SearchActivity extends BaseActivity {

    private EditText searchEt;
    private ArticleListView listView;

    /**
     * The extra name "keyword" must match the one read back in onCreate.
     */
    public static void open(Context context, String keyword) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("keyword", keyword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ArticleListView) findViewById(R.id.listview);
        listView.initView();
        listView.setIgnoreEnabled(false);

        searchEt = (EditText) findViewById(R.id.search_et);
        // Null when launched without the extra; setText then shows an empty field and no search
        // starts.
        String keyword = getIntent().getStringExtra("keyword");
        searchEt.setText(keyword);
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // Unlike the launch path, this does not check for empty text, so an empty field
                // still sends a request.
                search(searchEt.getText().toString());
            }
        });

        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }

    private void search(String keyword) {
        // subscribeOn keeps the network call off the main thread, and observeOn brings the
        // callbacks back to it, because they touch views.
        RequestFactory.getInstance().api().search(keyword).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<ListBean<ArticleBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<ListBean<ArticleBean>> response) {
                if (response.isSuccess()) {
                    // The order matters: the new list is set first, then the adapter, then the
                    // view refreshes, so each search replaces earlier results.
                    listView.setArticleList(response.getData().getList());
                    listView.setListAdapter();
                    listView.refreshView();
                } else {
                    // getRm carries the server's message for a response that is not a success.
                    Toast.makeText(SearchActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(SearchActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
