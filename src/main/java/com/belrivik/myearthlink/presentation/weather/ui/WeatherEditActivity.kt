package com.belrivik.myearthlink.presentation.weather.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.R

class WeatherEditActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.weather_edit_activity)
        val fm = supportFragmentManager

        // find current fragment
        var f = fm.findFragmentById(R.id.wl_list_container)

        // if current fragment does not exist, create one and add it to the
        // activity
        if (f == null) {
            f = WeatherEditFragment()
            // Skipped on recreation because the earlier fragment is already restored; adding
            // unconditionally would stack two fragments in one container.
            fm.beginTransaction().add(R.id.wl_list_container, f).commit()
        }
    }
}
