/*
 * Reads a span of the raw PCM file on its own thread and queues it as sample blocks for
 * PlaybackThread. Reading stops at end of file or after the byte limit, and any I/O error ends
 * feeding without a report.
 */
package com.zaltatro.framework.audiorecord;

import java.io.FileInputStream;
import java.util.Arrays;

/**
 * 读取pcm文件并加入播放队列的线程
 *
 */

 class FileFeeder implements Runnable {

    private AudioRecorder recorder;
    private String filePath;
    /**
     * Samples per capture chunk; one read covers four chunks of 2-byte mono samples.
     */
    private int bufferFrames;
    private long start;
    private long end;


    /*
     * Receive the necessary callback targets
     */


    public FileFeeder(AudioRecorder recorder, String filePath, int bufferFrames, long startBytes, long endBytes) {
        this.filePath = filePath;
        this.bufferFrames = bufferFrames;
        this.recorder = recorder;
        this.start = startBytes;
        this.end = endBytes;
    }

    /*
     * Main thread
     */
    public void run() {
        feedFile(start, end);
    }


    /**
     * 该方法用于将pcm文件按块分割成多个short[]，然后加入播放队列
     *
     * @param startBytes 跳过的字节数
     * @param endBytes   读取到的字节数上限
     */
    public void feedFile(long startBytes, long endBytes) {
        int len = 0;
        long startTime = System.currentTimeMillis();
        FileInputStream fis = null;
        // Drops leftover blocks so they are not played before this span.
        recorder.clearPlayQueue();
        try {
            fis = new FileInputStream(filePath);
            // Read size equals AudioRecorder.bufferSize samples, the size of PlaybackThread's
            // write buffer, so a full block always fits. With a 512-sample chunk this is 4096
            // bytes.
            byte[] bytes = new byte[bufferFrames * 1 * 2 * 4];// 帧*声道*size，注short为2byte。size = 4次调用。
            int readBytes = 0;
            fis.skip(startBytes);
            while ((len = fis.read(bytes)) != -1) {
                readBytes += len;
                // A short read is trimmed to its length, and an odd byte count gets a zero high
                // byte in its last sample.
                recorder.addPlayBuffer(PcmUtils.bytesToShorts(len == bytes.length ? bytes : Arrays.copyOf(bytes, len)));
                // 读取到上限时停止
                if (readBytes >= endBytes) {
                    // readBytes counts from after the skip and whole blocks are queued, so up to
                    // one block past the limit is played. With 4096-byte reads and endBytes 10000,
                    // three blocks (12288 bytes) are queued.
                    break;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                }
            }
            long endTime = System.currentTimeMillis();
        }
    }
}
