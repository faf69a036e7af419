/*
 * Shows one static screen: after the base Activity restores state, onCreate inflates layout
 * blm_com_talmebex_driver_bb27_activity_cb28 and adds no further behaviour.
 */
package com.talmebex.driver.bb27;

import android.app.Activity;
import android.os.Bundle;

import com.talmebex.driver.R;

public class Cb28Activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_talmebex_driver_bb27_activity_cb28);
    }
}
