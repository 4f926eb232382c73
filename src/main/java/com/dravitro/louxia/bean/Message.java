/*
 * A user message with its type, linked order id, title, content and send time, all held as
 * strings. The title has a setter but no getter, and no method here parses the send time.
 */
package com.dravitro.louxia.bean;

/**
 * A message of the user, filled by JSONParseHelper.parseMessageJson.
 */
public class Message {

    /** "1" order, "2" system, "3" promotion. */
    private String messageType;

    /**
     * Read together with messageType; a caller can use it to open the order an order-type message
     * refers to.
     */
    private String orderId;

    private String title;

    private String content;

    private String sendtime;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

}
