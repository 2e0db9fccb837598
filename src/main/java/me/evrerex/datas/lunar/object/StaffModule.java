/*
 * Names three staff modules: xray, name tags, bunny hop.
 */
package me.evrerex.datas.lunar.object;

public enum StaffModule {
    XRAY,
    NAME_TAGS,
    BUNNY_HOP
}
