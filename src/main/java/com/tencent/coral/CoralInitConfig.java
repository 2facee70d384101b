/*
 * Immutable init settings: callers set an optional log configuration and native library loader on
 * the builder, and build copies both into final fields.
 */
package com.tencent.coral;

import com.tencent.coral.common.CoralSoLoader;
import com.tencent.coral.log.LogConfig;

public class CoralInitConfig{

    private final LogConfig logConfig;
    private final CoralSoLoader loader;

    private CoralInitConfig(Builder builder){
        logConfig = builder.logConfig;
        loader = builder.loader;
    }

    public LogConfig getLogConfig(){
        // A null configuration yields a new default LogConfig on every call, so edits made to the
        // returned object are not kept.
        return logConfig != null ? logConfig : new LogConfig();
    }

    public CoralSoLoader getLoader(){
        return this.loader;
    }

    public static class Builder{

        private CoralSoLoader loader = null;
        private LogConfig logConfig = null;

        public Builder(){

        }

        public Builder logConfig(LogConfig pConfig){
            logConfig = pConfig;
            return this;
        }

        public Builder soLoader(CoralSoLoader pLoader){
            loader = pLoader;
            return this;
        }

        public CoralInitConfig build(){
            return new CoralInitConfig(this);
        }
    }
}
