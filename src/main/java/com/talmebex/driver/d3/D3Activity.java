/*
 * Shows one static screen: after the base Activity restores state, onCreate inflates layout
 * blm_com_talmebex_driver_d3_activity_d3 and adds no further behaviour.
 */
package com.talmebex.driver.d3;

import android.app.Activity;
import android.os.Bundle;

import com.talmebex.driver.R;

public class D3Activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_talmebex_driver_d3_activity_d3);
    }
}
