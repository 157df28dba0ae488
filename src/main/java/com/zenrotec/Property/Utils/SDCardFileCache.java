package com.zenrotec.Property.Utils;

/**
 * SD 卡上的文件缓存。Communication 只声明了这种类型的字段，从不建立也不调用它，所以这里没有成员。
 */
public class SDCardFileCache {
}
