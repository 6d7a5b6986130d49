/*
 * Plays one audio file at a time through a single shared MediaPlayer. Each play call stops and
 * releases any current player, prepares the new source asynchronously and starts it when ready.
 * The player is released again on completion or error.
 */
package meta.uemapp.gfga.appcode;

import android.media.MediaPlayer;

public class AudioPlayer {
	public static MediaPlayer player;

	public static void play(String file) {
		try {
			if (player != null) {
				if (player.isPlaying())
					player.stop();
				player.release();
				player = null;
			}
			player = new MediaPlayer();
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.release();
					player.release();
					player = null;
					AppGlobal.showToast("播放音频错误");
					return false;
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer m) {
					m.release();
					player.release();
					player = null;
				}
			});
			player.setDataSource(file);
			// Playback begins in onPrepared once asynchronous preparation finishes, not here.
			player.prepareAsync();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});

		} catch (Exception ee) {
			ee.printStackTrace();

		}
	}
}
