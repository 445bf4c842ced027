/*
 * Gson target for an MQTT payload parsed in IotPush.commonMessage. Only body is mapped, so head
 * and its code are dropped. Data is the part that matters: it is re-serialized into a
 * PushMessageEvent for pages, its busCode decides whether a notification appears, and its content
 * becomes the notification text.
 */
package com.dormenix.shoplittlecat.pad.iotModule;

/**
 * IOT推送消息
 * {"head":{"code":3},"body":{"type":"push","data":{"headers":{"busCode":"guestArriveNotice","msgId":"m1"},
 * "body":{"mtk":"","content":"","uuid":"u1"}}}}
 * Pages read body.data (MainBody.Data) as the pushed message.
 */
public class IotMessageEvent {
    private MainBody body;

    public MainBody getBody() {
        return body;
    }

    public static class MainBody {
        private String type;
        /**
         * When data is null, IotPush drops the whole message without posting anything.
         */
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            private Headers headers;
            private Body body;

            public Headers getHeaders() {
                return headers;
            }

            public Body getBody() {
                return body;
            }

            public static class Headers {
                //业务类型：kickout 强制下线，guestArriveNotice 客户到店
                private String busCode;
                private String msgId;

                public String getBusCode() {
                    return busCode;
                }

                public String getMsgId() {
                    return msgId;
                }
            }

            public static class Body {
                private String mtk;
                /**
                 * Becomes the notification text; a null Body gives empty text.
                 */
                private String content;
                private String uuid;

                public String getMtk() {
                    return mtk;
                }

                public String getContent() {
                    return content;
                }

                public String getUuid() {
                    return uuid;
                }
            }
        }
    }
}
