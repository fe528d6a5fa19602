// 替身(stand-in)：代替友盟推送 SDK (Umeng push, com.umeng.message.entity) 的消息实体。
package com.umeng.message.entity;

public class UMessage {

    public String title;
    public String text;
    public String ticker;
    public String custom;
    /** "custom" 为自定义消息，其余为通知 */
    public String display_type;
}
