/*
 * Detects a shake from accelerometer samples and reports it to an OnShakeListener along with a
 * weakly held target. start registers for samples and stop unregisters them. In between,
 * onSensorChanged keeps the previous sample and its time to estimate how fast the reading changes.
 * A missing sensor is reported as onShake(target, false), and each fast enough sample as
 * onShake(target, true), so a long shake can fire many times.
 */
package com.dravanex.car.functionModule.webview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dravanex.car.common.MainApplication;

import java.lang.ref.WeakReference;

public class ShakeListener<T> implements SensorEventListener {

    private static final int SPEED_THRESHOLD = 3000;
    /**
     * 两次检测的时间间隔
     **/
    private static final int UPDATE_INTERVAL_TIME = 70;
    /**
     * 传感器管理对象
     **/
    private SensorManager sensorManager;
    /**
     * 传感器对象
     **/
    private Sensor sensor;
    /**
     * 手机上一个位置时重力感应坐标
     **/
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * 上次检测时间
     **/
    private long lastUpdateTime;

    /**
     * Held weakly so the target is not kept alive; once it is collected, start does nothing and no
     * shake is reported.
     */
    private WeakReference<T> mWeakReference = null;

    /**
     * 摇晃监听接口
     **/
    private OnShakeListener<T> onShakeListener;

    /**
     * 构造器
     */
    public ShakeListener(T t, OnShakeListener<T> listener) {
        // 获得监听对象
        mWeakReference = new WeakReference<T>(t);
        onShakeListener = listener;
    }

    public void start() {
        if (mWeakReference.get() != null) {
            sensorManager = (SensorManager) MainApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                // 获得重力传感器
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            // 注册
            if (sensorManager != null && sensor != null) {
                sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_GAME);
            } else {
                onShakeListener.onShake(mWeakReference.get(), false);
            }
        }
    }

    /**
     * 停止检测
     */
    public void stop() {
        // Must be called to end the registration made by start, since the SensorManager keeps
        // delivering to this listener until then.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 现在检测时间
        long currentUpdateTime = System.currentTimeMillis();
        // 两次检测的时间间隔
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPDATE_INTERVAL_TIME)
            return;
        // 现在的时间变成last时间
        lastUpdateTime = currentUpdateTime;

        // 获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // 获得x,y,z的变化值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;
        // Speed is the length of the change per millisecond, times 10000: a change of length 21
        // over 70 ms gives 21 / 70 * 10000 = 3000, which just reaches SPEED_THRESHOLD. On the
        // first sample the last time is 0, so the huge interval keeps speed near zero.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)/ timeInterval * 10000;
        // 达到速度阀值，发出提示
        if (speed >= SPEED_THRESHOLD && mWeakReference.get() != null) {
            onShakeListener.onShake(mWeakReference.get(), true);
        }

    }

    /**
     * 摇晃监听接口
     */
    public interface OnShakeListener<T> {
        public void onShake(T t, boolean isShakeSuccess);
    }
}
