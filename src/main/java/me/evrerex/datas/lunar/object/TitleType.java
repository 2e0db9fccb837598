/*
 * Three kinds of on-screen text: title, subtitle, tooltip.
 */
package me.evrerex.datas.lunar.object;

public enum TitleType {
    TITLE,
    SUBTITLE,
    TOOLTIP
}
