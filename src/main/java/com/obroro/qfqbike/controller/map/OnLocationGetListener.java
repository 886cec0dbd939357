/*
 * Receives location results as PositionEntity through two callbacks, onLocationGet and
 * onRegecodeGet.
 */
package com.obroro.qfqbike.controller.map;

import com.obroro.qfqbike.model.PositionEntity;

/**
 * 定位结果回调
 */
public interface OnLocationGetListener {
    void onLocationGet(PositionEntity entity);

    void onRegecodeGet(PositionEntity entity);
}
