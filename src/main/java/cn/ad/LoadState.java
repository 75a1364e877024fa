/*
 * Names the stages of one ad load: idle, loaded, failed and in progress.
 */
package cn.ad;

public enum LoadState {
    None,
    LoadSuccess,
    LoadFailure,
    Loading
}
