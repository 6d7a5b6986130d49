package meta.uemapp.gfga.network

import android.content.Intent
import meta.uemapp.gfga.activity.ChangePwdActivity
import meta.uemapp.gfga.activity.LoginActivity
import meta.uemapp.gfga.activity.loginHost
import meta.uemapp.gfga.activity.loginWaitStarted
import meta.uemapp.gfga.model.LoginBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {

    @Test fun exit_forgetsSavedLogin_opensLoginOverAClearedTask() {
        loginHost()
        val repository = UserRepository.getInstance()
        val sp = repository.context.getSharedPreferences("user", 0)
        sp.edit().putString("user", "{}").putLong("date", 1L).apply()
        repository.loginBean = LoginBean(true, "m", "o", "s", "u", "t", "u", "a", 0)
        val current = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()

        repository.exit()

        assertFalse(sp.contains("user") || sp.contains("date"))
        assertNull(repository.loginBean)
        val login = loginWaitStarted()
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(current.isFinishing)
    }
}
