/*
 * Application subclass that stores itself in a static field during onCreate, so self() and
 * getInstance() return the same object, and null before onCreate has run. It also owns one cached
 * thread pool for background work and holds whatever BluetoothLeService reference callers store
 * through the setter.
 */
package com.obroro.qfqbike;

import android.app.Application;

import com.obroro.qfqbike.controller.bluetooth.BluetoothLeService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {

    private static App instance;
    private static final ExecutorService backExecutor = Executors.newCachedThreadPool();

    private BluetoothLeService bluetoothLeService;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App self() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * 后台任务线程池
     */
    public static ExecutorService getBackExecutor() {
        return backExecutor;
    }

    public BluetoothLeService getBluetoothLeService() {
        return bluetoothLeService;
    }

    public void setBluetoothLeService(BluetoothLeService bluetoothLeService) {
        this.bluetoothLeService = bluetoothLeService;
    }
}
