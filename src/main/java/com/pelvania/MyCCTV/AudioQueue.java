/*
 * A lock-guarded FIFO of AudioData packets with a capacity fixed at construction, plus stream
 * settings that AudioPlayer fills in. Adding a packet when the list already holds capacity entries
 * first discards the whole list: a full queue of 30 becomes a queue of 1.
 */
package com.pelvania.MyCCTV;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioQueue {

    // Queue 스레드 세이프를 위한 lock
    Lock lock;

    ArrayList<AudioData> myList;
    int m_head, m_tail, m_filledSize, m_capacity, isQueueAvailable;
    static String TAG = "AudioQueue";

    int contentType, contentEnc, BitPerSample, Channel, SamplePerSec, PacketSize; // Config파라미터
    int audioChannel;

    public AudioQueue(int capacity){
        myList = new ArrayList<>();
        lock = new ReentrantLock();
        m_capacity = capacity;
    }

    public void enQueue(AudioData newAD){
        lock.lock();

        try {
            // The check and the clear happen under the same lock as the add, so no dequeue can run
            // between them.
            if (myList.size() >= m_capacity) {
                WebEye.NSLog.e(TAG, "audio queue is full");
                myList.clear();
            }
            myList.add(newAD);
        }catch (Exception e) {
            WebEye.NSLog.e(TAG, "audio enqueu error" + e.toString());
        }finally {
            lock.unlock();
        }
    }

    public AudioData deQueue(){
        AudioData obj = null;

        // An empty list returns null. Otherwise the head is cloned and removed. The clone is
        // shallow, so it shares the Frame array with the original packet.
        if(myList.size() > 0){
            lock.lock();
            try{
                obj = (AudioData) myList.get(0).clone(); //첫번째 요소 복사 + 타입캐스팅
                myList.remove(0);                       //첫번째 요소 삭제
            } catch (Exception e){
                WebEye.NSLog.e(TAG, "audioQueue : deQueue Error");
            } finally {
                lock.unlock();
            }
        }
        return obj;
    }

    public void displayQueue(){
        for(int i=0; i<myList.size(); i++){
            myList.get(i).printData();
        }
    }

    public void clearQueue(){
        lock.lock();
        try { myList.clear(); } finally { lock.unlock(); }
    }

    public int filledSize(){
        lock.lock(); // the player polls this from its own thread: read it under the lock the producer takes
        try { return myList.size(); } finally { lock.unlock(); }
    }
}
