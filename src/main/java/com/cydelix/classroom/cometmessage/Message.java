/*
 * Plain data holders for the comet protocol, with public fields that parsing fills and no logic of
 * their own. Nested classes group the protocol's type values, the pushed content and the
 * notification shown for it.
 */
package com.cydelix.classroom.cometmessage;

/**
 * One line of the comet protocol, as the app server's sign and the comet server's sub answer it.
 * content is the text of the pushed message, parsed into Content by the handler.
 */
public class Message {

    /**
     * the type values of the comet protocol
     */
    public static class Type {
        public static final String TYPE_DATA = "data";
        public static final String TYPE_SIGN = "sign";
        public static final String TYPE_NOOP = "noop";
        /**
         * Status answers are strings too, so a line's type is compared with equals against all six
         * values.
         */
        public static final String TYPE_404 = "404";
        public static final String TYPE_429 = "429";
        public static final String TYPE_401 = "401";
    }

    public String type;
    public String cname;
    /**
     * Kept as text here while Channel holds seq as an int, so it must be converted when copied
     * over.
     */
    public String seq;
    public String token;
    public String sub_url;
    public String content;

    /**
     * the pushed message, e.g. {"id":"101","type":"22","data":{"title":"Class","desc":"Starts at 9"}}
     */
    public static class Content {
        public String id;
        public String type;
        public Data data;

        public static class Data {
            public String title;
            public String desc;
        }
    }

    /**
     * a message shown as a notification
     */
    public static class NotifyMessage {
        public int msgid;
        public String title;
        public String content;
    }
}
