package com.pelvania.MyCCTV;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * 채널 선택과 관련된 정보를 보여주는 activity.
 * 각 채널별 이미지를 보여주기 위해 ImageView 및 Surface를 활용함.
 */

public class ChannelPicker extends Activity implements MonitorInterface, SurfaceHolder.Callback {
    MyGridItemAdapter gia;
    String mDivisionText;

    private StreamInfo[] streams = null;
    public MonitorNetCtrl[] MonCtrl; // 여러채널의 각각의 네트워크 상태 관련 클래스
    ChannelPicker mypoint = this;
    public int service_channel = 0;
    private int single_channel = 0;
    private int stream_num;

    private int current_channel_number;

    SurfaceView imageView; // 단채널 구현을 위한 View
    public static int refresh_count;
    Rect dst;

    static int column_size = 2;

    int cnt_channel; //채널 갯수 받아오는 변수

    private static int nVideoout = 0;
    private Bitmap displayimage;

    private Bitmap novideo_text; // 영상 없음 표시 이미지
    private Bitmap cannot_use_text; // 사용 불가 표시 이미지
    private boolean bIsFling = false;

    private boolean bUseTextureView = false;
    private boolean bUseHWDecode = false;

    private int[] ratioCX;
    private int[] ratioCY;

    private int[] cannotUseFlag = null;
    private boolean bStreamChanged = false;

    private ImageButton btn1;
    private int PTZmode;

    private boolean bOsd = false;

    private Handler handlerptz;
    private Handler streamHandle;
    private Handler handler;

    /**
     * Display a service channel
     *
     * @param bitmap  image of the channel
     * @param noVideo true if the channel has no video
     * @param nChNo   channel number, starting at 1
     */
    private void displayServiceChannel(Bitmap bitmap, boolean noVideo, int nChNo) {
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            if (service_channel == 1) {
                nChNo = current_channel_number;
                singleChannelTaskTimer(0, 0, true);
            } else {
                int nChoff = (bUseHWDecode) ? (nChNo - 1) % cnt_channel_onepage : nChNo - (cur_page * cnt_channel_onepage) - 1;
                singleChannelTaskTimer(nChoff, 0, true);
            }

            if (nChNo == current_channel_number) {
                Message handlerMassage = handler.obtainMessage();

                if (bitmap == null) {
                    handlerMassage.what = 3;

                    if (!noVideo && (single_channel == 1 || (service_channel == 1 && Controller.current_channel_count == 1))) {
                        cannotUseFlag[nChNo - 1] = 1;
                    }
                } else {
                    if (bitmap.getWidth() > (bitmap.getHeight() * 2)) {
                        if (displayimage == null) { // 첫 실행이면,
                            displayimage = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() * 2, false);
                        } else { // 재실행이면, 기존 이미지를 버리고 새로 만든다
                            synchronized (displayimage) {
                                displayimage.recycle();
                                displayimage = null;
                                displayimage = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() * 2, false);
                            }
                        }
                        handlerMassage.what = 1;
                    } else { // displayimage카피!!
                        if (displayimage != null) {
                            synchronized (displayimage) {
                                displayimage.recycle();
                                displayimage = null;
                                displayimage = bitmap.copy(Bitmap.Config.RGB_565, true);
                            }
                        } else {
                            displayimage = Bitmap.createBitmap(bitmap);
                        }
                        handlerMassage.what = 1;
                    }
                }
                if (bitmap != null) {
                    if (displayimage.equals(bitmap)) {
                        displayimage = bitmap.copy(Bitmap.Config.RGB_565, true);
                    }
                }
                handler.sendMessage(handlerMassage);
            }
        } catch (NullPointerException e) {
            Log.e("WebEye_ActChannelPicker", "NullPointerException : ", e);
        } catch (Exception e) {
            Log.e("WebEye_ActChannelPicker", "Exception : ", e);
        }
    }

    /**
     * Display the image of a channel
     *
     * @param bitmap  image of the channel
     * @param noVideo true if the channel has no video
     * @param nChNo   channel number, starting at 1
     * @param isLive  true if the video is live
     */
    @Override
    public void displayImage(Bitmap bitmap, boolean noVideo, int nChNo,
                             boolean isLive) {

        if (bIsFling == true) {
            bIsFling = false;
        }

        if (bStreamChanged == true) {
            bStreamChanged = false;
        }

        if (service_channel == 1 || single_channel == 1) {
            displayServiceChannel(bitmap, noVideo, nChNo);
        } else {
            int nChoff = (bUseHWDecode) ? (nChNo - 1) % cnt_channel_onepage : nChNo - (cur_page * cnt_channel_onepage) - 1;

            if (refresh_count >= 5) {
                refresh_count = 0;
            }

            if ((nChoff >= 0) && (nChoff < cnt_channel_onepage)) {
                singleChannelTaskTimer(nChoff, 0, true);

                if (bUseTextureView) {
                    int mode = 0;

                    if (!noVideo)
                        mode = 2;
                    else if (noVideo && isLive)
                        mode = 1;

                    Message msg = Message.obtain(handler, 19, nChNo, mode);
                    handler.sendMessage(msg);
                } else {
                    try {
                        Message handlerMassage = handler.obtainMessage();

                        if (bitmap == null) {
                            if (gia.myImage[nChoff] != null) {
                                synchronized (gia.myImage[nChoff]) {
                                    gia.myImage[nChoff] = null;

                                    if (noVideo) {
                                        if (nVideoout == 1) {
                                            Bitmap resize = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth() / column_size, novideo_text.getHeight() / column_size, false);
                                            gia.myImage[nChoff] = resize.copy(Bitmap.Config.RGB_565, true);
                                        } else {
                                            gia.myImage[nChoff] = novideo_text;
                                        }
                                    } else {
                                        if (nVideoout == 1) {
                                            Bitmap resize = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth() / column_size, cannot_use_text.getHeight() / column_size, false);
                                            gia.myImage[nChoff] = resize.copy(Bitmap.Config.RGB_565, true);
                                        } else {
                                            gia.myImage[nChoff] = cannot_use_text;
                                        }
                                    }
                                }
                            } else {
                                if (noVideo) {
                                    if (nVideoout == 1) {
                                        Bitmap resize = Bitmap.createScaledBitmap(novideo_text, novideo_text.getWidth() / column_size, novideo_text.getHeight() / column_size, false);
                                        gia.myImage[nChoff] = resize.copy(Bitmap.Config.RGB_565, true);
                                    } else {
                                        gia.myImage[nChoff] = novideo_text;
                                    }
                                } else {
                                    if (nVideoout == 1) {
                                        Bitmap resize = Bitmap.createScaledBitmap(cannot_use_text, cannot_use_text.getWidth() / column_size, cannot_use_text.getHeight() / column_size, false);
                                        gia.myImage[nChoff] = resize.copy(Bitmap.Config.RGB_565, true);
                                    } else {
                                        gia.myImage[nChoff] = cannot_use_text;
                                    }
                                }
                            }
                        } else {
                            if (bitmap.getWidth() > bitmap.getHeight() * 2) {
                                if (gia.myImage[nChoff] == null) { // 첫 실행이면,
                                    gia.myImage[nChoff] = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() * 2, false);
                                } else { // 재실행이면, 새로 만든 이미지로 바꾼다
                                    synchronized (gia.myImage[nChoff]) {
                                        gia.myImage[nChoff] = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight() * 2, false);
                                    }
                                }
                            } else {
                                if (gia.myImage[nChoff] != null) {
                                    synchronized (gia.myImage[nChoff]) {
                                        if (nVideoout == 1) {
                                            Bitmap resize = scalebitmap(bitmap, gia.myViewItem[nChoff], nChoff);
                                            gia.myImage[nChoff] = resize.copy(Bitmap.Config.RGB_565, true);
                                        } else {
                                            if (((float) bitmap.getWidth() / (float) bitmap.getHeight() < 1.7F) && (cnt_channel > 1)) {
                                                int pWidth = gia.myViewItem[nChoff].getWidth();
                                                int pHeight = gia.myViewItem[nChoff].getHeight();

                                                if (pWidth <= 0 || pHeight <= 0) {
                                                    pWidth = bitmap.getWidth();
                                                    pHeight = bitmap.getHeight();
                                                }

                                                Bitmap resize = Bitmap.createScaledBitmap(bitmap, pWidth, pHeight, false);
                                                gia.myImage[nChoff] = resize.copy(Bitmap.Config.RGB_565, true);
                                                resize.recycle();
                                            } else { // width to height ratio of at least 1.7, or only one channel
                                                gia.myImage[nChoff] = bitmap.copy(Bitmap.Config.RGB_565, true);
                                            }
                                        }
                                    }
                                } else { //최초 접속
                                    gia.myImage[nChoff] = Bitmap.createBitmap(bitmap);
                                }
                            }
                        }

                        getChannelName(nChoff, nChNo);
                        handlerMassage.what = 1;
                        handler.sendMessage(handlerMassage);
                    } catch (NullPointerException e) {
                        Log.e("WebEye_ActChannelPicker", "NullPointerException : ", e);
                    } catch (Exception e) {
                        Log.e("WebEye_ActChannelPicker", "Exception : ", e);
                    }
                }
            } else {
                Log.e("WebEye_ActChannelPicker", "!!!!!!!!!!Display Image : Channel Picker" + nChNo + " error =====");
            }
        }
    }


    /**
     * 이미지 해상도 탐색
     *
     * @param nChIndex 채널 인덱스
     */
    private void bitmapResolution(int nChIndex) {
        try {
            if (nChIndex >= this.cnt_channel_onepage)
                nChIndex = this.cnt_channel_onepage - 1;

            if (nChIndex < 0)
                nChIndex = 0;

            int nRes = 0;

            if (nChIndex >= 0 && MonCtrl != null && MonCtrl[nChIndex] != null && MonCtrl[nChIndex].resolutionlist_ratio != null) {
                if (MonCtrl[nChIndex].ch_streamlist != null && MonCtrl[nChIndex].ch_streamlist.size() > 0) {
                    nRes = Integer.parseInt(MonCtrl[nChIndex].ch_streamlist.get(stream_num).first);
                } else {
                    if (streams[stream_num] != null) {
                        nRes = (int) streams[stream_num].resolution;
                    }
                }

                if (MonCtrl[nChIndex].resolutionlist != null && MonCtrl[nChIndex].resolutionlist.size() > 0) {
                    for (int nSrch = 0; nSrch < MonCtrl[nChIndex].resolutionlist_ratio.size(); ++nSrch) {
                        if (nRes == Integer.parseInt(MonCtrl[nChIndex].resolutionlist.get(nSrch).second)) {
                            ratioCX[nChIndex] = Integer.parseInt(MonCtrl[nChIndex].resolutionlist_ratio.get(nSrch).first);
                            ratioCY[nChIndex] = Integer.parseInt(MonCtrl[nChIndex].resolutionlist_ratio.get(nSrch).second);
                        }
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 뷰의 크기와 미리 정한 ratio를 비교하여 이미지 크기를 조정함.
    public Bitmap scalebitmap(Bitmap bitm, ImageView pImg, int ndx) {
        int dwidth = 0;
        int dheight = 0;
        Bitmap rdbm = null;

        if (pImg.getHeight() > 0 && pImg.getWidth() > 0 && bitm != null) {
            if (ndx < 0)
                ndx = 0;

            dwidth = pImg.getRight() - pImg.getLeft();
            dheight = pImg.getBottom() - pImg.getTop();

            double ratio1 = (double) dwidth / (double) ratioCX[ndx];
            double ratio2 = (double) dheight / (double) ratioCY[ndx];

            int subIdx = (column_size == 1) ? 5 : 8;

            if (ratioCX[ndx] < dwidth && ratioCY[ndx] < dheight) {
                dheight = (int) (ratioCY[ndx] * ratio2);
                dwidth = (int) (ratioCX[ndx] * ratio2) - dwidth / subIdx;
            } else {
                if (ratioCX[ndx] < dwidth && ratioCY[ndx] > dheight) {

                    dheight = (int) (ratioCY[ndx] * ratio1);
                    dwidth = (int) (ratioCX[ndx] * ratio2) - dwidth / subIdx;

                } else {
                    if (ratioCX[ndx] > dwidth && ratioCY[ndx] < dheight) {
                        dheight = (int) (ratioCY[ndx] * ratio1);
                        dwidth = (int) (ratioCX[ndx] * ratio1);


                    } else {

                        dheight = (int) (ratioCY[ndx] * ratio1);
                        dwidth = (int) (ratioCX[ndx] * ratio2) - dwidth / subIdx;


                    }
                }
            }

            rdbm = Bitmap.createScaledBitmap(bitm, dwidth, dheight, true);
        } else {
            rdbm = Bitmap.createScaledBitmap(bitm, 1, 1, true);
        }
        return rdbm;
    }

    public Rect scalebitmapSingle() {
        Rect rdbm = null;

        int selNum = 0;

        if (cur_page > 0)
            selNum = current_channel_number - (cur_page * cnt_channel_onepage);
        else
            selNum = current_channel_number;

        int ndx = selNum - 1;

        if (ndx < 0)
            ndx = 0;

        int dwidth = 0;
        int dheight = 0;
        int rwidth = 0;
        int rheight = 0;

        if (imageView.getHeight() > 0 && imageView.getWidth() > 0) {
            rwidth = dst.right - dst.left;
            rheight = dst.bottom - dst.top;

            double ratio1 = (double) rwidth / (double) ratioCX[ndx];
            double ratio2 = (double) rheight / (double) ratioCY[ndx];

            int subIdx = (column_size == 1) ? 5 : 8;

            if (ratioCX[ndx] < rwidth && ratioCY[ndx] < rheight) {
                dheight = (int) (ratioCY[ndx] * ratio2);
                dwidth = (int) (ratioCX[ndx] * ratio2) - rwidth / subIdx;

            } else {
                if (ratioCX[ndx] < rwidth && ratioCY[ndx] > rheight) {
                    dheight = (int) (ratioCY[ndx] * ratio1);
                    dwidth = (int) (ratioCX[ndx] * ratio2) - rwidth / subIdx;

                } else {
                    if (ratioCX[ndx] > rwidth && ratioCY[ndx] < rheight) {
                        dheight = (int) (ratioCY[ndx] * ratio1);
                        dwidth = (int) (ratioCX[ndx] * ratio1);

                    } else {
                        dheight = (int) (ratioCY[ndx] * ratio1);
                        dwidth = (int) (ratioCX[ndx] * ratio2) - rwidth / subIdx;

                    }
                }
            }

            // fit to the centre
            int startWidth = (rwidth - dwidth) / 2;
            int startHeight = (rheight - dheight) / 2;

            rdbm = dst;
            if (rdbm == null) {
                rdbm = new Rect();
            }

            rdbm.set(dst.left + startWidth, dst.top + startHeight, dst.left + startWidth + dwidth, dst.top + startHeight + dheight);
        }
        return rdbm;
    }


    private void getChannelName(int ch_no, int nChNo) {
        if (nChNo < 1) {
            return;
        }

        if (ch_no < 0) {
            return;
        }

        try {
            if (service_channel == 1) {
                if (Controller.current_channel_count == 1)
                    if (Utility.aryChname[nChNo - 1] != null) {
                        if ((Utility.aryChname.length >= nChNo)) {
                            if (bOsd) {
                                mDivisionText = Utility.aryChname[nChNo - 1]
                                        .toString();
                                if (mDivisionText.equals(""))
                                    mDivisionText = mypoint
                                            .getString(R.string.Channel_) + nChNo;
                            } else
                                mDivisionText = "";
                        }
                    }
            } else {
                if (Utility.aryChname[nChNo - 1] != null
                        && (Utility.aryChname.length >= nChNo)) {
                    if (single_channel == 1) {
                        if (bOsd) {
                            mDivisionText = Utility.aryChname[nChNo - 1].toString();
                            if (mDivisionText.equals("")) // 채널 이름이 설정되지 않은 경우는 채널로 출력한다.
                                mDivisionText = mypoint .getString(R.string.Channel_) + nChNo;
                        } else {
                            mDivisionText = "";
                        }
                    } else if (gia.myChannelName[ch_no] != null) {
                        if (bOsd) {
                            gia.myChannelName[ch_no] = Utility.aryChname[nChNo - 1].toString();
                            if (gia.myChannelName[ch_no].equals("")) // 채널 이름이 설정되지 않은 경우는 채널로 출력한다.
                                gia.myChannelName[ch_no] = mypoint .getString(R.string.Channel_) + nChNo;
                        } else {
                            gia.myChannelName[ch_no] = "";
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PTZ 버튼의 활성 상태를 바꾼다.
     *
     * @param msg arg1이 1이면 PTZ 사용 가능
     */
    private void handlePTZMessage(Message msg) {
        boolean bPTZ_ON = msg.arg1 == 1 ? true : false;

        if (btn1 != null) {
            if (btn1.isShown() && PTZmode == 3) {
                if (btn1.isEnabled()) {
                    if (!bPTZ_ON) {
                        btn1.setEnabled(false);

                        if (Utility.this_pkname.equals("WG_SMART")) {
                            btn1.setImageResource(R.drawable.switch_off);
                            btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            btn1.setAdjustViewBounds(false);
                        } else {
                            btn1.setImageResource(R.drawable.btn_ptz_disable);
                            btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            btn1.setAdjustViewBounds(true);
                        }
                    }
                } else {
                    if (bPTZ_ON) {
                        btn1.setEnabled(true);

                        if (Utility.this_pkname.equals("WG_SMART")) {
                            btn1.setImageResource(R.drawable.switch_on);
                            btn1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            btn1.setAdjustViewBounds(false);
                        } else {
                            btn1.setImageResource(R.drawable.btn_ptz);
                            btn1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            btn1.setAdjustViewBounds(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * @param bEnable true:enable PTZ, false:disable PTZ
     */
    @Override
    public void onPTZEnable(int nChNo, boolean bEnable) {
        if (PTZmode == 3) {
            Message handlerMessage = handlerptz.obtainMessage();

            handlerMessage.arg1 = (bEnable) ? 1 : 0;
            handlerptz.sendMessage(handlerMessage);
        }
    }

    @Override
    public void setStreamTransition(JWebEyeParm myParam) {
        int i = 0;

        while (i < streams.length) {
            if (streams[i].encoding_type == myParam.getEncType() && streams[i].resolution == myParam.getResolution()) {
                Message msg = streamHandle.obtainMessage(-1, i, myParam.channelNum);
                msg.sendToTarget();
                break;
            }

            ++i;
        }

        if (i >= streams.length)
            Log.e("WebEye_ActChannelPicker", "Error : Stream info not found");
    }

    private void handleStreamMessage(Message msg) {
        streamChange(msg.arg1, msg.arg2, false);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    int cur_page = 0;
    int cnt_channel_onepage = 0; // 한 페이지에 나오는 채널의 갯수
}
