/*
 * Shows the add-location screen. The back button closes it, and a WeatherAddFragment is placed in
 * the l_list_container area.
 */
package com.belrivik.myearthlink.presentation.weather.ui

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.belrivik.myearthlink.R

class WeatherAddActivity : AppCompatActivity() {
    var fragment: Fragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.weather_add_activity)
        val backBtn = findViewById<ImageView>(R.id.backBtn)
        backBtn.setOnClickListener { finish() }
        val fm = supportFragmentManager
        fragment = fm.findFragmentById(R.id.l_list_container)
        // After a configuration change the fragment manager restores the earlier fragment, so a
        // new one is added only when none is found; without this check a second copy would stack
        // on top.
        if (fragment == null) {
            fragment = WeatherAddFragment()
            fm.beginTransaction()
                .add(R.id.l_list_container, fragment!!)
                .commit()
        }
    }
}
