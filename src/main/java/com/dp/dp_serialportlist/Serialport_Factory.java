/*
 * Drives a serial receipt and label printer through one shared static connection. OpenPort closes
 * any earlier port, opens a PortDataReceiver on /dev/<name> at the given baud rate and starts the
 * Handshaker check. The print methods dereference that port, so they need OpenPort first. Each
 * builds a byte command and writes it directly, through Handshaker.sendPacket, or, for label
 * elements, through Handshaker.sendPacketThrottled. The status checks clear static flags, send a
 * request, wait 300 ms and return whatever PortDataReceiver set from the reply.
 */
package com.dp.dp_serialportlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.dp.dp_serialportlist.serial.Handshaker;
import com.dp.dp_serialportlist.serial.PrintCommand;
import com.dp.printer.command.BitmapCreator;
import com.dp.printer.command.EscPosCommand;
import com.dp.printer.util.ToastUtil;
import com.dp.util.data.ByteUtil;
import com.szzk.serialport.SerialPortFinder;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Random;

/** 串口打印操作类
 * */
public class Serialport_Factory {

    //用于获取串口设备列表
    private static SerialPortFinder deviceList = new SerialPortFinder();

    /**
     * Double-checked locking in getSerialport_Factory relies on this being volatile, so other
     * threads see a fully built instance.
     */
    private static volatile Serialport_Factory instance;
    /**
     * Static and shared by every instance; each OpenPort closes the previous port and replaces it.
     * Methods that write through it throw NullPointerException if no port was opened.
     */
    static PortDataReceiver port;
    private Context context;

    /** 使用单例模式加载程序,保证在整个运行期间只有一份 Serialport_Factory 对象，所有交互均使用此对象。
     */
    public static Serialport_Factory getSerialport_Factory(Context context){
        if(instance == null){
            synchronized (Serialport_Factory.class){
                if(instance == null){
                    instance = new Serialport_Factory(context);
                }
            }
        }
        return instance;
    }

    /**
     * Every construction replaces the shared static Handshaker.sendInterval. nextInt(50) yields 0
     * to 49, so a draw of 0 gives 1 and 49 gives 50.
     */
    public Serialport_Factory(Context context){
        this.context = context;
        // 初始化随机发送间隔（1-50）
        Handshaker.sendInterval = new Random().nextInt(50) + 1;
    }
    /** 串口数据接口,用于接收数据的外部调用接口事件
     */
    static ComDataBackListener comDataBackListener = null;
    /**
     * Only one listener is held. A new call replaces the previous one, and null stops delivery
     * because PortDataReceiver checks for null.
     */
    public static void setonComDataBack(ComDataBackListener onComDataBack) {
        comDataBackListener = onComDataBack;
    }

    /** 获取所有的串口设备列表
     */
    public String[] getAllDevices() {
        // Both lists come straight from the shared SerialPortFinder. OpenPort prepends /dev/ to
        // whatever name it is given.
        return deviceList.getAllDevices();
    }
    /** 获取所有的串口设备列表的路径名称
     */
    public String[] getAllDevicesPath() {
        return deviceList.getAllDevicesPath();
    }

    //根据串口设备名(如ttyS4，前面加上/dev/)和其波特率(如9600)，打开串口.
    public boolean OpenPort(String path, String Baudrate) {
        boolean flag = false;
        // Closing first releases the earlier device before the static port field is overwritten.
        ClosePort();
        try {
            // port keeps this new receiver even when open throws below; in that case the handshake
            // call is skipped.
            port = new PortDataReceiver(this);
            port.setDevicePath("/dev/" + path);
            // "9600" becomes 9600. Text that is not a number throws NumberFormatException, which
            // is caught below as a parameter error.
            port.setBaudRate(Integer.parseInt(Baudrate));
            port.open();
            flag = port.isOpen();
            Handshaker.status = -1;
            // 启动握手检测
            Handshaker.handshake(port);
        }  catch (SecurityException e) {
            ToastUtil.show(context, "打开串口失败:没有串口读/写权限!");
        } catch (IOException e) {
            ToastUtil.show(context, "打开串口失败:未知错误!");
        } catch (InvalidParameterException | NumberFormatException e) {
            ToastUtil.show(context, "打开串口失败:参数错误!");
        }catch (UnsatisfiedLinkError e){
            ToastUtil.show(context, "请导入libszzkserialport.so文件");
        }
        return flag;
    }

    /** 检查打开的串口是否已经连接
     */
    public boolean isConnection() {
        // Before any OpenPort call there is no receiver, so this returns false instead of
        // throwing.
        if (port==null){
            return false;
        }
        return port.isOpen();
    }

    /** 关闭串口
     */
    public void ClosePort() {
        // port is not cleared, so isConnection afterwards depends on the closed receiver's isOpen.
        if (port != null) {
            port.close();
        }
    }

    /**
     * The four bytes go straight to the port, bypassing Handshaker.
     */
    public void PrintTestPage(){
        byte[] data = new byte[] { 0x1B, 0x40, 0x12, 0x54 };
        port.write(data);
    }

    public void PrintBlankLine() {
        byte[] data = EscPosCommand.blankLine();
        port.write(data);
    }

    /**
     * These flags are volatile so that values written in onPacketReceived are visible to the
     * thread that sleeps and then reads them in the checks below.
     */
    static volatile boolean awaitingPaperCheck = false;
    static volatile boolean paperOk = false;
    /**
     * Set to true by any received packet and cleared by Connection_status before its request, so
     * it tells whether the printer answered that request.
     */
    static volatile boolean connectionOk = false;

    /**
     * Blocks the caller for about 600 ms. The first wait lets earlier replies arrive before
     * connectionOk is cleared, so they are not taken as the answer to this request. Clearing
     * awaitingPaperCheck keeps that answer from being judged as a paper reply. An interrupt during
     * either wait is only printed and ends that wait early.
     */
    public boolean Connection_status(){
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        awaitingPaperCheck=false;
        connectionOk=false;
        byte[] data = new byte[] { 0x10, 0x04, 0x01};
        port.write(data);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return connectionOk;
    }

    /**
     * Returns paperOk as it stands after 300 ms. If no reply arrives in time, it is false.
     */
    public boolean Check_Paper(){
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The flag is set before the write so PortDataReceiver judges the reply. If no reply
        // comes, it stays true, and the next packet of any kind is judged as the paper reply.
        awaitingPaperCheck=true;
        paperOk=false;
        byte[] data = new byte[] { 0x1B, 0x40, 0x10, 0x04, 0x01};
        port.write(data);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return paperOk;
    }

    /**
     * Follows the same sequence as Check_Paper with a different three-byte request, and the reply
     * is judged by the same four-byte test in PortDataReceiver.
     */
    public boolean Check_Paper2(){
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        awaitingPaperCheck=true;
        paperOk=false;
        byte[] data = new byte[] { 0x10, 0x04,0x04};
        port.write(data);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return paperOk;
    }

    /**
     * Static because it uses only the static port. "3" picks the right-align command and "2" the
     * centre one. Anything else, null included, such as "1" or "left", keeps the default with
     * third byte 00.
     */
    public static void Align_Type(String str) {
        byte[] cmd = new byte[] { 0x1B, 0x61, 00 };
        byte[] cmd_align_center = new byte[] { 0x1B, 0x61, 01 };
        byte[] cmd_align_right = new byte[] { 0x1B, 0x61, 02 };

        if (str != null) {
            if (str.equals("3")) {
                cmd = cmd_align_right;
            }
            //居中
            else if (str.equals("2")) {
                cmd = cmd_align_center;
            }
        }
        port.write(cmd);
    }

    /**对齐指令
     * @param str     "2"居中，"3"居右，其它居左
     */
    public static byte[] Align(String str){
        // Makes the same choice as Align_Type but returns the three bytes instead of writing them.
        // Each call builds fresh arrays, so the caller may change the result.
        byte[] cmd = new byte[] { 0x1B, 0x61, 00 };
        byte[] cmd_align_center = new byte[] { 0x1B, 0x61, 01 };
        byte[] cmd_align_right = new byte[] { 0x1B, 0x61, 02 };

        if (str != null) {
            if (str.equals("3")) {
                cmd = cmd_align_right;
            }
            //居中
            else if (str.equals("2")) {
                cmd = cmd_align_center;
            }
        }
        return cmd;
    }

    public void PaperCut(){
        // Both cut commands are written directly, without the Handshaker path used for text and
        // images.
        byte[] cmd = new byte[] { 0x1B, 0x6D };
        port.write(cmd);
    }

    public void PaperAllCut(){
        byte[] cmd = new byte[] { 0x1B, 0x69 };
        port.write(cmd);
    }

    //打印文字是否加粗，0:不加粗，1加粗
    public void PrintText(String text, int text_hor_zoom, int text_ver_zoom, int bold) {

        // Text, barcode, QR and image bytes come from EscPosCommand and go out through
        // Handshaker.sendPacket with the port, not port.write.
        byte[] bytes = EscPosCommand.text(text, text_hor_zoom, text_ver_zoom, bold);
        Handshaker.sendPacket(bytes, port);
    }

    // type: 条码类型,0:UPC-A,1:UPC-E,2:JAN13(EAN13),3:JAN8(EAN8),4:CODE39,'5':ITF,6:CODABAR
    // width: 条码宽度
    // height: 条码高度
    // align:0:居左,1:居中,2:居右
    // text: 条码数据
    public void PrintBarcode(String text, int type, int width, int height, int align, int textPos) {
        byte[] bytes = EscPosCommand.barcode(text, type, width, height, align, textPos);
        Handshaker.sendPacket(bytes, port);

    }

    // size:QR码块大小

    public void PrintQR(String text, int size, int align) {

        byte[] bytes = EscPosCommand.qrCode(text, size, align);
        Handshaker.sendPacket(bytes, port);

    }

    /**
     * This overload fixes the align argument at 2 for EscPosCommand.qrCode.
     */
    public void PrintQR(String text, int size) {

        byte[] bytes = EscPosCommand.qrCode(text, size, 2);
        Handshaker.sendPacket(bytes, port);
    }

    //打印图片
    public void PrintImage(Bitmap bitmap, int nWidth, int nMode, int align) {
        byte[] bytes = EscPosCommand.image(bitmap, nWidth, nMode, align);
        Handshaker.sendPacket(bytes, port);

    }
    public void PrintImage(Bitmap bitmap, int align) {
        // Passes 0 as the third argument of alignedImage; PrintPicture likewise passes 0 as the
        // mode.
        byte[] bytes = EscPosCommand.alignedImage(bitmap, align, 0);
        Handshaker.sendPacket(bytes, port);
    }

    public void PrintPicture(Bitmap bitmap, int nWidth, int align) {
        byte[] bytes = EscPosCommand.picture(bitmap, nWidth, 0, align);
        Handshaker.sendPacket(bytes, port);
    }
    public void PrintViewImage(View view, int nWidth, int align) {
        byte[] bytes = EscPosCommand.viewImage(view, nWidth, align);
        Handshaker.sendPacket(bytes, port);

    }
    //打印图片
    public void PrintTextImage(String printMsg, int nWidth, int textSize,int align) {
        byte[] bytes = EscPosCommand.textImage(printMsg, nWidth, textSize,align);
        Handshaker.sendPacket(bytes, port);

    }

    /**
     * 多列内容打印
     */
    public void Printcolumncontent(String column1, int width1, String column2, int width2, String column3, int width3, String column4, int width4){
        // Column output goes straight to port.write, unlike the text and image methods that use
        // Handshaker.sendPacket.
        byte[] cmd = EscPosCommand.columns(column1, width1, column2, width2, column3, width3, column4, width4);
        port.write(cmd);
    }

    /**
     * 多列内容打印
     */
    public void Printcolumncontent(String column1, int width1, String column2, int width2, String column3, int width3, String column4, int width4, int mode){
        byte[] cmd = EscPosCommand.columnsWithMode(column1, width1, column2, width2, column3, width3, column4, width4, mode);
        port.write(cmd);
    }

    /**
     * 开标签打印窗口
     * @param width 标签的宽
     * @param height  标签高度
     */

    public void LabelBegin(int width, int height){
        // Bytes 7 to 10 are overwritten below with width and height as 16-bit little-endian
        // values.
        byte[] cmd = new byte[]{0x1A, 0x5B, 0x01,0x00,0x00,0x00,0x00,00,00,00,00,0x00};
        // For width 400 (0x0190), cmd[7] becomes 0x90 and cmd[8] becomes 0x01. Only the low 16
        // bits survive, so 70000 wraps to 4464.
        cmd[7] = (byte) width;
        cmd[8] = (byte) (width>>8);
        cmd[9] = (byte) height;
        cmd[10] = (byte) (height>>8);
        port.write(cmd);
    }

    /**
     * 标签二维码字符命令
     * @param x 起始标签行号
     * @param y 起始列号
     * @param width 码宽
     * @param content 条码内容
     */
    public void LabelQRCode(int x, int y, int width, String content) {
        // width is passed as the third argument and 0 as the fourth. Label elements go through
        // sendPacketThrottled rather than sendPacket.
        byte[] cmd = PrintCommand.buildUtf8Text(x, y, width, 0, content);
        Handshaker.sendPacketThrottled(cmd, port);
    }
    /**
     * 标签普通字符命令
     *
     * @param x 起始标签行号
     * @param y 起始列号
     * @param angle   0:0度 | 1:90度 | 2:180度 | 3:270度
     * @param fonthand   字体的代码
     * @param strToPrint 打印内容
     */
    public void LableText(int x, int y, int angle, int fonthand, String strToPrint){
        byte[] cmd = PrintCommand.buildGbkText(x, y, angle, fonthand, strToPrint);
        Handshaker.sendPacketThrottled(cmd, port);
    }

    /**
     * 标签放大字符命令
     * @param x 起始标签行号
     * @param y 起始列号
     * @param angle  0:0度 | 1:90度 | 2:180度 | 3:270度
     * @param fonthand 字体的代码
     * @param amplify    放大倍数
     * @param strToPrint 打印内容
     */
    public void LableText(int x, int y, int angle, int fonthand,  int amplify,String strToPrint){
        // The amplify overload uses buildStyledText instead of buildGbkText.
        byte[] cmd = PrintCommand.buildStyledText(x, y, angle, fonthand, amplify, strToPrint);
        Handshaker.sendPacketThrottled(cmd, port);
    }


    /**
     * 标签图片字符命令
     * @param x  起始标签行号
     * @param y 起始列号
     * @param align  对齐方式
     * @param bitmap 要打印的图片
     */

    public void LableImage(int x, int y, int align, Bitmap bitmap){
        byte[] cmd = PrintCommand.buildBitmap(x, y, align, bitmap);
        Handshaker.sendPacketThrottled(cmd, port);
    }

    /**
     * 打印视图
     * @param tv 视图
     * @param x 起始标签行号
     * @param y 起始列号
     */
    public void LableViewImage(int x, int y, int align, View tv){
        // If the view yields no bitmap, an empty command is still passed to sendPacketThrottled
        // rather than skipped.
        byte[] cmd;
        Bitmap b = BitmapCreator.fromView(tv);
        if(b != null){
            cmd = PrintCommand.buildBitmap(x, y, align, b);
        }else{
            cmd = new byte[0];
        }
        Handshaker.sendPacketThrottled(cmd, port);
    }

    public void LableTextImage(int x, int y, int align, int b, String printMsg){
        byte[] cmd;
        // align goes both to BitmapCreator.fromText and to buildBitmap, while b goes only to
        // fromText.
        Bitmap bitmap = BitmapCreator.fromText(printMsg, align, b);
        if(bitmap != null){
            cmd = PrintCommand.buildBitmap(x, y, align, bitmap);
        }else{
            cmd = new byte[0];
        }
        Handshaker.sendPacketThrottled(cmd, port);
    }
    /**
     * 标签条形码字符命令
     *
     * @param x 起始标签行号
     * @param y 起始列号
     * @param content  条码内容
     */
    public void LableBarcode(int x, int y, int width, int height, int option, String content) {
        // This overload fixes the barcode type at 12; the other overload lets the caller choose
        // it.
        byte[] cmd = PrintCommand.buildFormattedText(x, y, 12, width, height, option, content);
        Handshaker.sendPacketThrottled(cmd, port);
    }


    /**
     * 标签条形码字符命令
     *
     * @param x 起始标签行号
     * @param y 起始列号
     * @param contentToPrint  条码内容
     */
    public void LableBarcode(int x, int y, int type, int width, int height, int option, String contentToPrint) {
        byte[] cmd = PrintCommand.buildFormattedText(x, y, type, width, height, option, contentToPrint);
        Handshaker.sendPacketThrottled(cmd, port);
    }

    /**
     * 标签结束字符命令
     *
     */
    public void Labelend(){
        // concat of a single array yields the same six bytes, written directly and not throttled.
        byte[] cmd = ByteUtil.concat(new byte[][] { { 0x1A, 0x5D, 00, 0x1A, 0X4F, 00 } });
        port.write(cmd);
    }

    public void Disconnect(){
        // Has the same effect as ClosePort and likewise leaves port set.
        if(port!=null){
            port.close();
        }
    }

    public void Sendbyte(byte[] bytes){
        // Raw bytes are written with no framing and no Handshaker pacing.
        port.write(bytes);
    }


}
