/*
 * Single callback that hands a received BaseMsg to a listener.
 */
package com.dalromex.phoneSdk.PhoneInterface;

import com.dalromex.phoneSdk.socket.BaseMsg;

public interface SocketCallMsg {

    public void SocketCallMsg(BaseMsg basemsg);
}
