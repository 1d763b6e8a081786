// Stand-in for the JPush push SDK: the obfuscated constants class cn.jpush.android.api.d, holding the
// broadcast actions and extra keys the app's receiver compares against.
package cn.jpush.android.api;

public class d {
    /** action: connection state changed; extra {@link #l} (boolean) */
    public static final String a = "cn.jpush.android.intent.CONNECTION";
    /** action: registration id received; extra {@link #m_2} */
    public static final String b = "cn.jpush.android.intent.REGISTRATION";
    /** action: custom message received; extras {@link #u}, {@link #x} */
    public static final String f_3 = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** action: notification received; extra {@link #y} (int) */
    public static final String g = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** action: notification opened by the user; extra {@link #x} */
    public static final String h = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** action: rich push callback; extra {@link #x} */
    public static final String F = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String l = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String m_2 = "cn.jpush.android.REGISTRATION_ID";
    public static final String u = "cn.jpush.android.MESSAGE";
    public static final String x = "cn.jpush.android.EXTRA";
    public static final String y = "cn.jpush.android.NOTIFICATION_ID";
}
