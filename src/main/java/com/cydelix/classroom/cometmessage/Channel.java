/*
 * Plain mutable holder with public fields and no behaviour; callers read and write it directly.
 */
package com.cydelix.classroom.cometmessage;

/**
 * A comet channel: its name, the next message seq, the token given by sign and the noop count.
 */
public class Channel {
    public String cname;
    public int seq;
    public String token;
    public int noop;
}
