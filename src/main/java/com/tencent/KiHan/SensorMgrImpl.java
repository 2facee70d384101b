/*
 * Manages a single sensor listener instance that keeps the latest device orientation from the
 * rotation vector sensor and hands it out as text. Init creates the instance once, and the static
 * wrappers do nothing before that. mSensors caches the sensor found for each type code.
 * mRegSensors holds the activated sensors, each with a flag for whether the listener is
 * registered, and Pause and Resume unregister and re-register only those. Sensor events overwrite
 * the shared orientation array, which Fetch_SensorData reads.
 */
package com.tencent.KiHan;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SensorMgrImpl implements SensorEventListener {

    private static final String TAG = "KiHanBase";

    static SensorMgrImpl Inst;
    /**
     * Rate passed to every registerListener call.
     */
    static int sampleFrequency = SensorManager.SENSOR_DELAY_UI;

    int i = 0;

    private SensorManager mSensorMgr;
    /**
     * Keyed by the caller's type code, not by the platform sensor type.
     */
    private Map<Integer, Sensor> mSensors;
    /**
     * A sensor counts as activated while it is present here; the value tells whether the listener
     * is currently registered with the system.
     */
    private Map<Sensor, Boolean> mRegSensors;

    private SensorMgrImpl(Activity act) {
        Log.i(TAG, "SensorMgr init start");

        mSensors = new HashMap<Integer, Sensor>();
        mRegSensors = new HashMap<Sensor, Boolean>();

        mSensorMgr = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);

        for(int i = 0 ; i < orientation.length ; ++ i){
            orientation[i] = 0;
        }

        Log.i(TAG, "SensorMgr init end");
    }

    protected void regListener(Sensor rSensor){

        // Sensors that are not activated are left alone, so Resume never revives an inactivated
        // sensor.
        if (!mRegSensors.containsKey(rSensor)) {
            Log.i(TAG,"regListener rSensor not in mRegSensors:" + rSensor);
            return;
        }

        if (mRegSensors.get(rSensor)) {
            Log.i(TAG, "SensorMgr reged sensor:" + rSensor);
        } else {
            Log.i(TAG, "SensorMgr try regListener , sensor:" + rSensor);
            boolean bReg = mSensorMgr.registerListener(this, rSensor,sampleFrequency);
            Log.i(TAG, "SensorMgr regListener succ:" + bReg + ", sensor:" + rSensor);
            mRegSensors.put(rSensor, true);
        }
    }

    protected void unRegListener(Sensor rSensor)
    {
        if (!mRegSensors.containsKey(rSensor)) {
            Log.i(TAG,"unRegListener rSensor not in mRegSensors:" + rSensor);
            return;
        }
        if (!mRegSensors.get(rSensor) ) {
            Log.i(TAG, "SensorMgr unReged sensor:" + rSensor);
        }
        else{
            Log.i(TAG, "SensorMgr unRegListener " + rSensor);
            mSensorMgr.unregisterListener(this, rSensor);
            mRegSensors.put(rSensor, false);
        }

    }

    public void pause() {
        Log.i(TAG, "SensorMgr Pause");
        Iterator<Map.Entry<Integer, Sensor>> iterator = mSensors.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Sensor> entry = iterator.next();
            Sensor aSensor = entry.getValue();
            Inst.unRegListener(aSensor);
        }
    }

    public void resume() {
        Log.i(TAG, "SensorMgr Resume");
        Iterator<Map.Entry<Integer, Sensor>> iterator = mSensors.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Sensor> entry = iterator.next();
            Sensor aSensor = entry.getValue();
            Inst.regListener(aSensor);
        }
    }

    private Sensor GetSensorByType(int enSensorType){
        // A null lookup result is cached too, but the null check below makes the next call look it
        // up again.
        Sensor rValue = mSensors.get(enSensorType);
        if (rValue == null){
            rValue = mSensorMgr.getDefaultSensor(Convert2SensorType(enSensorType));
            mSensors.put(enSensorType,rValue);
        }
        return rValue;
    }

    public void activateSensor(int enSensorType) {

        Sensor rSensor = GetSensorByType(enSensorType);
        if (rSensor == null) {
            Log.e(TAG, "StartSensor failed, getDefaultSensor is null");
            return;
        }

        // Added as unregistered so that regListener will register it; an existing entry keeps its
        // flag.
        if (!mRegSensors.containsKey(rSensor))
            mRegSensors.put(rSensor, false);

        regListener(rSensor);
    }

    public void inactivateSensor(int enSensorType) {
        Sensor rSensor = mSensors.get(enSensorType);
        if (rSensor == null)
        {
            Log.d(TAG, "type:" + enSensorType + " sensor not exist or stop already!");
            return;
        }

        unRegListener(rSensor);

        // The mSensors entry stays, so a later activate reuses the cached sensor.
        if (mRegSensors.containsKey(rSensor))
            mRegSensors.remove(rSensor);
    }

    public void onSensorChanged(SensorEvent sensorevent) {
        handleSensorEvt(sensorevent);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void handleSensorEvt(SensorEvent sensorevent) {
        if (sensorevent.sensor == null) {
            return;
        }
        try {
            if(sensorevent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR){
                // A three by three rotation matrix is filled from the vector, then turned into
                // azimuth, pitch and roll in radians in orientation.
                float[] r = new float[9];
                SensorManager.getRotationMatrixFromVector(r, sensorevent.values);

                SensorManager.getOrientation(r,orientation);
            }
        }catch(Throwable t){
            Log.e(TAG,"handleSensorEvt",t);
        }
    }

    public static void Init(Activity act) {
        if (Inst != null)
            return;
        Inst = new SensorMgrImpl(act);
    }

    public static void Pause() {
        if (Inst == null)
            return;
        Inst.pause();
    }

    public static void Resume() {
        if (Inst == null)
            return;
        Inst.resume();
    }

    public static void Activate_Sensor(int enSensorType) {
        if (Inst == null)
            return;

        Inst.activateSensor(enSensorType);
    }

    public static void Inactivate_Sensor(int enSensorType) {
        if (Inst == null)
            return;

        Inst.inactivateSensor(enSensorType);
    }

    /**
     * Stays all zeros until the first rotation vector event arrives.
     */
    private float[] orientation = new float[3];


    public static String Fetch_SensorData(int enSensorType) {
        //read all empty
        if (Convert2SensorType(enSensorType) != Sensor.TYPE_ROTATION_VECTOR) {
            return "";
        }
        if (Inst == null)
            return "";

        String info = "";

        // Joins the three angles with a trailing comma, for example "0.5,-0.1,0.0,".
        for(float it : Inst.orientation){
            info += it + ",";
        }

        return info;
    }

    private static int Convert2SensorType(int s)
    {
        switch(s)
        {
            case 0:
                return  Sensor.TYPE_ROTATION_VECTOR;
            default:
                return -1;
        }

    }
    /**
     * Shifts angles in (-PI, 0) up by 2*PI before converting to degrees, so -PI/2 becomes 3*PI/2
     * and then 270. Exactly -PI is not shifted and gives -180.
     */
    static float getDegree(float radians){
        float ret = radians;
        if((ret < 0) && (ret > -Math.PI)){
            ret += Math.PI * 2;
        }
        ret *= 180;
        ret /= Math.PI;
        return ret;
    }




}
