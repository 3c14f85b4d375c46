/*
 * Base for background tasks that check network access first, show a loading dialog while running
 * and dismiss it when done. Subclasses supply doInBackground, and startTask is the entry point
 * that runs the check before execute.
 */
package com.lormebex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.ResourceUtil;

public abstract class CheckedAsyncTask extends AsyncTask {

    Context context;

    ProgressDialog progressDialog = null;

    public CheckedAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(Object o) {
        // The dialog may never have been created or may already be gone. Subclasses that override
        // onPostExecute must call this version, or the dialog stays on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        super.onPostExecute(o);
    }

    @Override
    protected void onPreExecute() {
        // The title is empty, and the message text is looked up by resource name at runtime.
        progressDialog = ProgressDialog.show(context, "", ResourceUtil.getString(context, "loading"));
        super.onPreExecute();
    }

    private boolean checkNetwork() {
        boolean pass = DeviceUtil.isNetworkAvailable(context);
        if (!pass) {
            Toast.makeText(context, ResourceUtil.getString(context, "net_error"), Toast.LENGTH_SHORT)
                    .show();
        }
        return pass;
    }

    public void startTask() {
        if (checkNetwork()) {
            // When the network is down the task is never executed, so neither callback fires and
            // no dialog appears.
            execute(new Void[0]);
        }
    }

}
