package com.belrivik.myearthlink.presentation.mail.view

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.belrivik.myearthlink.R

class ComposeActivity : AppCompatActivity() {

    //Private Variables
    private var mFragment: ComposeFragment? = null

    /**
     * Enabled for the whole lifetime, so the default back action never runs here. The fragment
     * decides whether to close the activity.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            mFragment?.onBackPressed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mail_compose_activity)
        // Tied to this activity's lifecycle, so the callback only receives back presses while the
        // activity is started and is removed on destroy.
        onBackPressedDispatcher.addCallback(this, backCallback)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        val upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        if (upArrow != null) {
            upArrow.setTint(ContextCompat.getColor(this, R.color.black))
            supportActionBar?.setHomeAsUpIndicator(upArrow)
        }
        val mgr = supportFragmentManager

        // Find if there is already have a fragment added...
        val fragment = mgr.findFragmentByTag(COMPOSE_FRAGMENT_TAG)
        // After recreation the fragment manager restores the fragment under this tag, so it is
        // reused rather than added twice. onFragmentActivated is not called again on that path.
        mFragment = fragment as? com.belrivik.myearthlink.presentation.mail.view.ComposeFragment

        // If we find none, then we add our fragment...
        if (mFragment == null) {
            mFragment =
                com.belrivik.myearthlink.presentation.mail.view.ComposeFragment()

            // The fragment manager is responsible for creating a 'transaction' action when fragments
            // are added/removed...
            val transaction = mgr.beginTransaction()

            // Add the fragment to the mail_compose_activity layout...
            transaction.add(R.id.compose_fragment_container, mFragment!!, COMPOSE_FRAGMENT_TAG)

            // Allow this fragment to be added to the back stack.
            transaction.addToBackStack(COMPOSE_FRAGMENT_TAG)

            // Ask the 'transaction' to commit or run.
            transaction.commit()

            // Tell the fragment that has just been activated...
            mFragment!!.onFragmentActivated()
        }
    }

    /**
     * The fragment is notified after the finish request. Clearing the reference makes later back
     * presses and new intents no-ops.
     */
    override fun finish() {
        super.finish()

        // Tell the fragment that has just been dis-activated...
        mFragment?.onFragmentDisactivated()

        // Offer our instance ptr to the garbage collector...
        mFragment = null
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Ignored when no fragment is held, e.g. after finish().
        mFragment?.onNewIntent(intent)
    }

    companion object {
        //Private Constants
        private const val COMPOSE_FRAGMENT_TAG = "composefragment"
    }
}
