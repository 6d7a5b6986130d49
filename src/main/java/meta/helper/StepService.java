/*
 * Android service that counts steps from the step counter sensor and stores them in SQLite as one
 * row per clock hour, keyed by that hour's start time as text. onStartCommand opens the database
 * once, loads the newest row into the fields lastRecordTime, stepStart, stepEnd and stepCount, and
 * then registers the sensor listeners. Each counter event compares the cumulative sensor value
 * with stepEnd. It then either adds the difference to the current hour's row, or closes that row
 * and inserts a new one. The detector listener gets events but does nothing with them.
 */
package meta.helper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import meta.mhelper.AppHelper;
import meta.uemapp.gfga.appcode.AppGlobal;

public class StepService extends Service implements Handler.Callback {

    public SensorManager sensorManager;
    public StepDb stepDb;
    public Date lastRecordTime = new Date(0);//最后一次记录时间
    /**
     * stepStart and stepEnd are the sensor values at the start and at the latest update of the
     * current hour row, and stepCount is the number of steps credited to that row.
     */
    public int stepStart = 0;
    public int stepEnd = 0;
    public int stepCount = 0;

    /**
     * The latest raw cumulative sensor reading, truncated to int.
     */
    public int sensorValue = 0;
    /**
     * Time of the last accepted update. It starts at the epoch, so the first event never falls
     * inside the one-minute throttle.
     */
    public Date lastUpdateTime = new Date(0);
    public Date lastSensorTime;

    /**
     * Owns appdata.db in the app's files directory. theTime holds text such as yyyy/MM/dd
     * HH:00:00, so its first ten characters give the day, and text order matches time order.
     */
    public static class StepDb {
        public SQLiteDatabase db;

        public StepDb() {
            db = SQLiteDatabase.openOrCreateDatabase(AppGlobal.getApplication().getFilesDir() + "/appdata.db", null);
            if (db != null) {
                db.execSQL("create table if not exists step(" +
                        "theTime text primary key unique," +
                        "stepStart int," +
                        "stepEnd int," +
                        "stepCount int" +
                        ");");
            }
        }

        /**
         * Changes only the row whose theTime text matches exactly; when no such row exists,
         * nothing is written.
         */
        public void updateRecord(String time, int stepEnd, int stepCount) {
            db.execSQL("update step set stepEnd=" + stepEnd + ",stepCount=" + stepCount + " where theTime='" + time + "';");
        }

        /**
         * A second insert with the same hour text breaks the primary key, and execSQL then throws.
         */
        public void insertRecord(String time, int stepStart, int stepEnd, int stepCount) {
            db.execSQL("insert into step(theTime,stepStart,stepEnd,stepCount) values('" + time + "'," + stepStart + "," + stepEnd + "," + stepCount + ");");
        }

        /** Steps of today's hour rows. */
        public int getTodayCount() {
            // An aggregate query always returns one row, so moveToFirst succeeds even when no row
            // of today exists.
            try (Cursor c = db.query("step", new String[]{"sum(stepCount)"}, "substr(theTime,1,10)=?", new String[]{today()}, null, null, null)) {
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        }

        /** Every hour row, oldest first: [{theTime: "yyyy/MM/dd HH:00:00", stepCount}]. */
        public JsonArray getRecords() {
            JsonArray records = new JsonArray();
            try (Cursor c = db.query("step", new String[]{"theTime", "stepCount"}, null, null, null, null, "theTime")) {
                while (c.moveToNext()) {
                    JsonObject record = new JsonObject();
                    record.addProperty("theTime", c.getString(0));
                    record.addProperty("stepCount", c.getInt(1));
                    records.add(record);
                }
            }
            return records;
        }

        /** Deletes the rows of other days than today; returns how many. */
        public int deleteNotTodayRecords() {
            return db.delete("step", "substr(theTime,1,10)<>?", new String[]{today()});
        }

        /**
         * Uses the default locale and time zone, giving the same yyyy/MM/dd prefix that theTime
         * rows carry.
         */
        static String today() {
            return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        }
    }

    /**
     * Whether the device has a step counter; when it has, StepService is started (the bridge's stepIsSupport2).
     */
    public static boolean start(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(SENSOR_SERVICE);
        if (manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) == null) {
            return false;
        }
        // A repeated start only reaches onStartCommand again, where null checks keep the setup
        // from running twice.
        context.startService(new Intent(context, StepService.class));
        return true;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    public class SensorCounterListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            Log.d("计步", "onSensorChanged");
            sensorValue = (int) sensorEvent.values[0];
            lastSensorTime = new Date();
            if (sensorValue == stepEnd) return;
            if (lastSensorTime.getTime() < lastUpdateTime.getTime() + 60000) {//间隔不到一分钟
                // A reading below stepEnd (counter reset) counts the whole reading as new steps.
                // For example, with stepEnd 500, a reading of 508 inside a minute is dropped,
                // while 520 goes on.
                int stepChanged = (sensorValue > stepEnd) ? sensorValue - stepEnd : sensorValue;
                if (stepChanged <= 10) return;
            }
            if (lastSensorTime.getTime() < lastRecordTime.getTime()) {//当前时间早于最后记录时间
                // The clock moved before the stored hour, so the table is emptied and reloaded,
                // which resets the fields to the 2000/01/01 default with zero counts.
                stepDb.db.execSQL("delete from step;");
                loadLastRecord();
            }
            // lastRecordTime is the start of the row's hour, so with a 10:00 row an event at 10:45
            // updates that row, and one at 11:05 goes to the day check below.
            if (lastSensorTime.getTime() < lastRecordTime.getTime() + 3600000) {//和最后记录间隔不到1小时
                AppHelper.debugLog("在数据库最后时间1小时内:" + sensorValue);
                long stepChanged = (sensorValue >= stepEnd) ? sensorValue - stepEnd : sensorValue;
                // Caps an hour row at 9000 steps. With stepCount 8995 and a change of 10, the
                // change is dropped, yet stepEnd still moves up, so those steps are lost.
                if (stepCount + stepChanged > 9000) {
                    stepChanged = 0;
                }
                stepCount = (int) (stepCount + stepChanged);
                stepEnd = sensorValue;
                stepDb.updateRecord(new SimpleDateFormat("yyyy/MM/dd HH:00:00").format(lastRecordTime), stepEnd, stepCount);
                lastUpdateTime = lastSensorTime;
                return;
            }
            // Compares local midnights parsed back from date text. For example, a row at 23:00 and
            // an event at 01:00 the next day give 1.
            long dayIntervals = (new Date(new SimpleDateFormat("yyyy/MM/dd").format(lastSensorTime)).getTime() - new Date(new SimpleDateFormat("yyyy/MM/dd").format(lastRecordTime)).getTime()) / (24 * 3600 * 1000);
            // These steps are credited to the old row, and the new row starts at zero.
            if (dayIntervals <= 1) {//和最后记录间隔1天以内
                AppHelper.debugLog("和最后记录间隔1天内:" + sensorValue);
                Cursor cursor = stepDb.db.query("step", new String[]{"sum(stepCount)"}, "substr(theTime,1,10)=?", new String[]{new SimpleDateFormat("yyyy/MM/dd").format(new Date())}, null, null, null, null);
                long stepCountToday = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    stepCountToday = cursor.getInt(0);
                }
                if (cursor != null) cursor.close();
                // Seconds since the old row's hour started. For example, from 09:00 to 11:00 is
                // 7200 s, which allows at most 18000 steps.
                long secondsInterval = (lastSensorTime.getTime() - lastRecordTime.getTime()) / 1000;
                long myStepChanged = sensorValue >= stepEnd ? sensorValue - stepEnd : sensorValue;
                if ((myStepChanged > secondsInterval * 2.5) || (myStepChanged + stepCountToday) > 900000) {//超过每秒2.5步，或当日计步超过900000步
                    myStepChanged = 0;
                }
                stepCount = (int) (stepCount + myStepChanged);
                stepEnd = sensorValue;
                stepDb.updateRecord(new SimpleDateFormat("yyyy/MM/dd HH:00:00").format(lastRecordTime), stepEnd, stepCount);
                // Truncates the event time to its hour, and that hour becomes the key of the new
                // row.
                lastRecordTime = new Date(new SimpleDateFormat("yyyy/MM/dd HH:00:00").format(lastSensorTime));
                stepStart = stepEnd = sensorValue;
                stepCount = 0;
                stepDb.insertRecord(new SimpleDateFormat("yyyy/MM/dd HH:00:00").format(lastRecordTime), stepStart, stepEnd, stepCount);
                lastUpdateTime = lastSensorTime;
            } else if (dayIntervals > 1) {//和最后记录间隔几天
                AppHelper.debugLog("和最后记录间隔几天1天以上:" + sensorValue);
                lastRecordTime = new Date(new SimpleDateFormat("yyyy/MM/dd HH:00:00").format(lastSensorTime));
                stepStart = stepEnd = sensorValue;
                stepCount = 0;
                stepDb.insertRecord(new SimpleDateFormat("yyyy/MM/dd HH:00:00").format(lastRecordTime), stepStart, stepEnd, stepCount);
                lastUpdateTime = lastSensorTime;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }

    public SensorCounterListener counterListener;
    public Sensor counterSensor;

    public class SensorDetectorListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }

    public SensorDetectorListener detectorListener;
    public Sensor detectorSensor;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Loads the newest row by theTime. An empty table leaves the default string, so the time is
     * 2000/01/01 and all counts are 0.
     */
    public void loadLastRecord() {
        String lastRecord = "2000/01/01 00:00:00,0,0,0";
        Cursor c = stepDb.db.query("step", new String[]{"theTime", "stepStart", "stepEnd", "stepCount"}, null, null, null, null, "theTime desc", "1");
        if (c != null && c.moveToFirst()) {
            lastRecord = c.getString(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getInt(3);
        }
        if (c != null) c.close();
        String[] lastRecordArray = lastRecord.split(",");
        // Date(String) parses the text in the local time zone.
        lastRecordTime = new Date(lastRecordArray[0]);
        stepStart = Integer.parseInt(lastRecordArray[1]);
        stepEnd = Integer.parseInt(lastRecordArray[2]);
        stepCount = Integer.parseInt(lastRecordArray[3]);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives a plain Binder that has no service methods.
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("计步", "onStartCommand");
        // Each piece is created only when missing, so the database is opened once and
        // loadLastRecord runs only with it.
        if (stepDb == null) {
            stepDb = new StepDb();
            loadLastRecord();
        }
        if (sensorManager == null) {
            sensorManager = (SensorManager) AppGlobal.getApplication().getSystemService(SENSOR_SERVICE);
        }

        if (counterListener == null) {
            counterListener = new SensorCounterListener();
        }
        if (detectorListener == null) {
            detectorListener = new SensorDetectorListener();
        }

        if (counterSensor == null) {
            counterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (counterSensor != null) {
                // Listeners are registered only for sensors the device has. A missing sensor stays
                // null and is looked up again on the next start.
                sensorManager.registerListener(counterListener, counterSensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }
        if (detectorSensor == null) {
            detectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            if (detectorSensor != null) {
                sensorManager.registerListener(detectorListener, detectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again and rebuilds any state that is missing.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d("计步", "onDestroy");
        // The database closes before the listeners are unregistered. Any event that arrives in
        // between would write to a closed database.
        if (stepDb != null && stepDb.db != null) {
            stepDb.db.close();
        }
        if (counterListener != null && counterSensor != null) {
            sensorManager.unregisterListener(counterListener, counterSensor);
        }
        if (detectorListener != null && detectorSensor != null) {
            sensorManager.unregisterListener(detectorListener, detectorSensor);
        }
        super.onDestroy();
    }
}
