/*
 * Shows a question-and-answer list loaded once in onCreate. The anonymous BaseAdapter reads the
 * qaList field, which stays null until the request succeeds. A successful response replaces qaList
 * and calls notifyDataSetChanged so the ListView rebuilds its rows. The request runs on an io
 * thread and its callbacks run on the main thread, so the field is only written there.
 */
package com.obrovex.android.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.QaBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class QAActivity extends BaseActivity {

    private List<QaBean> qaList;

    public static void open(Context context) {
        Intent intent = new Intent(context, QAActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);

        ListView listView = (ListView) findViewById(R.id.listview);
        // listAdapter is a field initializer, so it already exists when onCreate runs; here it
        // reports 0 rows until data arrives.
        listView.setAdapter(listAdapter);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getQaList();
    }

    private void getQaList() {
        RequestFactory.getInstance().api().qalist().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<ListBean<QaBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<ListBean<QaBean>> response) {
                if (response.isSuccess()) {
                    // Replaces the whole list rather than appending, and notifyDataSetChanged must
                    // follow or the ListView keeps its old row count.
                    qaList = response.getData().getList();
                    listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(QAActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(QAActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null qaList counts as empty, so getView is never asked for a row before data
            // exists.
            return qaList == null ? 0 : qaList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows need no item object or stable id here; every row's data comes straight from
            // qaList in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Safe only while position is below getCount(), which holds because the ListView asks
            // only for counted rows.
            QaBean qa = qaList.get(position);
            // A recycled row is reused as it is; both texts are set on every call, so reused rows
            // never keep old content.
            if (convertView == null) {
                convertView = View.inflate(QAActivity.this, R.layout.qa_item, null);
            }
            TextView questionTv = convertView.findViewById(R.id.question_tv);
            TextView answerTv = convertView.findViewById(R.id.answer_tv);
            questionTv.setText(qa.getQuestion());
            answerTv.setText(qa.getAnswer());
            return convertView;
        }
    };
}
