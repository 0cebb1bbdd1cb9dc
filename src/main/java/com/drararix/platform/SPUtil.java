/*
 * Wraps one app-private SharedPreferences file, named after the package, with string and boolean
 * getters and setters. init must run first: until it stores the application context and
 * preferences, getInstance and every accessor throw NullPointerException. Missing keys read as ""
 * or false, and writes use apply, so they are committed asynchronously.
 */
package com.drararix.platform;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static Context mContext;
    private static SharedPreferences sharedPreferences;
    private static SPUtil INSTANCE;
    public static void init(Context context) {
        // The static field holds the application context rather than the one passed in, so no
        // Activity is kept alive by it.
        mContext = context.getApplicationContext();
        sharedPreferences=mContext.getSharedPreferences(mContext.getPackageName()+"_preference",Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized SPUtil getInstance(){
        if(INSTANCE==null){
            if (mContext==null){
                throw new NullPointerException("SPUtil为空，请初始化");
            }
            INSTANCE=new SPUtil();
        }
        return INSTANCE;
    }

    /**
     * Throws when init has not run; otherwise returns true.
     */
    public boolean checkIsInited() {
        if(mContext ==null||sharedPreferences==null){
            throw new NullPointerException("SPUtil为空，请初始化");
        }
        return !(mContext==null||sharedPreferences==null);
    }

    public void putString(String key,String value){
        if(!checkIsInited()){
            return;
        }
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(key,value);
        editor.apply();
    }
    public String getString(String key){
        if(!checkIsInited()){
            return "";
        }
        return sharedPreferences.getString(key,"");
    }

    public void putBoolean(String key,boolean value){
        if(!checkIsInited()){
            return;
        }
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }
    public boolean getBoolean(String key){
        if(!checkIsInited()){
            return false;
        }
        return sharedPreferences.getBoolean(key,false);
    }

}
