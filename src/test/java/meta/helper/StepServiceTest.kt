/*
 * Robolectric tests of the page's step calls. With a step counter sensor, the test checks the
 * support answer, the service the bridge starts, hourly counting from sensor events, reading
 * records back, and deleting other days. Without a sensor, it checks that support is denied and no
 * service starts.
 */
package meta.helper

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.google.gson.JsonParser
import meta.uemapp.gfga.launchMain
import meta.uemapp.gfga.pageAnswerJson
import meta.uemapp.gfga.webHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

// The page's step calls over StepService and the step counter sensor.

@RunWith(RobolectricTestRunner::class)
class StepServiceTest {
    /**
     * Getters, so each use fetches the current application and its sensor manager shadow.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val sensors get() = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)

    @Before fun setUp() = webHost()

    @Test fun stepCounter_stepsCountedIntoHours_readBack_oldDaysDeleted() {
        // The sensor is registered before the page loads, so stepIsSupport2 finds it.
        val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        sensors.addSensor(counter)
        val main = launchMain("https://store.portal.example/home")
        val bridge = main.mLayView.webView.hybridInterface
        bridge.stepIsSupport2()
        assertEquals(true, pageAnswerJson(main.mLayView.webView, "stepIsSupport2")["isSupport"].asBoolean)
        // The intent the bridge started is taken from the shadow and used to build the real
        // service, so its sensor listener receives the readings below.
        val started = shadowOf(app).nextStartedService
        assertEquals(StepService::class.java.name, started.component!!.className)
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(StepService::class.java, started).create().startCommand(0, 1).get()
        // First reading opens this hour's row; +100 is counted; +5 within the minute waits for a bigger change.
        for (value in floatArrayOf(1000f, 1100f, 1105f)) sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, floatArrayOf(value)).build())
        // A row for an earlier day with 50 steps, written straight into stepDb so reading back and
        // deleting have something outside today.
        service.stepDb.insertRecord("2000/01/02 08:00:00", 0, 50, 50)

        bridge.stepGetTodayCount2()
        // 1100 - 1000 = 100; the 1105 reading's +5 is not counted yet, and the earlier-day row is
        // outside today.
        assertEquals(100, pageAnswerJson(main.mLayView.webView, "stepGetTodayCount2")["count"].asInt)
        bridge.stepGetStepRecord2()
        val records = JsonParser.parseString(pageAnswerJson(main.mLayView.webView, "stepGetStepRecord2")["data"].asString).asJsonArray
        // Records come back oldest first: the earlier row's 50, then this hour's 100.
        assertEquals(listOf(50, 100), records.map { it.asJsonObject["stepCount"].asInt })
        assertEquals("2000/01/02 08:00:00", records[0].asJsonObject["theTime"].asString)
        bridge.stepDeleteNotTodayRecord2()
        bridge.stepGetStepRecord2()
        val left = JsonParser.parseString(pageAnswerJson(main.mLayView.webView, "stepGetStepRecord2")["data"].asString).asJsonArray
        // Only today's row is left after the delete.
        assertEquals(listOf(100), left.map { it.asJsonObject["stepCount"].asInt })
    }

    @Test fun noStepCounter_notSupported_serviceNotStarted() {
        val main = launchMain("https://store.portal.example/home")
        main.mLayView.webView.hybridInterface.stepIsSupport2()
        assertFalse(pageAnswerJson(main.mLayView.webView, "stepIsSupport2")["isSupport"].asBoolean)
        // Without the sensor, the bridge never starts StepService.
        assertNull(shadowOf(app).nextStartedService)
    }
}
