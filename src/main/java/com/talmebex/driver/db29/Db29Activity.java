/*
 * Shows one static screen: after the base Activity restores state, onCreate inflates layout
 * blm_com_talmebex_driver_db29_activity_db29 and adds no further behaviour.
 */
package com.talmebex.driver.db29;

import android.app.Activity;
import android.os.Bundle;

import com.talmebex.driver.R;

public class Db29Activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blm_com_talmebex_driver_db29_activity_db29);
    }
}
