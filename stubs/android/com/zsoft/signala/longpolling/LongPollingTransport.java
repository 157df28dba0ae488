// Stand-in for SignalA's com.zsoft.signala.longpolling.LongPollingTransport (not served by Maven
// Central): names the transport a HubConnection is built with; HubConnection itself long-polls.
package com.zsoft.signala.longpolling;

public class LongPollingTransport {
}
