/*
 * Callback contract through which a transfer reports a number of bytes moved.
 */
package cn.callaren.jmt.single.listener;

public interface ProgressListner {  
    void transferred(long bytes);
}
