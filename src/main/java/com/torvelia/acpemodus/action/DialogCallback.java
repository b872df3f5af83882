/*
 * Listener with one method for each outcome of a DialogHelper dialog.
 */
package com.torvelia.acpemodus.action;

/**
 * The button pressed in a DialogHelper dialog; cancelling counts as negative.
 */
public interface DialogCallback {
    void onPositive();

    void onNegative();
}
