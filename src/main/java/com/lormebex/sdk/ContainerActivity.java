/*
 * Hosts the login screens: it builds its title bar, then places a ContainerFragment carrying the
 * requested action type in the container view. Back and the back button pop the fragment history
 * before the activity closes. The cancel button finishes the activity outright.
 */
package com.lormebex.sdk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormebex.sdk.ui.account.ContainerFragment;
import com.lormebex.sdk.util.ResourceUtil;

public class ContainerActivity extends FragmentActivity {


	private TextView titleView;
	private ImageView backButton;
	private ImageView cancelButton;
    private ImageView logoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Yields -1 when the intent has no action_type. GumpSDK passes the stored login type,
		// which is also -1 until one is saved.
		int actionType = getIntent().getIntExtra("action_type",-1);
		startAction(actionType);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Fragment history is popped first. Only when it is empty does the default handling close
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}

	public void setBackVisibility(int visibility){
		// These setters rely on initViews having run in onCreate. Called earlier, the view fields
		// are null and the call throws.
		this.backButton.setVisibility(visibility);
	}

	public void setCancelVisibility(int visibility){
		this.cancelButton.setVisibility(visibility);
	}

    public void setLogoVisibility(int visibility){
        this.logoView.setVisibility(visibility);
    }

    public void setLogoResource(int resId){
        logoView.setImageResource(resId);
    }

	public void setTitle(String str){
		this.titleView.setText(str);
	}

	private void startAction(int actionType){
		initViews();
		setBackVisibility(View.INVISIBLE);
		// When the activity is recreated, for example on rotation, the fragment manager restores
		// the existing fragment into the container. Adding another here would stack a duplicate.
		if (getSupportFragmentManager().findFragmentById(ResourceUtil.getId(this, "container")) != null) {
			return;
		}
		ContainerFragment containerFragment = new ContainerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("actionType", actionType);
		containerFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(ResourceUtil.getId(this, "container"),
				containerFragment).commit();
	}

	private void initViews(){
		// Layouts and ids are resolved by name through ResourceUtil rather than generated R
		// constants, so these names must match the packaged resources.
		setContentView(ResourceUtil.getLayout(this, "container"));
		backButton = findViewById(ResourceUtil.getId(this, "btn_back"));
		cancelButton = findViewById(ResourceUtil.getId(this, "btn_cancel"));
		titleView =  findViewById(ResourceUtil.getId(this, "title"));
        // The view id is looked up under the name "log".
        logoView = findViewById(ResourceUtil.getId(this,"log"));
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getSupportFragmentManager().popBackStack();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ContainerActivity.this.finish();
			}
		});
	}
}
