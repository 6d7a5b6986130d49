/*
 * Starts the app the way a device does after an earlier login and checks what start-up restored.
 * UserRepository holds the saved token and date, AppConfig holds the company code and an https
 * start page, and the launcher activity opens PrivacyDialog. SavedLoginApp writes the saved login
 * before super.onCreate, so the app's start-up reads it exactly as it would read data left by a
 * previous run.
 */
package meta.uemapp.gfga

import meta.uemapp.gfga.appcode.AppConfig
import meta.uemapp.gfga.dialog.PrivacyDialog
import meta.uemapp.gfga.network.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartTest.SavedLoginApp::class)
class AppStartTest {
    /** The app as a device starts it after an earlier login: the saved "user"/"date" are there before onCreate. */
    class SavedLoginApp : AppApplication() {
        override fun onCreate() {
            // commit() writes synchronously, so the values are on disk before super.onCreate runs
            // the app's start-up code.
            getSharedPreferences("user", MODE_PRIVATE).edit()
                .putString("user", """{"token":"t1","login":true}""").putLong("date", 42L).commit()
            super.onCreate()
        }
    }

    @Test fun appStarts_restoresLogin_readsConfig_andLauncherComesUp() {
        val app = RuntimeEnvironment.getApplication()
        val user = UserRepository.getInstance()
        // 42 is the "date" written above, so this checks that UserRepository restored it rather
        // than set a fresh time.
        assertEquals(42L, user.loginDate)
        assertEquals("t1", user.loginBean!!.mToken)
        assertEquals(app.getString(R.string.company_code), AppConfig.companyCode)
        assertTrue(AppConfig.startPage.startsWith("https://"))

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The activity is found through the manifest's launcher intent rather than named in the
        // test, so the check follows whichever activity the manifest declares.
        val cls = Class.forName(launcher.component!!.className).asSubclass(android.app.Activity::class.java)
        Robolectric.buildActivity(cls, launcher).setup()
        assertTrue(ShadowDialog.getLatestDialog() is PrivacyDialog)
    }
}
