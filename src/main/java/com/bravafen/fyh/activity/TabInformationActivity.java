/*
 * Shows the required-documents text for one service. The text is chosen by an exact match of the
 * intent's "title" against six service names, while the bar title stays fixed. A title matching
 * none of them leaves the label's layout text in place.
 */
package com.bravafen.fyh.activity;

import android.view.View;
import android.widget.TextView;

import com.bravafen.fyh.R;

public class TabInformationActivity extends BaseActivity {

	private TextView content_tv;
	@Override
	protected int getContentViewResId() {
		return R.layout.activity_tab_information;
	}
	@Override
	protected void initView(View contentView) {
		final String title = getIntent().getStringExtra("title");
		initLeftTv("", "办理资料", getResources().getDrawable(R.drawable.back_ic));
		
		content_tv = (TextView) findViewById(R.id.content_tv);
		// Matching is exact string equality, so a title with extra spaces or different wording
		// selects no text.
		if(title.equals("办理计划生育证")){
			content_tv.setText("1、随到随办，携带本人身份证。\n2、委托办理的，需告知需要办理证明人的身份信息即可");
		}else if (title.equals("再生育服务证")) {
			content_tv.setText("1、夫妻双方身份证、户口簿、结婚证、夫妻双方近期免冠照片。\n2、福建省办理再生育申请不适用承诺制的十四种情形的证明材料。");
		}else if (title.equals("独生子女证")) {
			content_tv.setText("夫妻双方身份证、独生子女出生证明（或者收养证）、夫妻双方合影相片2寸照片一张。");
		}else if (title.equals("流动人口婚育证")) {
			content_tv.setText("本人身份证、结婚证和1寸照片一张");
		}else if (title.equals("流动人口申报")) {
			content_tv.setText("1、本人身份证及近期免冠照片");
		}else if (title.equals("办理一孩登记")) {
			content_tv.setText("1、夫妻双方身份证、结婚证。\n2、流动人口在现居住地办理一孩生育登记的，还需提供《流动人口婚育证明》或《居住证》等");
		}
	}
}
