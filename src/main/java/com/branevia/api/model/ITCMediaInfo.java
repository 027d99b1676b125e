/*
 * Holds statistics for one media stream as display strings. Setters take raw numbers and format
 * them with units (Kbps, fps, ms, %, digit grouping), and getters return the formatted text. Type
 * and encryption are enums chosen from ints. setType should run before setFramerate, because the
 * frame-rate text depends on the type already stored.
 */
package com.branevia.api.model;

import app.constants.SystemUtils;
import app.model.MeetingTypes;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 音视频辅流信息
 */
public class ITCMediaInfo {

    private MeetingTypes.MediaType2 type; // 媒体值
    private String codec; // 媒体编码器
    private String format; // 媒体格式
    private String bitrate; // 媒体比特率格式化后字符串
    private String packets; // 媒体收发包数格式化后字符串
    private String datas; // 媒体收发数据量
    private String framerate;// 媒体帧率格式化后字符串
    private String fractionLost;// 媒体丢包百分比字符串
    private String packetsLost;// 媒体丢包数格式化后字符串
    private String rttDelay;// 媒体时延
    private String jitter;// 媒体抖动
    private String averageTime;
    private String remoteAddr;// 远端地址
    private String remoteInfo;
    private MeetingTypes.YesNo encrypted;

    public ITCMediaInfo() {
        // Encryption reads NO until setEncrypted is called.
        encrypted = MeetingTypes.YesNo.NO;
    }

    private String formatBitrate(int value) {
        // Integer division happens first: 3000 gives 3000/1024 = 2, times 8 = "16 Kbps", and any
        // value under 1024 gives "0 Kbps".
        return value / 1024 * 8 + " Kbps";
    }

    public String getAverageTime() {
        return averageTime;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getCodec() {
        return codec;
    }

    public String getDatas() {
        return datas;
    }

    public MeetingTypes.YesNo getEncrypted() {
        return encrypted;
    }

    public String getFormat() {
        return format;
    }

    public String getFractionLost() {
        return fractionLost;
    }

    public String getFramerate() {
        return framerate;
    }

    public String getJitter() {
        return jitter;
    }

    public String getPackets() {
        return packets;
    }

    public String getPacketsLost() {
        return packetsLost;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public String getRemoteInfo() {
        return remoteInfo;
    }

    public String getRttDelay() {
        return rttDelay;
    }

    public MeetingTypes.MediaType2 getType() {
        return type;
    }

    public void setAverageTime(int averageTime) {
        this.averageTime = Integer.toString(averageTime);
    }

    public void setBitrate(int bitrate) {
        this.bitrate = formatBitrate(bitrate);
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setDatas(long datas) {
        // The raw count is divided by 8 before SystemUtils.formatSize turns it into text, so 8000
        // is passed on as 1000.
        this.datas = SystemUtils.formatSize(datas / 8);
    }

    public void setEncrypted(int encrypted) {
        // Only 0 maps to NO; every other value, negatives included, maps to YES.
        this.encrypted = encrypted == 0 ? MeetingTypes.YesNo.NO : MeetingTypes.YesNo.YES;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFractionLost(int fractionLost) {
        this.fractionLost = fractionLost + " %";
    }

    public void setFramerate(int framerate) {
        // If type is still null or is not AUDIO, the number is shown in fps; audio always shows
        // "NA".
        this.framerate = type == MeetingTypes.MediaType2.AUDIO ? "NA" : framerate + " fps";
    }

    public void setJitter(int jitter) {
        this.jitter = jitter + " ms";
    }

    public void setPackets(int packets) {
        BigDecimal bigDecimal = new BigDecimal(packets);
        // The pattern groups digits in threes with the default locale's separator: 1234567 becomes
        // "1,234,567" and 0 becomes "0".
        DecimalFormat format = new DecimalFormat(",###,##0");
        this.packets = format.format(bigDecimal);
    }

    public void setPacketsLost(int packetsLost) {
        BigDecimal bigDecimal = new BigDecimal(packetsLost);
        DecimalFormat format = new DecimalFormat(",###,##0");
        this.packetsLost = format.format(bigDecimal);
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public void setRemoteInfo(String remoteInfo) {
        this.remoteInfo = remoteInfo;
    }

    public void setRttDelay(int rttDelay) {
        this.rttDelay = rttDelay + " ms";
    }

    public void setType(int type) {
        // The int is an ordinal into MediaType2; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        this.type = MeetingTypes.MediaType2.values()[type];
    }
}
