package com.baidu.speechsynthesizer;

/**
 * Hears the state of the Bluetooth SCO link that speech is played over.
 */
public interface BluetoothAudioListener {
    void onBluetoothAudioConnected();

    void onBluetoothAudioDisconnected();

    void onBluetoothAudioTimeout();
}
