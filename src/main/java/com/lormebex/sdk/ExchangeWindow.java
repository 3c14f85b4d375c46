/*
 * Shows a downloaded promotional image with a close button. Tapping the image opens the download
 * address, with the device id appended, through an ACTION_VIEW intent. Opening the window records
 * the current time, which keeps GumpPreference.shouldShowExchange false for a day. On real
 * destruction it resumes login through GumpSDK.start for the activity left in returnActivity.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.ResourceUtil;

public class ExchangeWindow extends Activity{

	private ImageView closeButton;
	private ImageView webImage;
	/**
	 * Static handoff set by GumpSDK just before launch. It is cleared after use so the login
	 * restarts only once.
	 */
	public static Activity returnActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayout(getApplicationContext(), "ex_win"));
		webImage = findViewById(ResourceUtil.getId(getApplicationContext(), "web"));
		closeButton = findViewById(ResourceUtil.getId(getApplicationContext(), "close"));
		Intent intent = getIntent();
		String bitmapPath = intent.getStringExtra("bitmap");
		final String downUrl = intent.getStringExtra("downUrl");
		webImage.setImageBitmap(BitmapFactory.decodeFile(bitmapPath));
		webImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					// String.valueOf turns a missing extra into the text "null" instead of
					// throwing. The device id is then added with "&".
					StringBuilder downUrlBuilder = new StringBuilder(String.valueOf(downUrl));
					downUrlBuilder.append("&deviceId=").append(DeviceUtil.getDeviceId(ExchangeWindow.this));
					viewIntent.setData(Uri.parse(downUrlBuilder.toString()));
					viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(viewIntent);
					finish();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// Recorded on open, not on click, so even an immediate close counts as shown.
		GumpPreference.getInstance(this).setExchangeTime(System.currentTimeMillis());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped during rotation, so login does not start mid-recreation. Because the time was
		// just recorded, GumpSDK.start goes straight to login here.
		if(returnActivity != null && !isChangingConfigurations()){
			GumpSDK.start(returnActivity);
			returnActivity = null;
		}
	}
}
