/*
 * Keeps process-wide static state for two video streams, main and aux. It holds the target size
 * that AvcDecoder scales decoded frames to, and four flags that record whether each stream sends
 * and receives H.264 or H.263. logStreamFormat sets one flag from a reported format string, and
 * resetFlags sets all four back to H.264. An instance holds one GLFrameSurface per stream, and
 * updateFrame routes incoming frame data to the matching surface.
 */
package app.media.h263;

import app.util.Logger;

import com.branevia.api.media.opengles.GLFrameSurface;

public class H263Manager {
    public static final String TAG = "H263Manager";

    /**
     * Output size read by AvcDecoder both to size its scaled buffer and as the scale target, so it
     * must be set before decoded frames arrive.
     */
    public static int width;
    public static int height;

    /**
     * True means H.264 and false means H.263; every flag starts true.
     */
    public static boolean mainRecvH264 = true;
    public static boolean auxRecvH264 = true;

    public static boolean mainSendH264 = true;
    public static boolean auxSendH264 = true;

    public static boolean enabled = true;
    public static boolean logEnabled = true;

    public static int reserved1;
    public static int reserved2;

    private GLFrameSurface mainSurface;
    private GLFrameSurface auxSurface;

    public static void resetFlags() {
        //初始化
        mainRecvH264 = true;
        auxRecvH264 = true;
        mainSendH264 = true;
        auxSendH264 = true;
    }

    /**
     * type 0 selects the main stream and any other value the aux stream; isTx chooses the send
     * flag over the receive flag. A format containing "H.263" clears the flag and any other text
     * sets it. For example, type 1, isTx false and "H.263+" set auxRecvH264 to false. A null or
     * empty format only logs and leaves every flag unchanged.
     */
    public static void logStreamFormat(int type, String videoType, boolean isTx) {
        if (videoType == null || videoType.equals("")) {
            Logger.errorIf(TAG, logEnabled, "没有获得码流格式");
        } else {
            if (type == 0) {// 主流
                if (isTx) {// 本地发送
                    if (videoType.contains("H.263")) {
                        Logger.errorIf(TAG, logEnabled, "本地主流发送为.H263");
                        mainSendH264 = false;
                    } else {
                        Logger.errorIf(TAG, logEnabled, "本地主流发送为H.264");
                        mainSendH264 = true;
                    }
                } else {// 本地接收
                    if (videoType.contains("H.263")) {
                        Logger.errorIf(TAG, logEnabled, "本地主流接收为H.263");
                        mainRecvH264 = false;
                    } else {
                        Logger.errorIf(TAG, logEnabled, "本地主流接收为H.264");
                        mainRecvH264 = true;
                    }
                }
            } else { // 辅流
                if (isTx) {// 本地发送
                    if (videoType.contains("H.263")) {
                        Logger.errorIf(TAG, logEnabled, "本地辅流发送为H.263");
                        auxSendH264 = false;
                    } else {
                        Logger.errorIf(TAG, logEnabled, "本地辅流发送为H.264");
                        auxSendH264 = true;
                    }

                } else {// 本地接收
                    if (videoType.contains("H.263")) {
                        Logger.errorIf(TAG, logEnabled, "本地辅流接收为H.263");
                        auxRecvH264 = false;
                    } else {
                        Logger.errorIf(TAG, logEnabled, "本地辅流接收为H.264");
                        auxRecvH264 = true;
                    }
                }
            }
        }
    }

    /**
     * type 0 goes to the main surface and any other value to the aux surface. If the surface has
     * not been set, the frame is silently dropped, so the setters must be called first.
     */
    public void updateFrame(int type, int sn, int len, int mark, byte[] data) {
        if (type == 0) {
            if (mainSurface == null) {
                return;
            }
        } else {
            if (auxSurface == null) {
                return;
            }
        }
        if (type == 0) {
            //主流
            mainSurface.update(len, mark, data, 2);
        } else {
            auxSurface.update(len, mark, data, 2);
        }
    }

    public void setAuxSurface(GLFrameSurface auxSurface) {
        this.auxSurface = auxSurface;
    }

    public void setMainSurface(GLFrameSurface mainSurface) {
        this.mainSurface = mainSurface;
    }
}
