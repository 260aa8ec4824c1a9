/*
 * Holds up to N TCP connections from the applet to a server on its code-base host, one slot per
 * control name plus one alarm slot, and offers synchronized calls to read and write single values,
 * arrays and buffers. Open and OpenAlarm fill slots in order, and TryOpen sends each slot's login
 * record. Per-slot arrays hold the socket, its streams, the flag cnn and the last attempt time t0.
 * Each request is encoded into the shared buf by SetInt, SetName and SetDouble, then written, and
 * its reply is read back. Any IOException clears cnn, and the next call on that slot runs Reopen.
 * start() runs a poller that passes alarm records to JavaScript callbacks.
 */
import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

import netscape.javascript.JSObject;

public class VmNetwork extends Applet implements Runnable {
    /**
     * Every per-slot array is sized by N, and a slot index is valid only below it.
     */
    final int N = 64; // 一个WEB画面与VMNT2000连接的最大数据连接个数
// 连接VMNT2000 变量的信息：
    int [] LinkType = new int [N];
    String [] ctrl_name = new String [N]; // 被连接的控制的名称 
    int [] timeout = new int [N];    //读写VNMT2000超时时间(毫秒)
    int [] relinktime = new int [N]; //被连接中断后，重新连接的时间(毫秒)
    String [] username = new String [N];
    String [] password = new String [N];
//所有与VMNT2000的连接共享5个数组的资源
    Socket [] socket = new Socket [N];
    InputStream [] in = new InputStream [N];
    OutputStream  [] out = new OutputStream [N];
    /**
     * Set to 1 only when the login reply is accepted. Any IO error sets it back to 0, and 0 makes
     * the next request try Reopen and fail at once.
     */
    int [] cnn= new int [N];         // 是否连接上
    /**
     * Milliseconds of the last open attempt; Reopen compares it with relinktime.
     */
    long [] t0= new long [N];        // 上一次连接时间
    /**
     * This single buffer encodes every request and receives every reply for all slots, so each
     * call overwrites what the previous one left. The calls that use it are synchronized; run()
     * reads the alarms into a buffer of its own.
     */
    byte [] buf = new byte [2048];
    /**
     * Next free slot. Slots are handed out in order and are reused only after stop() or destroy()
     * resets this to 0.
     */
    int ctrl_no_index = 0;
    /**
     * A one-element array, so Write can encode its single double through SetDouble.
     */
    double one_value [] = new double [1];

    /**
     * Filled by ReadArray and sent by WriteArray; GetArrayData and SetArrayData give index access
     * to its 128 entries.
     */
    double [] array = new double [128];

    /**
     * All slots share one port, and each Open or OpenAlarm overwrites it, so a later Reopen of an
     * older slot uses the newest port.
     */
    int Port;                                 //   各控件服务器TCP口
    String [] AlarmPoint = new String [N];
    int [] alarm_type = new int [N];
    String [] call_back = new String [N];
    /**
     * Grown to the requested count by the buffer reads, never shrunk, so entries past the last
     * count keep older values.
     */
    public double[] buffer = new double[100];
    public double key = 0;
    public void init() {
        VmAppletConnect.register (this.getParameter("NAME"), this);
        for (int n=0; n<N; n++) {
            cnn[n] = 0;
            alarm_type[n] = 0;
        }
    }

    /**
     * Clearing thread ends the run() loop after its current pass. Unlike destroy(), this also
     * clears alarm_type, so OpenAlarm can take slot 0 again.
     */
    public void stop() {
        thread = null;
        ctrl_no_index = 0;
        for (int n=0; n<N; n++) {
            try  {
                if (socket[n] != null)
                    socket[n].close();
            }
            catch (IOException e) {
            }
            socket[n] = null;
            ctrl_name[n] = "";
            cnn[n] = 0;
            alarm_type[n] = 0;
        }
    }

    public void destroy() {
        ctrl_no_index = 0;
        for (int n=0; n<N; n++) {
            try  {
                if (socket[n] != null)
                    socket[n].close();
            }
            catch (IOException e) {
            }
            socket[n] = null;
            ctrl_name[n] = "";
            cnn[n] = 0;
        }
        VmAppletConnect.unregister (this.getParameter("NAME"));
    }

    /**
     * Matches only value slots (alarm_type 0); the first match wins, and -1 means no such slot.
     */
    int get_index (String ctrl_no) {
        for (int n=0; n<N; n++)
            if ((ctrl_no.equals (ctrl_name[n])) && (alarm_type[n] == 0))
                return n;
        return -1;
    }
    /**
     * Only slots with alarm_type 1 qualify, so value slots are never returned here.
     */
    int get_index_alarm (String ctrl_no) {
        for (int n=0; n<N; n++)
            if (ctrl_no == ctrl_name[n] && alarm_type[n] == 1)
                return n;
        return -1;
    }

    /**
     * Writes the time before connecting, so a failed attempt still starts the relinktime wait in
     * Reopen. Every exception is swallowed, so cnn stays 0 unless the handshake succeeds; every
     * caller here enters with cnn at 0. The login record is username, password, LinkType, then
     * ctrl_name.
     */
    synchronized void TryOpen (int no) {
        try  {
            t0[no] = (new java.util.Date()).getTime();
            // Connects to the host the applet was loaded from, on the shared Port.
            socket[no] = new Socket (this.getCodeBase().getHost(), Port);
            // This timeout makes any later blocking read on the slot end in an IOException instead
            // of waiting forever.
            socket[no].setSoTimeout (timeout[no]);
            try  {
                in[no] = socket[no].getInputStream();
                out[no] = socket[no].getOutputStream();
                int ss;
                ss = SetName (0, username[no]);
                ss = SetName (ss, password[no]);
                ss = SetInt (ss, LinkType[no]);
                ss = SetName (ss, ctrl_name[no]);
                out[no].write (buf, 0, ss);
                out[no].flush();
                try {
                    in[no].readNBytes (buf, 0, 3);
                    // A first reply byte of 170 is taken as acceptance; the next two bytes give a
                    // length, and that many bytes plus one are consumed.
                    if ((buf[0] & 0xff) == 170) {
                        ss = vmConvert.byteToInt16 (buf, 1);
                        // Keeps the body read within buf; a negative or oversized length leaves
                        // the slot disconnected.
                        if (ss < 0 || ss + 1 > buf.length)
                            cnn[no] = 0;
                        else {
                            in[no].readNBytes (buf, 0, ss + 1);
                            cnn[no] = 1;
                        }
                    } else
                        cnn[no] = 0;
                }
                catch (IOException e) {
                }
            }
            catch (IOException e) {
            }
        }
        catch (SecurityException e) {
        }
        catch (IOException e) {
        }
    }

    /**
     * Limits retries. For example, with relinktime 5000 and the last attempt 3000 ms ago, nothing
     * happens and the caller still returns its error value.
     */
    void Reopen (int no) {
        long t1;
        t1 = (new java.util.Date()).getTime();
        if (t1 - t0[no] > relinktime[no]) {    //过了多长时间
            t0[no] = t1;
            try {
                // The socket may be null after a failed connect; that exception is ignored along
                // with any other.
                socket[no].close();
            } catch (Exception e) {};
            TryOpen (no);
        }
    }

    /**
     * Writes the low byte first and keeps only the low 16 bits. For example, 300 at m = 0 becomes
     * 0x2C, 0x01 and returns 2.
     */
    int SetInt (int m, int i) {
        buf[m] = (byte)(i&0xff);
        buf[m+1] = (byte)((i>>8)&0xff);
        return m+2;
    }

    /**
     * A string is encoded as a 2-byte count of its bytes, the bytes, and a 0 terminator. The result
     * is the next offset. For example, "ab" at m = 0 fills 5 bytes and returns 5.
     */
    int SetName (int m, String s) {
        int i, l;
        byte [] bs;
        // getBytes() uses the platform default charset, so the count is in bytes, not characters.
        bs = s.getBytes();
        l = bs.length;
        SetInt (m, l);
        for (i=0; i<l; i++)
            buf[m+2+i] = bs[i];
        buf[m+2+l] = 0;
        return m + l + 3;
    }

    /**
     * Each value takes 8 bytes, in the byte order vmConvert.longToByte uses. The result is m +
     * 8·NN.
     */
    int SetDouble (int m, double [] bs, int NN) {
        int i;
        long l;
        for (i=0; i<NN; i++) {
            l = Double.doubleToLongBits (bs[i]);
            vmConvert.longToByte (l, buf, m+8*i);
        }
        return m + NN*8;
    }

    /**
     * A name that already has a value slot is ignored, and once all N slots are used, further
     * calls do nothing. Port is overwritten either way.
     */
    public void Open (int ServerPort, String ctrl_no, int Timeout, int RelinkTime) {
        Port = ServerPort;
        if (get_index (ctrl_no) < 0) {
            if (ctrl_no_index < N) {
                cnn[ctrl_no_index] = 0;
                ctrl_name[ctrl_no_index] = ctrl_no;
                timeout[ctrl_no_index] = Timeout;
                relinktime[ctrl_no_index] = RelinkTime;
                username[ctrl_no_index] = "user_name";
                password[ctrl_no_index] = "pass_word";
                LinkType[ctrl_no_index] = 50;
                TryOpen (ctrl_no_index);
                ctrl_no_index++;
            }
        }
    }

    /**
     * Allows only one alarm slot, named "-1", and only if the next slot is not already marked as
     * an alarm.
     */
    public void OpenAlarm (int ServerPort, String JavaScriptBack, int Timeout, int RelinkTime) {
        Port = ServerPort;
        if (get_index_alarm ("-1") < 0) {
            if (ctrl_no_index < N && alarm_type[ctrl_no_index] == 0) {
                call_back[ctrl_no_index] = JavaScriptBack;
                alarm_type[ctrl_no_index] = 1;       //类型是alarm
                cnn[ctrl_no_index] = 0;
                ctrl_name[ctrl_no_index] = "-1";   //alarm的ctrl_name = -1
                timeout[ctrl_no_index] = Timeout;
                relinktime[ctrl_no_index] = RelinkTime;
                username[ctrl_no_index] = "user_name";
                password[ctrl_no_index] = "pass_word";
                LinkType[ctrl_no_index] = 51;
                TryOpen (ctrl_no_index);
                ctrl_no_index++;
            }
        }
    }

    /**
     * The request is code 1 followed by the tag name. The reply is 10 bytes, and the double is
     * taken from bytes 2 to 9. A reconnect attempt returns ERR even when it succeeds, so only the
     * next call gets a value.
     */
    public synchronized double Read (String ctrl_no, String tag_name, double ERR) {
        int index, len;
        double retVal;
        long bits;

        index = get_index (ctrl_no);
        if (index < 0)
            return ERR;         //当该控件与VMNT2000的连接还没建好 或 建立不成功时
        if (cnn[index] == 0) {              //如果连接已断开
            Reopen (index);     //重新打开连接
            return ERR;         //  断开连接
        }
        retVal = ERR;
        try  {
            len = SetInt (0, 1);
            len = SetName (len, tag_name);
            out[index].write (buf, 0, len);
            out[index].flush();
        } catch (IOException e) {
            cnn[index] = 0;  //连接断开
            return ERR;      //通信错误
        }
        try  {
            // readNBytes waits for all 10 bytes or end of stream. A socket timeout raises an
            // IOException, which marks the slot disconnected.
            in[index].readNBytes (buf, 0, 10);
            bits = vmConvert.byteToLong (buf, 2);
            retVal = Double.longBitsToDouble (bits);
        } catch (IOException e) {
            cnn[index] = 0;  //连接断开
            return ERR;      //通信错误
        }
        return retVal;
    }

    /**
     * Returns 1 only when the first reply byte equals 2, and 0 in every other case.
     */
    public synchronized int Write (String ctrl_no, String tag_name, double data) {
        int index, len;
        index = get_index (ctrl_no);
        if (index < 0)
            return 0;        //当该控件与VMNT2000的连接还没建好 或 建立不成功时
        if (cnn[index] == 0) {              //如果连接已断开
            Reopen (index);     //重新打开连接
            return 0;   //通信错误
        }
        try  {
            len = SetInt (0, 2);
            len = SetName (len, tag_name);
            one_value[0] = data;
            len = SetDouble (len, one_value, 1);
            out[index].write (buf, 0, len);
            out[index].flush();
        } catch (IOException e) {
            cnn[index] = 0;  //连接断开
            return 0;        //通信错误
        }
        try  {
            in[index].readNBytes (buf, 0, 2);
            if (buf[0] != 2)
                return 0;    //通信错误
            else
                return 1;    //写成功
        } catch (IOException e) {
            cnn[index] = 0;  //通信错误
            return 0;
        }
    }
    /**
     * Returns the field itself, so the caller's changes show up in what WriteArray sends.
     */
    public double[] GetArray(){
        return array;
    }
    /**
     * Indices at or past 128 give 0.
     */
    public double GetArrayData(int i){
        if (i < array.length)
            return array[i];
        else
            return 0;
    }

    public void SetArrayData(int i,double value){
        if (i < array.length)
            array[i] = value;
    }

    /**
     * The request is code 11, the tag, and the count nn. The 2-byte reply header is skipped, then
     * nn doubles of 8 bytes each fill array from index 0.
     */
    public synchronized boolean ReadArray (String ctrl_no, String tag_name, int nn) {
        int index, len, i;
        double d;
        long bits;
        index = get_index (ctrl_no);
        if (index < 0)
            return false;        //当该控件与VMNT2000的连接还没建好 或 建立不成功时
        if (cnn[index] == 0) {   //如果连接已断开
            Reopen (index);     //重新打开连接
            return false;}
        try  {
            len = SetInt (0, 11);
            len = SetName (len, tag_name);
            len = SetInt (len, nn);
            out[index].write (buf, 0, len);
            out[index].flush();
        } catch (IOException e) {
            cnn[index] = 0;  //连接断开
            return false;}
        try  {
            in[index].readNBytes (buf, 0, 2);
            for (i=0; i<nn; i++) {
                in[index].readNBytes (buf, 0, 8);
                bits = vmConvert.byteToLong (buf, 0);
                d = Double.longBitsToDouble (bits);
                array[i] = d;
            }
        } catch (IOException e) {
            cnn[index] = 0;  //连接断开
            return false;
        }
        return true;

    }
    /**
     * Sends the first nn entries of array. A first reply byte of 12 means success.
     */
    public synchronized boolean WriteArray (String ctrl_no, String tag_name, int nn) {
        int index, len;
        index = get_index (ctrl_no);
        if (index < 0)
            return false;        //当该控件与VMNT2000的连接还没建好 或 建立不成功时
        if (cnn[index] == 0) {   //如果连接已断开
            Reopen (index);     //重新打开连接
            return false;}
        try  {
            len = SetInt (0, 12);
            len = SetName (len, tag_name);
            len = SetInt (len, nn);

            len = SetDouble (len, array, nn);
            out[index].write (buf, 0, len);
            out[index].flush();
        } catch (IOException e) {
            cnn[index] = 0;           //连接断开
            return false;}
        try  {
            in[index].readNBytes (buf, 0, 2);
            if (buf[0] != 12)
                return false;        //通信错误
            else
                return true;         //转移成功
        } catch (IOException e) {
            cnn[index] = 0;  //通信错误
            return false;
        }
    }
     public int GetBufferLength() {
         return buffer.length;
     }
    public double BufferData (int i) {
         if (i < buffer.length)
             return buffer[i];
         else
             return 0;
     }
    /**
     * Like ReadArray, but with code 31 and a start address, and it fills buffer, growing it when
     * nn exceeds its length.
     */
    public synchronized boolean ReadBuffer (String ctrl_no, String tag_name, int address, int nn) {
        int index, len, i;
        double d;
        long bits;
        index = get_index (ctrl_no);
        if (index < 0)
            return false;        //当该控件与VMNT2000的连接还没建好 或 建立不成功时
        if (cnn[index] == 0) {   //如果连接已断开
            Reopen (index);     //重新打开连接
            return false;}
        try  {
            len = SetInt (0, 31);
            len = SetName (len, tag_name);
            len = SetInt (len, address);
            len = SetInt (len, nn);
            out[index].write (buf, 0, len);
            out[index].flush();
        } catch (IOException e) {
            cnn[index] = 0;  //连接断开
            return false;}
        try  {
            if (buffer.length < nn)
                buffer = new double[nn];
            in[index].readNBytes (buf, 0, 2);                        
            for (i=0; i<nn; i++) {
                in[index].readNBytes (buf, 0, 8);
                bits = vmConvert.byteToLong (buf, 0);
                d = Double.longBitsToDouble (bits);
                buffer[i] = d;
            }
        } catch (IOException e) {
            cnn[index] = 0;  //连接断开
            return false;
        }
        return true;
    }

    /**
     * Code 33. Each value arrives as 2 bytes and is stored as a double through byteToInt16.
     */
    public synchronized boolean ReadBuffer16 (String ctrl_no, String tag_name, int address, int nn) {
        int index, len, i;
        index = get_index (ctrl_no);
        if (index < 0)
            return false;        //当该控件与VMNT2000的连接还没建好 或 建立不成功时
        if (cnn[index] == 0) {   //如果连接已断开
            Reopen (index);     //重新打开连接
            return false;}
        try  {
            len = SetInt (0, 33);
            len = SetName (len, tag_name);
            len = SetInt (len, address);
            len = SetInt (len, nn);
            out[index].write (buf, 0, len);
            out[index].flush();
        } catch (IOException e) {
            cnn[index] = 0;  //连接断开
            return false;}
        try  {
            if (buffer.length < nn)
                buffer = new double[nn];
            in[index].readNBytes (buf, 0, 2);                        
            for (i=0; i<nn; i++) {
                in[index].readNBytes (buf, 0, 2);
                buffer[i] = vmConvert.byteToInt16 (buf, 0);
            }
        } catch (IOException e) {
            cnn[index] = 0;  //连接断开
            return false;
        }
        return true;
    }
    /**
     * Here the count comes from the reply, not the caller: the first 2 bytes are skipped and the
     * next 2 give nn. A negative count is treated as a broken connection.
     */
    public synchronized boolean ReadDBBuffer16 (String ctrl_no, String db_name, String table_name) {
        int index, len, nn;
        index = get_index (ctrl_no);
        if (index < 0)
            return false;           //当该控件与VMNT2000的连接还没建好 或 建立不成功时
        if (cnn[index] == 0) {      //如果连接已断开
            Reopen (index);        //重新打开连接
            return false;
        }
        try  {
            len = SetInt (0, 72);
            len = SetName (len, db_name);
            len = SetName (len, table_name);
            out[index].write (buf, 0, len);
            out[index].flush();
        } catch (IOException e) {
            cnn[index] = 0;         //连接断开
            return false;           //通信错误
        }
        try  {
            in[index].readNBytes (buf, 0, 2);    //read 2字节
            in[index].readNBytes (buf, 0, 2);    
            nn = vmConvert.byteToInt16 (buf, 0);
            if (nn < 0) {
                cnn[index] = 0; //连接断开
                return false;
            }
            if (buffer.length < nn)
                buffer = new double[nn];
            for (int i = 0; i < nn; i++) {
                in[index].readNBytes (buf, 0, 2);
                buffer[i] = vmConvert.byteToInt16 (buf, 0);
            }
        } catch (IOException e) {
            cnn[index] = 0; //连接断开
            return false;
        }
        return true;
    }
    /**
     * Returns 0 unless some slot has cnn 1. Otherwise the result is computed from the current time
     * counted in whole 22-hour units.
     */
    public double GetKey() {
        int i;
        key = 0;
        for (i = 0; i < N; i++) {
            if (cnn[i] == 1) {
                long cha = ((new java.util.Date()).getTime()) / 1000 / 3600 / 22 ;
                key = 0.135 * Math.sqrt (cha) + 2.92 * Math.log (cha) + 22.98 * Math.sin (0.9127 * cha);
                break;
            }
        }
        return key;
    }
    Thread thread = null;
    /**
     * Starts at most one poller. Because stop() clears thread, a later start() creates a new one.
     */
    public void start() {
        if(thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }
    /**
     * Counts 100 ms sleeps since alarm data last arrived on any slot. The limit of 1200 is about
     * two minutes.
     */
    int idle_ticks = 0;
    JSObject JS = null;
	public void run() {
		byte [] buf = new byte [2048];
		while (thread != null) {
            String aStr;
            int bLen;
            for (int n=0; n<N; n++) {
                // Disconnected alarm slots are retried on every pass, and Reopen's relinktime
                // check limits how often.
                if ((ctrl_name[n] != "") && (cnn[n] == 0) && (alarm_type[n] == 1))
                    Reopen (n);
                if ((ctrl_name[n] != "") && (cnn[n] != 0) && (alarm_type[n] == 1)) {
                    try {
                        // Checking available() first keeps the loop from blocking on a slot with
                        // no pending data.
                        int nn = in[n].available();
                        if (nn > 0) {
                            idle_ticks = 0;
                            nn = in[n].readNBytes (buf, 0, 2);                              //指令
                            nn = vmConvert.byteToInt16 (buf, 0);
                            // Record 21 holds a 2-byte length, the name bytes plus a terminator,
                            // and an 8-byte double. They are passed as (name, value) to the
                            // JavaScript function stored for the slot.
                            if(nn==21) {
                                in[n].readNBytes (buf, 0, 2);        //         read 2字节
                                bLen = vmConvert.byteToInt16 (buf, 0); //     字符串长度
                                if (bLen < 0 || bLen + 1 > buf.length) {
                                    cnn[n] = 0;                  //连接断开
                                    continue;
                                }
                                in[n].readNBytes (buf, 0, bLen + 1);    //        read (len+1)字节 移动位置
                                // The name leaves out the trailing terminator byte.
                                aStr = new String (buf, 0, bLen);   //ByteString to String        Alarm Point Name
                                in[n].readNBytes (buf, 0, 8);          //读数据
                                long blong = vmConvert.byteToLong (buf, 0);
                                double dstate=Double.longBitsToDouble(blong);
                                // Exceptions other than IOException, including those from the
                                // JavaScript call, are caught below and ignored, and the slot
                                // stays connected.
                                JS = JSObject.getWindow (this);
                                Object [] args = new Object [2];
                                args[0] = aStr;
                                args[1] = new Double (dstate);
                                JS.call (call_back[n], args);
                            }
                            // A command value of 99 clears cnn, so the next pass reopens the slot.
                            if (nn == 99)
                                cnn[n] = 0;                      //连接断开
                        }
                    } catch (IOException e) {
                        cnn[n] = 0;                      //连接断开
                    } catch (Exception e) {
                    }
                }
            }
            try {
                Thread.sleep (100);

                idle_ticks++;
                // After 1200 idle ticks, every connected alarm slot is forced down and reopened.
                // If relinktime has not passed since t0, Reopen does nothing, and the check above
                // retries on later passes.
                if (idle_ticks >= 1200) {
                    idle_ticks = 0;
                    for (int n=0; n<N; n++) {
                        if ((ctrl_name[n] != "") && (cnn[n] == 1) && (alarm_type[n] == 1)) {
                            cnn[n] = 0;
                            Reopen (n);
                        }
                    }
                }
            }
            catch (InterruptedException e) {}
        }
	}
    public VmNetwork() {
    }

}
