// Stand-in for the RongIM chat SDK (io.rong.imlib.RongIMClient): the connection callback and error
// codes. The connection itself is made by io.rong.imkit.RongIM.connect.
package io.rong.imlib;

public class RongIMClient {
    public enum ErrorCode {
        UNKNOWN(-1), RC_CONN_USER_OR_PASSWD_ERROR(31004), RC_NET_UNAVAILABLE(30002);

        private final int code;

        ErrorCode(int code) { this.code = code; }

        public int getValue() { return code; }
    }

    public abstract static class ConnectCallback {
        /** The token was not accepted. */
        public abstract void onTokenIncorrect();

        /** Connected as the user with this id. */
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
