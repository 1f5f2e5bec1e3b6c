package com.appdynamics.siebel;

import com.appdynamics.siebel.component.SiebelMetric;
import com.appdynamics.siebel.utilities.Metric;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts metric lists as JSON to the SignalFx ingest endpoint. The JSON is built by hand: the name,
 * value and timestamp of each metric go into the text exactly as they come, and its pipe-separated
 * path becomes the dimensions object of key|value pairs.
 */
public class O11yMetricsSender {
    // Method to send metrics to  Splunk Observability Cloud via SignalFx API
    public void sendMetricsToO11y(List<Metric> metrics, String SIGNALFX_API_URL, String ACCESS_TOKEN) throws Exception {
        // Only IOException is caught, and a malformed URL is one too. These failures are printed
        // and swallowed, so callers never see them. Any other exception reaches the caller.
        try {
            // Prepare the JSON payload from the list of metrics
            String jsonPayload = buildJsonPayload2(metrics);

            // Create an HttpURLConnection to the SignalFx API
            URL url = new URL(SIGNALFX_API_URL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // Set the necessary headers
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-SF-TOKEN", ACCESS_TOKEN);  // Use the access token here
            // setDoOutput(true) must come before getOutputStream, or HttpURLConnection refuses to
            // open a request body.
            connection.setDoOutput(true);

            // Send the request body (JSON payload)
            try (OutputStream os = connection.getOutputStream()) {
                // Encoded as UTF-8 to match the JSON content type declared above.
                byte[] input = jsonPayload.getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            // Get response code and handle the response
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                System.out.println("Metrics sent successfully.");
            } else {
                System.out.println("Failed to send metrics. Response Code: " + responseCode);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Helper method to build the JSON payload for SignalFx (all metrics as gauges)
    private static String buildJsonPayload(List<Metric> metrics) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{ \"gauge\": [");

        for (int i = 0; i < metrics.size(); i++) {
            Metric metric = metrics.get(i);

            // Create metric payload object
            jsonBuilder.append("{")
                    .append("\"metric\": \"").append(metric.getMetricName()).append("\", ")
                    .append("\"value\": ").append(metric.getMetricValue()).append(", ")
                    .append("\"dimensions\":").append(metric.getMetricPath()).append(", ")
                    .append("\"timestamp\": ").append(metric.getMetricTimestamp());

            jsonBuilder.append("}");

            // Add a comma if it's not the last element
            if (i < metrics.size() - 1) {
                jsonBuilder.append(", ");
            }
        }

        jsonBuilder.append("]}");
        System.out.println(jsonBuilder.toString());
        return jsonBuilder.toString();
    }

    /**
     * Splits metrics into a "gauge" array and a "counter" array, and each object also keeps its
     * "type". For metrics of type gauge, counter, gauge the result is {"gauge": [m1, m3],
     * "counter": [m2]}. An array is left out when it would be empty, so an empty list yields "{}".
     */
    private static String buildJsonPayload2(List<Metric> metrics) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{");

        // StringBuilder to hold the metrics grouped by their type
        StringBuilder gaugeMetrics = new StringBuilder();
        StringBuilder counterMetrics = new StringBuilder();

        // Iterate over the metrics list and group them by type
        for (int i = 0; i < metrics.size(); i++) {
            Metric metric = metrics.get(i);

            // Create the JSON metric object
            StringBuilder metricJson = new StringBuilder();
            metricJson.append("{")
                    .append("\"metric\": \"").append(metric.getMetricName()).append("\", ") // Metric name
                    .append("\"value\": ").append(metric.getMetricValue()).append(", ") // Metric value
                    .append("\"dimensions\":").append(toDimensions(metric.getMetricPath())).append(", ") // Dimensions
                    .append("\"timestamp\": ").append(metric.getMetricTimestamp()).append(", ") // Timestamp
                    .append("\"type\": \"").append(metric.getMetricType()).append("\"}"); // Metric type

            // Group the metrics based on type: gauges apart, every other type as counter
            if (metric.getMetricType().equals("gauge")) {
                // A comma goes before every entry except the first, judged by whether the builder
                // is still empty.
                if (gaugeMetrics.length() > 0) {
                    gaugeMetrics.append(", ");
                }
                gaugeMetrics.append(metricJson.toString());
            } else {
                if (counterMetrics.length() > 0) {
                    counterMetrics.append(", ");
                }
                counterMetrics.append(metricJson.toString());
            }
        }

        // Append gauge metrics to the JSON
        if (gaugeMetrics.length() > 0) {
            jsonBuilder.append("\"gauge\": [").append(gaugeMetrics).append("]");
            // A comma between the two arrays only when both are present.
            if (counterMetrics.length() > 0) {
                jsonBuilder.append(", ");
            }
        }

        // Append counter metrics to the JSON
        if (counterMetrics.length() > 0) {
            jsonBuilder.append("\"counter\": [").append(counterMetrics).append("]");
        }

        // Close the JSON object
        jsonBuilder.append("}");
        System.out.println(jsonBuilder.toString()); // For debugging purposes
        return jsonBuilder.toString();
    }

    // "ServerName|SRV1|State|Running" becomes {"ServerName": "SRV1", "State": "Running"}; a key left
    // without a value gets ""
    private static String toDimensions(String path) {
        String[] parts = path.split("\\|", -1);
        StringBuilder dimensions = new StringBuilder("{");
        for (int i = 0; i < parts.length; i += 2) {
            dimensions.append(i > 0 ? ", " : "").append("\"").append(parts[i]).append("\": \"").append(i + 1 < parts.length ? parts[i + 1] : "").append("\"");
        }
        return dimensions.append("}").toString();
    }

    public static void main(String[] args) throws Exception {
        SiebelMetric siebel_metric = new SiebelMetric();
        siebel_metric.setName("siebel.testmetric4");
        siebel_metric.setPath("service|test|ServerName|localhost");
        // Values are passed as strings but written unquoted into the JSON. The timestamp is epoch
        // milliseconds.
        Metric test_metric1 = new Metric(siebel_metric.getName(), "75", siebel_metric.getPath(), System.currentTimeMillis(),"gauge");
        siebel_metric= new SiebelMetric();
        siebel_metric.setName("siebel.testmetric5");
        siebel_metric.setPath("service|test|ServerName|pitserver");
        Metric test_metric2 = new Metric(siebel_metric.getName(), "79", siebel_metric.getPath(), System.currentTimeMillis(),"counter");
        siebel_metric= new SiebelMetric();
        siebel_metric.setName("siebel.testmetric6");
        siebel_metric.setPath("service|test|ServerName|localhost");
        Metric test_metric3 = new Metric(siebel_metric.getName(), "78", siebel_metric.getPath(), System.currentTimeMillis(),"gauge");
        // Example list of multiple metrics
        List<Metric> metrics = List.of(test_metric1,test_metric2,test_metric3);

        // Define the SignalFx API URL and the access token
        String SIGNALFX_API_URL = "https://ingest.eu2.signalfx.com/v2/datapoint";
        String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
        // Send the metrics to SignalFx
        O11yMetricsSender sender = new O11yMetricsSender();
        sender.sendMetricsToO11y(metrics, SIGNALFX_API_URL, ACCESS_TOKEN);
    }
}
