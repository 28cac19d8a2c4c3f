/*
 * Shows a paged news list. initView fetches the first page from /api/v1/news/ behind a progress
 * dialog, wraps it in newsList and a ListNewsAdapter, and hides the footer's more button when the
 * response has no next link. onMoreClick requests the stored next link, appends that page to the
 * same newsList and notifies the adapter, so newsJson holds the last page parsed. Tapping an item
 * pushes a KChartNewsDetail onto the main view changer; back pops this screen. initView has to
 * succeed before a more request, because onMoreClick reads newsJson and the adapter.
 */
package com.quavivel.kchartapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavivel.kchartapp.adapter.ListNewsAdapter;
import com.quavivel.kchartapp.beans.News;
import com.quavivel.kchartapp.beans.NewsObject;
import com.quavivel.kchartapp.json.NewsJson;
import com.quavivel.kchartapp.util.CommonUtil;
import com.quavivel.kchartapp.util.KChartAPIClient;
import com.quavivel.kchartapp.util.StyledProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class KChartNews extends LinearLayout {

    /**
     * Last parsed response; its meta next link is the path the next onMoreClick requests.
     */
    private NewsJson newsJson;
    /**
     * Backing list shared with list_news_adapter; later pages are appended to it in place, so the
     * adapter sees them after notifyDataSetChanged.
     */
    private ArrayList<NewsObject> newsList;
    private List<News> listItem;
    private Context mContext;
    private Button btn_back;
    private RelativeLayout btn_more;
    private ListView list_news;
    private ListNewsAdapter list_news_adapter;
    private KChartNewsDetail addNewsDetailView;

    View headerView;
    View footerView;
    LayoutInflater inflater;

    /**
     * Pops this screen off the main changer, the same action as the back button.
     */
    public void backView() {
        KChartMain.getInstance().changer
                .showPreviousView();
    }

    public KChartNews(Context context) {
        super(context);
        mContext = context;

        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_news, this, true);
        // Header and footer are inflated without a parent so they can be attached to the ListView
        // below; the footer holds btn_more, which setupButtons looks up.
        headerView = inflater.inflate(R.layout.layout_news_header, null);
        footerView = inflater.inflate(R.layout.layout_news_footer, null);

        list_news = (ListView) findViewById(R.id.list_news);
        // The header takes position 0, so every item position in the click listener is one higher
        // than its adapter index.
        list_news.addHeaderView(headerView);
        list_news.addFooterView(footerView);

        list_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (list_news_adapter.getCount() == position + 1
                        && view.getId() == R.id.btn_more) {
                    onMoreClick();
                } else if (position > 0 && list_news_adapter.getCount() >= position) {
                    // position counts the header view, so the adapter index is one less
                    NewsObject news = list_news_adapter.getItem(position - 1);
                    // The detail view is pushed onto the changer first, then filled with the
                    // tapped item converted by toNews.
                    addNewsDetailView = new KChartNewsDetail(mContext);
                    KChartMain.getInstance().changer.showNextView(addNewsDetailView);
                    addNewsDetailView.initView(news.toNews());
                }
            }
        });

        // Runs after footerView is inflated, because btn_more is found inside the footer rather
        // than in this layout.
        setupButtons();

    }

    public void initView() {
        // The dialog is stored on KChartMain so the response callback can dismiss it.
        KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");

        KChartAPIClient.get("/api/v1/news/", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String json_string) {
                try {
                    newsJson = KChartAPIClient.getNewsJson(json_string);

                    if (KChartMain.getInstance().dlg != null
                            && KChartMain.getInstance().dlg.isShowing())
                        KChartMain.getInstance().dlg.dismiss();

                    // The next link may be absent or the literal string "null"; either means there
                    // is no further page, so the more button is hidden.
                    if (newsJson.getMeta().getNext() == null || newsJson.getMeta().getNext().equals("null"))
                        btn_more.setVisibility(View.GONE);

                    // A fresh list on each initView call, so reloading replaces the shown items
                    // instead of adding to them.
                    newsList = new ArrayList<NewsObject>();
                    newsList.addAll(newsJson.getNewss());

                    list_news_adapter = new ListNewsAdapter(mContext, newsList);
                    list_news.setAdapter(list_news_adapter);
                } catch (JSONException e) {
                    CommonUtil.showNetworkErrorDialog(json_string);
                }
            }

            @Override
            public void onFailure(Throwable error, String json_string) {
                CommonUtil.showNetworkErrorDialog(json_string);
            }
        });
    }

    private void setupButtons() {
        btn_more = (RelativeLayout) footerView.findViewById(R.id.btn_more);
        btn_back = (Button) findViewById(R.id.btn_back);

        btn_more.setOnClickListener(OnButtonClick);
        btn_back.setOnClickListener(OnButtonClick);
    }

    private OnClickListener OnButtonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: {
                    KChartMain.getInstance().changer
                            .showPreviousView();
                    break;
                }
                case R.id.btn_more:
                {
                    onMoreClick();
                    break;
                }
            }
        }
    };

    private void onMoreClick() {
        KChartMain.getInstance().dlg = StyledProgressDialog.show(mContext, "", "");

        // Requests the next link left by the previous page; each success replaces newsJson, so
        // repeated taps move forward one page at a time.
        KChartAPIClient.get(newsJson.getMeta().getNext(), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String json_string) {
                try {
                    newsJson = KChartAPIClient.getNewsJson(json_string);

                    if (KChartMain.getInstance().dlg != null
                            && KChartMain.getInstance().dlg.isShowing())
                        KChartMain.getInstance().dlg.dismiss();

                    if (newsJson.getMeta().getNext() == null || newsJson.getMeta().getNext().equals("null"))
                        btn_more.setVisibility(View.GONE);

                    // Appends to the list the adapter already holds, so notifyDataSetChanged
                    // redraws it without building a new adapter.
                    newsList.addAll(newsJson.getNewss());
                    list_news_adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    CommonUtil.showNetworkErrorDialog(json_string);
                }
            }

            @Override
            public void onFailure(Throwable error, String json_string) {
                CommonUtil.showNetworkErrorDialog(json_string);
            }
        });
    }
}
