// Stand-in for the SMS verification SDK (cn.smssdk): receives the outcome of SMSSDK calls.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
