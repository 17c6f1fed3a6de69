/*
 * Shows the results of one remote search. onCreate reads the term, wires row taps, registers for
 * the local "searchResult" broadcast and only then starts the request, so the answer cannot arrive
 * before a listener exists. When it arrives, the receiver reads the shared result list from
 * DataFetchFromJson and builds one two-line row per post; row positions match that list, which is
 * how the detail screen finds the tapped post.
 */
package com.valbetia.androidjunglee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valbetia.androidjunglee.utils.DataFetchFromJson;
import com.valbetia.androidjunglee.utils.PostDetail;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Search results for the "term" extra: title and date of each post; a tap opens DetailActivity's
 * "Search" branch at that position.
 */
public class SearchActivity extends AppCompatActivity {

    ListView listView;
    TextView textView;

    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilt from scratch on each broadcast, since the shared list is cleared and
            // refilled for every search.
            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
            for (PostDetail post : DataFetchFromJson.getPost()) {
                HashMap<String, String> row = new HashMap<>();
                // Titles may carry HTML markup or entities, which fromHtml turns into plain text.
                row.put("title", Html.fromHtml(post.getTitle()).toString());
                row.put("date", post.getDate());
                rows.add(row);
            }
            // The message view is shown only for an empty result; with results it is hidden, so
            // the text set next is seen only when nothing matched.
            textView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            textView.setText(R.string.no_search_results);
            listView.setAdapter(new SimpleAdapter(SearchActivity.this, rows, android.R.layout.simple_list_item_2,
                    new String[]{"title", "date"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        String term = getIntent().getStringExtra("term");
        setTitle(term);
        listView = (ListView) findViewById(R.id.searchListView);
        textView = (TextView) findViewById(R.id.search_message);
        // Shown while the request runs; a failed request sends no broadcast, so this text then
        // stays.
        textView.setText(R.string.search);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                intent.putExtra("Class", "Search");
                // The position is an index into DataFetchFromJson's shared result list, not a post
                // id, so it holds only while that list is unchanged.
                intent.putExtra("Position", position);
                startActivity(intent);
            }
        });
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(searchReceiver, new IntentFilter("searchResult"));
        DataFetchFromJson.getSearchRequest(this, term);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(searchReceiver);
        super.onDestroy();
    }
}
