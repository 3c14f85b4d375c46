/*
 * Process-wide static slot holding one PayCallback, whose handleResult takes the arguments of an
 * activity result.
 */
package com.lormebex.sdk.ui.pay;

import android.content.Intent;

public class PayCallbackHolder {

    public interface PayCallback {
        void handleResult(int requestCode, int resultCode, Intent data);

        void release();
    }

    public static PayCallback payCallback;
}
