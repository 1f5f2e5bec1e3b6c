/*
 * Parses a YAML file from a filesystem path once, in the constructor, into a top-level map, and
 * offers getters that cast the value under a top-level key.
 */
package com.appdynamics.siebel;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class SimpleYamlReader {

    public Map<String, ?> yamlData;

    /**
     * A read or parse failure prints its stack trace and is rethrown as a RuntimeException, so no
     * reader without data is returned.
     */
    public SimpleYamlReader(String FilePath) {
        Yaml yaml = new Yaml();
        try (InputStream inputStream = Files.newInputStream(Paths.get(FilePath))) {
            if (inputStream == null) {
                throw new RuntimeException("Configuration file not found: "+FilePath);
            }
            yamlData = yaml.load(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error reading YAML configuration file", e);
        }
    }

    public String getString(String key) {
        return (String) yamlData.get(key);
    }

    public int getInt(String key) {
        // A missing key fails with NullPointerException on unboxing, and a non-integer value fails
        // with ClassCastException.
        return (int) yamlData.get(key);
    }
    public boolean getBoolean(String key) {
        return (boolean) yamlData.get(key);
    }

    public Map<String, Object> getMap(String key) {
        // Returns null for a missing key, so callers that chain get() fail there.
        return (Map<String, Object>) yamlData.get(key);
    }
}
