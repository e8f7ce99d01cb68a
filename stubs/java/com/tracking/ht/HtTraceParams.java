// Stand-in for the tracking SDK's trace parameters.
package com.tracking.ht;

public class HtTraceParams {
    int event;
}
