// Stand-in for the Baidu trace SDK: a message pushed by the trace service. The stand-in pushes none.
package com.baidu.trace.model;

public class PushMessage {
}
