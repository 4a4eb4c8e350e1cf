/*
 * Shows a randomly chosen splash image and logs the credential helper out. After a three-second
 * timer it opens FinanceManagerActivity for a result, and it finishes itself when that activity
 * returns. onCreate builds the timer and onPostCreate schedules on it, so onCreate must run first.
 * onDestroy cancels the timer.
 */
package com.galrolix.module.splash;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.galrolix.bases.BaseActivity;
import com.galrolix.financemanager.FinanceManagerActivity;
import com.galrolix.financemanager.R;
import com.galrolix.module.authentication.CredentialHelper;

import java.util.Timer;
import java.util.TimerTask;

public final class SplashActivity extends BaseActivity {

	// ================================================
	// Fields
	// ================================================
	private ImageView mImageView;
	private Timer mTimer;

	// ================================================
	// Override Methods
	// ================================================

	@Override
	protected boolean needToCheckCredential() {
		// The splash screen answers false here and logs out in onCreate instead.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_module);
		CredentialHelper.getInstance().logout();
		mImageView = ((ImageView) findViewById(R.id.imageView));
		setSplashImage();
		// The timer must exist before onPostCreate calls showFinanceManager, which schedules on
		// it.
		mTimer = new Timer();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The delay is in seconds; showFinanceManager multiplies it by 1000, so 3 becomes a first
		// run after 3000 ms.
		int iDelayTime = 3;
		showFinanceManager(iDelayTime);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from FinanceManagerActivity, whatever its code, ends the splash screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops the pending task if the activity goes away before the delay runs
		// out.
		mTimer.cancel();
		super.onDestroy();
	}

	// ================================================
	// Helper Methods
	// ================================================
	TimerTask mShowFinanceManagerTask = new TimerTask() {
		// The task is scheduled with a repeat period, so on its first run it cancels itself and
		// the timer; FinanceManagerActivity is then started only once. It runs on the timer's own
		// thread.
		public void run() {
			cancel();
			mTimer.cancel();
			Intent intent = new Intent(SplashActivity.this, FinanceManagerActivity.class);
			startActivityForResult(intent, 0);
		}
	};

	private void showFinanceManager(long t) {
		// The seconds value is converted to milliseconds for both the first delay and the period.
		mTimer.schedule(mShowFinanceManagerTask, t * 1000, t * 1000);
	}

	private void setSplashImage() {
		final int[] splashs = new int[] { R.drawable.splash_1, R.drawable.splash_2, R.drawable.splash_3 };
		// Math.random()*100 lies in [0,100), and the double modulo 3 lies in [0,3), so the cast
		// gives 0, 1 or 2. For example, 57.4 % 3 = 0.4 casts to 0.
		int index = (int) ((Math.random() * 100) % splashs.length);
		mImageView.setImageResource(splashs[index]);
	}

}
