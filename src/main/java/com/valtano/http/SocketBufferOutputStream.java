/*
 * Wraps an output stream in a buffer of the given size and forwards each onEvent callback to the
 * owning connection's manager as event code 11.
 */
package com.valtano.http;

import java.io.OutputStream;

final class SocketBufferOutputStream extends com.valtano.util.NotifyingOutputStream
{
    final HttpConnection owner;
    SocketBufferOutputStream(HttpConnection owner, OutputStream out, int bufferSize)
    {
        super(out, bufferSize);
        this.owner = owner;
    }

    protected void onEvent()
    {
        owner.manager.handleEvent(11);
    }
}
