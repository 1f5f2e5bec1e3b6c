/*
 * Parses a YAML file into a map. readYaml finds the path on the classpath and
 * readYamlFromAbsolutePath opens it from the filesystem. Both wrap any failure in a
 * RuntimeException that names the path.
 */
package com.appdynamics.siebel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlReader {
    public static Map<String, Object> readYaml(String filePath) {
        Yaml yaml = new Yaml();
        try (InputStream inputStream = YamlReader.class.getClassLoader().getResourceAsStream(filePath)) {
            if (inputStream == null) {
                // This is thrown inside the try, so the catch rewraps it as the read error, with
                // this exception as the cause.
                throw new RuntimeException("File not found: " + filePath);
            }
            return yaml.load(inputStream);
        } catch (Exception e) {
            throw new RuntimeException("Error reading YAML file: " + filePath, e);
        }
    }

    public static Map<String, Object> readYamlFromAbsolutePath(String absolutePath) {
        Yaml yaml = new Yaml();
        try (InputStream inputStream = new FileInputStream(absolutePath)) {
            return yaml.load(inputStream);
        } catch (Exception e) {
            throw new RuntimeException("Error reading YAML file: " + absolutePath, e);
        }
    }
}
