/*
 * A menu of four appointment kinds. Only appointment_btn leads anywhere, opening
 * AppointmentTransactionActivity; the other three buttons show the same "not yet available" toast.
 */
package com.bravafen.fyh.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.fyh.R;
import com.bravafen.fyh.adapter.AppointmentAdapter;
import com.bravafen.fyh.model.Appointment;
import com.bravafen.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointmentTypesActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private TextView date_tv;
	private ListView select_time_lv;
	private AppointmentAdapter appointmentAdapter;
	List<Appointment> appointmentList = new ArrayList<Appointment>();
	int year;
	int monthOfYear;
	int dayOfMonth;

	@Override
	protected int getContentViewResId() {
		return R.layout.activity_appointment_types;
	}

	@Override
	protected void initView(View contentView) {
		initLeftTv("", "预约办理", getResources().getDrawable(R.drawable.back_ic));
		findViewById(R.id.appointment_btn).setOnClickListener(this);
		findViewById(R.id.yyys_btn).setOnClickListener(this);
		findViewById(R.id.flzx_btn).setOnClickListener(this);
		findViewById(R.id.tjyy_btn).setOnClickListener(this);
	}

	/**
	 * All four buttons were registered in initView with this activity as listener, so every tap is
	 * dispatched here by view id.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.appointment_btn:
			// The screen is started without asking for a result, so nothing comes back to this
			// activity when it closes.
			startIntent(AppointmentTransactionActivity.class);
			break;
		case R.id.yyys_btn:
			ToastUtil.show(this, "尚未开通");
			break;
		case R.id.flzx_btn:
			ToastUtil.show(this, "尚未开通");
			break;
		case R.id.tjyy_btn:
			ToastUtil.show(this, "尚未开通");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Appointment appointment = (Appointment) parent
				.getItemAtPosition(position);
		appointmentAdapter.setSelected(position);
	}
}
