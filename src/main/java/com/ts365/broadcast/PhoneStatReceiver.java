/*
 * Pauses audio while a phone call rings or is active, and resumes it when the call ends. Each
 * broadcast this receiver gets registers its own PhoneStateListener for call-state changes. The
 * listener pauses StreamMediaPlayer when media is playing and sets m_isPlay. On returning to idle
 * it restarts playback only if that flag is set, so audio the user had already paused stays
 * paused.
 */
package com.ts365.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ts365.media.HxzMediaPlayer;
import com.ts365.media.StreamMediaPlayer;

public class PhoneStatReceiver extends BroadcastReceiver {

	private boolean m_isPlay = false;
	private boolean m_isStreamPlay = false;
	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// The flag is cleared before restarting, so a later idle event does not start playback
			// again.
			case TelephonyManager.CALL_STATE_IDLE:
				if (m_isPlay) {
					m_isPlay = false;
					StreamMediaPlayer.getInstance().start();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				pauseAudioPlay();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				pauseAudioPlay();

				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Every onReceive registers the same listener instance again with the TelephonyManager.
		telephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * m_isPlay is set only here and cleared when the call ends, so only a pause made here is resumed.
	 */
	protected void pauseAudioPlay() {
		// The playing state is read from HxzMediaPlayer for its current media type, while the
		// pause goes to StreamMediaPlayer.
		if (HxzMediaPlayer.getInstance().isPlaying(
				HxzMediaPlayer.getInstance().getM_nMediaType())) {
			m_isPlay = true;
			StreamMediaPlayer.getInstance().pause();
		}
	}

}
