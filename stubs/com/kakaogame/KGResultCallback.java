/*
 * Stand-in for the KakaoGame SDK's result callback.
 */
package com.kakaogame;

public interface KGResultCallback<T> {
    void onResult(KGResult<T> result);
}
