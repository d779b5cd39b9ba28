package ralvitor.connector.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sets up and runs a Bluetooth RFCOMM connection with another device running the app: a thread
 * that listens for incoming connections, a thread that connects to a device, and a thread that
 * carries the data once connected. States and data go to the handler as the BluetoothChat
 * messages.
 *
 * Each write is one frame, its length (4 bytes) and then its bytes, so the other side posts it
 * whole as one MESSAGE_READ however the transport splits it.
 */
public class BluetoothChatService {

    private static final String TAG = "BluetoothChatService";

    // Name and UUID of the SDP record the app listens on, the same on every device
    private static final String NAME = "ConnectorCardShare";
    private static final UUID MY_UUID = UUID.fromString("5a1c8f3e-2b7d-4e61-9c0a-7f3d2e8b4c15");

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    /**
     * @param context The UI Activity Context
     * @param handler A Handler to send messages back to the UI Activity
     */
    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(BluetoothChat.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Cancels the connection being made and the one made, if any.
     */
    private synchronized void dropConnections() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Starts listening for incoming connections, dropping any connection made or being made.
     */
    public synchronized void start() {
        dropConnections();

        setState(STATE_LISTEN);

        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
    }

    /**
     * Starts connecting to a remote device.
     *
     * @param device The BluetoothDevice to connect
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        if (mState == STATE_CONNECTING) {
            if (mConnectThread != null) {
                mConnectThread.cancel();
                mConnectThread = null;
            }
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Starts carrying data over a connection made by either side.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        dropConnections();
        // Only one connection at a time: stop listening while connected
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }

        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        Message msg = mHandler.obtainMessage(BluetoothChat.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothChat.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        setState(STATE_CONNECTED);
    }

    /**
     * Stops all threads.
     */
    public synchronized void stop() {
        dropConnections();
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * Sends the bytes as one frame to the connected device; does nothing when not connected.
     *
     * @param out The bytes to write
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void sendToast(String text) {
        Message msg = mHandler.obtainMessage(BluetoothChat.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothChat.TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * The connection attempt failed: listen again.
     */
    private synchronized void connectionFailed(ConnectThread thread) {
        if (mConnectThread != thread) return;
        mConnectThread = null;
        sendToast("Unable to connect device");
        start();
    }

    /**
     * The connection was lost: listen again. A connection closed by start, connect or stop is
     * no loss.
     */
    private synchronized void connectionLost(ConnectedThread thread) {
        if (mConnectedThread != thread) return;
        thread.cancel();
        mConnectedThread = null;
        sendToast("Device connection was lost");
        start();
    }

    /**
     * Listens for an incoming connection until one is made or it is cancelled.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        public AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "listen() failed", e);
            }
            mmServerSocket = tmp;
        }

        public void run() {
            setName("AcceptThread");
            if (mmServerSocket == null) return;
            BluetoothSocket socket;
            while (true) {
                try {
                    // Blocks until a connection comes or the socket is closed
                    socket = mmServerSocket.accept();
                } catch (IOException e) {
                    break;
                }
                if (socket != null) {
                    synchronized (BluetoothChatService.this) {
                        if (mAcceptThread != this) {
                            close(socket);
                            return;
                        }
                        switch (mState) {
                            case STATE_LISTEN:
                            case STATE_CONNECTING:
                                connected(socket, socket.getRemoteDevice());
                                return;
                            case STATE_NONE:
                            case STATE_CONNECTED:
                                close(socket);
                                break;
                        }
                    }
                }
            }
        }

        public void cancel() {
            try {
                if (mmServerSocket != null) mmServerSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of server failed", e);
            }
        }
    }

    /**
     * Makes an outgoing connection; it either succeeds or fails.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        public ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                if (secure) {
                    tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
                } else {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                }
            } catch (IOException e) {
                Log.e(TAG, "create() failed", e);
            }
            mmSocket = tmp;
        }

        public void run() {
            setName("ConnectThread");
            // Discovery slows a connection down
            mAdapter.cancelDiscovery();

            try {
                if (mmSocket == null) throw new IOException("no socket");
                // Blocks until it succeeds or throws
                mmSocket.connect();
            } catch (IOException e) {
                close(mmSocket);
                connectionFailed(this);
                return;
            }

            synchronized (BluetoothChatService.this) {
                if (mConnectThread != this) {
                    close(mmSocket);
                    return;
                }
                mConnectThread = null;
            }

            connected(mmSocket, mmDevice);
        }

        public void cancel() {
            close(mmSocket);
        }
    }

    /**
     * Runs during a connection: reads whole frames and posts each as one MESSAGE_READ. Writes go
     * out on a thread of their own, so a caller never waits for the other side.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final DataInputStream mmInStream;
        private final DataOutputStream mmOutStream;
        private final ExecutorService mmWriter = Executors.newSingleThreadExecutor();

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            DataInputStream tmpIn = null;
            DataOutputStream tmpOut = null;
            try {
                tmpIn = new DataInputStream(socket.getInputStream());
                tmpOut = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            setName("ConnectedThread");
            while (true) {
                try {
                    int length = mmInStream.readInt();
                    byte[] buffer = new byte[length];
                    mmInStream.readFully(buffer);
                    mHandler.obtainMessage(BluetoothChat.MESSAGE_READ, length, -1, buffer)
                            .sendToTarget();
                } catch (Exception e) {
                    // IOException when the connection ends, NullPointerException without streams
                    connectionLost(this);
                    break;
                }
            }
        }

        public void write(final byte[] buffer) {
            mmWriter.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mmOutStream.writeInt(buffer.length);
                        mmOutStream.write(buffer);
                        mmOutStream.flush();
                        mHandler.obtainMessage(BluetoothChat.MESSAGE_WRITE, -1, -1, buffer)
                                .sendToTarget();
                    } catch (Exception e) {
                        Log.e(TAG, "Exception during write", e);
                    }
                }
            });
        }

        public void cancel() {
            mmWriter.shutdown();
            close(mmSocket);
        }
    }

    private static void close(BluetoothSocket socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close() of socket failed", e);
        }
    }
}
