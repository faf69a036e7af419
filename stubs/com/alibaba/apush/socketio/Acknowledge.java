// Stand-in for the push service client's event acknowledgement; the SDK calls none of its members.
package com.alibaba.apush.socketio;

public interface Acknowledge {
}
