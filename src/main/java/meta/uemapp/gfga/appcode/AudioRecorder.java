/*
 * Records microphone audio to an AAC file in an MPEG-4 container under the app temp directory and
 * reads the result back. All state is static and shared. startRecording creates the recorder,
 * picks a new output path and schedules a timer that calls stopRecording after the given seconds.
 * stopRecording releases the recorder and clears the recording flag, and may also be called
 * earlier by hand. readRecordedBytes, getRecordingLength and readDuration all work from the last
 * outputPath, so they reflect the most recent start and return null or 0 until one has set it.
 */
package meta.uemapp.gfga.appcode;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import meta.mhelper.AppHelper;

public class AudioRecorder {

    /**
     * Set by startRecording and nulled by stopRecording, so outside those two calls it is null
     * whenever no recording is active.
     */
    public static MediaRecorder recorder;
    public static boolean recording;//是否录制
    /**
     * Path of the latest recording. It is kept after a stop so the read methods can still find the
     * file; while it is null, new File throws and those methods fall back to null or 0.
     */
    public static String outputPath;
    public static Timer stopTimer;
    /**
     * Pending auto-stop for the current recording; startRecording cancels any earlier one before
     * creating a new one.
     */
    public static TimerTask stopTask;
    /**
     * Last value computed by readDuration, in milliseconds.
     */
    public static int duration;

    /**
     * 获取录音的字节
     */
    public static byte[] readRecordedBytes(){
        try {
            File file=new File(outputPath);
            if(file.exists()){
                // Reads from offset 0 for the whole file length, cast to int.
                return AppHelper.readFileRange(file,0,(int)file.length());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * 返回录音文件的长度
     */
    public static long getRecordingLength(){
        try {
            File file = new File(outputPath);
            return file.exists() ? file.length() : 0;
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * 开始录制
     */
    public static String startRecording(int seconds){
        try {
            // A second start while recording returns the same path and leaves the running timer
            // untouched.
            if(recording){
                return outputPath;
            }
            // Releases any leftover recorder before a new one is built.
            stopRecording();
            recording=true;
            recorder=new MediaRecorder();
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//从麦克风
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(8000);
            // Each start gets a new file named by the current millisecond time, so a new start
            // does not reuse the previous recording's path.
            outputPath=AppGlobal.getTempDir()+"/"+System.currentTimeMillis()+".m4a";
            recorder.setOutputFile(outputPath);
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException e) {
                e.printStackTrace();
                AppGlobal.showToast(e.getMessage());
                // A recorder that failed to start is released, so the next start builds a new one.
                stopRecording();
                return "";
            }
            // An earlier timer would otherwise still fire and stop this new recording early.
            if (stopTimer!=null) {
                stopTimer.cancel();
                stopTimer = null;
                stopTask.cancel();
                stopTask = null;
            }
            stopTimer=new Timer();
            stopTask=new TimerTask() {
                @Override
                public void run() {
                    stopRecording();
                }
            };
            // The delay is in milliseconds, so seconds=30 schedules the stop 30000 ms later. A
            // negative value makes schedule throw, and the outer catch turns that into a stop and
            // a return of "".
            stopTimer.schedule(stopTask,seconds*1000);
        }catch (Exception exception){
            exception.printStackTrace();
            stopRecording();
            return "";
        }
        return outputPath;
    }

    /**
     * 停止录制
     */
    public static synchronized String stopRecording(){
        try {
            if (recorder!=null) {
                // stop() must come before release(). On failure the recorder is still released,
                // the flag cleared, and the method returns "".
                try {
                    // MediaRecorder.stop throws if no audio data has been received yet, such as
                    // when it is stopped right after starting.
                    recorder.stop();
                } finally {
                    recorder.release();
                    recorder=null;
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
            recording=false;
            return "";
        }
        recording=false;
        // Returns the last path even when no recorder was active, such as when the timer fires
        // after a manual stop.
        return outputPath;
    }

    /**
     * 读取录音文件时长
     */
    public static int readDuration(){
        // Reset first, so a missing file or a failed read reports 0 rather than the previous
        // value.
        duration=0;
        MediaMetadataRetriever retriever = null;
        try {
            File file = new File(outputPath);
            if (!file.exists()) {
                return 0;
            }
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(outputPath);
            // The metadata duration is a string in milliseconds. A null value makes the parse
            // throw, which leaves duration at 0.
            duration = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            if(retriever!=null) {
                // release() declares IOException (API 29+); nothing more to do if it fails here.
                try { retriever.release(); } catch (IOException ignore) { }
            }
            e.printStackTrace();
        }
        return duration;
    }
}
