/*
 * Offers alternative second-factor methods during login and forwards the email and password it
 * received to whichever verification screen the user picks. onCreate binds the views, then
 * handleIntentData copies the "email", "password" and "isFrom" extras into fields before initData
 * and setupData read them; running initData earlier would make it see an empty isFrom. Two sets of
 * controls exist: initData sets up text options and setupData sets up buttons, each hiding the
 * method named by isFrom and otherwise showing a method only when its PrefsManager flag is on.
 * Buttons start their screen with FLAG_ACTIVITY_REORDER_TO_FRONT, while text options start it
 * without flags.
 */
package com.belrivik.myearthlink.presentation.login.authenticationOption

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.login.authenticatorApp.LoginAuthenticationApp
import com.belrivik.myearthlink.presentation.login.loginWithOtp.LoginWithOtpActivity
import com.belrivik.myearthlink.presentation.login.securityQuestion.SecurityQuestionActivity

class AuthenticationMethod : AppCompatActivity(), View.OnClickListener {
    /**
     * These default to empty strings, so a missing extra forwards "" to the next screen.
     */
    var mEmail: String = ""
    var mPassword: String = ""
    /**
     * Compared case-sensitively against "Authenticator", "Sms" and "ques"; any other value matches
     * none of them.
     */
    var isFrom: String = ""
    private var verifyApp: Button? = null
    private var verifyQuestion: Button? = null
    private var cancel: Button? = null
    private var verifyOTP: Button? = null
    private var btnSms: TextView? = null
    private var btnQues: TextView? = null
    private var btnAuthenticator: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.authentication_method)
        initViews()
        handleIntentData(intent)
        initData()
        initListener()
        setupData()
    }

    fun initViews() {
        verifyApp=findViewById(R.id.btnVerifyApp)
        verifyQuestion=findViewById(R.id.btnVerifyQuestion)
        cancel=findViewById(R.id.btnCancel)
        verifyOTP=findViewById(R.id.btnVerifyOTP)
        btnSms=findViewById(R.id.btnSms)
        btnQues=findViewById(R.id.tvQuestion)
        btnAuthenticator=findViewById(R.id.tvAuthenticator)
    }

    fun initData() {
        var text=resources.getText(R.string.enter_code_from_sms)
        var maskPhone =PrefsManager.getMaskPhone()
        // The SMS option reads the prompt text followed by a space and the masked phone number.
        var mainText="$text $maskPhone"
        btnSms?.text=mainText
        // Example: question method enabled and isFrom "ques", so the option is hidden because the
        // user came from that method; with the method disabled it is hidden whatever isFrom holds.
        if(PrefsManager.getMethodMfaCQA()){
            if(isFrom=="ques"){
                btnQues?.visibility=View.GONE
            }else{
                btnQues?.visibility=View.VISIBLE
            }
        }else{
            btnQues?.visibility=View.GONE
        }
        // Same rule for SMS: shown only when enabled and isFrom is not "Sms".
        if(PrefsManager.getMethodMfaOTP()){
            if(isFrom=="Sms"){
                btnSms?.visibility=View.GONE
            }else{
                btnSms?.visibility=View.VISIBLE
            }
        }else{
            btnSms?.visibility=View.GONE
        }
        // Same rule for the authenticator: shown only when enabled and isFrom is not
        // "Authenticator".
        if(PrefsManager.getMethodMfaAuth()){
            if(isFrom=="Authenticator"){
                btnAuthenticator?.visibility=View.GONE
            }else{
                btnAuthenticator?.visibility=View.VISIBLE
            }
        }else{
            btnAuthenticator?.visibility=View.GONE
        }
    }

    fun initListener() {
        verifyApp?.setOnClickListener(this)
        verifyQuestion?.setOnClickListener(this)
        cancel?.setOnClickListener(this)
        verifyOTP?.setOnClickListener(this)
        btnSms?.setOnClickListener(this)
        btnAuthenticator?.setOnClickListener(this)
        btnQues?.setOnClickListener(this)
    }

    /**
     * Each button and the matching text option open the same screen with the same extras; they
     * differ only in the reorder flag.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnVerifyApp -> {
                startActivity(
                    Intent(
                        this,
                        LoginAuthenticationApp::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("email",
                        mEmail).putExtra("password",
                        mPassword))
            }
            R.id.btnVerifyQuestion -> {
                startActivity(
                    Intent(
                        this,
                        SecurityQuestionActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("email",
                        mEmail).putExtra("password",
                        mPassword))
            }
            R.id.btnCancel -> {
                // Goes through the back dispatcher, so any registered back callbacks run just as
                // for a system back press.
                onBackPressedDispatcher.onBackPressed()
            }
            R.id.btnVerifyOTP -> {
                startActivity(
                    Intent(
                        this,
                        LoginWithOtpActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("email",
                        mEmail).putExtra("password",
                        mPassword))
            }
            // Opens the screen without the reorder flag, so a new instance is placed on top of the
            // stack.
            R.id.btnSms -> {
                startActivity(
                    Intent(
                        this,
                        LoginWithOtpActivity::class.java
                    ).putExtra("email",
                        mEmail).putExtra("password",
                        mPassword))
            }
            R.id.tvAuthenticator -> {
                startActivity(
                    Intent(
                        this,
                        LoginAuthenticationApp::class.java
                    ).putExtra("email",
                        mEmail).putExtra("password",
                        mPassword))
            }
            R.id.tvQuestion -> {
                startActivity(
                    Intent(
                        this,
                        SecurityQuestionActivity::class.java
                    ).putExtra("email",
                        mEmail).putExtra("password",
                        mPassword))
            }
        }
    }

    /**
     * Each extra overwrites its field only when present; a missing one keeps the field's current
     * value.
     */
    fun handleIntentData(intent: Intent) {
        if (intent.getStringExtra("email") != null) {
            mEmail = intent.getStringExtra("email").toString()

        }
        if (intent.getStringExtra("password") != null) {
            mPassword = intent.getStringExtra("password").toString()
        }
        if (intent.getStringExtra("isFrom") != null) {
            isFrom = intent.getStringExtra("isFrom").toString()
        }
    }
    /**
     * Does nothing when isFrom is absent, leaving the buttons as the layout defines them. All
     * three are first made visible, so an isFrom outside the three known values shows every button
     * regardless of the flags.
     */
    private fun setupData() {
        Log.d("CheckPlayingTime==>", "setData")
        if (intent.getStringExtra("isFrom") != null) {
            val check=intent.getStringExtra("isFrom")
            Log.d("cheko==>","cqa==>${PrefsManager.getMethodMfaCQA()}")
            Log.d("cheko==>","otp==>${PrefsManager.getMethodMfaOTP()}")
            Log.d("cheko==>","auth==>${PrefsManager.getMethodMfaAuth()}")
            verifyApp?.visibility=View.VISIBLE
            verifyOTP?.visibility=View.VISIBLE
            verifyQuestion?.visibility=View.VISIBLE
            check.let {
                // Example: isFrom "Sms" with the question method on and the authenticator off
                // leaves only the question button, since the OTP button is always hidden for
                // "Sms".
                when (check){
                    "Authenticator" -> {
                        // The button for the method the user came from is always hidden; the other
                        // two follow their flags.
                        verifyApp?.visibility=View.GONE
                        if(PrefsManager.getMethodMfaCQA()){
                            verifyQuestion?.visibility=View.VISIBLE
                        }else{
                            verifyQuestion?.visibility=View.GONE
                        }
                        if(PrefsManager.getMethodMfaOTP()){
                            verifyOTP?.visibility=View.VISIBLE
                        }else{
                            verifyOTP?.visibility=View.GONE
                        }
                    }
                    "Sms" -> {
                        verifyOTP?.visibility=View.GONE
                        if(PrefsManager.getMethodMfaCQA()){
                            verifyQuestion?.visibility=View.VISIBLE
                        }else{
                            verifyQuestion?.visibility=View.GONE
                        }
                        if(PrefsManager.getMethodMfaAuth()){
                            verifyApp?.visibility=View.VISIBLE
                        }else{
                            verifyApp?.visibility=View.GONE
                        }
                    }
                    "ques" -> {
                        // Same pattern for "ques": the question button goes, while OTP and
                        // authenticator follow their flags.
                        verifyQuestion?.visibility=View.GONE
                        if(PrefsManager.getMethodMfaOTP()){
                            verifyOTP?.visibility=View.VISIBLE
                        }else{
                            verifyOTP?.visibility=View.GONE
                        }
                        if(PrefsManager.getMethodMfaAuth()){
                            verifyApp?.visibility=View.VISIBLE
                        }else{
                            verifyApp?.visibility=View.GONE
                        }
                    }
                }
            }
        }
    }
}
