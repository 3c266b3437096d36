/*
 * Stand-in for the update library's MD5 listener (see update/UpdateAppUtils.java).
 */
package listener;

public interface Md5CheckResultListener {

    void onResult(boolean result);
}
