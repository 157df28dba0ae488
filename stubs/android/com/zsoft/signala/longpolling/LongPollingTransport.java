// Stand-in for SignalA's com.zsoft.signala.longpolling.LongPollingTransport (not served by Maven
// Central): names the transport a HubConnection is built with; the stand-in sends nothing.
package com.zsoft.signala.longpolling;

public class LongPollingTransport {
}
