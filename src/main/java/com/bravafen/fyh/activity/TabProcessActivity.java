/*
 * Shows an ordered list of procedure steps for one service in a ListView backed by ProcessAdapter,
 * with the service chosen by the "title" intent extra. initView reads the extra and sets a fixed
 * header. It then builds the step list by exact string matching against six known titles and hands
 * the list to the adapter. Any other title leaves the list empty.
 */
package com.bravafen.fyh.activity;

import android.view.View;
import android.widget.ListView;

import com.bravafen.fyh.R;
import com.bravafen.fyh.adapter.ProcessAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabProcessActivity extends BaseActivity {
    private String title;
    private ListView process_lv;
    private ProcessAdapter processAdapter;
    @Override
    protected int getContentViewResId() {
        return R.layout.activity_tab_process;
    }
    @Override
    protected void initView(View contentView) {
        title = getIntent().getStringExtra("title");
        initLeftTv("", "办理流程", getResources().getDrawable(R.drawable.back_ic));
        process_lv = (ListView) findViewById(R.id.process_lv);
        processAdapter = new ProcessAdapter(this);
        process_lv.setAdapter(processAdapter);
        List<String> list = new ArrayList<String>();
        // Matching uses equals, so it is exact and case-sensitive. The header set above is a fixed
        // literal and does not come from this title.
        if (title.equals("办理计划生育证")) {
            list.add("申请人（携带本人身份证）");
            list.add("户籍所在地乡镇人民政府计划生育窗口受理");
            list.add("乡镇人民政府计划生育窗口负责人审核办理");
        } else if (title.equals("再生育服务证")) {
            list.add("申请人（携带本人身份证）");
            list.add("男女一方户籍所在地乡镇人民政府计划生育窗口受理");
            list.add("乡镇人民政府计划生育窗口负责人审核");
            list.add("乡镇人民政府分管领导核准审批");
            list.add("发放再生育服务站");
        } else if (title.equals("独生子女证")) {
            list.add("申请人（携带本人身份证）");
            list.add("户籍所在地乡镇人民政府计划生育窗口受理");
            list.add("乡镇人民政府计划生育窗口负责人审核");
            list.add("发放独生子女父母光荣证");
        } else if (title.equals("流动人口婚育证")) {
            list.add("申请人");
            list.add("户籍所在地乡镇人民政府计划生育窗口受理");
            list.add("乡镇人民政府计划生育窗口负责人审核发放");
        } else if (title.equals("流动人口申报")) {
            list.add("申请人");
            list.add("填写资料");
            list.add("申报成功");
        } else if (title.equals("办理一孩登记")) {
            list.add("夫妻双方均属初育");
            list.add("男女双方户籍地或现居住地村居登记");
            list.add("自主安排生育");
        }
        // The adapter is attached before the data arrives, so the list is filled in one call here.
        // The steps are passed in the order they were added.
        processAdapter.setDataSource(list);
    }

}
