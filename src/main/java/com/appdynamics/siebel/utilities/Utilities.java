package com.appdynamics.siebel.utilities;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What Command.siebelinitList learns from srvrmgr and the statistics and process classes read:
 * the group alias of each component alias, and the component groups seen.
 */
public class Utilities {

    public static Map<String, String> compmapping = new ConcurrentHashMap<String, String>();
    public static Set<String> compgroups = ConcurrentHashMap.newKeySet();
}
