/*
 * Reads text lines from a Bluetooth socket on its own thread and forwards each one to a Handler as
 * message 999. Incoming bytes go into the shared Stack ring buffer, and each complete line is
 * split on spaces. A line with eight fields carries field 1 as a depth scaled by 100, plus a
 * running count; any other line carries -1 for both values. All fields are static, so every
 * instance shares one socket, one handler and one buffer.
 */
package com.ralderel.sonarmite;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectedThread extends Thread {

	private static BluetoothSocket mmSocket;
    private static InputStream mmInStream; 
    private static OutputStream mmOutStream;
    private static Handler mHandler = null;
    private static StringBuffer holder = new StringBuffer(2048);
    /**
     * Set only when both streams were obtained. run exits at once if it is false, and a read error
     * clears it.
     */
    private static boolean live = false;

    private static int maxlines = 15;
    private static int MESSAGE_READ = 999;
    private static int count = 0;
    private static Stack mystack = new Stack();

    
    public ConnectedThread(BluetoothSocket socket, Handler mhand, int maxline) {
        mmSocket = socket;
        mHandler = mhand;
        count = maxline;
        maxlines = maxline;
        
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the input and output streams, using temp objects
        
        live = false;
        
        try {
            tmpIn = mmSocket.getInputStream();
            tmpOut = mmSocket.getOutputStream();
            live = true;
        } catch (IOException e) { 
        	live = false; }

        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }
 
    public void run() {
        byte[] buffer = new byte[2048];  // buffer store for the stream
        int bytes=0;  // bytes returned from read()
        // Shadows the static count, so the numbering starts again at 1 each time run is called.
        int count = 0;
        int n=0;
        
        while (live) {
            try {
            	bytes = mmInStream.read(buffer);
            	if(bytes > 0) {
	            	mystack.push(buffer,bytes);
	            	while(mystack.lineready()) {
	            		String line = mystack.getline();
	            		String[] nums = line.split(" ");
	            		if(nums.length == 8) {
	            			// An eight-field line whose field 1 does not parse as a number is
	            			// dropped without sending any message.
	            			try {
	            				double depth = Double.parseDouble(nums[1]);
	            				count++;
	            				// A depth of 3.456 gives round(345.6) = 346, which MainActivity
	            				// divides by 100 to show 3.46. A depth of 100 or more is sent as
	            				// 0.
	            				if(depth < 100) n=(int)Math.round(100*depth); else n=0;
	            				mHandler.obtainMessage(MESSAGE_READ,n,count,line).sendToTarget();
	            			} catch (NumberFormatException e) { }
	            		} else mHandler.obtainMessage(MESSAGE_READ,-1,-1,line).sendToTarget();
	            	}
            	}

        	} catch (IOException e) {live = false;break;}

        }
    }
 
    public void write(byte[] bytes) {
        try {
            mmOutStream.write(bytes);
        } catch (IOException e) { }
    }

}
