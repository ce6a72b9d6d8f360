/*
 * Stand-in for zzhoujay RichText's RichType: how the source text is read.
 */
package com.zzhoujay.richtext;

public enum RichType {
    html, markdown
}
