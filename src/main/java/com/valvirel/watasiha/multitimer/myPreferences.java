/*
 * Stores the remove-ads expiry as a long in the private "settings" SharedPreferences file, reached
 * through one lazily created shared instance.
 */
package com.valvirel.watasiha.multitimer;

import android.content.Context;
import android.content.SharedPreferences;

public class myPreferences {

    public static myPreferences instance;
    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static myPreferences getInstance(){
        if(instance == null) instance = new myPreferences();
        return instance;
    }

    private final String FILE_NAME = "settings";
    private final String REMOVE_ADS_EXPIRE = "remove_ads_expire";

    public long readRemoveAdsExpire(Context context){
        // Returns -1 when nothing has been written yet.
        return read(context, REMOVE_ADS_EXPIRE, -1L);
    }

    public void writeRemoveAdsExpire(Context context, long ms){
        write(context, REMOVE_ADS_EXPIRE, ms);
    }

    private long read(Context context, String settingName, long default_value){
        SharedPreferences data = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
        return data.getLong(settingName, default_value);
    }

    private void write(Context context, String settingName, long ms){
        SharedPreferences data = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putLong(settingName, ms);//dataに書き込む
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
