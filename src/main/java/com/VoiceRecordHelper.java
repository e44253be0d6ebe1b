/*
 * Records microphone audio to a fixed file on external storage, and plays voice bytes handed in by
 * first writing them to a second fixed file. One lazily created instance holds a single
 * MediaRecorder and a single MediaPlayer. startRecord begins a take and starts a thread that polls
 * the recorder's amplitude and passes a volume value to InvokeHelper while isRecord stays true.
 * endRecord stops the recorder, reads the whole file into memory, and hands the bytes, their
 * length and the take's length in seconds to InvokeHelper, unless the take is cancelled.
 * pauseRecord stops without sending, and restartRecord later begins a fresh take.
 */
package com;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.syvitia.android.clashofdesert.ClashofDesert;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VoiceRecordHelper {
	
	public static ClashofDesert ctxInstance = null;
	
	private static VoiceRecordHelper instance = null;
	
	private VoiceRecordHelper() {
		
	}
	
	/**
	 * Builds the single instance on the first call; the second null check inside the class lock
	 * stops two threads racing on that first call from each building one.
	 */
	public static VoiceRecordHelper getInstance() {
		if (instance == null) {
			synchronized (VoiceRecordHelper.class) {
				if (instance == null) {
					instance = new VoiceRecordHelper();
				}
			}
		}
		
		return instance;
	}
	
	private String recordFilePath = null;
	private String voiceFilePath = null;
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	/**
	 * Shared with the polling thread; volatile so that the thread sees endRecord or pauseRecord
	 * clear it, and then leaves its loop.
	 */
	private volatile boolean isRecord = false;
	private BufferedInputStream bis = null;
	private ByteArrayOutputStream baos = null;
	
	/**
	 * Wall-clock milliseconds when the take started, read in endRecord to compute the take's
	 * length.
	 */
	private long startTime;  
    private long endTime;
    
    private int voiceAmplitude;
    
    /**
     * BASE divides the raw amplitude before the log scale; SPACE is the polling thread's sleep in
     * milliseconds.
     */
    private int BASE = 600;
    private int SPACE = 50;
	
	/**
	 * Does nothing while a take is running or when external storage is not mounted; the recorder
	 * and its file path are created once and reused for every take.
	 */
	public void startRecord() {
		
		if (isRecord) {
			return;
		}
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			isRecord = true;
			if (mRecorder == null) {
				recordFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/audiorecord.3gp";
				mRecorder = new MediaRecorder();
			}
			
			try {
				// MediaRecorder needs this order: source, format, output file, encoder, then
				// prepare and start; any other order throws IllegalStateException and ends in the
				// catch below.
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
				File file = new File(recordFilePath);
				// Any file left from the previous take is deleted, so the new take starts from
				// empty.
				if (file.exists()) {
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mRecorder.setOutputFile(recordFilePath);
				// 编码
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.prepare();
				mRecorder.start();
				startTime = System.currentTimeMillis();
			} catch (Exception e) {
				// The microphone could not be had: nothing records, and the recorder is ready again.
				e.printStackTrace();
				isRecord = false;
				mRecorder.reset();
				return;
			}
			
			// Each pass sleeps SPACE ms, and num counts up to six, so a volume value goes out
			// about every 350 ms.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int num = 0;
					while (isRecord) {
						// Report the volume on every seventh pass
						if (num > 5) {
							num = 0;
							// getMaxAmplitude gives the peak since its last call, up to 32767, so
							// the quotient is at most 54. A peak of 6000 gives 6000 / 600 = 10 and
							// 20 * log10(10) = 20; a quotient of 0 or 1 reports 0, and the top
							// value is about 34.
							voiceAmplitude = mRecorder.getMaxAmplitude() / BASE;
							double value = 0;
							if (voiceAmplitude > 1) {	
						        value = 20 * Math.log10(voiceAmplitude);	
						    }
							InvokeHelper.PassVolume((int)value);
						} else {
							num++;
						}
						
						try {
							Thread.sleep(SPACE);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * An isCancel of 1 throws the take away; any other value sends it.
	 */
	public void endRecord(int isCancel) {
		
		if (!isRecord || mRecorder == null) {
			return;
		}
		
		try {
			mRecorder.stop();
		} catch (Exception e) {
			// A take too short to hold any audio fails to stop; it is not sent.
			e.printStackTrace();
			isCancel = 1;
		}
		// reset returns the recorder to its initial state, so the next startRecord can configure
		// it again.
		mRecorder.reset();
		
		isRecord = false;
		if (isCancel == 1) {
			return;
		}
		
		try {
			// Reads the whole recorded file into memory in 1024-byte chunks.
			bis = new BufferedInputStream(new FileInputStream(new File(recordFilePath)));
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int lenght = -1;
			while ((lenght = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, lenght);
			}
			
			bis.close();
			baos.close();
			
			endTime = System.currentTimeMillis();
			int usedTime = usedTime(startTime, endTime);
			System.out.println("~~~~~~~~ recordTime ~~~~~~~~ = " + usedTime);
			// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read here.
			InvokeHelper.SendVoiceData(baos.toByteArray(), baos.toByteArray().length, usedTime);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes and clears both streams whether or not the read failed, so no stream outlives
			// this call.
			if (bis != null) {
				try {
					bis.close();
					bis = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (baos != null) {
				try {
					baos.close();
					baos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Stops and resets like endRecord, but leaves the file unread and sends nothing.
	 */
	public void pauseRecord() {
		
		if (mRecorder == null || !isRecord) {
			return;
		}
		
		try {
			mRecorder.stop();
		} catch (Exception e) {
			// As in endRecord, a take too short to hold any audio fails to stop.
			e.printStackTrace();
		}
		mRecorder.reset();
		isRecord = false;
	}
	
	public void restartRecord() {
		
		// Acts only when a take has been started before and none is running now.
		if (mRecorder == null || isRecord) {
			return;
		}
		
		// The recorder was stopped, so it is set up again: the take starts anew.
		startRecord();
	}
	
	/**
	 * Whole seconds, truncated: 2999 ms gives 2, and anything under 1000 ms gives 0.
	 */
	public int usedTime(long start, long end) {
		return (int) ((end - start) / 1000);
	}
	
	/**
	 * The player is created on first use and reused for every later clip.
	 */
	public void playVoiceFile(byte[] data, int len) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		play(data, len);
	}
	
	/**
	 * Overwrites a fixed file with the first len bytes of data; when external storage is not
	 * mounted, nothing is written and voiceFilePath keeps its previous value.
	 */
	public void writeVoiceFile(byte[] data, int len) {
		BufferedOutputStream bos = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			voiceFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/voice.3gp";
			
			try {
				bos = new BufferedOutputStream(new FileOutputStream(new File(voiceFilePath)));
				bos.write(data, 0, len);
				bos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	 
	private void play(byte[] data, int len) {
		
		writeVoiceFile(data, len);
		
		try {
			// reset puts the player back in its idle state, the only state in which setDataSource
			// is allowed, so each clip can replace the last.
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.setDataSource(voiceFilePath);
			mPlayer.prepare();
			mPlayer.setLooping(false);
			mPlayer.start();
			
			// When the clip plays to its end, PlayVoiceEndCallback is called on InvokeHelper.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					InvokeHelper.PlayVoiceEndCallback();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
