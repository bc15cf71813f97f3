/*
 * Splash screen. It fades the content from 0.3 to full opacity over 2000 ms. When the fade ends it
 * opens GuideActivity on first login, or MainActivity otherwise.
 */
package com.bravafen.fyh.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bravafen.fyh.R;
import com.bravafen.fyh.db.DaoSharedPreferences;

public class SplashActivity extends BaseActivity {

	private AlphaAnimation start_anima;
	@Override
	protected int getContentViewResId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void initView(View contentView) {
		initLeftTv("", "欢迎界面", getResources().getDrawable(R.drawable.back_ic));
		
        start_anima = new AlphaAnimation(0.3f , 1.0f );
        start_anima.setDuration(2000 );
		contentView.startAnimation(start_anima);
        start_anima.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(DaoSharedPreferences.getInstance().isFirstLogin()){
					startIntent(GuideActivity.class);
				}else{
					startIntent(MainActivity.class);
				}
				// Closing the splash keeps it out of the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		});
	}
}
