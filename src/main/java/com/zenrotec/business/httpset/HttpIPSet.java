/*
 * Supplies base addresses for an HTTP API host and a communication endpoint, each with two
 * channels picked by an integer; the getters return fixed strings and never read or change the
 * static fields.
 */
package com.zenrotec.business.httpset;

/**
 * 该类意在设置在设置http请求网址以及切换双向通道的类
 */

public class HttpIPSet {

    /**
     * Starts with the channel-one API address; it is public and non-final, so other code can
     * reassign it.
     */
    public static String WYAPIHost = "http://wyapi.backend.example/";

    public static String mCommunicationUrl = "http://SignalR.backend.example:9780";

    /**
     * description ：获取WYAPIHost网址，WYAPIHost网址共有两条通道，分别调用
     * @param i 通道的标识符，1是通道一，！=1是通道二
     * @return WYAPIHost网址
     */
    public static String getWYAPIHost( int i) {
        // Any value except 1, such as 0 or -1, selects channel two.
        if (i == 1){
            return "http://wyapi.backend.example/";
        }else {
            return "http://wytwo.backend.example/";
        }
    }

    /**
     * description ：获取CommunicationUrl网址，CommunicationUrl网址共有两条通道，可以分别调用
     * @param i 通道的标识符，1是通道一，！=1是通道二
     * @return CommunicationUrl网址
     */
    public static String getmCommunicationUrl( int i) {
        // As in getWYAPIHost, only 1 picks channel one.
        if (i == 1){
            return "http://SignalR.backend.example:9780";
        }else {
            return "http://SignalRTwo.backend.example:9780";
        }
    }
}
