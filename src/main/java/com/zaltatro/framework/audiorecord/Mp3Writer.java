/*
 * Drains the capture queue on its own thread, appending each block to a raw PCM file and, through
 * the native encoder, to a sibling .mp3 file. The loop polls every 50 ms while idle and ends once
 * RecordForwarder has set finishRequested and the queue is empty, so blocks queued before the stop
 * are still written. It then flushes the encoder, closes both files and calls onWriteFinished,
 * which WriteForwarder turns into the paused or completed event.
 */
package com.zaltatro.framework.audiorecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import com.zaltatro.framework.component.log.VoiceLog;

class Mp3Writer implements Runnable {

    private RandomAccessFile pcmFile;
    private int bytesWritten;
    /**
     * Static and shared with RecordForwarder: each new writer clears it, and it is set when
     * capture stops.
     */
    public static boolean finishRequested;
    private FileOutputStream mp3Stream;
    private boolean mp3Enabled = true;// 直接写入MP3文件
    private WriterListener listener;
    private AudioRecorder recorder;
    private MP3Encoder encoder;

    public interface WriterListener {
        void onWriteProgress(long duration);

        void onWriteFinished();
    }



    /*
     * All of our dependencies are passed in a constructor
     */
    public Mp3Writer(AudioRecorder recorder, String pcmFile, WriterListener listener) {
        this.listener = listener;
        finishRequested = false;
        this.recorder = recorder;

        if (pcmFile != null) {
            try {
                File pcmfRec = new File(pcmFile);// 创建本地文件路径
                // Removes an existing file so the recording starts empty; a RandomAccessFile
                // opened in rw mode would otherwise keep old bytes past the new end.
                if (pcmfRec.exists() && pcmfRec.isFile()) {
                    pcmfRec.delete();
                }

                this.pcmFile = new RandomAccessFile(pcmFile, "rw");
                this.pcmFile.seek(0);

                if (mp3Enabled) {
                    mp3Stream = new FileOutputStream(new File(pcmFile + ".mp3"));
                }

                // 编码器
                encoder = new MP3Encoder();
                // Passes 8000 Hz input, one channel and 8000 as the output bitrate; quality 5
                // comes from initDefault.
                encoder.initDefault(8000, 1, 8000, 16);// 8K采样率

            } catch (Exception ex) {
                // With no encoder, run still writes PCM but skips MP3 encoding and flushing.
                encoder = null;
                VoiceLog.logDebugWithTag("333", "ee" + ex.getMessage());
            }
        }

    }

    public void writePcm(byte[] data) {
        try {
            pcmFile.write(data);
            // Counts bytes, so progress listeners get the cumulative PCM byte total.
            bytesWritten += data.length;
            if (listener != null) {
                listener.onWriteProgress(bytesWritten);
            }
        } catch (Exception ex) {
            VoiceLog.logDebugWithTag("333", "ee" + ex.getMessage());
        }
    }


    private void writeMp3(byte[] data, int off, int count) {
        try {
            mp3Stream.write(data, off, count);

        } catch (Exception ex) {
            VoiceLog.logDebugWithTag("333", "ee" + ex.getMessage());
        }
    }

    /**
     * close
     */
    public void close() {
        // Close errors are ignored, and the counter resets either way.
        try {
            pcmFile.close();
            if (mp3Enabled) {
                mp3Stream.close();
            }
        } catch (Exception ex) {
        } finally {
            bytesWritten = 0;
        }

    }

    /*
     * Writes queued recording data to the pcm and mp3 files
     */
    public void run() {


        int encodeResult = 0;
        byte[] mp3Buffer = null;
        VoiceLog.logDebugWithTag("333", "写线程启动");
        // finishRequested alone does not end the loop; the queue must also be empty, so nothing
        // queued before the stop is lost.
        while (recorder != null && !(finishRequested && recorder.isRecordQueueEmpty())) {// 未结束或队列非空时继续
            short[] buf = recorder.pollRecordBuffer();
            if (buf != null) {
                // 原录音数据,复制给另一份录音数据副本，用于缓冲
                short[] pcm = new short[buf.length];
                System.arraycopy(buf, 0, pcm, 0, buf.length);

                // 将录音pcm数据写入pcm文件
                writePcm(PcmUtils.shortsToBytes(buf));

                if (mp3Enabled) { // 将pcm录音数据编码成mp3
                    // The buffer is 7200 bytes plus 1.25 times the PCM byte count, so a
                    // 2048-sample block gives 7200 + 5120 = 12320 bytes.
                    mp3Buffer = new byte[(int) (7200 + (pcm.length * 2 * 1.25))];
                    System.currentTimeMillis();
                    if (encoder != null) {
                        // For mono input the same array is passed as left and right, and the
                        // returned count limits the bytes written.
                        encodeResult = encoder.encode(pcm, pcm, pcm.length, mp3Buffer);
                        System.currentTimeMillis();
                        writeMp3(mp3Buffer, 0, encodeResult);
                    }
                }
            } else {
                try {
                    // Nothing is queued yet, so the thread waits briefly and rechecks the exit
                    // condition.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }

        if (mp3Enabled && encoder != null) {
            // 录音结束
            if (mp3Buffer == null) {
                // No block was encoded, so the flush gets a minimum-size buffer of its own.
                mp3Buffer = new byte[7200];
            }
            writeMp3(mp3Buffer, 0, encoder.flush(mp3Buffer));
        }

        // Files are closed before the listener runs, so handlers see complete files.
        close();// 关闭输出流

        if (listener != null) {
            listener.onWriteFinished();
        }
        VoiceLog.logDebugWithTag("333", "写线程停止 =");
    }
}
