/*
 * A process-wide wrapper over the "gump" SharedPreferences file that stores the app id, last login
 * type, quick-login credentials and the last time the exchange window was shown.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class GumpPreference {

    public static final int ACCOUNT_TYPE_REG = 1;
    public static final int ACCOUNT_TYPE_QUICK_REG = 4;
    public static final int ACCOUNT_TYPE_FB = 5;

	private SharedPreferences prefs = null;
	private static GumpPreference instance = null;

	private GumpPreference(Context context){
		prefs = context.getSharedPreferences("gump", Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context opens the preferences, and later contexts are ignored. There is
	 * no synchronization, so concurrent first calls could each build an instance.
	 */
	public static GumpPreference getInstance(Context context){
		if(instance == null){
			instance = new GumpPreference(context);
		}
		return instance;
	}

    public String getAppId(){
        return prefs.getString("appId","No_value");
    }

    public int getLoginType(){
        // -1 means no login type has been saved yet.
        return prefs.getInt("login_type",-1);
    }

    public String getQuickUname(){
        return prefs.getString("quick_uname","");
    }

    public String getQuickPwd(){
        return prefs.getString("quick_pwd","");
    }

    public void setAppId(String appId){
        // commit writes synchronously, so the value is on disk before the method returns.
        prefs.edit().putString("appId",appId).commit();
    }

    public void setLoginType(int  type){
        prefs.edit().putInt("login_type",type).commit();
    }

    public void setQuickUname(String uname){
        prefs.edit().putString("quick_uname",uname).commit();
    }

    public void setQuickPwd(String pwd){prefs.edit().putString("quick_pwd",pwd).commit();}

	public boolean shouldShowExchange(){
		long exchangeTime = prefs.getLong("show_exchange_time", 0);
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. With nothing stored the default 0 makes
		// the difference huge, so the first check returns true.
		if(System.currentTimeMillis() - exchangeTime > 24 * 60 * 60 * 1000){
			return true;
		}
		return false;
	}

	public void setExchangeTime(long time){
		prefs.edit().putLong("show_exchange_time", time).commit();
	}
}
