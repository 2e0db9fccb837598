/*
 * Lists the two minimap states: forced off and neutral.
 */
package me.evrerex.datas.lunar.object;

public enum  MinimapStatus {
    FORCED_OFF,
    NEUTRAL
}
