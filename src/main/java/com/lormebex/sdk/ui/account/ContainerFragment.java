/*
 * Account screen hosted in ContainerActivity. It offers login, registration and one-tap quick
 * registration, and can sign in on its own with quick-account credentials saved earlier. Each
 * action posts to the server on a CheckedAsyncTask. On code 100000 it stores the login type in
 * GumpPreference, plus the generated name and password for a quick registration. It then finishes
 * the activity with RESULT_OK, carrying userId and uname. Any other code shows the server's msg as
 * a toast, and a reply that cannot be parsed shows the net_error string.
 */
package com.lormebex.sdk.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.CheckedAsyncTask;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.json.JsonObjectWrapper;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.ResourceUtil;

public class ContainerFragment extends Fragment implements View.OnClickListener {

    private EditText unameView;
    private EditText pwdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a ContainerActivity; otherwise this cast throws.
        ContainerActivity activity = (ContainerActivity) getActivity();
        activity.setTitle(ResourceUtil.getString(activity, "account_title"));
        activity.setLogoVisibility(GumpSDK.logoShown ? View.VISIBLE : View.GONE);
        // The layout and view ids are looked up by name at run time, so the host app's resources
        // must define account, uname, pwd, login, register and quick.
        View view = inflater.inflate(ResourceUtil.getLayout(activity, "account"), container, false);
        unameView = view.findViewById(ResourceUtil.getId(activity, "uname"));
        pwdView = view.findViewById(ResourceUtil.getId(activity, "pwd"));
        view.findViewById(ResourceUtil.getId(activity, "login")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(activity, "register")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(activity, "quick")).setOnClickListener(this);

        GumpPreference preference = GumpPreference.getInstance(activity);
        // This requires fragment arguments and a non-null saved quick name, because length() is
        // called on it. An empty saved name means no automatic sign-in.
        if (getArguments().getInt("actionType") == GumpPreference.ACCOUNT_TYPE_QUICK_REG
                && preference.getQuickUname().length() > 0) {
            // Quick accounts sign in through the normal login path with their stored name and
            // password. Since uname is non-null here, the credentials are sent and not saved
            // again.
            request("/v1/user/login.do", GumpPreference.ACCOUNT_TYPE_QUICK_REG,
                    preference.getQuickUname(), preference.getQuickPwd());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The fields are read at click time; the quick button ignores them.
        String uname = unameView.getText().toString();
        String pwd = pwdView.getText().toString();
        // The ids come from run-time lookups, so this is an if chain rather than a switch. Any
        // clicked view other than login or register counts as quick registration.
        if (v.getId() == ResourceUtil.getId(getActivity(), "login")) {
            request("/v1/user/login.do", GumpPreference.ACCOUNT_TYPE_REG, uname, pwd);
        } else if (v.getId() == ResourceUtil.getId(getActivity(), "register")) {
            request("/v1/user/register.do", GumpPreference.ACCOUNT_TYPE_REG, uname, pwd);
        } else {
            request("/v1/user/quickRegister.do", GumpPreference.ACCOUNT_TYPE_QUICK_REG, null, null);
        }
    }

    /**
     * A null uname marks quick registration. The request then sends the device id instead of
     * credentials, and on success the returned name and password are saved.
     */
    private void request(final String path, final int loginType, final String uname, final String pwd) {
        final Activity activity = getActivity();
        new CheckedAsyncTask(activity) {

            @Override
            protected Object doInBackground(Object... params) {
                // Runs on the task's background thread, because execute blocks on the network.
                ApiClient.Request request = ApiClient.getInstance(activity).newRequest(path)
                        .addParam("appId", GumpSDK.appId);
                if (uname == null) {
                    request.addParam("device_id", DeviceUtil.getDeviceId(activity));
                } else {
                    request.addParam("uname", uname).addParam("pwd", pwd);
                }
                // The result is the default handler's JsonObjectWrapper, or null on a network or
                // parse failure.
                return request.execute().getResult();
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                JsonObjectWrapper json = (JsonObjectWrapper) result;
                // Only code 100000 counts as success. For example, a reply with code 100001 and
                // msg "wrong name or password" shows that text and leaves the screen open for
                // another try.
                if (json == null || json.getInt("code") != 100000) {
                    String msg = json == null ? ResourceUtil.getString(activity, "net_error") : json.getString("msg");
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A success reply is expected to carry a data object with userId and uname.
                JsonObjectWrapper data = json.getObject("data");
                GumpPreference preference = GumpPreference.getInstance(activity);
                // The type is stored before finishing, so the next launch knows whether a saved
                // quick account exists.
                preference.setLoginType(loginType);
                if (uname == null) {
                    // Only quick registration saves credentials; these are the ones the automatic
                    // sign-in in onCreateView reuses.
                    preference.setQuickUname(data.getString("uname"));
                    preference.setQuickPwd(data.getString("pwd"));
                }
                Intent intent = new Intent();
                intent.putExtra("userId", data.getString("userId"));
                intent.putExtra("uname", data.getString("uname"));
                // The user id and name go back to whichever activity started this one for a
                // result.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }.startTask();
    }
}
