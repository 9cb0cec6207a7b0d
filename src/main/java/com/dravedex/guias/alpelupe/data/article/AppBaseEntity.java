/*
 * Abstract request base whose constructor calls the DeviceInfo brand, model and device-id lookups
 * each time an instance is created.
 */
package com.dravedex.guias.alpelupe.data.article;

import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.alpelupe.util.DeviceInfo;

public abstract class AppBaseEntity extends ApiRequest {
    public AppBaseEntity() {
        DeviceInfo.getBrand();
        DeviceInfo.getModel();
        DeviceInfo.getDeviceId(MyApplication.appContext);
    }
}
