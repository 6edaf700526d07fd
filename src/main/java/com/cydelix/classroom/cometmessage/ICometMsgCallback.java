/*
 * Callback contract for push events: a message batch with its sequence, data content, format
 * errors and error-type messages.
 */
package com.cydelix.classroom.cometmessage;

import java.util.List;

public interface ICometMsgCallback {

    /**
     * data type message arrived
     *
     * @param content Content
     */
    public void onDataMsgArrived(Message.Content content);

    /**
     * list message type arrived
     *
     * @param msglist list msg
     * @param seq     seq
     */
    void onMsgArrived(List<Message> msglist, int seq);

    /**
     * only support JSON format
     */
    public void onMsgFormatError();

    /**
     * convent some Error message
     *
     * @param msg Error msg
     */
    public void onErrorMsgArrived(Message msg);
}
