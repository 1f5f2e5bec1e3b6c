/*
 * Stand-in for the AppDynamics extensions library's MonitorContextConfiguration, which no registry
 * serves here: it names the config file that the host handed to the monitor.
 */
package com.appdynamics.extensions.conf;

public class MonitorContextConfiguration {

    private final String configPath;

    public MonitorContextConfiguration(String configPath) {
        this.configPath = configPath;
    }

    public String getConfigPath() {
        return configPath;
    }
}
