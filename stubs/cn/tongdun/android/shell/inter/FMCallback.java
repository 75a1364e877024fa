// Stand-in for the TongDun risk SDK: receives the device black box once the SDK has made it.
package cn.tongdun.android.shell.inter;

public interface FMCallback {
    void onEvent(String blackBox);
}
