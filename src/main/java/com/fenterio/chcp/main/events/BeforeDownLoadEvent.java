/*
 * Defines the "chcp_beforeDownLoad" event, passing that name, the error and the application config
 * to WorkerEvent's constructor.
 */
package com.fenterio.chcp.main.events;

import com.fenterio.chcp.main.config.ApplicationConfig;
import com.fenterio.chcp.main.model.ChcpError;

/**
 * 在下载之前发出的事件
 */
public class BeforeDownLoadEvent extends WorkerEvent {
    public static final String EVENT_NAME = "chcp_beforeDownLoad";

    public BeforeDownLoadEvent( ChcpError error, ApplicationConfig config) {
        super(EVENT_NAME, error, config);
    }
}
