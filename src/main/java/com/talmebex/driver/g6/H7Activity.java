/*
 * Shows one static screen: after the base Activity restores state, onCreate inflates layout
 * blm_com_talmebex_driver_g6_activity_h7 and adds no further behaviour.
 */
package com.talmebex.driver.g6;

import android.app.Activity;
import android.os.Bundle;

import com.talmebex.driver.R;

public class H7Activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_talmebex_driver_g6_activity_h7);
    }
}
