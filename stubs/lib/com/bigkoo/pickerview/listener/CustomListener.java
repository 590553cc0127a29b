/*
 * Stand-in for the option/time picker library (com.bigkoo.pickerview), written for this project:
 * only the members the app calls.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Wires up the caller's own picker layout once it is inflated. */
public interface CustomListener {
    void customLayout(View v);
}
