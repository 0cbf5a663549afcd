/*
 * Plays a camera audio stream. setQueue creates a 30-entry AudioQueue, or clears the existing one,
 * and stores the stream settings. Play or PlayPB then starts an AsyncTask on the thread pool that
 * takes packets from that queue and writes 16-bit mono PCM to an AudioTrack. G.711 packets go
 * through native decodeG711. All other packets go through AudioCodec.decode_original in 164-byte
 * payload chunks. The UI thread controls the task through two volatile flags: Stop clears
 * keepGoing and cancels the task, and Stop_PB pauses dequeuing. setQueue must run before Play,
 * because the task takes its sample rate from the queue.
 */
package com.pelvania.MyCCTV;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

public class AudioPlayer {
    int contentType;
    int contentEnc;
    int BitPerSample;
    int Channel;
    int PacketSize;
    int SamplePerSec;
    int audioChannel;

    AudioSynthesisTask task = null;
    AudioQueue myAudioQueue = null;

    private native void initAudioCodec();

    private native void deInitAudioCodec();

    private native short decodeG711(byte g711);

    private native short[] decodeFrame(byte[] returndata, int returndata_len);


    /**
     * Reuses the existing queue and drops any stale packets. The settings are copied both to the
     * queue and to this player, so resetQueue can restore them later. Both BitPerSample fields
     * receive SamplePerSec, and that value becomes the AudioTrack sample rate.
     */
    public void setQueue(int contentType, int contentEnc, int BitPerSample, int Channel, int SamplePerSec, int PacketSize, int audioChannel) {    //  Queue 생성 및 설정.
        if (myAudioQueue == null) {
            myAudioQueue = new AudioQueue(30);
        } else {
            myAudioQueue.clearQueue();
        }

        myAudioQueue.contentType = contentType;
        myAudioQueue.contentEnc = contentEnc;
        myAudioQueue.BitPerSample = SamplePerSec;
        myAudioQueue.Channel = Channel;
        myAudioQueue.SamplePerSec = SamplePerSec;
        myAudioQueue.PacketSize = PacketSize;

        myAudioQueue.audioChannel = audioChannel;

        this.contentType = contentType;
        this.contentEnc = contentEnc;
        this.BitPerSample = SamplePerSec;
        this.Channel = Channel;
        this.SamplePerSec = SamplePerSec;
        this.PacketSize = PacketSize;
        this.audioChannel = audioChannel;
    }

    /**
     * Needs an earlier setQueue, because myAudioQueue is null until then. Empties the queue and
     * writes back the stored settings.
     */
    public void resetQueue() {
        myAudioQueue.clearQueue();

        myAudioQueue.contentType = contentType;
        myAudioQueue.contentEnc = contentEnc;
        myAudioQueue.BitPerSample = SamplePerSec;
        myAudioQueue.Channel = Channel;
        myAudioQueue.SamplePerSec = SamplePerSec;
        myAudioQueue.PacketSize = PacketSize;
        myAudioQueue.audioChannel = audioChannel;
    }

    /**
     * Starts playback only when no task is running, so a second call does nothing.
     */
    public void Play() {
        if (task == null) {
            task = new AudioSynthesisTask(myAudioQueue);
            task.playback_checker = 1;

            task.keepGoing = true;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Like Play, but when a task already exists it sets playback_checker back to 1, which resumes
     * a task paused by Stop_PB.
     */
    public void PlayPB() {
        if (task == null) {
            task = new AudioSynthesisTask(myAudioQueue);
            task.playback_checker = 1;

            task.keepGoing = true;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.playback_checker = 1;
        }
    }

    /**
     * Pauses without ending the task: the loop stops dequeuing and clears buffer_filled, so after
     * resuming it waits for the queue to refill.
     */
    public void Stop_PB() {
        if (task != null) {
            task.playback_checker = 0;
        }
    }

    /**
     * Clearing keepGoing lets the loop exit and release the AudioTrack. Setting task to null makes
     * the next Play build a new task and a new track.
     */
    public void Stop() {
        if (task != null) {
            task.keepGoing = false;
            task.cancel(true);
            task = null;
        }
    }

    class AudioSynthesisTask extends AsyncTask<Void, Void, Void> {
        String TAG = "Audio Player";
        AudioTrack audioTrack;
        AudioCodec myAudioCodec = new AudioCodec();
        AudioQueue myAudioQueue;

        public volatile boolean keepGoing;
        public volatile int playback_checker;

        public AudioSynthesisTask(AudioQueue aq) {
            // The minimum buffer size is computed for the same rate, mono and 16-bit PCM format
            // that the track is opened with.
            int buff_size = AudioTrack.getMinBufferSize(aq.BitPerSample,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            myAudioQueue = aq;
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    aq.BitPerSample,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    buff_size,
                    AudioTrack.MODE_STREAM
            );
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // 현재 재생하고 있는 오디오 데이터
            AudioData currentAudio;
            AudioCodec.AdpcmState adpcmState;

            // 버퍼가 설정한 사이즈만큼 쌓일때까지 대기하는 플래그
            boolean buffer_filled = false;

            int i, theta;

            short[] returnData;    //  decode data
            int returnDataLen;

            byte[] value;

            int channel;

            // sample table (unused)
            short table[] = {8130, 15752, 32695, 12253, 4329, -3865, -19032, -32722, -16160, -466, 8130, 15752, 22389,
                    27625, 31134, 32695, 32210, 29711, 25354, 19410, 12253, 4329, -3865, -11818, -19032, -25055, -29511,
                    -32121, -32722, -31276, -27874, -22728, -16160, -8582, -466
            };

            audioTrack.play();
            try {
                while (keepGoing) {
                    if (!buffer_filled) {
                        // 버퍼가 설정한 사이즈만큼 쌓였을때 다음동작이 가능하도록 플래그 설정
                        if (myAudioQueue.filledSize() <= 3) {
                            // The loop spins until at least four packets are queued: with three it
                            // keeps waiting, and with four it starts dequeuing.
                            continue;
                        }
                        buffer_filled = true;
                    }
                    // myAudioQueue가 synthesis 할 준비가 되었을 경우
                    if (playback_checker == 1) {
                        currentAudio = myAudioQueue.deQueue();
                    } else {
                        // Resetting the flag means that after playback_checker returns to 1, the
                        // task again waits for more than three packets before playing.
                        buffer_filled = false;
                        currentAudio = null;
                    }
                    if (currentAudio != null) {
                        // 현재 Queue에 담긴 Frame의 크기와 동일하게 배열 생성
                        value = new byte[currentAudio.DataSize];

                        // A fresh ADPCM state is made for each packet, so decoder state never
                        // carries from one packet into the next.
                        adpcmState = myAudioCodec.new AdpcmState();

                        // G.711
                        if (myAudioQueue.contentEnc == 6) {
                            // G.711 turns each byte into one 16-bit sample, so the output length
                            // equals DataSize. The continue skips the ADPCM path below.
                            returnData = new short[currentAudio.DataSize];
                            for (i = 0; i < currentAudio.DataSize; i++) {
                                returnData[i] = decodeG711(currentAudio.Frame[i]);
                            }

                            i = audioTrack.write(returnData, 0, currentAudio.DataSize);
                            Log.d(TAG, "PPPaudioTrack.write = " + i);
                            continue;
                        }
                        // Each 168-byte block is a 4-byte header followed by 164 payload bytes,
                        // and theta counts the payload bytes copied. For example, DataSize 336
                        // gives two blocks and two decode calls. A trailing block with fewer than
                        // 164 payload bytes is never decoded. The first block passes channel 0 and
                        // later blocks pass 1.
                        for (i = 0, theta = 0, channel = 0; i < currentAudio.DataSize; i++) {
                            // skip the 4-byte header of each 168-byte block
                            if (i % 168 != 0 &&
                                    i % 168 != 1 &&
                                    i % 168 != 2 &&
                                    i % 168 != 3) {
                                value[theta] = currentAudio.Frame[i];
                                theta++;
                            }

                            // 헤더를 제외한 데이터가 다 찼을때 decode 진행
                            if (theta == 164) {
                                // audio synthesis
                                returnData = new short[theta * 2];
                                // The output buffer holds 328 shorts, twice the 164 input bytes.
                                // The decoder returns how many shorts it filled, and only that
                                // many are written.
                                returnDataLen = myAudioCodec.decode_original(channel, adpcmState, value, 0, theta, returnData, 0);    // decode

                                // write the decoded 16-bit samples to the audio device
                                audioTrack.write(returnData, 0, returnDataLen);
                                theta = 0;
                                channel = 1;
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
                // Any exception ends the loop, but execution still falls through to stop and
                // release the AudioTrack.
                Log.e(TAG, "file error?");
            } catch (Exception e) {
                Log.e(TAG, "file error?");
            }
            audioTrack.stop();
            audioTrack.release();
            return null;
        }

    }
}
