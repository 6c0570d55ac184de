/*
 * Callback that receives each incoming serial packet as upper-case hex text.
 */
package com.dp.dp_serialportlist;

/** 串口数据通过串口接收到字符的事件接口
 * */
public interface ComDataBackListener {
    void onComDataBack(String data);
}
