package com.welravia.SmsHelper.util.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音：压缩时用MediaRecorder录AMR，否则用AudioRecord录8kHz单声道16位的wav
 */
public class ExtAudioRecorder {

	private static final int SAMPLE_RATE = 8000;
	private boolean compressed;
	private String outputFile;
	private MediaRecorder mediaRecorder;
	private AudioRecord audioRecord;
	private RandomAccessFile wavFile;
	private Thread readThread;
	private volatile boolean recording;
	private int payloadSize;

	private ExtAudioRecorder(boolean compressed) {
		this.compressed = compressed;
	}

	/**
	 * @param recordingCompressed true录AMR，false录wav
	 */
	public static ExtAudioRecorder getInstanse(boolean recordingCompressed) {
		return new ExtAudioRecorder(recordingCompressed);
	}

	public void setOutputFile(String path) {
		outputFile = path;
	}

	public boolean prepare() {
		try {
			if (compressed) {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.setOutputFile(outputFile);
				mediaRecorder.prepare();
			} else {
				int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				wavFile = new RandomAccessFile(outputFile, "rw");
				wavFile.setLength(0);
				payloadSize = 0;
				writeHeader();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void start() {
		if (compressed) {
			mediaRecorder.start();
			return;
		}
		audioRecord.startRecording();
		recording = true;
		readThread = new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[SAMPLE_RATE / 5];
				while (recording) {
					int n = audioRecord.read(buffer, 0, buffer.length);
					if (n > 0) {
						try {
							wavFile.write(buffer, 0, n);
							payloadSize += n;
						} catch (IOException e) {
							e.printStackTrace();
							recording = false;
						}
					}
				}
			}
		});
		readThread.start();
	}

	public void stop() {
		if (compressed) {
			mediaRecorder.stop();
			return;
		}
		recording = false;
		try {
			readThread.join();
			audioRecord.stop();
			writeHeader();
			wavFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		recording = false;
		if (readThread != null) {
			try {
				readThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			readThread = null;
		}
		if (wavFile != null) {
			try {
				wavFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			wavFile = null;
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/** wav文件头，录音结束后按实际长度重写 */
	private void writeHeader() throws IOException {
		wavFile.seek(0);
		wavFile.writeBytes("RIFF");
		wavFile.writeInt(Integer.reverseBytes(36 + payloadSize));
		wavFile.writeBytes("WAVEfmt ");
		wavFile.writeInt(Integer.reverseBytes(16));
		wavFile.writeShort(Short.reverseBytes((short) 1));
		wavFile.writeShort(Short.reverseBytes((short) 1));
		wavFile.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		wavFile.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
		wavFile.writeShort(Short.reverseBytes((short) 2));
		wavFile.writeShort(Short.reverseBytes((short) 16));
		wavFile.writeBytes("data");
		wavFile.writeInt(Integer.reverseBytes(payloadSize));
		wavFile.seek(wavFile.length());
	}
}
