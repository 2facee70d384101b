package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GCloud's lifecycle dispatcher. Plain stand-in: it creates each observer named to it when
 * that class is on the class path (GCloud's plug-ins are not part of this build, so usually none is) and
 * hands each lifecycle call on to the observers' method of the same name.
 */
public class GCloudAppLifecycle {
    private static final String TAG = "GCloudAppLifecycle";
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private final List<Object> mObservers = new ArrayList<Object>();

    public void addObserverByName(String className) {
        try {
            mObservers.add(Class.forName(className).newInstance());
        } catch (Exception e) {
            Log.i(TAG, "no lifecycle observer " + className);
        }
    }

    private void dispatch(String name, Class<?>[] types, Object... args) {
        for (Object observer : mObservers) {
            try {
                Method method = observer.getClass().getMethod(name, types);
                method.invoke(observer, args);
            } catch (Exception e) {
                Log.w(TAG, name + " not handled by " + observer.getClass().getName(), e);
            }
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        dispatch("onCreate", new Class<?>[]{Activity.class, Bundle.class}, activity, savedInstanceState);
    }

    public void onStart() {
        dispatch("onStart", new Class<?>[0]);
    }

    public void onResume() {
        dispatch("onResume", new Class<?>[0]);
    }

    public void onPause() {
        dispatch("onPause", new Class<?>[0]);
    }

    public void onStop() {
        dispatch("onStop", new Class<?>[0]);
    }

    public void onDestroy() {
        dispatch("onDestroy", new Class<?>[0]);
    }

    public void onRestart() {
        dispatch("onRestart", new Class<?>[0]);
    }

    public void onNewIntent(Intent intent) {
        dispatch("onNewIntent", new Class<?>[]{Intent.class}, intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch("onActivityResult", new Class<?>[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch("onRequestPermissionsResult", new Class<?>[]{int.class, String[].class, int[].class},
                requestCode, permissions, grantResults);
    }
}
