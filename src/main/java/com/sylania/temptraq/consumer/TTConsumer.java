/*
 * Application subclass for the consumer build: it enables refresh but not refresh on start, and
 * names the consumer account and login activities plus ProfileListActivity as the main activity.
 */
package com.sylania.temptraq.consumer;

import com.sylania.temptraq.BaseTemptraqApplication;


public class TTConsumer extends BaseTemptraqApplication {


    public TTConsumer() {
        super();

    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public boolean shouldRefreshOnStart() {
        return false;
    }

    @Override
    public Class getAccountActivityClass() {
        return AccountConsumerActivity.class;
    }

    @Override
    public Class getLoginActivityClass() {
        return LoginConsumerActivity.class;
    }

    @Override
    public Class getActivityClass() {
        return ProfileListActivity.class;
    }
}
