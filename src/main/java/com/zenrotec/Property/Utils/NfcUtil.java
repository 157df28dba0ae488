/*
 * Sets up NFC foreground dispatch and reads tags. The constructor fetches the adapter, opening NFC
 * settings if it is off, and fills static fields with a PendingIntent back to the same activity,
 * an intent filter and a tech list. parse extracts the text of an NDEF Text record, and readNFCId
 * returns a tag's id as hex. All state is static, so the last activity passed to the constructor
 * owns it.
 */
package com.zenrotec.Property.Utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Parcelable;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class NfcUtil {
    /**
     * Null when the device has no NFC hardware.
     */
    public static NfcAdapter mNfcAdapter;
    public static PendingIntent mPendingIntent;
    public static IntentFilter[] mIntentFilter;
    public static String[][] mTechList = null;
    /**
     * 构造函数中实例化NFC相关类
     */
    public NfcUtil(Activity activity) {
        //调用方法，判断设备是否支持NFC功能
        mNfcAdapter = NfcCheck(activity);
        NfcInit(activity);
    }

    /**
     * 检查NFC
     *
     * @return NfcAdapter
     */
    public static NfcAdapter NfcCheck(Activity context) {
        // This local shadows the static field; the constructor assigns the returned value to the
        // field.
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (mNfcAdapter == null) {
            //设备不支持NFC
            return null;
        }
        // Settings are opened but the adapter is still returned, so it may still be disabled when
        // the caller uses it.
        if (!mNfcAdapter.isEnabled()) {
            // 如果 NFC 未启用,打开nfc设置页面
            context.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        }
        return mNfcAdapter;
    }

    /**
     * 初始化NFC的PendingIntent、IntentFilter和监听的技术列表
     */
    public static void NfcInit(Activity activity) {
        
        //创建PendingIntent对象,当侦测到一个Tag时，就会执行PendingIntent  
        mPendingIntent = PendingIntent.getActivity(activity, 0,  
                new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);  
        //创建IntentFilter对象   
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);  
        try {  
            filter.addDataType("*/*");  
        } catch (IntentFilter.MalformedMimeTypeException e) {  
            e.printStackTrace();  
        }  
        // The filter matches ACTION_TECH_DISCOVERED for any MIME type, and the tech list limits it
        // to NfcF tags.
        mIntentFilter = new IntentFilter[] {filter};  
        //选择监听的nfc的技术  
        mTechList = new String[][] {new String[] {NfcF.class.getName()}};  
    }  
    
    public static String parse(Intent intent) {
        // Only the first record of the first NDEF message is read; an intent without messages
        // yields "".
        Parcelable[] rawmsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // 空数据的过滤
        if (rawmsgs != null) {
            //构建消息实例
            NdefMessage msgs = (NdefMessage) rawmsgs[0];
            //获取消息中记录
            NdefRecord record = msgs.getRecords()[0];
            String textRecord = "";
            try {
                // 判断NDEF消息的基本标志
                if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
                    return "";
                }
                if (!Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    return "";
                }
                //获取消息有效负载
                byte[] payload = record.getPayload();

                // The status byte of a Text record: bit 7 (octal 0200) picks UTF-16 over UTF-8 and
                // the low six bits (octal 0077) give the language code length; payload 02 'e' 'n'
                // 'h' 'i' gives UTF-8, length 2, and the text "hi" from offset 3.
                String textEncoding = ((payload[0] & 0200) == 0) ? "utf-8" : "utf-16";
                int languageCodeLength = payload[0] & 0077;
                //解析返回字串
                textRecord = new String(payload, languageCodeLength + 1,
                        payload.length - languageCodeLength - 1, textEncoding);

                return textRecord;
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 返回标签的唯一id
     * @return String
     */
    public static String readNFCId(Intent intent) throws UnsupportedEncodingException {
    	Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    	String result = ByteArrayToHexString(tagFromIntent.getId());

    	return result;
    }
    //把字节换成字符串 
    private static String ByteArrayToHexString(byte[] inarray) {
        int i, j, in;
        String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
        String out = "";
        // Each byte becomes two uppercase hex digits, high nibble first, after masking with 0xff
        // so negative bytes index correctly; bytes 0x04, 0xA1 give "04A1".
        for (j = 0; j < inarray.length; ++j) {
            in = (int) inarray[j] & 0xff;
            i = (in >> 4) & 0x0f;
            out += hex[i];
            i = in & 0x0f;
            out += hex[i];
        }
        return out;
    }
}
