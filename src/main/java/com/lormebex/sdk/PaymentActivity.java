/*
 * Builds the payment page address from the SDK statics and the caller's payInfo Bundle, then shows
 * it in a PayFragment. Activity results go to the callback in PayCallbackHolder, which is released
 * and cleared when this activity is destroyed.
 */
package com.lormebex.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lormebex.sdk.ui.pay.PayCallbackHolder;
import com.lormebex.sdk.ui.pay.PayFragment;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.ResourceUtil;

import java.net.URLEncoder;

public class PaymentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupLayout();
		startPayPage();
	}

	private void startPayPage() {
		// Final form: base +
		// "/v2/p/index.do?appId=…&appKey=…&userId=…&channelId=…&serverId=…&product=…&extraInfo=…&amount="
		// + amount + "&isgp=…&sdk_ver=…".
		StringBuilder urlBuilder = new StringBuilder(ApiEndpoints.getBaseUrl() + "/v2/p/index.do");
		StringBuilder urlQueryBuilder = new StringBuilder("?");
		urlQueryBuilder.append(ApiEndpoints.PayParamKeys.appIdKey + "=" + GumpSDK.appId);
		urlQueryBuilder.append("&" + ApiEndpoints.PayParamKeys.appKeyKey + "=" + GumpSDK.appKey);
		urlQueryBuilder.append("&" + ApiEndpoints.PayParamKeys.userIdKey + "=" + "3332768");
		// payInfo must be present. If it is null, the getString on the next line throws.
		Bundle payInfo = getIntent().getBundleExtra(ApiEndpoints.PayParamKeys.payInfoKey);
        String serverId = payInfo.getString(ApiEndpoints.PayParamKeys.serverIdKey);
		String product = payInfo.getString(ApiEndpoints.PayParamKeys.productKey);
		String extraInfo = payInfo.getString(ApiEndpoints.PayParamKeys.extraInfoKey);
		// Missing amounts read as 0.0. A float is appended in its Java form, for example 6 becomes
		// "6.0".
		float amount = payInfo.getFloat(ApiEndpoints.PayParamKeys.amountKey);
		urlQueryBuilder.append("&" + ApiEndpoints.PayParamKeys.channelIdKey + "=");
		urlQueryBuilder.append(GumpSDK.channelId);
		urlQueryBuilder.append("&" + ApiEndpoints.PayParamKeys.serverIdKey + "=");
		urlQueryBuilder.append(serverId);
		urlQueryBuilder.append("&" + ApiEndpoints.PayParamKeys.productKey + "=");
		// The one-argument URLEncoder.encode uses the platform default charset and throws on null,
		// so product and extraInfo must be set. serverId is appended unencoded.
		urlQueryBuilder.append(URLEncoder.encode(product));
		urlQueryBuilder.append("&" + ApiEndpoints.PayParamKeys.extraInfoKey + "=");
		urlQueryBuilder.append(URLEncoder.encode(extraInfo));
		urlQueryBuilder.append("&" + ApiEndpoints.PayParamKeys.amountKey + "=");
		// Only the full URL receives the amount value. urlQueryBuilder stays ending in "amount=".
		urlBuilder.append(urlQueryBuilder);
		urlBuilder.append(amount);
		urlBuilder.append("&isgp=");
		urlBuilder.append(DeviceUtil.getGpFlag(getApplicationContext()));
		urlBuilder.append("&sdk_ver=");
		urlBuilder.append(GumpSDK.VERSION);

		Bundle arguments = new Bundle();
		arguments.putString(ApiEndpoints.PayParamKeys.urlKey, urlBuilder.toString());
		// The fragment also gets the query alone, without path, amount value, isgp or sdk_ver.
		arguments.putString(ApiEndpoints.PayParamKeys.urlQueryKey, urlQueryBuilder.toString());
		PayFragment payFragment = new PayFragment();
		payFragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().replace(ResourceUtil.getId(this, "container"), payFragment).commit();

	}

	private void setupLayout() {
		setContentView(ResourceUtil.getLayout(getApplicationContext(), "pay_container"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from activities the fragment launched are forwarded to whichever callback is
		// registered at the time.
		if (PayCallbackHolder.payCallback != null)
			PayCallbackHolder.payCallback.handleResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Like ContainerActivity, this pops fragment history before leaving.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference keeps the callback from outliving this activity.
		if (PayCallbackHolder.payCallback != null) {
			PayCallbackHolder.payCallback.release();
			PayCallbackHolder.payCallback = null;
		}
	}
}
