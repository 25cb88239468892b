// Stand-in for AndroidMP3Recorder (GavinCT, as bundled in GSYRecordWave; com.czt.mp3recorder):
// MP3Recorder. Records the microphone with AudioRecord into the record file. There is no MP3
// encoder without the library's native LAME, so the file holds the take as 16-bit mono PCM WAV.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MP3Recorder {

    private static final int SAMPLE_RATE = 16000;
    private static final long BYTES_PER_SECOND = SAMPLE_RATE * 2;

    private File mRecordFile;
    private volatile boolean mIsRecording;
    private Thread mThread;

    public MP3Recorder() {
    }

    /** The file the next start() records into. */
    public void setRecordFile(File recordFile) {
        mRecordFile = recordFile;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void start() throws IOException {
        if (mIsRecording) {
            return;
        }
        if (mRecordFile == null) {
            throw new IOException("no record file");
        }
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5 * 2);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                throw new IOException("AudioRecord not initialized");
            }
            record.startRecording();
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            throw new IOException(e);
        }
        final RandomAccessFile out = new RandomAccessFile(mRecordFile, "rw");
        out.setLength(0);
        // Reserves the 44 bytes of a WAV header, which writeWavHeader fills once the loop knows
        // the data length; where the library writes MP3 frames, this file gets raw 16-bit PCM
        // after that header.
        out.write(new byte[44]);
        mIsRecording = true;
        final byte[] buffer = new byte[bufferSize];
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long dataLength = 0;
                long startNanos = System.nanoTime();
                try {
                    while (mIsRecording) {
                        int n = record.read(buffer, 0, buffer.length);
                        if (n > 0) {
                            out.write(buffer, 0, n);
                            dataLength += n;
                        } else if (n < 0) {
                            break;
                        }
                        // Keeps to real time where read() does not block (no microphone).
                        long dueBytes = (System.nanoTime() - startNanos) / 1000000L * BYTES_PER_SECOND / 1000L;
                        if (dataLength > dueBytes) {
                            Thread.sleep((dataLength - dueBytes) * 1000L / BYTES_PER_SECOND);
                        }
                    }
                    writeWavHeader(out, dataLength);
                } catch (IOException | InterruptedException ignored) {
                    // the take ends here
                } finally {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        // nothing left to do
                    }
                    record.stop();
                    record.release();
                }
            }
        }, "MP3Recorder");
        mThread.start();
    }

    public void stop() {
        mIsRecording = false;
        Thread thread = mThread;
        mThread = null;
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Header for 16-bit mono PCM at 16000 Hz, made little-endian through reverseBytes: a 3-second
     * take has dataLength 96000, so the RIFF size written is 96036 and the byte rate 32000.
     */
    private static void writeWavHeader(RandomAccessFile out, long dataLength) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
    }
}
