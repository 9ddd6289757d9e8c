package com.pellenix.kavikuil

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app as a user would (README): it does the host's part: it launches the launcher
 * activity as Android would, opens each screen that the app starts, taps sign-in once, answers Google's account picker
 * with -Dname and -Demail, and prints the screen it reaches. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        var screen: Activity? = null
        var signInTapped = false
        while (intent != null) {
            val name = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: intent.component!!.className
            if (name.endsWith("SignInHubActivity")) {
                val answer = Intent().putExtra("googleSignInAccount",
                    AppTest.account(System.getProperty("name", "Kavi"), System.getProperty("email", "kavi@mail.example")))
                shadowOf(screen!!).receiveResult(intent, Activity.RESULT_OK, answer)
            } else {
                @Suppress("UNCHECKED_CAST")
                screen = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
            }
            intent = null
            for (wait in 1..100) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
                Thread.sleep(20)
                intent = shadowOf(screen!!).nextStartedActivity ?: continue
                break
            }
            // The user taps Google sign-in once, for the account given.
            if (intent == null && !signInTapped) {
                screen!!.findViewById<ViewGroup>(R.id.sign_in_button)?.getChildAt(0)?.performClick() ?: break
                signInTapped = true
                intent = shadowOf(screen).nextStartedActivity
            }
        }
        println("Screen: ${screen!!.javaClass.simpleName}")
        print(screen.window.decorView)
    }

    private fun print(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
