package com.cyrevia.rioslite;

import com.cyrevia.rios.config.RiosConfig;

import app.garteren.RiosSiteClient;
import app.log.AppLog;

/**
 * Holds the global config received in config commands for one session.
 */
public class ConfigController {

    private RiosConfig.RIOSGlobalConfig globalConfig;
    private RiosSiteClient session;

    public ConfigController(RiosSiteClient session) {
        this.session = session;
    }

    public RiosConfig.RIOSGlobalConfig getGlobalConfig() {
        // Null until a command with code 7 arrives.
        return globalConfig;
    }

    public void handleCommand(RiosConfig.ConfigCommand command) {
        try  {
            // Only command code 7 is acted on, and any other code is ignored. An exception is
            // logged and leaves the earlier config in place.
            if (command.getCmdCode().getNumber() == 7) {
                setGlobalConfig(command.getConfig());
                applyServerConfig(command.getServerSettings());
            }
        }
        catch(Exception e) {
            AppLog.error("CONFIG", "ConfigController Exception");
            e.printStackTrace();
        }
    }

    public void setGlobalConfig(RiosConfig.RIOSGlobalConfig config) {
        globalConfig = config;
    }

    public void applyServerConfig(RiosConfig.RIOSServerConfig settings) {
    }
}
