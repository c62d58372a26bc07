package com.valtano.http;

/**
 * Limits on the use of connections.
 */
class ConnectionLimits
{
    // The number of requests a connection may carry, 0 if not limited
    int maxRequests;

    // The number of times a request is sent to answer redirects and
    // authentication challenges
    int maxAttempts;
}
