/*
 * Builds a row of tabs for the procedure named by the "title" extra, and each tab opens its own
 * activity. formOf maps the exact title text to the activity of its online form. addTab inflates
 * one tab_indicator view, wires its click and appends it, so the tabs appear in call order. Every
 * opened screen receives the same title.
 */
package com.bravafen.fyh.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.fyh.R;

/**
 * Tabs of one procedure (the "title" extra): 办理流程, 办理资料 and, when the procedure has an
 * online form, 在线办理. A tab opens its screen with the same title.
 */
public class TransactionTabActivity extends BaseActivity {
    private String title;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_transaction_tab;
    }

    @Override
    protected void initView(View contentView) {
        // Kept in a field because each tab's click listener passes it on later.
        title = getIntent().getStringExtra("title");
        initLeftTv("", title, getResources().getDrawable(R.drawable.back_ic));
        LinearLayout tabs = (LinearLayout) findViewById(R.id.llayout);
        addTab(tabs, "办理流程", TabProcessActivity.class);
        addTab(tabs, "办理资料", TabInformationActivity.class);
        Class<?> form = formOf(title);
        if (form != null) {
            addTab(tabs, "在线办理", form);
        }
    }

    /**
     * Matches whole titles exactly. Any other title, or null, returns null, and that procedure
     * gets no 在线办理 tab.
     */
    private static Class<?> formOf(String title) {
        if ("办理计划生育证".equals(title)) {
            return TabTransacitonJhsyActivity.class;
        } else if ("办理一孩登记".equals(title)) {
            return TabTransacitonYhdjActivity.class;
        } else if ("再生育服务证".equals(title)) {
            return TabTransacitonZsyfwzActivity.class;
        } else if ("独生子女证".equals(title)) {
            return TabTransacitonDsznzActivity.class;
        } else if ("流动人口婚育证".equals(title)) {
            return TabTransacitonLdrkhyzActivity.class;
        }
        return null;
    }

    /**
     * activity is final so the anonymous listener can capture it. Inflating with attachToRoot
     * false gives the tab the parent's layout params without adding it; addView adds it at the
     * end.
     */
    private void addTab(LinearLayout tabs, String label, final Class<?> activity) {
        TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabs, false);
        tab.setText(label);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransactionTabActivity.this, activity);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
        tabs.addView(tab);
    }
}
