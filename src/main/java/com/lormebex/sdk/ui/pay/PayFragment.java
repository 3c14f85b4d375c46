/*
 * Shows the payment page named by the urlKey argument in a JavaScript-enabled WebView and watches
 * where it navigates. Ordinary links load inside the WebView. A link to the result path under the
 * SDK base URL is intercepted instead: its order id, code and message query values are copied into
 * an Intent, and the activity finishes with RESULT_OK.
 */
package com.lormebex.sdk.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormebex.sdk.ApiEndpoints;
import com.lormebex.sdk.ApiEndpoints.PayParamKeys;

public class PayFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(ApiEndpoints.getBaseUrl() + "/v2/p/result.do")) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                Intent data = new Intent();
                // A query value missing from the link comes through as a null extra.
                data.putExtra(PayParamKeys.orderIdKey, uri.getQueryParameter(PayParamKeys.orderIdKey));
                data.putExtra(PayParamKeys.codeKey, uri.getQueryParameter(PayParamKeys.codeKey));
                data.putExtra(PayParamKeys.msgKey, uri.getQueryParameter(PayParamKeys.msgKey));
                // RESULT_OK is set whatever the code says, for example an unpaid outcome, so
                // callers must read the code extra.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                return true;
            }
        });
        webView.loadUrl(getArguments().getString(PayParamKeys.urlKey));
        return webView;
    }
}
