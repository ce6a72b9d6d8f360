package com.norvetia.uilibrary.toolbar

/**
 * Status bar styles applied by [AppBarHelper]: TRANSPARENT draws the window under a fully
 * transparent status bar, TRANSLUCENCE under the system's translucent (tinted) one.
 */
enum class Style {
    TRANSPARENT,
    TRANSLUCENCE
}
