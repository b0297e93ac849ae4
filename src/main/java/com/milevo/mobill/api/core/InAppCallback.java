package com.milevo.mobill.api.core;

import com.milevo.common.INEResult;

/**
 * Receives a server response. response is null when the request failed.
 */
public interface InAppCallback<T> {

    public void onCallback(INEResult result, T response);

}
