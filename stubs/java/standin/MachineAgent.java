/*
 * Stand-in for the AppDynamics Machine Agent, the host that loads this extension: it creates
 * SiebelMetricsMonitor and runs it with the config file named on the command line (config.yml by
 * default) once a minute, as the agent does.
 */
package standin;

import com.appdynamics.siebel.SiebelMetricsMonitor;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MachineAgent {

    public static void main(String[] args) {
        String configPath = args.length > 0 ? args[0] : "config.yml";
        SiebelMetricsMonitor monitor = new SiebelMetricsMonitor();
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> monitor.execute(configPath), 0, 60, TimeUnit.SECONDS);
    }
}
