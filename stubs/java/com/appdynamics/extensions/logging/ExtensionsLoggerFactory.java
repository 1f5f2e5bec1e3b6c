/*
 * Stand-in for the AppDynamics extensions library's ExtensionsLoggerFactory, which no registry
 * serves here: it hands out plain slf4j loggers.
 */
package com.appdynamics.extensions.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtensionsLoggerFactory {

    public static Logger getLogger(Class<?> clazz) {
        return LoggerFactory.getLogger(clazz);
    }
}
